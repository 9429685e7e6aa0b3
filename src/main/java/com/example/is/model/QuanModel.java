/*
 * Implements the model layer for circle posts. Each public method builds a parameter map or
 * multipart list, sends it through ISHttpUtils and reports the outcome to a callback supplied by
 * the caller. getAllList, getListByUser, getAreaList, getDeatils, deleteComment, deleteQuanZi,
 * changeZan and sendComment each start a new Thread and post from it. uploadQuanzi,
 * getGiftTypeList, sendGift and findActivityList call ISHttpUtils directly on the calling thread.
 * Responses go through Gson into JSON beans, and the private parsers turn them into QuanItem,
 * QuanComment, ZanEntity and ImageBean objects, with user ids joined as "sl_id_userId". The
 * constructor's Context is the only instance state, and the methods need no call order.
 */
package com.example.is.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Log;

import com.example.is.bean.jsonbean.CommentJsonBean;
import com.example.is.bean.jsonbean.FlagJsonBean;
import com.example.is.bean.jsonbean.QuanActivitiesJsonBean;
import com.example.is.bean.jsonbean.QuanAreaJsonBean;
import com.example.is.bean.jsonbean.QuanCommentJsonBean;
import com.example.is.bean.jsonbean.QuanGiftJsonBean;
import com.example.is.bean.jsonbean.QuanGiftListJsonBean;
import com.example.is.bean.jsonbean.QuanItemJsonBean;
import com.example.is.bean.jsonbean.QuanListJaonBean;
import com.example.is.bean.jsonbean.QuanUserConterJsonBean;
import com.example.is.bean.jsonbean.QuanUserTypeAreaJsonBean;
import com.example.is.bean.jsonbean.ZanEntityJsonBean;
import com.example.is.bean.quan.ImageBean;
import com.example.is.bean.quan.QuanComment;
import com.example.is.bean.quan.QuanItem;
import com.example.is.bean.quan.QuanUser;
import com.example.is.bean.quan.ZanEntity;
import com.example.is.utils.net.http.ISHttpUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.obvalia.base.Constant.ISConstant;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.base.IBaseModel;
import com.obvalia.httplibrary.CommonHttpCallback;
import com.obvalia.httplibrary.KeyValue;
import com.obvalia.httplibrary.RequestConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 圈子模块Model层，实现基础方法
 */
public class QuanModel implements IQuanModel {


    /**
     * Set once by the constructor and never read by the methods shown here. It is protected, so
     * subclasses can reach it.
     */
    protected Context context;

    /**
     * Only stores the context, so the model is ready as soon as it is built.
     */
    public QuanModel(Context context) {
        this.context = context;
    }

    /**
     * 圈子主页内容获取
     *
     * @param url             服务器接口地址
     * @param paramsMap       传递参数
     * @param getListCallBack 回调
     */
    @Override
    public void getAllList(final String url, final Map<String, String> paramsMap, final IGetListCallBack getListCallBack) {
        // The request is built and posted from a new background thread, so the caller returns at
        // once. The callback runs on whatever thread ISHttpUtils uses to deliver results.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only these four keys, plus startId below, are copied out of paramsMap; any other
                // entries are not sent. If a key is absent from paramsMap, a null value is put
                // into the request map.
                final Map<String, Object> map = new HashMap<>();
                map.put("userid", paramsMap.get("userid"));
                map.put("area", paramsMap.get("area"));
                map.put("flag", paramsMap.get("flag"));
                map.put("usertype", paramsMap.get("usertype"));
                // startId is sent only when it is non-empty, so a missing startId and an empty one
                // produce the same request body.
                if (!IsStringUtil.isEmpty(paramsMap.get("startId")))
                    map.put("startId", paramsMap.get("startId"));
                ISHttpUtils.post(url, null, map, new CommonHttpCallback<String>() {


                    @Override
                    public void onSuccess(String s) {
                        // parseResult returns null for an empty body or an empty result list, and
                        // that null reaches onSuccess unchanged, so listeners must accept a null
                        // list. The cast works because parseResult builds an ArrayList.
                        List<QuanItem> quanItems = parseResult(s);
                        getListCallBack.onSuccess((ArrayList<QuanItem>) quanItems);
                    }


                    @Override
                    public void onCancelled() {
                    }


                    @Override
                    public void onFinish() {
                    }


                    @Override
                    public void onFail(String s, String s1) {
                        // Both onFail overloads end in the same no-argument onFail, so the
                        // listener cannot tell which kind of failure happened.
                        getListCallBack.onFail();
                    }


                    @Override
                    public void onProgress(double v) {
                    }


                    @Override
                    public void onFail(int i, String s) {
                        getListCallBack.onFail();
                    }
                });
            }
        }).start();
    }

    /**
     * @param url                   服务器接口地址
     * @param pageNo                请求页下标
     * @param userId                用户id
     * @param getUserListCallBack   回调
     */
    @Override
    public void getListByUser(final String url, final int pageNo, final String userId, final IGetUserListCallBack getUserListCallBack) {
        // Loads one page of a single user's posts together with that user's header data.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> map = new HashMap<>();
                RequestConfig config = new RequestConfig();
                map.put("userid", userId);
                // The page index goes out as its decimal string, for example page 2 is sent as
                // "2".
                map.put("pageNo", String.valueOf(pageNo));
                // 10 second read timeout, and caching is turned off with a zero cache time, so
                // every call goes to the server.
                config.setReadTimeout(10 * 1000);
                config.setNeedCache(false);
                config.setCacheTime(0);
                ISHttpUtils.post(url, null, map, new CommonHttpCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        // The same response text is parsed twice: once for its messagelist into
                        // QuanItems, and once by getUserInfo for the name, photo and counts. Both
                        // results reach the callback in a single onSuccess call.
                        ArrayList<QuanItem> quanItems = parseQuanConterJson(s);
                        HashMap<String, Object> userInfo = getUserInfo(s);
                        getUserListCallBack.onSuccess(quanItems, userInfo);
                    }


                    @Override
                    public void onCancelled() {
                    }


                    @Override
                    public void onFinish() {
                    }


                    @Override
                    public void onFail(String s, String s1) {
                        getUserListCallBack.onFail();
                    }


                    @Override
                    public void onProgress(double v) {
                    }


                    @Override
                    public void onFail(int i, String s) {
                        getUserListCallBack.onFail();
                    }
                }, config);
            }
        }).start();
    }

    /**
     * 获取区域列表
     * @param userid                用户id
     * @param url                   服务器接口地址
     * @param getAreaCallBack       回调
     */
    @Override
    public void getAreaList(final String url, final String userid, final IGetAreaCallBack getAreaCallBack) {
        // Fetches the area choices, the user type choices and the default area for the given user.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> map = new HashMap<>();
                RequestConfig requestConfig = new RequestConfig();
                map.put("userid", userid);
                // Same timeout and no-cache settings as the other detail requests: 10 seconds,
                // nothing cached.
                requestConfig.setReadTimeout(10 * 1000);
                requestConfig.setNeedCache(false);
                requestConfig.setCacheTime(0);
                ISHttpUtils.post(url, null, map, new CommonHttpCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        // Here parsing sits inside try/catch, so a body without a "list" array, or
                        // malformed JSON, becomes onFail rather than an exception escaping the
                        // HTTP callback.
                        try {
                            // The array holds the area maps at index 0, the user type maps at
                            // index 1 and a one-entry list with the default area id at index 2.
                            ArrayList[] maps = parseAreaJson(s);
                            if (maps != null && maps.length > 0)
                                getAreaCallBack.onSuccess(maps);
                            else
                                getAreaCallBack.onFail();
                        } catch (Exception e) {
                            getAreaCallBack.onFail();
                            e.printStackTrace();
                        }
                    }


                    @Override
                    public void onCancelled() {
                    }


                    @Override
                    public void onFinish() {
                    }


                    @Override
                    public void onFail(String s, String s1) {
                        getAreaCallBack.onFail();
                    }


                    @Override
                    public void onProgress(double v) {
                    }


                    @Override
                    public void onFail(int i, String s) {
                        getAreaCallBack.onFail();
                    }
                }, requestConfig);
            }
        }).start();
    }

    /**
     * 获取帖子的详情
     *  @param url             服务器接口地址
     * @param talkId          帖子ID
     * @param userId          userId
     * @param callBack        回调
     */
    @Override
    public void getDeatils(final String url, final String talkId, final String userId, final IGetDeatilCallBack callBack) {
        // A null or empty talkId returns at once: no thread is started and neither callback method
        // is called.
        if (talkId != null && !talkId.equals("")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Sends the post id and the viewing user's id. The server's answer carries
                    // both the post and a rights value.
                    Map<String, Object> map = new HashMap<>();
                    RequestConfig config = new RequestConfig();
                    map.put("talkid", talkId);
                    map.put("userid", userId);
                    config.setReadTimeout(10 * 1000);
                    config.setNeedCache(false);
                    config.setCacheTime(0);
                    ISHttpUtils.post(url, null, map, new CommonHttpCallback<String>() {
                        @Override
                        public void onSuccess(String s) {
                            // The body is parsed once into the list bean. Its message object is
                            // converted by parseDeatilJson, and its right value is handed to the
                            // callback alongside the built item.
                            QuanListJaonBean jaonBean = new Gson().fromJson(s, QuanListJaonBean.class);
                            QuanItem deatil = parseDeatilJson(jaonBean);
                            callBack.onSuccess(deatil, jaonBean.getRight());
                        }


                        @Override
                        public void onCancelled() {
                        }


                        @Override
                        public void onFinish() {
                        }


                        @Override
                        public void onFail(String s, String s1) {
                            callBack.onFail();
                        }


                        @Override
                        public void onProgress(double v) {
                        }


                        @Override
                        public void onFail(int i, String s) {
                            callBack.onFail();
                        }
                    }, config);
                }
            }).start();
        }
    }

    /**
     * 删除评论
     * @param url           服务器接口地址
     * @param commentId     评论ID
     * @param userId        用户信息
     * @param callBack      回调
     */
    @Override
    public void deleteComment(final String url, final String commentId, final String userId, final IBaseModel.IBaseCallBack callBack) {
        // Deletes one comment. Success depends on the server's flag field, not just on the HTTP
        // call completing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> map = new HashMap<>();
                RequestConfig config = new RequestConfig();
                map.put("commentid", commentId);
                map.put("userid", userId);
                config.setReadTimeout(10 * 1000);
                config.setNeedCache(false);
                config.setCacheTime(0);
                ISHttpUtils.post(url, null, map, new CommonHttpCallback<String>() {


                    @Override
                    public void onSuccess(String s) {

                        // Logs the raw server reply under the tag "QuanListAdapter" before it is
                        // parsed.
                        Log.i("QuanListAdapter", s);
                        FlagJsonBean flagJsonBean = new Gson().fromJson(s, FlagJsonBean.class);
                        // An HTTP success whose JSON flag is false is still reported as a failure,
                        // so onSuccess means the server confirmed the delete.
                        if (!flagJsonBean.isFlag()) callBack.onFail();
                        else callBack.onSuccess();
                    }


                    @Override
                    public void onCancelled() {
                    }


                    @Override
                    public void onFinish() {
                    }


                    @Override
                    public void onFail(String s, String s1) {
                        callBack.onFail();

                    }


                    @Override
                    public void onProgress(double v) {
                    }


                    @Override
                    public void onFail(int i, String s) {
                        callBack.onFail();
                    }
                }, config);
            }
        }).start();
    }

    /**
     * 删除圈子
     * @param url           服务器接口地址
     * @param talkId        帖子ID
     * @param userId        userId
     * @param callBack      回调
     */
    @Override
    public void deleteQuanZi(final String url, final String talkId, final String userId, final IBaseModel.IBaseCallBack callBack) {
        // Deletes a whole post. It uses the same pattern as deleteComment but keys the request by
        // talkid.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> map = new HashMap<>();
                RequestConfig config = new RequestConfig();
                map.put("talkid", talkId);
                map.put("userid", userId);
                config.setReadTimeout(10 * 1000);
                config.setNeedCache(false);
                config.setCacheTime(0);
                ISHttpUtils.post(url, null, map, new CommonHttpCallback<String>() {


                    @Override
                    public void onSuccess(String s) {
                        // Only a true flag in the reply counts as success; a false flag calls
                        // onFail even though the request itself completed.
                        FlagJsonBean flagJsonBean = new Gson().fromJson(s, FlagJsonBean.class);
                        if (!flagJsonBean.isFlag()) callBack.onFail();
                        else callBack.onSuccess();
                    }


                    @Override
                    public void onCancelled() {
                    }


                    @Override
                    public void onFinish() {
                    }


                    @Override
                    public void onFail(String s, String s1) {
                        callBack.onFail();
                    }


                    @Override
                    public void onProgress(double v) {
                    }


                    @Override
                    public void onFail(int i, String s) {
                        callBack.onFail();
                    }
                }, config);
            }
        }).start();
    }

    /**
     * 改变点赞
     * @param url           服务器接口地址
     * @param talkId        帖子ID
     * @param userId        userId
     * @param type          点赞类型
     * @param back          回调
     */
    @Override
    public void changeZan(final String url, final String talkId, final String userId, final int type, final IBaseModel.IBaseCallBack back) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sends userid, type and talkid. The int type is sent as its decimal string, so
                // type 1 goes out as "1".
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("userid", userId);
                map.put("type", String.valueOf(type));
                map.put("talkid", talkId);

                ISHttpUtils.post(url, null, map, new CommonHttpCallback<String>() {
                    @Override
                    public void onSuccess(String s) {

                    }


                    @Override
                    public void onCancelled() {

                    }


                    @Override
                    public void onFinish() {

                    }


                    @Override
                    public void onFail(String s, String s1) {

                    }


                    @Override
                    public void onProgress(double v) {

                    }


                    @Override
                    public void onFail(int i, String s) {

                    }
                });
            }
        }).start();
    }

    /**
     * 发送评论
     * @param url                   服务器接口地址
     * @param comment               评论信息
     * @param position              评论所在位置
     * @param addCommentCallBack    回调
     */
    @Override
    public void sendComment(final String url, final QuanComment comment, final int position, final IAddCommentCallBack addCommentCallBack) {


        // Preconditions: the comment must have a non-empty talkId and a sender with a non-empty
        // user id. Otherwise the method returns without starting a request and without calling
        // either callback method.
        if (comment.getTalkId() == null || comment.getTalkId().equals("") || comment.getSendUser() == null || comment.getSendUser().getUserId() == null || comment.getSendUser().getUserId().equals(""))
            return;
        final String toUserId;
        // For a comment that is not a reply, toUserId becomes the empty string, so the touserid
        // key is always present in the request.
        if (comment.getToUser() == null || comment.getToUser().getUserId() == null) {
            toUserId = "";
        } else
            toUserId = comment.getToUser().getUserId();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("talkid", comment.getTalkId());
                map.put("userid", comment.getSendUser().getUserId());
                map.put("touserid", toUserId);
                // The content is sent as it stands; none of the line-break handling the parsers
                // apply to post content is done here.
                map.put("content", comment.getContent());

                ISHttpUtils.post(url, null, map, new CommonHttpCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        CommentJsonBean commentJsonBean = new Gson().fromJson(s, CommentJsonBean.class);
                        if (commentJsonBean.isFlag()) {
                            // The id assigned by the server is written into the same comment
                            // object the caller passed in, then handed back with the caller's
                            // position, so the caller can update the entry it already holds.
                            comment.setId(commentJsonBean.getCommentID());
                            addCommentCallBack.onSuccess(comment, position);
                        } else
                            addCommentCallBack.onFail();
                    }


                    @Override
                    public void onCancelled() {
                    }


                    @Override
                    public void onFinish() {
                    }


                    @Override
                    public void onFail(String s, String s1) {
                        addCommentCallBack.onFail();
                    }


                    @Override
                    public void onProgress(double v) {
                    }


                    @Override
                    public void onFail(int i, String s) {
                        addCommentCallBack.onFail();
                    }
                });
            }
        }).start();
    }

    /**
     * 解析详情
     *
     * @param bean
     * @return
     */
    private QuanItem parseDeatilJson(QuanListJaonBean bean) {
        // Turns the message of a detail response into one QuanItem, including its comments, likes,
        // both image lists and gifts.
        QuanItem quanItem = new QuanItem();
        QuanItemJsonBean quanItemJsonBean = bean.getMessage();

        String id = quanItemJsonBean.getId();
        String userId = quanItemJsonBean.getUserId();
        String userName = quanItemJsonBean.getUserName();
        String sl_id = quanItemJsonBean.getSl_id();
        String sl_name = quanItemJsonBean.getSl_name();
        String userPhoto = quanItemJsonBean.getUserPhoto();
        String shareUrl = quanItemJsonBean.getShareUrl();
        String content = quanItemJsonBean.getContent();
        if (content != null) {
            // The pattern matches two or more line breaks in a row, with any whitespace between
            // them, and collapses each run into one CRLF. For example "a\n\n  \nb" becomes
            // "a\r\nb". A single bare "\n" does not match, so it is left as it is.
            Pattern pattern = Pattern.compile("(\r?\n(\\s*\r?\n)+)");
            Matcher m = pattern.matcher(content);
            content = m.replaceAll("\r\n");
            // After collapsing, a leading or trailing run is one CRLF at most, so removing one
            // two-character CRLF from each end is enough to trim it.
            if (content.startsWith("\r\n"))
                content = content.substring(2, content.length());
            if (content.endsWith("\r\n"))
                content = content.substring(0, content.length() - 2);
            // Remaining CRLFs become HTML breaks, so "a\r\nb" ends as "a<br>b". A lone "\n" left
            // over from the input is not converted.
            content = content.replaceAll("\r\n", "<br>");
        }
        // A single formatter with the pattern yyyy-MM-dd HH:mm:ss is reused for the post time, the
        // comment times and the like times.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date time = null;
        try {
            // If the server time does not fit the pattern, the ParseException is printed and the
            // time stays null.
            time = format.parse(quanItemJsonBean.getCreateTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int hits = quanItemJsonBean.getHits();
        boolean iIsZan = quanItemJsonBean.isiIsZan();

        String localPath = quanItemJsonBean.getLocalPath();
        int fileType = quanItemJsonBean.getFileType();
        String address = quanItemJsonBean.getLocation();
        String activity_id = quanItemJsonBean.getActivity_id();
        String activity_type = quanItemJsonBean.getActivity_type();
        ArrayList<String> userIdPic = quanItemJsonBean.getUserIdPic();
        ArrayList<QuanGiftJsonBean> gifts = quanItemJsonBean.getGifts();
        ArrayList<QuanComment> quanComments = new ArrayList<QuanComment>();

        // Each reply becomes a QuanComment. Its sender id joins school id and user id, so sl_id
        // "3" and userId "42" give "3_42".
        for (QuanCommentJsonBean quanCommentJsonBean : quanItemJsonBean.getRepliess()) {
            QuanComment quanComment = new QuanComment();
            String commentId = quanCommentJsonBean.getId();
            String commentContent = quanCommentJsonBean.getContent();
            String talkId = quanCommentJsonBean.getMsg_id();
            Date date = null;
            try {
                date = format.parse(quanCommentJsonBean.getCreateTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String commentUserId = quanCommentJsonBean.getUserId();
            String commentUserName = quanCommentJsonBean.getUserName();
            String commentSLid = quanCommentJsonBean.getSl_id();
            String headPath = quanCommentJsonBean.getPhoto();
            String toSlid = quanCommentJsonBean.getReplaySlid();
            String toUserId = quanCommentJsonBean.getReplyId();
            String toUserName = quanCommentJsonBean.getReplayName();
            quanComment.setId(commentId);
            quanComment.setContent(commentContent);
            quanComment.setSendTime(date);
            quanComment.setTalkId(talkId);
            QuanUser quanUser = new QuanUser();
            quanUser.setUserId(commentSLid + "_" + commentUserId);
            quanUser.setUserName(commentUserName);
            quanUser.setHeadPath(headPath);
            quanComment.setSendUser(quanUser);
            // A reply target is attached only when both its school id and its user id are
            // non-empty. Its head path is set to the empty string because the reply data carries
            // no photo.
            if (toSlid != null && !toSlid.equals("") && toUserId != null && !toUserId.equals("")) {
                QuanUser toUser = new QuanUser();
                toUser.setUserId(toSlid + "_" + toUserId);
                toUser.setUserName(toUserName);
                toUser.setHeadPath("");
                quanComment.setToUser(toUser);
            }
            quanComments.add(quanComment);
        }
        ArrayList<ZanEntity> zanEntities = new ArrayList<ZanEntity>();
        // Each like becomes a ZanEntity whose user gets the composite id, a name and an icon path.
        // The list parsers do not set the icon path.
        for (ZanEntityJsonBean zanEntityJsonBean : quanItemJsonBean.getZans()) {
            ZanEntity zanEntity = new ZanEntity();
            String zanId = zanEntityJsonBean.getId();
            String zanTalkId = zanEntityJsonBean.getMsgid();
            String zanSl_id = zanEntityJsonBean.getSl_id();
            String zanUserId = zanEntityJsonBean.getUserid();
            String zanUserName = zanEntityJsonBean.getUsername();
            String zanUserPath = zanEntityJsonBean.getUsericon();
            Date date = null;
            try {
                date = format.parse(zanEntityJsonBean.getCtm());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            zanEntity.setId(zanId);
            zanEntity.setMsgid(zanTalkId);
            zanEntity.setZanTime(date);
            QuanUser quanUser = new QuanUser();
            quanUser.setUserId(zanSl_id + "_" + zanUserId);
            quanUser.setHeadPath(zanUserPath);
            quanUser.setUserName(zanUserName);
            zanEntity.setZanUser(quanUser);
            zanEntities.add(zanEntity);
        }
        ArrayList<ImageBean> imageBeans = new ArrayList<ImageBean>();

        // Entries are split on the @ispt@ separator. With three or more parts, the second and
        // third give width and height. With fewer parts, the path is kept and the size falls back
        // to 120 by 120. Null entries are skipped.
        for (String imgPaths : quanItemJsonBean.getImgPaths()){
            if (imgPaths == null)
                continue;
            String[] parts = imgPaths.split("@ispt@");
            // This test is ">= 3", while the list parser tests "!= 3". So "a@ispt@1@ispt@2@ispt@x"
            // keeps width 1 and height 2 here, but gets 120 by 120 in parseResult.
            if (parts.length >= 3) {
                String path = parts[0];
                int width = Integer.valueOf(parts[1]);
                int height = Integer.valueOf(parts[2]);
                if (path != null) {
                    ImageBean imageBean = new ImageBean();
                    imageBean.setPath(path);
                    imageBean.setHeight(height);
                    imageBean.setWidth(width);
                    imageBeans.add(imageBean);
                }

            } else {
                //没有尺寸信息时使用默认尺寸
                String path = parts[0];
                int width = 120;
                int height = 120;
                if (path != null) {
                    ImageBean imageBean = new ImageBean();
                    imageBean.setPath(path);
                    imageBean.setHeight(height);
                    imageBean.setWidth(width);
                    imageBeans.add(imageBean);
                }
            }
        }
        ArrayList<ImageBean> rarImageBeans = new ArrayList<ImageBean>();
        // The compressed-image list follows the same split rule as above with its two branches
        // swapped: fewer than three parts gives 120 by 120, otherwise the parsed size.
        for (String imgPaths : quanItemJsonBean.getRarimgPaths()) {
            if (imgPaths == null)
                continue;
            String[] parts = imgPaths.split("@ispt@");
            if (parts.length < 3) {
                String path = parts[0];
                if (path != null) {
                    ImageBean imageBean = new ImageBean();
                    imageBean.setPath(path);
                    imageBean.setHeight(120);
                    imageBean.setWidth(120);
                    rarImageBeans.add(imageBean);
                }
            } else {
                String path = parts[0];
                int width = Integer.valueOf(parts[1]);
                int height = Integer.valueOf(parts[2]);
                if (path != null) {
                    ImageBean imageBean = new ImageBean();
                    imageBean.setPath(path);
                    imageBean.setHeight(height);
                    imageBean.setWidth(width);
                    rarImageBeans.add(imageBean);
                }
            }
        }

        // The item is filled only after all child lists are built. The sender also gets the school
        // name, which parseQuanConterJson does not set.
        quanItem.setId(id);
        quanItem.setContent(content);
        QuanUser quanUser = new QuanUser();
        quanUser.setUserId(sl_id + "_" + userId);
        quanUser.setUserName(userName);
        quanUser.setHeadPath(userPhoto);
        quanUser.setSchoolName(sl_name);
        quanItem.setSendUser(quanUser);
        // localPaths always holds exactly one element, the server's localPath, even when that
        // value is null.
        ArrayList<String> localPaths = new ArrayList<String>();
        localPaths.add(localPath);
        quanItem.setLocalPaths(localPaths);
        quanItem.setFileType(fileType);
        quanItem.setIconImages(userIdPic);
        quanItem.setTime(time);
        quanItem.setHits(hits);
        quanItem.setiIsZan(iIsZan);
        quanItem.setComments(quanComments);
        quanItem.setPrasses(zanEntities);
        quanItem.setImagePaths(imageBeans);
        quanItem.setRarImagePaths(rarImageBeans);
        quanItem.setGifts(gifts);
        quanItem.setLocation(address);
        quanItem.setActivityType(activity_type);
        quanItem.setActivityId(activity_id);
        quanItem.setShareUrl(shareUrl);
        return quanItem;
    }

    /**
     * 解析区域列表、用户类型列表和默认区域
     * @param result
     * @return
     */
    private ArrayList<Map<String, Object>>[] parseAreaJson(String result) {
        // The array always has three slots, fixed at 0 for areas, 1 for user types and 2 for
        // default area info, and every slot is filled before any parsing. So even an empty result
        // keeps the three-slot shape.
        ArrayList<Map<String, Object>>[] maps = new ArrayList[3];
        ArrayList<Map<String, Object>> areaList = new ArrayList<Map<String, Object>>();
        ArrayList<Map<String, Object>> userTypeList = new ArrayList<Map<String, Object>>();
        ArrayList<Map<String, Object>> areaInfo = new ArrayList<Map<String, Object>>();
        maps[0] = areaList;
        maps[1] = userTypeList;
        maps[2] = areaInfo;
        Gson gson = new Gson();
        JsonParser parser = new JsonParser();
        JsonObject tObject = parser.parse(result).getAsJsonObject();
        // The top-level "list" array must be present. If it is absent, iterating over it throws,
        // and getAreaList's try block catches that and turns it into onFail.
        JsonArray objectList = tObject.getAsJsonArray("list");
        for (JsonElement element : objectList) {
            QuanAreaJsonBean areaBean = gson.fromJson(element, new TypeToken<QuanAreaJsonBean>() {
            }.getType());
            Map<String, Object> map = new HashMap<String, Object>();
            // Each area map uses the keys strList, cl_id, flag and right, which the callback's
            // readers look up by these names.
            map.put("strList", areaBean.getClName());
            map.put("cl_id", areaBean.getClId());
            map.put("flag", areaBean.getFlag());
            map.put("right", areaBean.getRight());
            areaList.add(map);
        }
        JsonArray jsonArray = tObject.getAsJsonArray("userTypeList");
        // userTypeList is optional: when it is absent or empty, slot 1 stays an empty list.
        if (jsonArray != null && jsonArray.size() > 0) {
            for (JsonElement ele : jsonArray) {
                QuanUserTypeAreaJsonBean quanUserTypeAreaJsonBean = gson.fromJson(ele, new TypeToken<QuanUserTypeAreaJsonBean>() {
                }.getType());
                Map<String, Object> typeMap = new HashMap<String, Object>();
                typeMap.put("type_name", quanUserTypeAreaJsonBean.getTypeName());
                typeMap.put("type_id", quanUserTypeAreaJsonBean.getTypeId());
                userTypeList.add(typeMap);
            }
        }
        Map<String, Object> strMap = new HashMap<>();
        // String.valueOf on a Gson JsonElement gives its JSON text. So a numeric 7 becomes "7", a
        // string "7" keeps its quotes as "\"7\"", and a missing key becomes "null".
        String clId = String.valueOf(tObject.get("cl_id"));
        strMap.put("default_cl_id", clId);
        areaInfo.add(strMap);
        return maps;
    }

    /**
     * 解析访问服务器获取到的数据
     *
     * @param result
     * @return 解析成QuanItem的集合
     */
    private ArrayList<QuanItem> parseResult(String result) {
        // Converts the feed response into items. It returns null, not an empty list, when the body
        // is null or empty or when the result array has no entries.
        ArrayList<QuanItem> quanItems = new ArrayList<QuanItem>();
        if (result == null || result.equals(""))
            return null;
        Gson gson = new Gson();
        QuanListJaonBean quanListJaonBean = gson.fromJson(result, QuanListJaonBean.class);
        ArrayList<QuanItemJsonBean> quanItemJsonBeans = quanListJaonBean.getResult();
        int size = quanItemJsonBeans.size();
        if (size <= 0)
            return null;
        QuanItemJsonBean quanItemJsonBean = null;
        for (int i = 0; i < quanItemJsonBeans.size(); i++) {
            QuanItem quanItem = new QuanItem();
            quanItemJsonBean = quanItemJsonBeans.get(i);
            String id = quanItemJsonBean.getId();
            String content = quanItemJsonBean.getContent();
            if (content != null) {
                // The same blank-line collapse and one-CRLF trim as the detail parser, but CRLFs
                // are not turned into <br> here, so list content keeps real line breaks.
                Pattern pattern = Pattern.compile("(\r?\n(\\s*\r?\n)+)");
                Matcher m = pattern.matcher(content);
                content = m.replaceAll("\r\n");
                if (content.startsWith("\r\n"))
                    content = content.substring(2, content.length());
                if (content.endsWith("\r\n"))
                    content = content.substring(0, content.length() - 2);
            }

            // A new formatter is made for each item and reused for that item's likes and comments.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date time = null;
            try {
                time = format.parse(quanItemJsonBean.getCreateTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            int hits = quanItemJsonBean.getHits();
            String cl_id = quanItemJsonBean.getCl_id();
            boolean iIsZan = quanItemJsonBean.isiIsZan();
            String userId = quanItemJsonBean.getUserId();
            String userName = quanItemJsonBean.getUserName();
            String slId = quanItemJsonBean.getSl_id();
            String slName = quanItemJsonBean.getSl_name();
            String userPhoto = quanItemJsonBean.getUserPhoto();
            int fileType = quanItemJsonBean.getFileType();
            String localPath = quanItemJsonBean.getLocalPath();
            String address = quanItemJsonBean.getLocation();
            // An empty or null location is replaced with a fixed placeholder label, so every list
            // item has a location text. The detail parser keeps the raw value.
            if (IsStringUtil.isEmpty(address))
                address = "其他·其他";
            String activity_id = quanItemJsonBean.getActivity_id();
            String activity_type = quanItemJsonBean.getActivity_type();
            String isAttention = quanItemJsonBean.getIsAttention();
            String shareUrl = quanItemJsonBean.getShareUrl();
            quanItem.setId(id);
            quanItem.setContent(content);
            quanItem.setTime(time);
            quanItem.setHits(hits);
            quanItem.setCl_id(cl_id);
            quanItem.setiIsZan(iIsZan);
            quanItem.setFileType(fileType);
            quanItem.setLocation(address);
            quanItem.setActivityId(activity_id);
            quanItem.setActivityType(activity_type);
            quanItem.setIsAttention(isAttention);
            quanItem.setShareUrl(shareUrl);
            // As in the detail parser, localPaths holds the single localPath from the server, null
            // or not.
            ArrayList<String> localPaths = new ArrayList<String>();
            localPaths.add(localPath);
            quanItem.setLocalPaths(localPaths);
            QuanUser user = new QuanUser();
            user.setUserId(slId + "_" + userId);
            user.setHeadPath(userPhoto);
            user.setUserName(userName);
            user.setSchoolName(slName);
            quanItem.setSendUser(user);
            ArrayList<ImageBean> imageBeans = new ArrayList<ImageBean>();
            ArrayList<String> imgPaths = quanItemJsonBean.getImgPaths();
            for (int j = 0; j < imgPaths.size(); j++) {
                String s = imgPaths.get(j);
                if (s == null)
                    continue;
                ImageBean imageBean = new ImageBean();
                // Entries have the form path@ispt@width@ispt@height. For example
                // "a.jpg@ispt@640@ispt@480" gives path a.jpg, width 640, height 480. Null
                // entries are skipped, as in the detail parser.
                String[] bean = s.split("@ispt@");
                // Anything other than exactly three parts, including a plain path with no
                // separator, gets the 120 by 120 default. Exactly three parts use the parsed width
                // and height.
                if (bean.length != 3) {
                    String path = bean[0];
                    imageBean.setPath(path);
                    imageBean.setHeight(120);
                    imageBean.setWidth(120);
                } else {
                    String path = bean[0];
                    int width = Integer.valueOf(bean[1]);
                    int height = Integer.valueOf(bean[2]);
                    imageBean.setPath(path);
                    imageBean.setHeight(height);
                    imageBean.setWidth(width);
                }
                imageBeans.add(imageBean);
            }
            quanItem.setImagePaths(imageBeans);
            ArrayList<String> rarImgPaths = quanItemJsonBean.getRarimgPaths();
            ArrayList<ImageBean> imageBeans1 = new ArrayList<ImageBean>();
            // Compressed image paths follow the same three-part rule and go into a separate list,
            // which becomes the item's rar image list.
            for (int j = 0; j < rarImgPaths.size(); j++) {
                String s = rarImgPaths.get(j);
                if (s == null)
                    continue;
                ImageBean imageBean = new ImageBean();
                String[] bean = s.split("@ispt@");
                if (bean.length != 3) {
                    String path = bean[0];
                    imageBean.setPath(path);
                    imageBean.setHeight(120);
                    imageBean.setWidth(120);
                } else {
                    String path = bean[0];
                    int width = Integer.valueOf(bean[1]);
                    int height = Integer.valueOf(bean[2]);
                    imageBean.setPath(path);
                    imageBean.setHeight(height);
                    imageBean.setWidth(width);
                }
                imageBeans1.add(imageBean);
            }
            quanItem.setRarImagePaths(imageBeans1);

            ArrayList<ZanEntity> zans = new ArrayList<ZanEntity>();
            ArrayList<ZanEntityJsonBean> zan = quanItemJsonBean.getZans();
            // Likes here get only id, post id, time and a user with composite id and name; no icon
            // path is set.
            for (int k = 0; k < zan.size(); k++) {
                ZanEntityJsonBean entityJsonBean = (zan.get(k));
                Date date = null;
                try {
                    date = format.parse(entityJsonBean.getCtm());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String id1 = entityJsonBean.getId();
                String msgid = entityJsonBean.getMsgid();
                String sl_id = entityJsonBean.getSl_id();
                String userid = entityJsonBean.getUserid();
                String username = entityJsonBean.getUsername();
                ZanEntity zanEntity = new ZanEntity();
                zanEntity.setId(id1);
                zanEntity.setMsgid(msgid);
                zanEntity.setZanTime(date);
                QuanUser user1 = new QuanUser();
                user1.setUserId(sl_id + "_" + userid);
                user1.setUserName(username);
                zanEntity.setZanUser(user1);
                zans.add(zanEntity);
            }
            quanItem.setPrasses(zans);
            ArrayList<QuanComment> comments = new ArrayList<QuanComment>();
            ArrayList<QuanCommentJsonBean> quanCommentJsonBeen = quanItemJsonBean.getRepliess();
            for (int k = 0; k < quanCommentJsonBeen.size(); k++) {
                QuanCommentJsonBean jsonBean = quanCommentJsonBeen.get(k);
                String id1 = jsonBean.getId();
                String content1 = jsonBean.getContent();
                Date date = null;
                try {
                    date = format.parse(jsonBean.getCreateTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                QuanUser quanUser = new QuanUser();
                String userid = jsonBean.getUserId();
                quanUser.setUserId(jsonBean.getSl_id() + "_" + userid);
                quanUser.setUserName(jsonBean.getUserName());
                QuanUser quanUser1 = new QuanUser();
                String replyId = jsonBean.getReplyId();
                String replaySlid = jsonBean.getReplaySlid();
                // The reply target is set only when both reply id and reply school id are
                // non-empty. Otherwise toUser is null, while the detail parser leaves it unset.
                if (!IsStringUtil.isEmpty(replyId) && !IsStringUtil.isEmpty(replaySlid)) {
                    quanUser1.setUserId(replaySlid + "_" + replyId);
                    quanUser1.setUserName(jsonBean.getReplayName());
                } else
                    quanUser1 = null;
                String talkId = jsonBean.getMsg_id();
                QuanComment comment = new QuanComment();
                comment.setId(id1);
                comment.setContent(content1);
                comment.setSendTime(date);
                comment.setTalkId(talkId);
                comment.setSendUser(quanUser);
                comment.setToUser(quanUser1);
                comments.add(comment);
            }
            quanItem.setComments(comments);
            quanItem.setIconImages(quanItemJsonBean.getUserIdPic());
            quanItem.setGifts(quanItemJsonBean.getGifts());
            // An item is dropped when its content is empty and both image lists are empty or null.
            // Any non-empty content, image or compressed image keeps it. So the returned list can
            // be shorter than the server's result array.
            if (IsStringUtil.isEmpty(quanItem.getContent()) && (quanItem.getImagePaths() == null || quanItem.getImagePaths().size() <= 0) && (quanItem.getRarImagePaths() == null || quanItem.getRarImagePaths().size() <= 0)) {
            } else
                quanItems.add(quanItem);
        }
        return quanItems;
    }

    /**
     * 获取UserInfo
     *  @param result
     */
    private HashMap<String, Object> getUserInfo(String result) {
        // Reads the header fields of the user-page response into a map with the keys UserName,
        // UserPath, quanziCount and zanCount. The two counts are stored as boxed Integers.
        HashMap<String, Object> map = new HashMap<>();
        Gson gson = new Gson();
        QuanUserConterJsonBean quanUserConterJsonBean = gson.fromJson(result, QuanUserConterJsonBean.class);
        String userName = quanUserConterJsonBean.getUsername();
        int talkcount = quanUserConterJsonBean.getTalkcount();

        String photo = quanUserConterJsonBean.getPhoto();
        int zancount = quanUserConterJsonBean.getZancount();
        map.put("UserName", userName);
        map.put("UserPath", photo);
        map.put("quanziCount", talkcount);
        map.put("zanCount", zancount);
        return map;
    }

    /**
     * 将获得的JSON解析成QuanItem
     *  @param result 获得的json字符串
     * @return
     */
    private ArrayList<QuanItem> parseQuanConterJson(String result) {
        // Builds items from the messagelist of the user-page response. Unlike parseResult, it does
        // not change the content, never returns null and never drops an item.
        ArrayList<QuanItem> quanItems = new ArrayList<QuanItem>();
        Gson gson = new Gson();
        QuanUserConterJsonBean userConterJsonBean = gson.fromJson(result, QuanUserConterJsonBean.class);
        ArrayList<QuanItemJsonBean> messagelist = userConterJsonBean.getMessagelist();
        QuanItemJsonBean quanItemJsonBean = null;
        for (int i = 0; i < messagelist.size(); i++) {
            QuanItem quanItem = new QuanItem();
            quanItemJsonBean = messagelist.get(i);
            String id = quanItemJsonBean.getId();
            String content = quanItemJsonBean.getContent();
            String userId = quanItemJsonBean.getUserId();
            String userName = quanItemJsonBean.getUserName();
            String userPhoto = quanItemJsonBean.getUserPhoto();
            String sl_id = quanItemJsonBean.getSl_id();

            // The formatter is created for each item and shared by that item's post time, like
            // times and comment times. A ParseException leaves the affected time null.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date time = null;
            try {
                time = format.parse(quanItemJsonBean.getCreateTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            int hits = quanItemJsonBean.getHits();
            String cl_id = quanItemJsonBean.getCl_id();
            boolean iIsZan = quanItemJsonBean.isiIsZan();
            int fileType = quanItemJsonBean.getFileType();

            quanItem.setId(id);
            quanItem.setContent(content);
            QuanUser quanUser = new QuanUser();
            quanUser.setUserId(sl_id + "_" + userId);
            quanUser.setUserName(userName);
            quanUser.setHeadPath(userPhoto);
            quanItem.setSendUser(quanUser);

            quanItem.setCl_id(cl_id);
            quanItem.setTime(time);
            quanItem.setHits(hits);
            quanItem.setiIsZan(iIsZan);
            quanItem.setFileType(fileType);
            ArrayList<ImageBean> imageBeans = new ArrayList<ImageBean>();
            ArrayList<String> imgPaths = quanItemJsonBean.getImgPaths();
            // Only the path part before the first @ispt@ is kept. Width and height are not set on
            // these ImageBeans, and entries that are null or have an empty path are skipped.
            for (String s : imgPaths) {
                if (s == null)
                    continue;
                ImageBean imageBean = new ImageBean();
                String[] bean = s.split("@ispt@");
                String path = bean[0];
                if (path == null || path.equals(""))
                    continue;
                imageBean.setPath(path);
                imageBeans.add(imageBean);
            }
            quanItem.setImagePaths(imageBeans);
            ArrayList<ImageBean> imageBeans1 = new ArrayList<ImageBean>();
            ArrayList<String> rarimgPaths = quanItemJsonBean.getRarimgPaths();
            // Compressed image entries are reduced the same way: only the path is kept, and
            // entries with empty paths are skipped.
            for (String s : rarimgPaths) {
                if (s == null)
                    continue;
                ImageBean imageBean = new ImageBean();
                String[] bean = s.split("@ispt@");
                String path = bean[0];
                if (path == null || path.equals(""))
                    continue;
                imageBean.setPath(path);
                imageBeans1.add(imageBean);
            }
            quanItem.setRarImagePaths(imageBeans1);

            // Likes are built as in parseResult: a composite "sl_id_userid" user with a name and
            // no icon path.
            ArrayList<ZanEntity> zans = new ArrayList<ZanEntity>();
            ArrayList<ZanEntityJsonBean> zan = quanItemJsonBean.getZans();
            for (int k = 0; k < zan.size(); k++) {
                ZanEntityJsonBean entityJsonBean = (zan.get(k));
                Date date = null;
                try {
                    date = format.parse(entityJsonBean.getCtm());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String id1 = entityJsonBean.getId();
                String msgid = entityJsonBean.getMsgid();
                String sl_id1 = entityJsonBean.getSl_id();
                String userid = entityJsonBean.getUserid();
                String username = entityJsonBean.getUsername();
                ZanEntity zanEntity = new ZanEntity();
                zanEntity.setId(id1);
                zanEntity.setMsgid(msgid);
                zanEntity.setZanTime(date);
                QuanUser user1 = new QuanUser();
                user1.setUserId(sl_id1 + "_" + userid);
                user1.setUserName(username);
                zanEntity.setZanUser(user1);
                zans.add(zanEntity);
            }
            quanItem.setPrasses(zans);
            ArrayList<QuanComment> comments = new ArrayList<QuanComment>();
            ArrayList<QuanCommentJsonBean> quanCommentJsonBeen = quanItemJsonBean.getRepliess();
            for (int k = 0; k < quanCommentJsonBeen.size(); k++) {
                QuanCommentJsonBean jsonBean = quanCommentJsonBeen.get(k);
                String id1 = jsonBean.getId();
                String content1 = jsonBean.getContent();
                Date date = null;
                try {
                    date = format.parse(jsonBean.getCreateTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                QuanUser quanUser1 = new QuanUser();
                String userid = jsonBean.getUserId();
                quanUser1.setUserId(jsonBean.getSl_id() + "_" + userid);
                quanUser1.setUserName(jsonBean.getUserName());
                QuanUser quanUser2 = new QuanUser();
                String replyId = jsonBean.getReplyId();
                String replaySlid = jsonBean.getReplaySlid();
                // A reply target exists only when both reply ids are non-empty; otherwise toUser
                // is null.
                if (!IsStringUtil.isEmpty(replyId) && !IsStringUtil.isEmpty(replaySlid)) {
                    quanUser2.setUserId(replaySlid + "_" + replyId);
                    quanUser2.setUserName(jsonBean.getReplayName());
                } else
                    quanUser2 = null;
                String talkId = jsonBean.getMsg_id();
                QuanComment comment = new QuanComment();
                comment.setId(id1);
                comment.setContent(content1);
                comment.setSendTime(date);
                comment.setTalkId(talkId);
                comment.setSendUser(quanUser1);
                comment.setToUser(quanUser2);
                comments.add(comment);
            }
            quanItem.setComments(comments);
            // The result does not set location, activity, share URL, gifts or local paths, so
            // items from the user page leave those fields unset.
            quanItem.setIconImages(quanItemJsonBean.getUserIdPic());
            quanItems.add(quanItem);
        }
        return quanItems;
    }

    /**
     * 发布圈子消息
     *
     * @param url                     服务器接口地址
     * @param userId                  用户id
     * @param content                 圈子内容
     * @param filePaths               图片路径（本地）
     * @param uploadQuanziCallBack    上传回调
     * @param fileType                文件类型
     * @param flag                    发布地区
     */
    @Override
    public void uploadQuanzi(final String url, final String userId, final String content, final ArrayList<String> filePaths, final IUploadCallBack uploadQuanziCallBack, final int fileType, final String flag) {
        // Runs on the calling thread and builds the multipart body in a fixed order: file parts
        // first, then the text fields txt, userid, fileType and flag.
        List<KeyValue> keyValues = new ArrayList<>();
        RequestConfig requestConfig = new RequestConfig();
        // At most the first nine entries are looked at. Entries containing "add_flag" are skipped
        // but still count toward the nine. For example, ten paths with that marker at index 0
        // upload eight files.
        int l = filePaths.size();
        if (l > 9)
            l = 9;
        else l = filePaths.size();
        for (int i = 0; i < l; i++) {
            if (filePaths.get(i).contains("add_flag"))
                continue;
            File file = new File(filePaths.get(i));
            KeyValue keyValue = new KeyValue("file", file);
            keyValues.add(keyValue);
            // For fileType 2, a thumbnail of each video is extracted and saved, then sent as an
            // "img" part followed by a "localPath" part holding the device path. If no thumbnail
            // can be made, only the video file itself is sent.
            if (fileType == 2) {
                //视频文件
                Bitmap bitmap = getVideoThumb2(filePaths.get(i));
                // The thumbnail is always written to the same file name, abc_img.jpg, and
                // bitmap2File deletes any earlier copy first.
                File file1 = bitmap == null ? null : bitmap2File(bitmap, "abc_img");
                if (file1 != null && file1.exists()) {
                    KeyValue keyValue1 = new KeyValue("img", file1);
                    keyValues.add(keyValue1);
                    KeyValue keyValue2 = new KeyValue("localPath", filePaths.get(i));
                    keyValues.add(keyValue2);
                }
            }
        }
        keyValues.add(new KeyValue("txt", content));
        keyValues.add(new KeyValue("userid", userId));
        keyValues.add(new KeyValue("fileType", String.valueOf(fileType)));
        keyValues.add(new KeyValue("flag", flag));
        // Read timeout of 60 seconds, six times the 10 seconds used for the plain posts, to allow
        // for file uploads. Caching is off.
        requestConfig.setReadTimeout(60 * 1000);
        requestConfig.setNeedCache(false);
        ISHttpUtils.upload(url, null, keyValues, new CommonHttpCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                FlagJsonBean flagJsonBean = gson.fromJson(result, FlagJsonBean.class);
                // Success needs the server's flag to be true; a completed upload with a false flag
                // calls onFail.
                if (flagJsonBean.isFlag())
                    uploadQuanziCallBack.onSuccess();
                else uploadQuanziCallBack.onFail();
            }

            @Override
            public void onFail(String response, String errMsg) {
                uploadQuanziCallBack.onFail();
            }

            @Override
            public void onFail(int errNum, String errMsg) {
                uploadQuanziCallBack.onFail();
            }

            @Override
            public void onProgress(double percent) {
                // Upload progress is passed straight to the caller as the percentage value
                // ISHttpUtils reports.
                uploadQuanziCallBack.onProgress(percent);
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onFinish() {

            }
        }, requestConfig);
    }

    /**
     * 获取礼物种类列表
     * @param url                   服务器接口地址
     * @param params                传递到服务器的参数
     * @param callback              回调
     */
    @Override
    public void getGiftTypeList(String url, Map<String, Object> params, final IBaseModel.IBaseCallBackWithListResult<QuanGiftJsonBean> callback) {
        // Posts params unchanged, on the calling thread. Caching is off, and no read timeout is
        // set here, so the RequestConfig default applies.
        RequestConfig config = new RequestConfig();
        config.setNeedCache(false);
        config.setCacheTime(0);
        ISHttpUtils.post(url, null, params, new CommonHttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                QuanGiftListJsonBean listJsonBean = new Gson().fromJson(result, QuanGiftListJsonBean.class);
                // The gift list from the response is handed over without filtering, so it may be
                // empty.
                callback.onSuccess(listJsonBean.getList());
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFail(String response, String errMsg) {
                callback.onFail();
            }

            @Override
            public void onProgress(double percent) {

            }

            @Override
            public void onFail(int errNum, String errMsg) {
                callback.onFail();
            }
        }, config);
    }

    /**
     * 发送礼物
     * @param url                   服务器接口地址
     * @param requestMap            传递到服务器信息
     * @param callback              回调
     */
    @Override
    public void sendGift(String url, final Map<String, Object> requestMap, final IBaseModel.IBaseCallBackWithMapResult callback) {
        // Posts requestMap unchanged on the calling thread, then rebuilds the sent gift from that
        // same map, not from the reply.
        RequestConfig config = new RequestConfig();
        config.setNeedCache(false);
        config.setCacheTime(0);
        ISHttpUtils.post(url, null, requestMap, new CommonHttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                FlagJsonBean flagJsonBean = new Gson().fromJson(result, FlagJsonBean.class);
                if (!flagJsonBean.isFlag()) return;
                // The result map pairs the talkid with a gift bean filled from the request values,
                // so the caller can add the gift to the matching post without another request.
                Map<String, Object> resultMap = new HashMap<>();
                QuanGiftJsonBean giftJsonBean = new QuanGiftJsonBean();
                giftJsonBean.setUserName(String.valueOf(requestMap.get("username")));
                // The userid is expected as "sl_id_userId". For example "3_42" gives sl_id "3" and
                // userId "42". A value without an underscore leaves both fields unset on the bean.
                if (String.valueOf(requestMap.get("userid")).split("_").length >= 2) {
                    giftJsonBean.setUserId(String.valueOf(requestMap.get("userid")).split("_")[1]);
                    giftJsonBean.setSl_id(String.valueOf(requestMap.get("userid")).split("_")[0]);
                }
                // bg_num is read back from the request map and parsed as an int, so the map must
                // hold a numeric value under that key.
                giftJsonBean.setBg_num(Integer.parseInt(String.valueOf(requestMap.get("bg_num"))));
                giftJsonBean.setPg_id(String.valueOf(requestMap.get("pg_id")));
                giftJsonBean.setPg_img(String.valueOf(requestMap.get("pg_IMG")));
                giftJsonBean.setPg_name(String.valueOf(requestMap.get("pg_name")));
                // talkid is stored as a string; a missing key becomes the text "null".
                resultMap.put("talkid", String.valueOf(requestMap.get("talkid")));
                resultMap.put("gift", giftJsonBean);
                callback.onSuccess(resultMap);
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFail(String response, String errMsg) {
                callback.onFail();
            }

            @Override
            public void onProgress(double percent) {

            }

            @Override
            public void onFail(int errNum, String errMsg) {
                callback.onFail();
            }
        }, config);
    }

    /**
     * 获取活动列表
     * @param url                   服务器接口地址
     * @param params                传递到服务器的参数
     * @param callback              回调
     */
    @Override
    public void findActivityList(String url, Map<String, Object> params, final IBaseModel.IBaseCallBackWithListResult<QuanActivitiesJsonBean.QuanActivityBean> callback) {
        // Posts params on the calling thread with caching disabled.
        RequestConfig config = new RequestConfig();
        config.setNeedCache(false);
        config.setCacheTime(0);
        ISHttpUtils.post(url, null, params, new CommonHttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                QuanActivitiesJsonBean quanActivitiesJsonBean = new Gson().fromJson(result, QuanActivitiesJsonBean.class);
                // A null bean, a null result list and an empty result list are all reported as
                // onFail, so onSuccess always receives at least one activity.
                if (quanActivitiesJsonBean == null || quanActivitiesJsonBean.getResult() == null || quanActivitiesJsonBean.getResult().size() <= 0) {
                    callback.onFail();
                    return;
                }
                callback.onSuccess(quanActivitiesJsonBean.getResult());

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFail(String response, String errMsg) {
                callback.onFail();
            }

            @Override
            public void onProgress(double percent) {

            }

            @Override
            public void onFail(int errNum, String errMsg) {
                callback.onFail();
            }
        }, config);
    }

    /*
     * 获取视频缩略图
     */
    private Bitmap getVideoThumb2(String videoPath) {
        // Uses MediaStore's MINI_KIND thumbnail size. ThumbnailUtils returns null when no frame
        // can be read, and uploadQuanzi checks for that before saving.
        return ThumbnailUtils.createVideoThumbnail(videoPath,
                MediaStore.Images.Thumbnails.MINI_KIND);
    }

    /**
     * Writes the bitmap as a JPEG into the user image directory under the given name and returns
     * the file. It returns null when the file cannot be opened for writing.
     */
    private File bitmap2File(Bitmap bitmap, String name) {
        // The path joins the base directory, the user save directory, "/image/" and "/" plus the
        // name, so it holds a doubled slash; file paths accept that.
        File file = new File(ISConstant.ISPT_PATH + ISConstant.FILE_SAVE_DIR_USER
                + "/image/" + "/" + name + ".jpg");
        // Any existing file with this name is deleted first, so each call replaces the previous
        // image.
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Saved at JPEG quality 100, the highest setting, so the thumbnail is re-encoded with
            // as little loss as this format allows.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            // An IOException, such as a missing directory when the stream is opened, gives null.
            // The finally block still runs before the return.
            return null;
        } finally {
            // flush and close are each guarded separately, so a failed flush is printed and the
            // stream is still closed.
            if (out != null) {
                try {
                    out.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }
}
