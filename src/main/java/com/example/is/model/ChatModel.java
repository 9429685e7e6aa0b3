/*
 * Client side of the chat feature's server calls: registering a chat user and a group, reading and
 * updating group member lists, loading friend and friend-candidate lists, and reading or sending a
 * JieLong entry. Each method posts through ISHttpUtils and answers through the given callback from
 * the success handler or from either failure overload, while progress, cancel and finish events
 * are ignored. Response bodies are either parsed here from raw text with Gson or arrive already
 * typed through the callback's generic parameter. initUser and initGroup rewrite username in the
 * caller's requestMap, and getGroupUsers reads thisUserChatId from it, so that map is shared with
 * this class.
 */
package com.example.is.model;

import com.example.is.R;
import com.example.is.bean.chat.ChatAddFriend;
import com.example.is.bean.chat.ChatFriend;
import com.example.is.bean.jsonbean.ChatAddFriendListJsonBean;
import com.example.is.bean.jsonbean.ChatFriendJsonBean;
import com.example.is.bean.jsonbean.ChatFriendListJsonBean;
import com.example.is.bean.jsonbean.ChatGetJieLongJsonBean;
import com.example.is.bean.jsonbean.ChatGroupDetailsJsonBean;
import com.example.is.bean.jsonbean.FlagJsonBean;
import com.example.is.bean.jsonbean.IniitChatUserJsonBean;
import com.example.is.utils.net.http.ISHttpUtils;
import com.example.is.utils.pinyin.PinYinKit;
import com.google.gson.Gson;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.base.IBaseModel;
import com.obvalia.httplibrary.CommonHttpCallback;
import com.obvalia.httplibrary.RequestConfig;
import com.obvalia.isptchat.domain.JieLongBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.xutils.http.RequestParams;

public class ChatModel implements IChatModel {

    /**
     * Returns the chat ID and password that the server packs into one message string, as a map
     * with the keys huanxinID and password.
     */
    @Override
    public void initUser(String requestUrl, Map<String, Object> requestMap, final IBaseModel.IBaseCallBackWithMapResult callBack) {
        RequestParams params = new RequestParams(requestUrl);
        params.addBodyParameter("nickname",requestMap.get("nickname")+"");
        params.addBodyParameter("appkey",requestMap.get("appkey")+"");
        params.addBodyParameter("username",(requestMap.get("username")+"").toLowerCase());
        params.addBodyParameter("slid",requestMap.get("slid")+"");
        params.addBodyParameter("iconPath",requestMap.get("iconPath")+"");
        // The lowercased username is written back into requestMap, which is the map actually
        // posted, so the caller's map changes. A missing username becomes the text "null" through
        // string concatenation.
        requestMap.put("username", (requestMap.get("username")+"").toLowerCase());
        ISHttpUtils.post(requestUrl, null, requestMap, new CommonHttpCallback<String>() {

            @Override
            public void onProgress(double pre) {

            }

            @Override
            public void onSuccess(String response) {
                IniitChatUserJsonBean initReusltJson = new Gson().fromJson(response, IniitChatUserJsonBean.class);
                if (initReusltJson.getSuccess()) {
                    // String.split takes a regular expression, and "@ispt@" has no special
                    // characters, so it splits on that literal text. For "abc@ispt@xyz" the result
                    // is huanxinID "abc" and password "xyz", and any parts after the second are
                    // ignored.
                    String[] tempStr = initReusltJson.getMessage().split("@ispt@");
                    // A message without the separator gives a single part, which is reported as
                    // failure with no detail.
                    if (tempStr.length >= 2) {
                        String huanxinID = tempStr[0];
                        String passWord = tempStr[1];

                        Map<String, Object> resultMap = new HashMap<String, Object>();
                        resultMap.put("huanxinID", huanxinID);
                        resultMap.put("password", passWord);

                        callBack.onSuccess(resultMap);
                    } else {
                        callBack.onFail();
                    }
                } else {
                    callBack.onFail();
                }
            }

            // Both failure overloads drop their arguments, so the caller learns only that the call
            // failed.
            @Override
            public void onFail(String error, String errorinfo) {

                callBack.onFail();
            }

            @Override
            public void onFail(int status, String msg) {
                callBack.onFail();
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Registers a group. Success depends only on getSuccess() of the same bean type initUser
     * parses, and no data is returned.
     */
    @Override
    public void initGroup(String requestUrl, Map<String, Object> requestMap, final IBaseModel.IBaseCallBack callBack) {
        requestMap.put("username", (requestMap.get("username")+"").toLowerCase());
        // This is the only method here that passes a RequestConfig, with 20000 ms, or 20 seconds,
        // for both connect and read.
        RequestConfig config = new RequestConfig();
        config.setConnectTimeout(20000);
        config.setReadTimeout(20000);
        ISHttpUtils.post(requestUrl, null, requestMap, new CommonHttpCallback<String>() {
            @Override
            public void onProgress(double pre) {

            }

            @Override
            public void onSuccess(String response) {
                IniitChatUserJsonBean initReusltJson = new Gson().fromJson(response, IniitChatUserJsonBean.class);
                if (initReusltJson.getSuccess()) {
                    callBack.onSuccess();
                } else {
                    callBack.onFail();
                }
            }

            @Override
            public void onFail(String error, String errorinfo) {
                callBack.onFail();
            }

            @Override
            public void onFail(int status, String msg) {
                callBack.onFail();
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onFinish() {

            }
        },config);
    }

    /**
     * Cleans each member's nickname, removes the member matching thisUserChatId, then checks the
     * list against the reported count.
     */
    @Override
    public void getGroupUsers(String requestUrl, final Map<String, Object> requestMap, final IBaseModel.IBaseCallBackWithListResult<ChatGroupDetailsJsonBean.GroupUserJsonBean> callBack) {
        // The callback's type parameter makes ISHttpUtils hand over a parsed
        // ChatGroupDetailsJsonBean, so no Gson call is made here.
        ISHttpUtils.post(requestUrl, null, requestMap, new CommonHttpCallback<ChatGroupDetailsJsonBean>() {
            @Override
            public void onProgress(double pre) {

            }

            @Override
            public void onSuccess(ChatGroupDetailsJsonBean response) {
                int count = response.getCount();
                ArrayList<ChatGroupDetailsJsonBean.GroupUserJsonBean> userList = response.getList();
                ChatGroupDetailsJsonBean.GroupUserJsonBean deleteGuub = null;
                // String.valueOf turns a missing key into the text "null", which is not empty, so
                // the comparison below still runs against it.
                String thisUserID = String.valueOf(requestMap.get("thisUserChatId"));
                for (ChatGroupDetailsJsonBean.GroupUserJsonBean guub : userList) {
                    String nikeName = guub.getNickname();
                    // Cuts the nickname at its last "(", so "Li(2)(Teacher)" becomes "Li(2)". A
                    // name with no "(" is kept whole.
                    if (nikeName.lastIndexOf("(") > -1) {
                        nikeName = nikeName.substring(0, nikeName.lastIndexOf("("));
                    }
                    guub.setNickname(nikeName);
                    if (!IsStringUtil.isEmpty(thisUserID)) {
                        if (thisUserID.equals(guub.getReguserid())) {
                            // Only the last matching member is kept for removal. Removal waits
                            // until after the loop because removing inside a for-each over an
                            // ArrayList throws ConcurrentModificationException.
                            deleteGuub = guub;
                        }
                    }
                }
                if (deleteGuub != null) {
                    userList.remove(deleteGuub);
                }
                // Fails when the list holds more entries than count. With count 5, six remaining
                // members fail, while five or fewer succeed.
                if (count < userList.size()) {
                    callBack.onFail();
                } else {
                    callBack.onSuccess(userList);
                }
            }

            @Override
            public void onFail(String error, String errorinfo) {
                callBack.onFail();
            }

            @Override
            public void onFail(int status, String msg) {
                callBack.onFail();
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Uses the same nickname trimming and count check as getGroupUsers, but removes no member.
     */
    @Override
    public void getGroupSilenceWhiteUsers(String requestUrl, final Map<String, Object> requestMap, final IBaseModel.IBaseCallBackWithListResult<ChatGroupDetailsJsonBean.GroupUserJsonBean> callBack) {
        ISHttpUtils.post(requestUrl, null, requestMap, new CommonHttpCallback<ChatGroupDetailsJsonBean>() {
            @Override
            public void onProgress(double pre) {

            }

            @Override
            public void onSuccess(ChatGroupDetailsJsonBean response) {
                int count = response.getCount();
                ArrayList<ChatGroupDetailsJsonBean.GroupUserJsonBean> userList = response.getList();
                String thisUserID = String.valueOf(requestMap.get("thisUserChatId"));
                for (ChatGroupDetailsJsonBean.GroupUserJsonBean guub : userList) {
                    String nikeName = guub.getNickname();
                    if (nikeName.lastIndexOf("(") > -1) {
                        nikeName = nikeName.substring(0, nikeName.lastIndexOf("("));
                    }
                    guub.setNickname(nikeName);
                }
                if (count < userList.size()) {
                    callBack.onFail();
                } else {
                    callBack.onSuccess(userList);
                }
            }

            @Override
            public void onFail(String error, String errorinfo) {
                callBack.onFail();
            }

            @Override
            public void onFail(int status, String msg) {
                callBack.onFail();
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Receives an already parsed FlagJsonBean. A null body reports the data_error_and_reopen
     * string resource id and a false flag reports the server msg. Transport failures pass through
     * either the error text or the raw status code, matching the callback's two onFail overloads.
     */
    @Override
    public void updateGroupSilenceWhiteUsers(String requestUrl, Map<String, Object> requestMap, final IBaseModel.IBaseCallBackWithStringResultAndToastMsg callBack) {
        ISHttpUtils.post(requestUrl, null, requestMap, new CommonHttpCallback<FlagJsonBean>() {
            @Override
            public void onProgress(double pre) {

            }

            @Override
            public void onSuccess(FlagJsonBean response) {
                if (response == null) {
                    callBack.onFail(R.string.data_error_and_reopen);
                } else {
                    if (response.isFlag()) {
                        callBack.onSuccess(response.getMsg());
                    } else {
                        callBack.onFail(response.getMsg());
                    }
                }
            }

            @Override
            public void onFail(String error, String errorinfo) {
                callBack.onFail(error);
            }

            @Override
            public void onFail(int status, String msg) {
                callBack.onFail(status);
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Converts each friend into a ChatFriend with pinyin and an index letter (A-Z or "#").
     * Transport failures report onFail.
     */
    @Override
    public void getFriendList(String requestUrl, Map<String, Object> requestMap, final IBaseModel.IBaseCallBackWithListResult<ChatFriend> callBack) {
        ISHttpUtils.post(requestUrl, null, requestMap, new CommonHttpCallback<String>() {
            @Override
            public void onProgress(double pre) {

            }

            @Override
            public void onSuccess(String response) {
                ChatFriendListJsonBean friendListJsonBean = new Gson().fromJson(response, ChatFriendListJsonBean.class);
                // A null bean or null list reports failure, while an empty list succeeds with an
                // empty result.
                if (friendListJsonBean != null && friendListJsonBean.getList() != null) {
                    ArrayList<ChatFriend> chatFriendArrayList = new ArrayList<>();
                    ArrayList<ChatFriendJsonBean> friendJsonBeanList = friendListJsonBean.getList();
                    for (ChatFriendJsonBean friendJsonBean : friendJsonBeanList) {
                        ChatFriend chatFriend = new ChatFriend();
                        chatFriend.setHuanxinID(friendJsonBean.getFriendid() + "");
                        chatFriend.setSchoolName(friendJsonBean.getSchoolname() + "");
                        chatFriend.setUserImg(friendJsonBean.getPhoto() + "");
                        // The display name is name followed directly by type, so name "Wang" with
                        // type "2" gives "Wang2". Concatenation turns null fields into "null".
                        chatFriend.setUserName(friendJsonBean.getName() + (friendJsonBean.getType() + ""));
                        chatFriend.setUserPhone(friendJsonBean.getTel() + "");
                        String pinyin = "";
                        String firstWord = "";
                        try {
                            pinyin = PinYinKit.getPingYin(friendJsonBean.getName());
                            // Only the first pinyin character decides the letter: "zhangsan" gives
                            // "Z", while "3abc" gives "3", which fails the [A-Z] test and becomes
                            // "#". Empty pinyin gives "", which also becomes "#".
                            firstWord = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "";
                            chatFriend.setPinyin(pinyin);
                            if (firstWord.matches("[A-Z]")) {
                                chatFriend.setInitialLetter(firstWord.toUpperCase());
                            } else {
                                chatFriend.setInitialLetter("#");
                            }
                        } catch (BadHanyuPinyinOutputFormatCombination e) {
                            e.printStackTrace();
                        }
                        // Covers the exception path, where the try assigned no letter, so the
                        // friend still gets "#".
                        if (IsStringUtil.isEmpty(chatFriend.getInitialLetter())) {
                            chatFriend.setInitialLetter("#");
                        }
                        if (IsStringUtil.isEmpty(chatFriend.getInitialLetter())) {
                            chatFriend.setPinyin("");
                        }
                        chatFriendArrayList.add(chatFriend);
                    }
                    callBack.onSuccess(chatFriendArrayList);
                } else {
                    callBack.onFail();
                }
            }

            @Override
            public void onFail(String error, String errorinfo) {
                callBack.onFail();
            }

            @Override
            public void onFail(int status, String msg) {
                callBack.onFail();
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Same conversion for friend candidates, but with no index letter. Pinyin stays unset if
     * conversion throws, and transport failures report onFail.
     */
    @Override
    public void getAddFriendList(String requestUrl, Map<String, Object> requestMap, final IBaseModel.IBaseCallBackWithListResult<ChatAddFriend> callBack) {
        ISHttpUtils.post(requestUrl, null, requestMap, new CommonHttpCallback<String>() {
            @Override
            public void onProgress(double pre) {

            }

            @Override
            public void onSuccess(String response) {
                ChatAddFriendListJsonBean chatAddFriendListJsonBean = new Gson().fromJson(response, ChatAddFriendListJsonBean.class);
                if (chatAddFriendListJsonBean != null && chatAddFriendListJsonBean.getList() != null) {
                    ArrayList<ChatAddFriend> chatAddFriendArrayList = new ArrayList<>();
                    ArrayList<ChatAddFriendListJsonBean.ChatAddFriendJsonBean> chatAddFriendJsonBeanList = chatAddFriendListJsonBean.getList();
                    for (ChatAddFriendListJsonBean.ChatAddFriendJsonBean chatAddFriendJsonBean : chatAddFriendJsonBeanList) {
                        ChatAddFriend chatAddFriend = new ChatAddFriend();
                        // Fields are copied as text by concatenation, so null values arrive as
                        // "null".
                        chatAddFriend.setUserid(chatAddFriendJsonBean.getUserid() + "");
                        chatAddFriend.setSchoolId(chatAddFriendJsonBean.getSchoolid() + "");
                        chatAddFriend.setSchoolName(chatAddFriendJsonBean.getSchoolName() + "");
                        chatAddFriend.setUserImg(chatAddFriendJsonBean.getPhoto() + "");
                        chatAddFriend.setUserName(chatAddFriendJsonBean.getUsername() + "");
                        String pinyin = "";
                        try {
                            // If the conversion throws, the candidate is still added, and its
                            // pinyin is left as ChatAddFriend sets it by default.
                            pinyin = PinYinKit.getPingYin(chatAddFriendJsonBean.getUsername());
                            chatAddFriend.setPinyin(pinyin);
                        } catch (BadHanyuPinyinOutputFormatCombination e) {
                            e.printStackTrace();
                        }
                        chatAddFriendArrayList.add(chatAddFriend);
                    }
                    callBack.onSuccess(chatAddFriendArrayList);
                } else {
                    callBack.onFail();
                }
            }

            @Override
            public void onFail(String error, String errorinfo) {
                callBack.onFail();
            }

            @Override
            public void onFail(int status, String msg) {
                callBack.onFail();
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Success needs a non-null data object in the parsed response, and the bean's other fields are
     * not checked. Every failure, including transport errors, reports the single get_data_failed
     * string resource id.
     */
    @Override
    public void getJieLongData(String requestUrl, Map<String, Object> requestMap, final IGetJieLongDataCallBack callBack) {
        ISHttpUtils.post(requestUrl, null, requestMap, new CommonHttpCallback<String>() {
            @Override
            public void onProgress(double pre) {

            }

            @Override
            public void onSuccess(String response) {
                ChatGetJieLongJsonBean chatGetJieLongJsonBean = new Gson().fromJson(response, ChatGetJieLongJsonBean.class);
                JieLongBean jieLongBean = chatGetJieLongJsonBean.getData();
                if (jieLongBean == null) {
                    callBack.onFail(R.string.get_data_failed);
                } else {
                    callBack.onSuccess(jieLongBean);
                }
            }

            @Override
            public void onFail(String error, String errorinfo) {
                callBack.onFail(R.string.get_data_failed);
            }

            @Override
            public void onFail(int status, String msg) {
                callBack.onFail(R.string.get_data_failed);
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Sends entity through postByJson together with requsetMap, then handles the reply the same
     * way getJieLongData does. The caller gets the returned JieLong data or get_data_failed.
     */
    @Override
    public void sendJieLongMessage(String addressURL, Map<String,Object> requsetMap, JieLongBean entity, final IGetJieLongDataCallBack callBack) {
        ISHttpUtils.postByJson(addressURL, null, requsetMap, entity, new CommonHttpCallback<String>() {
            @Override
            public void onProgress(double pre) {

            }

            @Override
            public void onSuccess(String response) {
                ChatGetJieLongJsonBean chatGetJieLongJsonBean = new Gson().fromJson(response, ChatGetJieLongJsonBean.class);
                JieLongBean jieLongBean = chatGetJieLongJsonBean.getData();
                if (jieLongBean == null) {
                    callBack.onFail(R.string.get_data_failed);
                } else {
                    callBack.onSuccess(jieLongBean);
                }
            }

            @Override
            public void onFail(String error, String errorinfo) {
                callBack.onFail(R.string.get_data_failed);
            }

            @Override
            public void onFail(int status, String msg) {
                callBack.onFail(R.string.get_data_failed);
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onFinish() {

            }
        });
    }
}
