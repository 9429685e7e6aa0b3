/*
 * Binds each QuanItem post in mList to a recycled ListView row: author, follow state, text with
 * inline HTML images, a single image, a video frame or an image grid, gifts, likes and comments,
 * and every action button of the row. Actions that change server state (follow, like, delete a
 * post or a comment) post form maps through ISHttpUtils to schoolIp plus a method path, and then
 * patch the item and its views from the callback. Actions the hosting screen must finish (writing
 * a comment or reply, sending a gift) store a draft in comment or sendGiftRequestMap and send
 * message 1023 or 1026 to the Handler given to the constructor, which can read the draft back
 * through the getters. Follow changes go into a map shared through ISApplication, which the
 * constructor clears and getView reads to override each item's follow flag. expandedItems and the
 * item's more state keep long text expanded or collapsed across row recycling.
 */
package com.example.is.adapter.quan;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.activities.chat.ChattingActivity;
import com.example.is.activities.media.VideoPlayActivity;
import com.example.is.activities.quan.QuanConterActivity;
import com.example.is.activities.tool.BigPhotoViewActivity;
import com.example.is.bean.jsonbean.FlagJsonBean;
import com.example.is.bean.jsonbean.IntFlagJsonBean;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.bean.quan.ImageBean;
import com.example.is.bean.quan.QuanComment;
import com.example.is.bean.quan.QuanItem;
import com.example.is.bean.quan.QuanUser;
import com.example.is.bean.quan.ZanEntity;
import com.example.is.bean.utils.UserHeadBean;
import com.example.is.utils.chat.ChatOperationUtil;
import com.example.is.utils.net.http.ISHttpUtils;
import com.example.is.utils.tool.UserInfoUtil;
import com.example.is.utils.ui.ISAvatarImageView;
import com.example.is.utils.ui.ImageViewSetUtil;
import com.example.is.utils.ui.glide.GlideImgManager;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.FastDoubleClickUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.customView.GridViewInListUtil;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.Utils.ui.customView.IconFontTextView;
import com.obvalia.base.Utils.ui.customView.NoScrollListViewUtil;
import com.obvalia.base.base.IBaseModel;
import com.obvalia.httplibrary.CommonHttpCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TimerTask;

/**
 * 朋友圈列表适配器
 */
public class QuanListAdapter extends BaseAdapter {
    /** 朋友圈列表列表 */
    private ArrayList<QuanItem> mList;
    /** 用于回调线程数据 */
    private Handler mHandler;
    /** 上下文 */
    private Activity context;
    /** 用于填充listView item 布局 */
    private LayoutInflater inflater;
    /** webHost */
    private String schoolIp;
    /** schoolID */
    private String schoolId;
    /** 畅聊形式 */
    private String chatType;
    /** 本人登录的用户信息 */
    private QuanUser thisUser;
    /** 统一的关注状态码 */
    private static final String ATTENTION_STATE_YES = "attention";
    /**
     * Values stored per author id in quanAttentionChangeMap: ATTENTION_STATE_YES is written when a
     * follow is clicked, and this value is written when the request fails. An absent or other
     * value leaves the item's own isAttention flag in force.
     */
    private static final String ATTENTION_STATE_NO = "unfollow";
    /** 关注状态变更记录 */
    private HashMap<String, String> quanAttentionChangeMap;

    /**
     * Handle from the WeChat open SDK, created and registered with the app id in the constructor.
     */
    private IWXAPI api;

    /**用户权限, 是否可以操作点击事件*/
    private boolean canOperation = true;

    /** 已展开全部内容的说说 */
    private final HashSet<QuanItem> expandedItems = new HashSet<>();

    /**
     * The login user's type, reloaded from the login info on every getView and compared with the
     * teacher label in the chat-button check. Inside getView, a local variable of the same name
     * holds the post author's type instead and shadows this field after it is declared.
     */
    private String userType;

    /**
     * Keeps the caller's list by reference. Rows the owner adds or removes show up after
     * notifyDataSetChanged, and deleting a post here removes it from the owner's list as well.
     * Every post must have a non-null send user, because getView reads its id without a null
     * check.
     */
    public QuanListAdapter(ArrayList<QuanItem> mList, Activity context, String schoolIp, String schoolId, QuanUser thisUser, Handler mHandler) {
        this.mList = mList;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.schoolIp = schoolIp;
        this.schoolId = schoolId;
        this.thisUser = thisUser;
        this.mHandler = mHandler;
        ISApplication application = (ISApplication) context.getApplication();
        // The application-wide follow map is cleared before it is kept. Follow changes recorded
        // while an earlier adapter was in use are dropped once a new adapter is built, and from
        // then on this adapter and any other reader of the map share the same entries.
        application.getQuanAttentionChangeMap().clear();
        quanAttentionChangeMap = application.getQuanAttentionChangeMap();
        /** 注册微信 */
        api = WXAPIFactory.createWXAPI(this.context, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    public int getCount() {
        // The row count is the live size of mList, so a post removed by the delete dialog
        // disappears on the next notifyDataSetChanged.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id belongs to a slot and not to a post, and it
        // shifts when posts are inserted or removed before it.
        return position;
    }

    /**
     * Builds a row or reuses one and binds all of it to mList[position]. Every call sets fresh
     * click listeners and a fresh local Handler bound to this item and position, because a
     * recycled view may have shown another post. Any view state not reset below carries over from
     * that earlier post.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final QuanItem item = mList.get(position);
        // A handler for this row only, created on the thread that runs getView, that closes over
        // this row's item and position. It handles two codes: 666, sent by the delayed image tasks
        // further down, and 1023, which can only reach it through the CommentAdapterNew it is
        // handed to.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch(msg.what) {
                    case 666:
                        // obj is the single-image view of this row, and the URL is always the
                        // first entry of item.getImagePaths().
                        ImageView in = (ImageView) msg.obj;
                        // The load is skipped while the activity window lacks focus, so the view
                        // keeps whatever it showed before. In a recycled row, that can be the
                        // previous post's image.
                        if (context.hasWindowFocus()) {
                            Glide.with(context).load(item.getImagePaths().get(0).getPath()).
                                    placeholder(R.drawable.quan_loading_img).
                                    error(R.drawable.quan_loading_img).
                                    centerCrop().
                                    thumbnail(0.5f).
                                    into(in);
                        }
                        break;

                    case 1023:
                        // With operations disabled, a comment long-press does nothing. The message
                        // is still consumed.
                        if (!canOperation) {
                            return;
                        }
                        /** item 长按事件 */
                        final View view = (View) msg.obj;
                        // arg1 is the comment's index in item.getComments() and obj the pressed
                        // comment view. The author of that comment decides between a delete popup
                        // for your own comment and a reply for anyone else's.
                        final int pos = msg.arg1;
                        /** 评论发送用户 */
                        QuanUser sendUser = item.getComments().get(pos).getSendUser();
                        /** 删除 */
                        if (sendUser.getUserId().equals(thisUser.getUserId())) {
                            final TextView textView = new TextView(context);
                            final PopupWindow popupWindow = new PopupWindow(context);
                            textView.setText(R.string.delete);
                            textView.setTextColor(context.getResources().getColor(R.color.white));
                            textView.setPadding(10, 5, 10, 5);
                            textView.setBackgroundResource(R.drawable.delete_bg);
                            textView.setGravity(Gravity.CENTER);
                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (FastDoubleClickUtil.fastDoubleClick()) {
                                        return;
                                    }
                                    // The id must be read before remove(pos), because removing
                                    // shifts later comments down one index and get(pos) would then
                                    // return the next comment. The local entry goes at once,
                                    // without waiting for the server, and notifyDataSetChanged
                                    // rebuilds the comment list.
                                    deleteComment(item.getComments().get(pos).getId());
                                    item.getComments().remove(pos);
                                    notifyDataSetChanged();
                                    popupWindow.dismiss();
                                }
                            });
                            // The popup is a single white label on the delete background,
                            // dp2px(50) tall and as wide as its text.
                            popupWindow.setHeight(dp2px(50));
                            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                            // A background together with outside-touchable and focusable lets a
                            // touch outside the popup, or the back key, close it.
                            popupWindow.setBackgroundDrawable(new BitmapDrawable());
                            popupWindow.setOutsideTouchable(true);
                            popupWindow.setFocusable(true);
                            popupWindow.setContentView(textView);
                            // The x offset moves the popup right by 40% of the view width. The y
                            // offset lifts it by the view height plus its own height, so it sits
                            // just above the view instead of below it. Example: a 40 px view and a
                            // 100 px popup give -140, and the popup's bottom edge meets the view's
                            // top.
                            popupWindow.showAsDropDown(view, (int) (view.getWidth() / 2.5), -(view.getHeight() + popupWindow.getHeight()));

                            /** 回复 */
                        } else {
                            // Reply draft: toUser is the pressed comment's author, whereas the
                            // comment button below leaves it null. The draft lives in the shared
                            // comment field until the owner reads it through getComment().
                            comment = new QuanComment();
                            comment.setSendTime(new Date());
                            comment.setToUser(sendUser);
                            comment.setTalkId(item.getId());

                            Message m = new Message();
                            m.what= 1023;

                            // Measuring with UNSPECIFIED gives the view's natural height even if
                            // it has not been laid out at that size. The height goes to the owner
                            // in arg1, the row position in arg2 and the view in obj, all under
                            // code 1023.
                            view.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);

                            m.arg1= view.getMeasuredHeight();
                            m.arg2 = position;
                            m.obj = view;
                            mHandler.sendMessage(m);
                        }
                        break;
                }
            }
        };
        /** 获取viewHolder 对象 */
        final ViewHolder holder;
        /** 用户信息 */
        LoginResultInfoBean infoBean = ((ISApplication) context.getApplication()).getLoginInfo();
        // Chat type and user type are read from the login info on every bind, so a change to the
        // stored login applies to rows bound afterwards.
        chatType = infoBean.getChatType();
        userType = infoBean.getUserType();
        // Child views are looked up only when a new row is inflated. A recycled row brings its
        // ViewHolder in the view tag.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.quanzi_list_item, parent, false);
            /** 用户头像 */
            holder.sendUserHead = (ISAvatarImageView) convertView.findViewById(R.id.img_head);
            /** 用户名 */
            holder.sendUserText = (TextView) convertView.findViewById(R.id.user_name);
            /** 学校图标 */
            holder.iconImages = (GridView) convertView.findViewById(R.id.grid_icons);
            /** 学校位置 */
            holder.schoolLocationText = (IconFontTextView) convertView.findViewById(R.id.text_school_location);
            /** 地理位置信息 */
            holder.areaLocationText = (IconFontTextView) convertView.findViewById(R.id.text_area_location);
            /** 朋友圈内容文本信息 */
            holder.contentText = (TextView) convertView.findViewById(R.id.text_content);
            /** 更多/输入 */
            holder.moreContent = (TextView) convertView.findViewById(R.id.more_content);
            /** 表情图片 */
            holder.contentImage = (ImageView) convertView.findViewById(R.id.iv_content);
            /** 时间 */
            holder.sendTimeText = (TextView) convertView.findViewById(R.id.text_time);
            /** 朋友圈图片组 */
            holder.imageGrid = (GridViewInListUtil) convertView.findViewById(R.id.grid_shuoshuo_images);
            /** 朋友圈视频第一帧图片 */
            holder.imageView = (ImageView) convertView.findViewById(R.id.shuoshuo_image_one);
            /** 视频播放标志 */
            holder.flagPlayVideo = (ImageView) convertView.findViewById(R.id.flag_paly_video);
            /** 礼物列表 */
            holder.giftsListview = (NoScrollListViewUtil) convertView.findViewById(R.id.listview_gifts);
            /** 评论按钮 */
            holder.sendCommentBtn = (TextView) convertView.findViewById(R.id.add_comment_btn);
            /** 分享按钮 */
            holder.shareBtn = (TextView) convertView.findViewById(R.id.share_btn);
            /** 点赞按钮 */
            holder.praiseBtn = (TextView) convertView.findViewById(R.id.praise_btn);
            /** 私聊按钮 */
            holder.gotoChatBtn = (TextView) convertView.findViewById(R.id.goto_chat_btn);
            /** 送礼按钮 */
            holder.sendGiftBtn = (TextView) convertView.findViewById(R.id.send_gift_btn);
            /** 点赞信息 */
            holder.praiseInfo = (TextView) convertView.findViewById(R.id.tv_praise);
            /** 点赞评论背景图 */
            holder.bgLayout = (LinearLayout) convertView.findViewById(R.id.bg_layout);
            /** 评论信息列表 */
            holder.commentList = (NoScrollListViewUtil) convertView.findViewById(R.id.list_comment);
            /** 删除 */
            holder.deleteQuanzi = (TextView) convertView.findViewById(R.id.delete_quanzi);
            /** 关注 */
            holder.attentionBtn = (TextView) convertView.findViewById(R.id.attention_btn);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        /** 根据操作权限显示操作按钮 */
        if (!canOperation) {
            holder.shareBtn.setVisibility(View.GONE);
            holder.sendCommentBtn.setVisibility(View.GONE);
            holder.praiseBtn.setVisibility(View.GONE);
            holder.gotoChatBtn.setVisibility(View.GONE);
            holder.sendGiftBtn.setVisibility(View.GONE);
        } else {
            holder.sendCommentBtn.setVisibility(View.VISIBLE);
            holder.praiseBtn.setVisibility(View.VISIBLE);
            holder.gotoChatBtn.setVisibility(View.VISIBLE);

            /** 分享 */
            if (UserInfoUtil.isEduUser(thisUser.getUserId()) || UserInfoUtil.isEduUser(item.getSendUser().getUserId())) {
                holder.shareBtn.setVisibility(View.GONE);
            } else {
                holder.shareBtn.setVisibility(View.VISIBLE);
            }
            /** 赠送礼物 */
            if (UserInfoUtil.isEduUser(thisUser.getUserId())) {
                holder.sendGiftBtn.setVisibility(View.GONE);
            } else {
                holder.sendGiftBtn.setVisibility(View.VISIBLE);
            }
        }
        /** 对话功能是否可用 */
        if (!("1".equals(chatType) || "3".equals(chatType)) || ("4".equals(chatType) && !"教师".equals(userType))) {
            holder.gotoChatBtn.setVisibility(View.GONE);
        }
        /** 设置图标列表的列数 */
        final ViewHolder finalHolder = holder;
        // Column count for the badge grid: the grid width divided by 18 dp, plus one. Example: a
        // 200 px grid at density 2 gives 200 / 36 = 5, so 6 columns. The listener removes itself
        // on its first call, so each registration sets the count once, after layout has produced a
        // real width.
        holder.iconImages.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                finalHolder.iconImages.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                /** 获取展示icon的最大容量 */
                int col = (finalHolder.iconImages.getWidth()/dp2px(18)) + 1;
                finalHolder.iconImages.setNumColumns(col);
            }
        });
        /** 设置发送者用户头像 */
        String headPath = item.getSendUser().getHeadPath();
        String userId = item.getSendUser().getUserId();
        String userName = item.getSendUser().getUserName();
        // The author's type, taken from the author id, picks the badge color drawn on the avatar.
        String userType = IsStringUtil.getUserType(item.getSendUser().getUserId());
        int color = IsStringUtil.getBadgeColorByUserType(context, userType);

        UserHeadBean headBean = new UserHeadBean(userId, userName, headPath, userType, color);
        ImageViewSetUtil.setISUserAvater(context, holder.sendUserHead, headBean);
        /** 发布说说的位置 */
        if (!IsStringUtil.isEmpty(item.getLocation())) {
            holder.areaLocationText.setVisibility(View.VISIBLE);
            holder.areaLocationText.setText(item.getLocation());
        } else {
            holder.areaLocationText.setVisibility(View.GONE);
            holder.areaLocationText.setText("");
        }
        if (!IsStringUtil.isEmpty(item.getSendUser().getSchoolName())) {
            holder.schoolLocationText.setVisibility(View.VISIBLE);
            holder.schoolLocationText.setText(item.getSendUser().getSchoolName());
        } else {
            holder.schoolLocationText.setVisibility(View.GONE);
            holder.schoolLocationText.setText("");
        }
        /** 关注 */
        String attentionState = quanAttentionChangeMap.get(item.getSendUser().getUserId());
        if (!IsStringUtil.isEmpty(attentionState)) {
            if (ATTENTION_STATE_NO.equals(attentionState)) {
                item.setIsAttention("0");
            } else if (ATTENTION_STATE_YES.equals(attentionState)) {
                item.setIsAttention("1");
            }
        }
        /** 本人 */
        if (thisUser.getUserId().equals(item.getSendUser().getUserId())) {
            item.setIsAttention("1");
        }
        // The follow button shows only for authors not yet followed, and only when neither side is
        // an edu user. The click is optimistic: the map, the item and the button change first,
        // then the request is sent. Every failure path writes ATTENTION_STATE_NO and puts the
        // button and the flag back.
        if (!"1".equals(item.getIsAttention())) {
            if (UserInfoUtil.isEduUser(thisUser.getUserId()) || UserInfoUtil.isEduUser(item.getSendUser().getUserId())) {
                holder.attentionBtn.setVisibility(View.GONE);
            } else {
                holder.attentionBtn.setVisibility(View.VISIBLE);
            }
            holder.attentionBtn.setText(R.string.icon_font_attention);
            holder.attentionBtn.setOnClickListener(v -> {
                /** 关注状态取反 */
                quanAttentionChangeMap.put(item.getSendUser().getUserId(), ATTENTION_STATE_YES);
                finalHolder.attentionBtn.setVisibility(View.GONE);
                item.setIsAttention("1");

                /** IP */
                final String ipString = schoolIp + context.getString(R.string.method_quanzi_follow);
                /** 关注请求参数 */
                Map<String, Object> map = new HashMap<>();
                map.put("huanxinID", item.getSendUser().getUserId());
                map.put("myuser", thisUser.getUserId());
                map.put("flag", "1");

                // This call runs on the thread of the click, not on a new thread like the like and
                // delete requests.
                ISHttpUtils.post(ipString, null, map, new CommonHttpCallback<String>() {
                    @Override
                    public void onFinish() {

                    }
                    @Override
                    public void onFail(String errorCode, String errorMsg) {
                        ToastUtil.showToast(context, R.string.network_error);
                        /** 关注状态复原 */
                        quanAttentionChangeMap.put(item.getSendUser().getUserId(), ATTENTION_STATE_NO);
                        finalHolder.attentionBtn.setVisibility(View.VISIBLE);
                        item.setIsAttention("0");
                    }
                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        ToastUtil.showToast(context, R.string.network_error);
                        /** 关注状态复原 */
                        quanAttentionChangeMap.put(item.getSendUser().getUserId(), ATTENTION_STATE_NO);
                        finalHolder.attentionBtn.setVisibility(View.VISIBLE);
                        item.setIsAttention("0");
                    }
                    @Override
                    public void onSuccess(String t) {
                        // A flag other than "1" undoes the optimistic change. The server message,
                        // or the default follow text when it is empty, is shown in every case.
                        // notifyDataSetChanged then redraws the other rows by the same author from
                        // the map.
                        IntFlagJsonBean intFlagJsonBean = new Gson().fromJson(t, IntFlagJsonBean.class);
                        if (!"1".equals(intFlagJsonBean.getFlag())) {
                            /** 关注不成功,关注状态复原 */
                            quanAttentionChangeMap.put(item.getSendUser().getUserId(), ATTENTION_STATE_NO);
                            finalHolder.attentionBtn.setVisibility(View.VISIBLE);
                            item.setIsAttention("0");
                        }
                        String msgInfo = intFlagJsonBean.getMsg();
                        if (IsStringUtil.isEmpty(msgInfo)) {
                            msgInfo = context.getString(R.string.attention);
                        }
                        ToastUtil.showToast(context, msgInfo);
                        notifyDataSetChanged();
                    }
                    @Override
                    public void onProgress(double progress) {
                    }
                    @Override
                    public void onCancelled() {
                    }
                });
            });
        } else {
            holder.attentionBtn.setVisibility(View.GONE);
        }
        /** 发送者用户名 */
        holder.sendUserText.setText(item.getSendUser().getUserName());
        /** 发送时间 */
        holder.sendTimeText.setText(getSendTime(item.getTime()));

        /** 说说的内容加载,默认显示5行, (点击更多会显示全部内容), 说说内容会添加系统定义的表情, 用html标签标示 */
        /** 根据状态, 决定更多按钮是否显示, 并修改按钮文字显示, 同时修改内容最大显示行数 */
        if (item.isMoreState()) {
            holder.moreContent.setVisibility(View.VISIBLE);
            if (!expandedItems.contains(item)) {
                holder.contentText.setMaxLines(5);
                holder.moreContent.setText(context.getString(R.string.more));
            }else {
                holder.contentText.setMaxLines(500);
                holder.moreContent.setText(context.getString(R.string.pack_up));
            }
        } else {
            holder.moreContent.setVisibility(View.GONE);
            holder.contentText.setMaxLines(500);
        }

        /** 根据内容是否为空, 更新UI */
        if (IsStringUtil.isEmpty(item.getContent())) {
            holder.contentText.setText("");
            holder.contentText.setVisibility(View.GONE);
        } else {
            holder.contentText.setVisibility(View.VISIBLE);
            /** 替换换行符为换行标签 */
            String content = item.getContent().replaceAll("\n", "<br />");
            // Each <img> in the content is resolved by MyImageGetter, which loads it through the
            // row's hidden contentImage view and then refreshes contentText.
            holder.contentText.setText(Html.fromHtml(content, new MyImageGetter(holder.contentImage, holder.contentText), null));
        }

        // Line count is known only after layout, so the 5-line check runs just before drawing.
        ViewTreeObserver vto = holder.contentText.getViewTreeObserver();
        final boolean[] isFirstDraw = {true};
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
          @Override
          public boolean onPreDraw() {
            // The listener removes itself on its first call, so it runs once per registration.
            finalHolder.contentText.getViewTreeObserver().removeOnPreDrawListener(this);
            /** 绘制之前调用 */
            if (isFirstDraw[0] && !item.isMoreState()) {
                isFirstDraw[0] = false;
                int lineCount = finalHolder.contentText.getLineCount();
                if (lineCount > 5) {
                    item.setMoreState(true);
                    finalHolder.contentText.setMaxLines(5);
                    finalHolder.moreContent.setVisibility(View.VISIBLE);
                    finalHolder.moreContent.setText(context.getString(R.string.more));
                }
            }
            return true;
          }
        });

        // fileType 1 is an image post, 2 a video post, and anything else falls back to the image
        // grid.
        switch (item.getFileType()) {
            /** 普通空间动态 */
            case 1:
                holder.flagPlayVideo.setVisibility(View.GONE);
                /** 只有一张图片, 单图显示 */
                if (item.getImagePaths().size() == 1) {
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.imageGrid.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();

                    // Portrait images get a fixed 120 dp width and a height scaled by the aspect
                    // ratio, capped at 30% of the screen height. Example: at density 2, a 600x1200
                    // image gives 240 * 2 = 480 px, under the 576 px cap of a 1920 px screen.
                    if (item.getImagePaths().get(0).getHeight() > item.getImagePaths().get(0).getWidth()) {
                        layoutParams.width = dp2px(120);
                        layoutParams.height = (int) (dp2px(120) * ((double)item.getImagePaths().get(0).getHeight() / item.getImagePaths().get(0).getWidth()));
                        if (layoutParams.height > context.getWindowManager().getDefaultDisplay().getHeight() * 0.3) {
                            layoutParams.height = (int) (context.getWindowManager().getDefaultDisplay().getHeight() * 0.3);
                        }
                        holder.imageView.setLayoutParams(layoutParams);
                    } else {
                        // Landscape and square images take 61.8% of the screen width minus 50 dp,
                        // and the height follows the ratio with a floor of 5% of the screen
                        // height. Example: a 1080 px wide screen at density 2 gives 980 * 0.618 =
                        // 605 px wide. A 1000x200 image is then 121 px tall, above the 96 px floor
                        // of a 1920 px screen.
                        layoutParams.width = (int) ((context.getWindowManager().getDefaultDisplay().getWidth() - dp2px(50)) * 0.618);
                        layoutParams.height = (int) ((context.getWindowManager().getDefaultDisplay().getWidth() - dp2px(50)) * 0.618 * ((double)item.getImagePaths().get(0).getHeight() / item.getImagePaths().get(0).getWidth()));

                        if (layoutParams.height < context.getWindowManager().getDefaultDisplay().getHeight() * 0.05) {
                            layoutParams.height = (int) (context.getWindowManager().getDefaultDisplay().getHeight() * 0.05);
                        }
                        holder.imageView.setLayoutParams(layoutParams);
                    }

                    /** 延迟加载单图 */
                    TimerTask imageTask = new TimerTask() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = 666;
                            msg.obj = holder.imageView;
                            msg.arg1 = position;
                            handler.sendMessage(msg);
                        }
                    };
                    handler.postDelayed(imageTask, 100);
                    /** 属于多图, 多图显示 */
                } else {
                    holder.imageView.setVisibility(View.GONE);
                    holder.imageGrid.setVisibility(View.VISIBLE);
                    /** 设置 GridView 的Adapter 展示多图 */
                    GridAdapter adapter = new GridAdapter(item.getImagePaths(), context);
                    holder.imageGrid.setAdapter(adapter);
                }
                break;
            /** 视频空间动态 */
            case 2:
                // Video posts show their first image path as the frame under a play mark, so
                // imagePaths must hold at least one entry. Sizing follows the same portrait and
                // landscape rules as single images.
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageGrid.setVisibility(View.GONE);
                holder.flagPlayVideo.setVisibility(View.VISIBLE);

                final ViewHolder holderViedo = holder;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();

                if (item.getImagePaths().get(0).getHeight() > item.getImagePaths().get(0).getWidth()) {
                    /** 设置一个恒定的宽度, 保持图像比例不变, 按比例设置高度. */
                    layoutParams.width = dp2px(120);
                    layoutParams.height = (int) (dp2px(120) * ((double)item.getImagePaths().get(0).getHeight() / item.getImagePaths().get(0).getWidth()));
                    if (layoutParams.height > context.getWindowManager().getDefaultDisplay().getHeight() * 0.3) {
                        layoutParams.height = (int) (context.getWindowManager().getDefaultDisplay().getHeight() * 0.3);
                    }
                    holder.imageView.setLayoutParams(layoutParams);
                } else {
                    layoutParams.width = (int) ((context.getWindowManager().getDefaultDisplay().getWidth() - dp2px(50)) * 0.618);
                    layoutParams.height = (int) ((context.getWindowManager().getDefaultDisplay().getWidth() - dp2px(50)) * 0.618 * ((double)item.getImagePaths().get(0).getHeight() / item.getImagePaths().get(0).getWidth()));
                    if (layoutParams.height < context.getWindowManager().getDefaultDisplay().getHeight() * 0.05) {
                        layoutParams.height = (int) (context.getWindowManager().getDefaultDisplay().getHeight() * 0.05);
                    }
                    holder.imageView.setLayoutParams(layoutParams);
                }

                // Video frames use the same 100 ms delayed load through code 666 as single images.
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = 666;
                        msg.obj = holderViedo.imageView;
                        msg.arg1 = position;
                        handler.sendMessage(msg);
                    }
                };
                handler.postDelayed(task, 100);
                break;
            /** 其他类型空间动态 */
            default:
                // Any other file type always uses the grid and hides the play mark.
                holder.imageView.setVisibility(View.GONE);
                holder.imageGrid.setVisibility(View.VISIBLE);
                holder.flagPlayVideo.setVisibility(View.GONE);

                /** 设置 GridView 的Adapter 展示多图 */
                GridAdapter gridAdapter = new GridAdapter(item.getImagePaths(), context);
                holder.imageGrid.setAdapter(gridAdapter);
                break;

        }

        /** 礼物, 点赞, 评论 三项都为空, 则不显示展示区域的底部背景图 */
        if ((item.getGifts() == null||item.getGifts().size() <= 0) &&
                (item.getPrasses() == null || item.getPrasses().size() <= 0) &&
                (item.getComments() == null || item.getComments().size() <= 0)) {
            holder.bgLayout.setVisibility(View.GONE);
        } else {
            holder.bgLayout.setVisibility(View.VISIBLE);
        }

        /** 赠送的礼物 */
        if (item.getGifts() != null&&item.getGifts().size()>0) {
            holder.giftsListview.setVisibility(View.VISIBLE);
            // Gift rows resolve their images against schoolIp, the same host the requests here
            // use.
            GiftsAdapter giftsAdapter = new GiftsAdapter(context, item.getGifts(), schoolIp);
            holder.giftsListview.setAdapter(giftsAdapter);
        } else {
            holder.giftsListview.setVisibility(View.GONE);
        }
        /** 如果没有点赞, praiseText设为不可见, 设置praiseText为点赞状态, 对应修改显示的文字内容 */
        if (item.getPrasses() == null || item.getPrasses().size() <= 0) {
            holder.praiseBtn.setTextColor(context.getResources().getColor(R.color.gray_quanzi_icon));
            holder.praiseBtn.setText(context.getString(R.string.icon_font_quanzi_zan));
            holder.praiseInfo.setVisibility(View.GONE);
        } else {
            /** 点赞人列表 */
            final ArrayList<ZanEntity> zanUsers = item.getPrasses();
            /** 设置praiseText为点赞状态, 对应修改显示的文字内容 */
            if (item.isiIsZan()) {
                /** 恢复已赞状态样式 */
                holder.praiseBtn.setTextColor(context.getResources().getColor(R.color.bg_quanzi_red));
                holder.praiseBtn.setText(context.getString(R.string.icon_font_quanzi_zan));
            } else {
                holder.praiseBtn.setTextColor(context.getResources().getColor(R.color.gray_quanzi_icon));
                holder.praiseBtn.setText(context.getString(R.string.icon_font_quanzi_zan));
            }
            /** 活动类型为1时, 点赞文字只显示点赞数量, 不显示具体点赞人 */
            if ("1".equals(item.getActivityType())) {
                holder.praiseInfo.setVisibility(View.VISIBLE);
                holder.praiseInfo.setText(context.getString(R.string.number_of_zan, zanUsers.size()));
                /** 添加点击事件 */
                holder.praiseInfo.setMovementMethod(LinkMovementMethod.getInstance());
                holder.praiseInfo.setFocusable(true);
                holder.praiseInfo.requestFocus();
            } else {
                // Only the first ten likers are joined, each followed by a comma. The count passed
                // to the "and so on" text is still the full list size.
                StringBuilder userNames = new StringBuilder();
                for (int i = 0; i < zanUsers.size(); i++) {
                    /** 只显示前十个点赞人的名字 */
                    if (i < 10) {
                        userNames.append(zanUsers.get(i).getZanUser().getUserName());
                        userNames.append(",");
                    }
                }
                /** 去掉最后多余的逗号 */
                userNames.deleteCharAt(userNames.length()-1);
                String name = userNames.toString();
                /** 用户信息SpannableString（用于显示），代表点赞人的用户名 */
                SpannableString praiseUsername = new SpannableString(context.getString(R.string.icon_font_quanzi_zan_info) +
                        name +
                        context.getString(R.string.number_of_zan_and_so_on, zanUsers.size()));
                String[] names = name.split(",");
                for (int i = 0; i < names.length; i++) {
                    /** 每个点赞用户名字符长度根据名字长度进行计算 */
                    int len = names[i].length() + 1;
                    /** 默认开始于第1个位置，因为0位置是icon字体 */
                    int start = 1;
                    for (int j = 0; j < i; j++) {
                        /** 累加之前的用户名和逗号的长度, 确定当前用户名的起止位置 */
                        start += names[j].length() + 1;
                        len += names[j].length() + 1;
                    }
                    // Span i opens the profile of liker i. This relies on names[i] lining up with
                    // zanUsers.get(i), which holds as long as names contain no commas.
                    praiseUsername.setSpan(new NoLineClickSpan(zanUsers.get(i).getZanUser()), start, len, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                holder.praiseInfo.setVisibility(View.VISIBLE);
                holder.praiseInfo.setText(praiseUsername);
                /** 添加点击事件 */
                holder.praiseInfo.setMovementMethod(LinkMovementMethod.getInstance());
                holder.praiseInfo.setFocusable(true);
                holder.praiseInfo.requestFocus();
            }
        }
        /** 评论列表 */
        if (item.getComments() != null && item.getComments().size() > 0) {
            holder.commentList.setVisibility(View.VISIBLE);
            // The comment adapter gets this row's local handler, so a comment long-press comes
            // back as code 1023 to the handler above, with this row's item in scope.
            CommentAdapterNew commentAdapter = new CommentAdapterNew(item.getComments(), context, handler, schoolIp);
            holder.commentList.setAdapter(commentAdapter);
        } else {
            /** 如果没有评论数据, 设置不可见 */
            holder.commentList.setVisibility(View.GONE);
        }
        /** 以下为控件的点击事件, 点赞, 回复, 长按, 评论 */
        final ViewHolder clickHolder = holder;
        /** 朋友圈内更多按钮点击事件 */
        holder.moreContent.setOnClickListener(v -> {
            // The toggle is chosen by comparing the label with the "more" and "pack up" strings.
            // Expanding adds the item to expandedItems and collapsing removes it, so the state
            // survives recycling and redraws.
            if (context.getString(R.string.more).equals(clickHolder.moreContent.getText().toString())) {
                clickHolder.contentText.setMaxLines(500);
                clickHolder.moreContent.setText(context.getString(R.string.pack_up));
                expandedItems.add(item);
            } else if(context.getString(R.string.pack_up).equals(clickHolder.moreContent.getText().toString())) {
                clickHolder.contentText.setMaxLines(5);
                clickHolder.moreContent.setText(context.getString(R.string.more));
                expandedItems.remove(item);
            }
        });
        /** 长按复制 */
        holder.contentText.setOnLongClickListener(v -> {
            final TextView textView = new TextView(context);
            final PopupWindow popupWindow = new PopupWindow(context);
            textView.setText(context.getString(R.string.chat_copy));
            textView.setTextColor(context.getResources().getColor(R.color.white));
            textView.setPadding(10, 5, 10, 5);
            textView.setBackgroundResource(R.drawable.delete_bg);
            textView.setGravity(Gravity.CENTER);
            /** 点击复制 */
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FastDoubleClickUtil.fastDoubleClick()) {
                        return;
                    }

                    ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clipboard gets the rendered text, not the HTML source, so inline images
                    // do not come out as tags.
                    ClipData clipData = ClipData.newPlainText(null, clickHolder.contentText.getText().toString());
                    cm.setPrimaryClip(clipData);
                    ToastUtil.showToast(context, R.string.copy_finish);
                    popupWindow.dismiss();
                }
            });

            popupWindow.setHeight(dp2px(50));
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setContentView(textView);
            popupWindow.showAsDropDown(clickHolder.contentText, (int) (clickHolder.contentText.getWidth() / 2.5), -(clickHolder.contentText.getHeight() + popupWindow.getHeight()));
            // Returning true consumes the long-press, so no click follows it.
            return true;
        });
        /** 删除自己发布的说说 */
        if (thisUser.getUserId().equals(item.getSendUser().getUserId())) {
            holder.deleteQuanzi.setVisibility(View.VISIBLE);
            holder.deleteQuanzi.setOnClickListener(v -> {
                if (FastDoubleClickUtil.fastDoubleClick()) {
                    return;
                }

                ISAlertDialog dialog = ISAlertDialog.createDialog(context,
                        R.string.alert_confirm_delete_quanzi,
                        context.getString(R.string.alert_confirm_delete_quanzi_message),
                        R.string.confirm,
                        (dialog1, which) -> {
                            /** 删除朋友圈 */
                            deleteQuanzi(item.getId());
                            mList.remove(item);
                            notifyDataSetChanged();
                            dialog1.dismiss();
                        },
                        R.string.cancel,
                        null);
                dialog.show();
            });
        } else {
            holder.deleteQuanzi.setVisibility(View.GONE);
        }
        /** 分享 */
        if (!canOperation) {
            holder.shareBtn.setVisibility(View.GONE);
        } else if (!IsStringUtil.isEmpty(item.getShareUrl())) {
            if (UserInfoUtil.isEduUser(thisUser.getUserId()) || UserInfoUtil.isEduUser(item.getSendUser().getUserId())) {
                holder.shareBtn.setVisibility(View.INVISIBLE);
            } else {
                holder.shareBtn.setVisibility(View.VISIBLE);
            }
            holder.shareBtn.setOnClickListener(v -> {
                // The share sheet is built on a new thread and shown from it with the activity
                // context.
                new Thread(() -> {
                    OnekeyShare oks = new OnekeyShare();
                    oks.disableSSOWhenAuthorize();
                    // The post text is the share title, with a fixed promotional line when the
                    // post has no text.
                    oks.setTitle(IsStringUtil.isEmpty(item.getContent()) ? "IS圈子的精彩，与你一同分享！" : item.getContent());
                    //分享图片（新浪微博等）
                    oks.setImageUrl("http://static.example/app/logo.png");
                    oks.setUrl(item.getShareUrl());
                    /** 分享平台过滤 */
                    /** 新浪 */
                    oks.addHiddenPlatform(SinaWeibo.NAME);
                    /** QQ */
                    oks.addHiddenPlatform(QQ.NAME);
                    /** QQ空间 */
                    oks.addHiddenPlatform(QZone.NAME);
                    /** 回调处理分享属性 */
                    oks.setShareContentCustomizeCallback((platform, shareParams) -> {
                        if (Wechat.NAME.equals(platform.getName()) ||WechatMoments.NAME.equals(platform.getName())) {
                            shareParams.setShareType(Platform.SHARE_WEBPAGE);
                            shareParams.setUrl(item.getShareUrl());
                            shareParams.setImageUrl("http://static.example/app/logo.png");
                            shareParams.setTitle(IsStringUtil.isEmpty(item.getContent()) ? "IS圈子的精彩，与你一同分享！" : item.getContent());
                        }
                    });
                    /** 启动分享GUI */
                    oks.show(context);
                }).start();
            });
        } else {
            holder.shareBtn.setVisibility(View.INVISIBLE);
        }
        /** 评论 */
        holder.sendCommentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastDoubleClickUtil.fastDoubleClick()) {
                    return;
                }

                comment = new QuanComment();
                comment.setSendTime(new Date());
                // A null toUser is what separates a plain comment from a reply built in the
                // long-press path.
                comment.setToUser(null);
                comment.setTalkId(item.getId());

                Message m = new Message();
                m.what= 1023;

                clickHolder.sendCommentBtn.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);

                m.arg1= clickHolder.sendCommentBtn.getMeasuredHeight();
                m.arg2 = position;
                m.obj = clickHolder.sendCommentBtn;
                mHandler.sendMessage(m);
            }
        });
        /** 点赞 */
        holder.praiseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastDoubleClickUtil.fastDoubleClick()) {
                    return;
                }

                /** IP */
                final String ipString = schoolIp + context.getString(R.string.method_add_zan);
                final String talkId = item.getId();
                final String userId = thisUser.getUserId();
                final String activityId = item.getActivityId();
                final String activityType = item.getActivityType();
                final String type = item.isiIsZan() ? "1" : "0";
                /** 点赞接口调取 */
                new Thread(() -> {
                    /**参数*/
                    Map<String, Object> map = new HashMap<>();
                    map.put("userid", userId);
                    map.put("type", type);
                    map.put("talkid", talkId);
                    map.put("activity_id", activityId);
                    map.put("activity_type", activityType);

                    ISHttpUtils.post(ipString, null, map, new CommonHttpCallback<String>() {
                        @Override
                        public void onSuccess(String t) {
                            FlagJsonBean bean = new Gson().fromJson(t, FlagJsonBean.class);
                            // A true flag flips the item's liked state and edits the like list in
                            // place. The summary is then rebuilt from the edited list, the same
                            // way getView builds it.
                            if (bean.isFlag()) {
                                ArrayList<ZanEntity> zans = item.getPrasses();
                                /** 点赞状态, 做出响应的样式和数据更改 */
                                /** 更新为未点赞状态 */
                                if (item.isiIsZan()) {
                                    clickHolder.praiseBtn.setTextColor(context.getResources().getColor(R.color.gray_quanzi_icon));
                                    clickHolder.praiseBtn.setText(context.getString(R.string.icon_font_quanzi_zan));
                                    item.setiIsZan(false);
                                    /** 移除自身的点赞数据 */
                                    for (ZanEntity z : zans) {
                                        if (z.getZanUser().getUserId().equals(thisUser.getUserId())) {
                                            // The break right after remove ends the for-each
                                            // before its iterator is used again, which keeps it
                                            // from throwing ConcurrentModificationException.
                                            zans.remove(z);
                                            break;
                                        }
                                    }
                                    /** 更新为点赞状态 */
                                } else {
                                    /** 恢复已赞状态样式 */
                                    clickHolder.praiseBtn.setTextColor(context.getResources().getColor(R.color.bg_quanzi_red));
                                    clickHolder.praiseBtn.setText(context.getString(R.string.icon_font_quanzi_zan));
                                    item.setiIsZan(true);
                                    ZanEntity entity = new ZanEntity();
                                    entity.setMsgid(item.getId());
                                    entity.setZanTime(new Date());
                                    entity.setZanUser(thisUser);
                                    zans.add(entity);
                                }
                                /** 点赞信息做出界面更新 */
                                if (zans.size() > 0) {
                                    if ("1".equals(item.getActivityType())) {
                                        clickHolder.bgLayout.setVisibility(View.VISIBLE);
                                        clickHolder.praiseInfo.setVisibility(View.VISIBLE);
                                        clickHolder.praiseInfo.setText(context.getString(R.string.number_of_zan, zans.size()));
                                        /** 添加点击事件 */
                                        clickHolder.praiseInfo.setMovementMethod(LinkMovementMethod.getInstance());
                                        clickHolder.praiseInfo.setFocusable(true);
                                        clickHolder.praiseInfo.requestFocus();
                                    } else {
                                        /** 拼接生成点赞用户名数据 */
                                        StringBuilder userNames = new StringBuilder();
                                        for (int i = 0; i < zans.size(); i++) {
                                            /** 只显示前十个点赞人的名字 */
                                            if (i < 10) {
                                                userNames.append(zans.get(i).getZanUser().getUserName());
                                                userNames.append(",");
                                            }
                                        }
                                        /** 去掉最后多余的逗号 */
                                        userNames.deleteCharAt(userNames.length()-1);
                                        String name = userNames.toString();
                                        /** 用户信息SpannableString（用于显示），代表点赞人的用户名 */
                                        SpannableString praiseUsername = new SpannableString(context.getString(R.string.icon_font_quanzi_zan_info) +
                                                name +
                                                context.getString(R.string.number_of_zan_and_so_on, zans.size()));
                                        String[] names = name.split(",");
                                        // Same span arithmetic as in getView: start is 1 plus all
                                        // earlier names and their commas, and the end is start
                                        // plus this name's length.
                                        for (int i = 0; i < names.length; i++) {
                                            /** 每个点赞用户名字符长度根据名字长度进行计算 */
                                            int end = names[i].length() + 1;
                                            /** 默认开始于第1个位置，因为0位置是icon字体 */
                                            int start = 1;
                                            for (int j = 0; j < i; j++) {
                                                /** 累加之前的用户名和逗号的长度, 确定当前用户名的起止位置 */
                                                start += names[j].length() + 1;
                                                end += names[j].length() + 1;
                                            }
                                            /** 为点赞用户名设置点击事件 */
                                            praiseUsername.setSpan(new NoLineClickSpan(zans.get(i).getZanUser()), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                        }
                                        clickHolder.praiseInfo.setVisibility(View.VISIBLE);
                                        clickHolder.bgLayout.setVisibility(View.VISIBLE);

                                        clickHolder.praiseInfo.setText(praiseUsername);
                                        /** 添加点击事件 */
                                        clickHolder.praiseInfo.setMovementMethod(LinkMovementMethod.getInstance());
                                        clickHolder.praiseInfo.setFocusable(true);
                                        clickHolder.praiseInfo.requestFocus();
                                    }
                                } else {
                                    clickHolder.praiseBtn.setTextColor(context.getResources().getColor(R.color.gray_quanzi_icon));
                                    clickHolder.praiseBtn.setText(context.getString(R.string.icon_font_quanzi_zan));
                                    clickHolder.praiseInfo.setVisibility(View.GONE);
                                    if ((item.getComments() == null || item.getComments().size() <= 0) &&
                                            (item.getGifts() == null || item.getGifts().size() <= 0)) {
                                        clickHolder.bgLayout.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                /**点赞失败， 此时不应该作出数据的修改， */
                                ToastUtil.showToast(context, String.valueOf(bean.getMsg()));
                            }
                        }

                        @Override
                        public void onFinish() {

                        }
                        @Override
                        public void onFail(String errorCode, String errorMsg) {
                            // Network failures only show a toast. Since nothing changed before the
                            // response, the button stays in its old state.
                            ToastUtil.showToast(context, R.string.toast_praise_fail);
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg) {
                            ToastUtil.showToast(context, R.string.toast_praise_fail);
                        }

                        @Override
                        public void onProgress(double progress) {

                        }

                        @Override
                        public void onCancelled() {

                        }
                    });
                }).start();
            }
        });
        /** 发送聊天请求 */
        final LoginResultInfoBean infoBean2 = infoBean;
        holder.gotoChatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastDoubleClickUtil.fastDoubleClick()) {
                    return;
                }

                String imId = item.getSendUser().getUserId().split("_")[0];
                /** 开放权限 */
                if ("1".equals(chatType) || "3".equals(chatType)) {
                    if (thisUser.getUserId().equals(item.getSendUser().getUserId())) {
                        ToastUtil.showToast(context, R.string.cannot_chat_whit_oneself);
                    } else {
                        gotoHxSingleChat(infoBean2, item.getSendUser().getUserId(), item.getSendUser().getUserName(), item.getSendUser().getHeadPath());
                    }
                } else if ("2".equals(chatType)) {
                    ToastUtil.showToast(context, R.string.no_pay_for_chat);
                } else {
                    ToastUtil.showToast(context, "未知的类型");
                }
            }
        });
        /** 送礼 */
        holder.sendGiftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastDoubleClickUtil.fastDoubleClick()) {
                    return;
                }
                // The gift request (post id and author id) is left in sendGiftRequestMap, and the
                // owner is told with empty message 1026. It reads the map through
                // getSendGiftRequestMap.
                sendGiftRequestMap = new HashMap<>();
                sendGiftRequestMap.put("talkid", item.getId());
                sendGiftRequestMap.put("talkuserid", item.getSendUser().getUserId());
                mHandler.sendEmptyMessage(1026);
            }
        });
        /** 点击图片, 原图显示 */
        switch (item.getFileType()) {
            case 1:
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (FastDoubleClickUtil.fastDoubleClick()) {
                            return;
                        }

                        // One path per original image. When an original path is empty, the
                        // thumbnail at the same index is used, or "" when that is null too. The
                        // list length therefore always matches rarImagePaths, and viewer indexes
                        // line up.
                        ArrayList<String> paths = new ArrayList<>();
                        for (int i = 0; i < item.getRarImagePaths().size(); i++) {
                            ImageBean bean = item.getRarImagePaths().get(i);
                            if (bean.getPath() != null && !bean.getPath().equals("")) {
                                paths.add(bean.getPath());
                            } else {
                                if (item.getImagePaths().get(i).getPath() != null) {
                                    paths.add(item.getImagePaths().get(i).getPath());
                                } else {
                                    paths.add("");
                                }
                            }
                        }
                        // The single image opens the viewer at index 0.
                        BigPhotoViewActivity.startActivity(context, paths, 0);
                    }
                });
                holder.imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // With exactly four images, grid cell 2 maps to no image, so a tap on it
                        // is ignored. Cells 3 and 4 map to images 2 and 3, and cells 0 and 1 map
                        // straight through.
                        if (item.getImagePaths().size() == 4) {
                            if (position == 2) {
                                return;
                            } else if (position > 2) {
                                position = position - 1;
                            }
                        }

                        ArrayList<String> paths = new ArrayList<>();
                        for (int i = 0; i < item.getRarImagePaths().size(); i++) {
                            ImageBean bean = item.getRarImagePaths().get(i);
                            if (bean.getPath() != null && !bean.getPath().equals("")) {
                                paths.add(bean.getPath());
                            } else {
                                if (item.getImagePaths().get(i).getPath() != null) {
                                    paths.add(item.getImagePaths().get(i).getPath());
                                } else {
                                    paths.add("");
                                }
                            }
                        }
                        BigPhotoViewActivity.startActivity(context, paths, position);
                    }
                });
                break;
            case 2:
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (FastDoubleClickUtil.fastDoubleClick()) {
                            return;
                        }

                        // Playback options passed to the player, including downloading and
                        // replaying.
                        Map<String,Boolean> map = new HashMap<>();
                        map.put("download", true);
                        map.put("needfull",false);
                        map.put("controller",false);
                        map.put("needBack",false);
                        map.put("click_close",true);
                        map.put("play_again",true);
                        // The player takes the first local path as the video, the first original
                        // image path as its cover, start position 0, and the options above.
                        VideoPlayActivity.startActivity(context,item.getLocalPaths().get(0), item.getRarImagePaths().get(0).getPath(), 0, map, 18544);
                    }
                });
                // Video posts never show the grid, but a recycled grid still gets a listener that
                // only reports the feature as unsupported.
                holder.imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        /** 暂不支持 */
                        ToastUtil.showToast(context, R.string.nonsupport_function);
                    }
                });
                break;
            default:
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        /** 暂不支持 */
                        ToastUtil.showToast(context, R.string.nonsupport_function);
                    }
                });
                holder.imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        /** 暂不支持 */
                        ToastUtil.showToast(context, R.string.nonsupport_function);
                    }
                });
                break;
        }
        /** 跳转个人信息界面 */
        holder.sendUserHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastDoubleClickUtil.fastDoubleClick()) {
                    return;
                }

                if (thisUser.getUserId() == null || !thisUser.getUserId().contains("edu")) {
                    Map<String, String> map = new HashMap<>();
                    map.put("huanxinID", item.getSendUser().getUserId());
                    map.put("huanxinNick", item.getSendUser().getUserName());
                    map.put("huanxinImg", item.getSendUser().getHeadPath());
                    map.put("appkey", "YOUR_APP_KEY");

                    ChatOperationUtil.gotoUserInfo(schoolIp, map, context);
                }
            }
        });
        /** 跳转个人圈子界面 */
        holder.sendUserText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastDoubleClickUtil.fastDoubleClick()) {
                    return;
                }

                // Tapping the author's name opens that user's own post list.
                QuanConterActivity.startActivity(context, item.getSendUser());
            }
        });

        return convertView;
    }

    /**
     * 日期格式化, 返回自定义的string日期数据
     *
     * @param date 当前日期
     */
    private String getSendTime(Date date) {
        // A new formatter is made on each call, using the device's default locale and time zone.
        // The output has minute precision and no seconds.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date);
    }

    /**
     * 删除评论的网络请求, 并返回数据
     */
    private void deleteComment(final String commentId) {
        /** IP */
        final String ipString = schoolIp + context.getString(R.string.method_delete_comment);
        // Posts the comment id and the viewer id on a new thread. The caller has already removed
        // the comment locally, so a failure or a false flag only shows a toast.
        new Thread(new Runnable() {
            @Override
            public void run() {
                /**参数*/
                Map<String, Object> map = new HashMap<>();
                map.put("commentid", commentId);
                map.put("userid", thisUser.getUserId());

                ISHttpUtils.post(ipString, null, map, new CommonHttpCallback<String>() {
                    @Override
                    public void onFinish() {

                    }
                    @Override
                    public void onFail(String errorCode, String errorMsg) {
                        ToastUtil.showToast(context, R.string.delete_failed);
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        ToastUtil.showToast(context, R.string.delete_failed);
                    }

                    @Override
                    public void onSuccess(String t) {
                        FlagJsonBean bean = new Gson().fromJson(t, FlagJsonBean.class);
                        if (!bean.isFlag()) {
                            ToastUtil.showToast(context, R.string.delete_failed);
                        }
                    }
                    @Override
                    public void onProgress(double progress) {
                    }
                    @Override
                    public void onCancelled() {
                    }
                });
            }
        }).start();
    }

    /**
     * 删除朋友圈的网络请求, 并返回数据
     */
    private void deleteQuanzi(final String taklid) {
        /** IP */
        final String ipString = schoolIp + context.getString(R.string.method_delete_quanzi);
        // Same pattern as deleteComment, for a whole post. The caller has already removed the post
        // from mList, and a failed request only shows a toast.
        new Thread(new Runnable() {
            @Override
            public void run() {
                /**参数*/
                Map<String, Object> map = new HashMap<>();
                map.put("talkid", taklid);
                map.put("userid", thisUser.getUserId());

                ISHttpUtils.post(ipString, null, map, new CommonHttpCallback<String>() {
                    @Override
                    public void onFinish() {

                    }
                    @Override
                    public void onFail(String errorCode, String errorMsg) {
                        ToastUtil.showToast(context, R.string.delete_failed);
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        ToastUtil.showToast(context, R.string.delete_failed);
                    }

                    @Override
                    public void onSuccess(String t) {
                        FlagJsonBean bean = new Gson().fromJson(t, FlagJsonBean.class);
                        if (!bean.isFlag()) {
                            ToastUtil.showToast(context, R.string.delete_failed);
                        }
                    }

                    @Override
                    public void onProgress(double progress) {

                    }

                    @Override
                    public void onCancelled() {

                    }

                });
            }
        }).start();
    }
    /**
     * 表情请求后动态刷新响应
     */
    private class MyImageGetter implements Html.ImageGetter {
        /** 表情图片控件 */
        ImageView imageView;
        /** 内容文本控件, 表情加载完成后刷新 */
        TextView textView;
        /**
         * imageView is the row's hidden contentImage that Glide loads into, and textView is the
         * content view refreshed when a picture arrives.
         */
        MyImageGetter(ImageView imageView, TextView textView) {
            this.imageView = imageView;
            this.textView = textView;
        }
        /**
         * Html.fromHtml calls this once per <img> tag. An empty LevelListDrawable is returned at
         * once, so the text renders without waiting, and it is filled in later.
         */
        @Override
        public Drawable getDrawable(String url) {
            /** 先返回空容器, 表情加载完成后放入并刷新文本 */
            final LevelListDrawable drawable = new LevelListDrawable();
            GlideDrawableImageViewTarget target = new GlideDrawableImageViewTarget(imageView) {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                    super.onResourceReady(resource, animation);
                    // When Glide delivers the picture, the empty drawable, the loaded resource and
                    // the text view go to GlideImgManager.showHtmlImage. The text view is then
                    // redrawn from there.
                    GlideImgManager.showHtmlImage(drawable, resource, textView);
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    super.onLoadStarted(placeholder);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                }
            };
            // Every inline image goes through the same target view. With several images in one
            // post, each load is bound to that one view, and Glide cancels the earlier request for
            // it.
            Glide.with(context).load(url).
                    placeholder(R.color.white).
                    crossFade().
                    thumbnail(0.5f).
                    into(target);
            return drawable;
        }
    }
    /**
     * 对具体的textView中的点赞用户的名字进行点击事件设置
     */
    private class NoLineClickSpan extends ClickableSpan {
        /**
         * The liker whose profile this span opens.
         */
        private QuanUser zanUser;

        NoLineClickSpan(QuanUser zanUser) {
            this.zanUser = zanUser;
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            // The default ClickableSpan styling is not applied because super is not called. The
            // name keeps the text view's own color, and the underline is turned off explicitly.
            ds.setUnderlineText(false);//去掉下划线
        }

        @Override
        public void onClick(View widget) {
            // Same gate as the avatar click: viewers whose id contains "edu" get no profile page.
            // A null viewer id still opens it.
            if (thisUser.getUserId() == null || !thisUser.getUserId().contains("edu")) {
                Map<String, String> map = new HashMap<>();
                map.put("huanxinID", zanUser.getUserId());
                map.put("huanxinNick", zanUser.getUserName());
                map.put("huanxinImg", zanUser.getHeadPath());
                map.put("appkey", "YOUR_APP_KEY");

                ChatOperationUtil.gotoUserInfo(schoolIp, map, context);
            }
        }
    }
    /**
     * ViewHolder
     */
    class ViewHolder {
        /** 发送者用户头像 */
        ISAvatarImageView sendUserHead;
        /** 发送者用户名 */
        TextView sendUserText;
        /** 学校认证图标列表 */
        GridView iconImages;
        /** 学校认证位置 */
        IconFontTextView schoolLocationText;
        /** 认证地理位置信息 */
        IconFontTextView areaLocationText;
        /** 朋友圈内容 */
        TextView contentText;
        /** 更多/或收起 */
        TextView moreContent;
        /** 表情 */
        ImageView contentImage;
        /** 发送时间 */
        TextView sendTimeText;
        /** 朋友圈图片GridView */
        GridViewInListUtil imageGrid;
        /** 朋友圈图片(单) */
        ImageView imageView;
        /** 播放标志  */
        ImageView flagPlayVideo;
        /** 送出的礼物列表 */
        NoScrollListViewUtil giftsListview;
        /** 评论按钮 */
        TextView sendCommentBtn;
        /** 分享按钮 */
        TextView shareBtn;
        /** 点赞按钮 */
        TextView praiseBtn;
        /** 对话按钮 */
        TextView gotoChatBtn;
        /** 送礼按钮 */
        TextView sendGiftBtn;
        /** 点赞信息, 显示点赞用户名, */
        TextView praiseInfo;
        /** 评论 和 点赞 列表背景图控件 */
        LinearLayout bgLayout;
        /** 评论 列表 */
        NoScrollListViewUtil commentList;
        /** 删除圈子 */
        TextView deleteQuanzi;
        /** 关注 */
        TextView attentionBtn;
    }
    /** 评论item id */
    private QuanComment comment;
    /** 送礼物请求数据map */
    private HashMap<String, Object> sendGiftRequestMap;

    /**
     * The owner may store or clear the draft here. The adapter overwrites it whenever the comment
     * button or a reply long-press builds a new draft.
     */
    public void setComment(QuanComment comment) {
        this.comment = comment;
    }

    /**
     * The draft built before the last code 1023. It holds the post id, the send time, and the
     * reply target (null for a plain comment).
     */
    public QuanComment getComment() {
        return comment;
    }

    /**
     * The post id and author id of the last gift click, or null before any.
     */
    public HashMap<String, Object> getSendGiftRequestMap() {
        return sendGiftRequestMap;
    }

    /**
     * Takes effect on rows bound afterwards, so the owner should call notifyDataSetChanged. When
     * false, action buttons are hidden and comment long-presses are ignored.
     */
    public void setCanOperation(boolean canOperation) {
        this.canOperation = canOperation;
    }

    public void setSendGiftRequestMap(HashMap<String, Object> sendGiftRequestMap) {
        this.sendGiftRequestMap = sendGiftRequestMap;
    }

    /** 初始化环信并进入单聊界面 */
    private void gotoHxSingleChat(final LoginResultInfoBean loginBean, String buyerId, final String buyerName, final String buyerImg) {
        // The chat session is set up first with the viewer's chat name, user id and school id
        // against the login's school host. Only after that succeeds does the one-to-one chat with
        // the given user open. A failure shows the network error toast.
        Map<String,Object> map = new HashMap<>();
        map.put("nickname", loginBean.getChatName());
        map.put("userid", loginBean.getUserID());
        map.put("slid", loginBean.getSchoolID());

        ChatOperationUtil.initChat(context, loginBean.getSchoolIp(), map, new IBaseModel.IBaseCallBack() {
            @Override
            public void onSuccess() {
                ChattingActivity.startSignChat(context,buyerId,buyerName,buyerImg);
            }

            @Override
            public void onFail() {
                ToastUtil.showToast(context,R.string.network_error);
            }

            @Override
            public void onProgress() {

            }

        });
    }

    /**
     * dp 转换 px
     */
    private int dp2px(int dp) {
        // Example: at density 2, 50 dp gives 100 px. The fractional part is truncated.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * px 转换 dp
     */
    private int px2dip(float px) {
        // Adding 0.5 before the int cast rounds to the nearest dp. Example: 99 px at density 2
        // gives 49.5 + 0.5 = 50.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }
}
