/*
 * Shows one circle post, found by talkId, and lets the user like it, comment on it, delete it,
 * share it, chat with its poster and buy gifts for it. onCreate reads the login info, builds the
 * local QuanUser whose id is schoolID_userID, and asks the presenter p for the detail and the gift
 * types. The detail reaches changeUI, which copies it into the single quanItem field and rebuilds
 * each section from it. Most click handlers send a presenter request and then change quanItem and
 * the lists right away. Gift buying runs showPayPop, showGiftNumPop, PayAllActivity,
 * onActivityResult and sendGiftSucc in turn.
 */
package com.example.is.activities.quan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.example.is.activities.pay.PayAllActivity;
import com.example.is.activities.tool.BigPhotoViewActivity;
import com.example.is.adapter.quan.DeatilsCommentListAdapter;
import com.example.is.adapter.quan.DetailGiftsAdapter;
import com.example.is.adapter.quan.GiftTypeAdapter;
import com.example.is.adapter.quan.GridAdapter;
import com.example.is.adapter.quan.ZanListAdapter;
import com.example.is.bean.jsonbean.QuanGiftJsonBean;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.bean.quan.ImageBean;
import com.example.is.bean.quan.QuanComment;
import com.example.is.bean.quan.QuanItem;
import com.example.is.bean.quan.QuanUser;
import com.example.is.bean.quan.ZanEntity;
import com.example.is.bean.utils.UserHeadBean;
import com.example.is.presenter.QuanDeatilPresenter;
import com.example.is.utils.chat.ChatOperationUtil;
import com.example.is.utils.tool.DataHolder;
import com.example.is.utils.tool.UserInfoUtil;
import com.example.is.utils.ui.ISAvatarImageView;
import com.example.is.utils.ui.ImageViewSetUtil;
import com.example.is.utils.ui.glide.GlideImgManager;
import com.example.is.view.IQuanDeatilView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obvalia.base.Utils.BaseStringUtil;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.FastDoubleClickUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.SoftInputUtil;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.Utils.ui.customView.GridViewInListUtil;
import com.obvalia.base.Utils.ui.customView.HorizontalListView;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.Utils.ui.customView.IconFontTextView;
import com.obvalia.base.Utils.ui.customView.NoScrollListViewUtil;
import com.obvalia.base.base.BaseMVPActivity;
import com.obvalia.base.base.IBaseModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 圈子列表 详情页
 */
@SuppressLint("HandlerLeak")
public class QuanItemDeatilsActivity extends BaseMVPActivity<IQuanDeatilView, QuanDeatilPresenter> implements IQuanDeatilView {
    // 文章id
    private static final String INTENT_KEY_TALK_ID = "talkid";
    /**
     * sendTimeView shows the text from getSendTime. deleteView is shown only when the post's
     * sender id equals schoolID_userID. changeUI sets the visibility of gotoChatBtn and
     * sendGiftBtn from chatType, userType and the edu-user check.
     */
    private TextView sendTimeView, deleteView, gotoChatBtn, sendGiftBtn;
    /**
     * zanView is the like toggle, and its text colour marks whether the current user has liked the
     * post. zanListTextView takes the place of the liker grid when the activity type is "1".
     */
    private TextView contentView, zanView, commentView, shareBtn, zanListTextView;
    private IconFontTextView locationView;
    /**
     * imagesView is the grid for multi-image posts and for unknown file types. zanListView is the
     * liker grid, and onCreate sets its column count from the screen width.
     */
    private GridViewInListUtil imagesView, zanListView;
    private NoScrollListViewUtil commentListView, giftsListview;
    /**
     * Wraps the like, comment and gift sections. The end of changeUI hides it only when all three
     * are empty.
     */
    private LinearLayout listLayout;
    private RelativeLayout commentsLayout, zansLayout, giftsLayout;
    private ISAvatarImageView userHeadView;
    private TextView userNameView;

    // 底部输入框
    private RelativeLayout articleReplyBox;
    /**
     * Holds the reply text. Its hint is set by inputComment to either a plain prompt or a reply to
     * a named user.
     */
    private EditText commentEdit;
    /**
     * Its click listener is replaced on every inputComment call, so a send always uses the target
     * user from the latest call.
     */
    private ImageView sendComment;

    // 数据实例
    private String talkId;
    // 详情数据源
    private QuanItem quanItem = new QuanItem();
    /**
     * When the list behind one of these adapters changes, the code builds a new adapter and sets
     * it again instead of notifying the old one.
     */
    private DeatilsCommentListAdapter commentAdapter;
    private ZanListAdapter zanAdapter;
    private DetailGiftsAdapter giftadAdapter;
    /**
     * The title bar container. It is passed to StatusBarUtil in onCreate and may get a fixed
     * background colour.
     */
    private RelativeLayout layout;
    // 图片列表 首个图片
    private ImageView imageView;
    /**
     * Given to MyImageGetter as the view that each inline HTML image load is bound to.
     */
    private ImageView contentImage;
    // 点击事件应用的
    private float xoff;
    /**
     * Together with xoff, holds the raw screen coordinates of the last touch on the comment list.
     * The item click handler reads them to place the delete popup.
     */
    private float yoff;
    /**
     * Rebuilt on each gift-button tap with talkid and talkuserid. The two gift pop-ups then add
     * the gift, the buyer, the count and the price before it goes to the payment screen.
     */
    private Map<String, Object> sendGiftRequestMap;
    //图片列表 第一个图片的布局
    private RelativeLayout imageViewLayout;
    //视频播放标识
    private ImageView flagVideoView;
    //单图或视频封面的延时加载计时器
    private Timer imageTimer;
    // 登录信息相关
    private String schoolID, userID, chatName, schoolIP, chatType, userType;
    // 分享用
    private IWXAPI api;
    /**
     * Passed to both WXAPIFactory.createWXAPI and registerApp in onCreate.
     */
    private static final String WEIXIN_APPID = "YOUR_WECHAT_APP_ID";  //微信开放平台的AppID
    // 组装动态对象使用
    private QuanUser thisUser;
    // 从后台拿到的礼物类型数据
    private ArrayList<QuanGiftJsonBean> giftTypeList;
    // 发送礼物弹框
    private PopupWindow GiftPopView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Android, requestWindowFeature has to run before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.quan_item_deatils);

        // The WeChat API is created and registered before anything else, so the share flow can use
        // WeChat later.
        api = WXAPIFactory.createWXAPI(this, WEIXIN_APPID, true);
        api.registerApp(WEIXIN_APPID);

        // findViews has to run before the code below, because that code uses layout,
        // commentListView and zanListView.
        findViews();
        // Saved state wins over the intent, so a recreated activity reloads the same talk from
        // what onSaveInstanceState stored.
        if (savedInstanceState != null) {
            talkId = savedInstanceState.getString(INTENT_KEY_TALK_ID);
        } else {
            if (getIntent() != null) {
                Intent intent = getIntent();
                talkId = intent.getStringExtra(INTENT_KEY_TALK_ID);
            } else {
                showToastMsg(R.string.toast_no_data);
                finish();
            }
        }
        //动态获取信息
        LoginResultInfoBean bean = ((ISApplication) getApplication()).getLoginInfo();
        schoolID = bean.getSchoolID();
        userID = bean.getUserID();
        String userName = bean.getUserName();
        String userColor = bean.getNavicolor();
        String userHead = bean.getUserImage();
        chatName = bean.getChatName();
        schoolIP = bean.getSchoolIp();
        chatType = bean.getChatType();
        userType = bean.getUserType();//身份判断
        // 状态栏
        StatusBarUtil.initSystemBar(this, layout);
        // The fixed status colour is applied to the title layout only in the else branch, that is,
        // when the login colour is null or has no "0x".
        if (userColor != null && userColor.contains("0x")) {
            // 统一颜色，不采用从后台拿的颜色
            userColor = userColor.replace("0x", "#");
        } else {
            layout.setBackgroundColor(UIUtils.getColor(this, R.color.zhuangtailan));
        }
        // 重点，此处是组装动态对象关键
        thisUser = new QuanUser();
        thisUser.setUserId(schoolID + "_" + userID);
        thisUser.setHeadPath(userHead);
        // The user type string is appended straight onto the name. This combined name is shown on
        // likes and comments that this screen creates locally.
        thisUser.setUserName(userName + userType);

        // The adapters are attached now so the lists exist before the detail arrives. changeUI
        // replaces them with ones built from the loaded data.
        commentAdapter = new DeatilsCommentListAdapter(quanItem.getComments(), this, schoolIP);
        commentListView.setAdapter(commentAdapter);
        //获取点赞人列表的adapter
        zanAdapter = new ZanListAdapter(quanItem, this, schoolIP);
        zanListView.setAdapter(zanAdapter);
        //动态设置点赞人列表的列数
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int heightPX = dip2px(40);
        int columns = width / heightPX;
        if (columns > 10) {
            columns = columns - 4;
        } else if (columns > 2) {
            columns = columns - 2;
        }
        zanListView.setNumColumns(columns);
        // 获取详情
        String url = schoolIP + getString(R.string.method_quanzi_detail);
        p.getDeatilInfo(url, talkId, thisUser.getUserId());

        // 获取礼物类型列表
        String Giftsurl = schoolIP + getString(R.string.method_get_all_gift);
        Map<String, Object> alltypeMap = new HashMap<String, Object>();
        alltypeMap.put("userid", userID);
        p.getGiftTypeList(Giftsurl, alltypeMap);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs only for this request code with RESULT_OK. The extras are copied into a gift bean
        // and wrapped in the same talkid/gift map shape that sendGiftSucc reads.
        if (requestCode == 58285 && resultCode == RESULT_OK) {
            QuanGiftJsonBean giftJsonBean = new QuanGiftJsonBean();
            // bg_num arrives as a string extra and is parsed to an int here.
            giftJsonBean.setBg_num(Integer.parseInt(data.getStringExtra("bg_num")));
            giftJsonBean.setPg_id(data.getStringExtra("pg_id"));
            giftJsonBean.setSl_id(data.getStringExtra("sl_id"));
            giftJsonBean.setUserId(data.getStringExtra("userid"));
            giftJsonBean.setUserName(data.getStringExtra("username"));
            giftJsonBean.setPg_name(data.getStringExtra("pg_name"));
            giftJsonBean.setPg_img(data.getStringExtra("pg_IMG"));
            giftJsonBean.setUserPhoto(data.getStringExtra("userphoto"));
            //支付成功后加入礼物列表
            Map<String, Object> sendGiftrequest = new HashMap<>();
            sendGiftrequest.put("talkid", data.getStringExtra("talkid"));
            sendGiftrequest.put("gift", giftJsonBean);
            sendGiftSucc(sendGiftrequest);
        }
        // The base class still gets every result after this handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Binds the views and attaches the listeners that do not depend on the loaded file type. The
     * image and video click handlers are set later in changeUI, because their behaviour depends on
     * fileType.
     */
    private void findViews() {
        // title
        ImageButton backBtn = findViewById(R.id.titleBack);
        TextView title = findViewById(R.id.title);
        layout = findViewById(R.id.web_title_layout);
        userHeadView = findViewById(R.id.img_head);
        userNameView = findViewById(R.id.tv_name);
        // 动态发送时间
        sendTimeView = findViewById(R.id.tv_send_time);
        // 动态 内容
        contentView = findViewById(R.id.tv_content);
        contentImage = findViewById(R.id.iv_temp_unuse);
        //位置信息
        locationView = findViewById(R.id.text_location);
        // 图片列表
        imagesView = findViewById(R.id.grid_imgs);
        // 两个共用
        imageView = findViewById(R.id.iv_image_one);
        imageViewLayout = findViewById(R.id.layout_iv_image_one);
        flagVideoView = findViewById(R.id.flag_video);
        // 礼物列表
        giftsLayout = findViewById(R.id.layout_gifts);
        giftsListview = findViewById(R.id.listview_gifts);
        // 点赞列表
        zanView = findViewById(R.id.praise_btn);
        // 评论列表
        commentView = findViewById(R.id.add_comment_btn);
        // 聊天按钮
        gotoChatBtn = findViewById(R.id.goto_chat_btn);

        //发送礼物按钮
        sendGiftBtn = findViewById(R.id.send_gift_btn);
        // 分享
        shareBtn = findViewById(R.id.share_btn);

        // 删除动态
        deleteView = findViewById(R.id.delete_quanzi);

        commentsLayout = findViewById(R.id.layout_comments);
        commentListView = findViewById(R.id.lv_comment_list);

        zansLayout = findViewById(R.id.layout_zans);
        zanListView = findViewById(R.id.lv_zan_users);
        zanListTextView = findViewById(R.id.tv_zan_users);

        listLayout = findViewById(R.id.list_layout);

        commentEdit = findViewById(R.id.et_comment);
        sendComment = findViewById(R.id.btn_send_comment);

        articleReplyBox = findViewById(R.id.articleReplyBox);
        LinearLayout articleLayout = findViewById(R.id.article_box);

        title.setText(R.string.details);//标题
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //添加长按弹出复制框
        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                TextView tv_copy = new TextView(QuanItemDeatilsActivity.this);
                final PopupWindow window = new PopupWindow(QuanItemDeatilsActivity.this);
                tv_copy.setText(getString(R.string.chat_copy));
                tv_copy.setTextColor(UIUtils.getColor(QuanItemDeatilsActivity.this, R.color.white));
                tv_copy.setPadding(15, 10, 15, 10);
                tv_copy.setBackgroundResource(R.drawable.delete_bg);
                tv_copy.setGravity(Gravity.CENTER);
                tv_copy.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        //获取剪贴板管理器：
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // 创建普通字符型ClipData
                        ClipData mClipData = ClipData.newPlainText(null, contentView.getText().toString());
                        // 将ClipData内容放到系统剪贴板里。
                        cm.setPrimaryClip(mClipData);
                        ToastUtil.showToast(QuanItemDeatilsActivity.this, R.string.copy_finish);
                        window.dismiss();
                    }
                });
                // The height is fixed at 50 dp so window.getHeight() is known for the offset
                // below.
                window.setHeight(dp2px(50));
                window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                // A background drawable combined with outside touchable lets a tap outside the
                // popup dismiss it.
                window.setBackgroundDrawable(new BitmapDrawable());
                window.setOutsideTouchable(true);
                window.setFocusable(true);
                window.setContentView(tv_copy);
                // showAsDropDown anchors below contentView. A negative y of view height plus popup
                // height lifts the popup above the text. For example, a 1000×300 view with a 150
                // px popup gives an offset of (400, -450), which places the popup 150 px above the
                // top edge and 400 px in.
                window.showAsDropDown(contentView, (int) (contentView.getWidth() / 2.5), -(contentView.getHeight() + window.getHeight()));
                return true;
            }
        });

        // Confirming the dialog sends the delete request with the post id and the current user id.
        // The deleteQuanzi view callback then sets RESULT_OK and closes the screen.
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ISAlertDialog dialog = new ISAlertDialog(QuanItemDeatilsActivity.this, R.style.ISDialogTheme);
                dialog.setTitle(R.string.alert_confirm_delete_quanzi);
                dialog.setMessage(getString(R.string.alert_confirm_delete_quanzi_message));

                dialog.setNegativeButton(R.string.cancel, new ISAlertDialog.OnClickListener() {
                    @Override
                    public void OnClick(ISAlertDialog dialog, View view) {
                        dialog.dismiss();
                    }
                });
                dialog.setPositiveButton(R.string.delete, new ISAlertDialog.OnClickListener() {
                    @Override
                    public void OnClick(ISAlertDialog dialog, View view) {
                        String deletequanziUrl = schoolIP + getString(R.string.method_delete_quanzi);
                        p.deleteQuanzi(deletequanziUrl, quanItem.getId(), thisUser.getUserId());

                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        // 分享
        shareBtn.setOnClickListener(v -> new Thread(() -> {
            //需要判断是否可以分享，链接不为空才行
            if (IsStringUtil.isEmpty(quanItem.getShareUrl())) {
                // Sharing stops here when the post has no share URL. changeUI already hides
                // shareBtn in that case.
                showToastMsg(R.string.no_quan_data);
                return;
            }

            // SSO is turned off when authorising. The title falls back to a fixed slogan when the
            // post content is empty, and the link is the post's share URL.
            OnekeyShare oks = new OnekeyShare();
            //关闭sso授权
            oks.disableSSOWhenAuthorize();
            oks.setTitle(IsStringUtil.isEmpty(quanItem.getContent()) ? "IS圈子的精彩，与你一同分享！" : quanItem.getContent());
            oks.setImageUrl("http://cdn.example/APP/isapp.png");
            oks.setUrl(quanItem.getShareUrl());
            //屏蔽不需要的平台
            oks.addHiddenPlatform(SinaWeibo.NAME);
            oks.addHiddenPlatform(QQ.NAME);
            oks.addHiddenPlatform(QZone.NAME);
            //微信平台按网页分享
            oks.setShareContentCustomizeCallback((platform, paramsToShare) -> {
                // For WeChat friends and Moments, the content is sent as a web page with the same
                // URL, image and title as the defaults above.
                if (Wechat.NAME.equals(platform.getName()) || WechatMoments.NAME.equals(platform.getName())) {
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                    paramsToShare.setUrl(quanItem.getShareUrl());
                    paramsToShare.setImageUrl("http://cdn.example/APP/isapp.png");
                    paramsToShare.setTitle(IsStringUtil.isEmpty(quanItem.getContent()) ? "IS圈子的精彩，与你一同分享！" : quanItem.getContent());
                }
            });
            //启动分享GUI
            oks.show(QuanItemDeatilsActivity.this);
        }).start());

        zanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status sent is the state before the toggle: 1 if the user has already liked
                // the post, 0 if not.
                int currentZanstatus = 0;

                if (quanItem.isiIsZan()) {
                    currentZanstatus = 1;
                }
                String zanUrl = schoolIP + getString(R.string.method_add_zan);
                // The request is sent first. The local state and the list are then flipped
                // straight away, without waiting for a reply.
                p.changeZan(zanUrl, quanItem.getId(), thisUser.getUserId(), currentZanstatus);
                ArrayList<ZanEntity> prasseslist = quanItem.getPrasses();
                if (prasseslist == null) {
                    prasseslist = new ArrayList<>();
                }
                if (quanItem.isiIsZan()) {
                    zanView.setTextColor(getResources().getColor(R.color.gray_quanzi_icon));
                    zanView.setText(getString(R.string.icon_font_quanzi_zan));
                    quanItem.setiIsZan(false);
                    // Only the first entry whose user id matches thisUser is removed. The loop
                    // breaks right after remove, so the for-each never goes on over the changed
                    // list.
                    for (ZanEntity zanEntity : prasseslist) {
                        if (zanEntity.getZanUser().getUserId().equals(thisUser.getUserId())) {
                            prasseslist.remove(zanEntity);
                            break;
                        }
                    }
                } else {
                    zanView.setTextColor(getResources().getColor(R.color.bg_quanzi_red));
                    zanView.setText(getString(R.string.icon_font_quanzi_zan));
                    quanItem.setiIsZan(true);
                    // The new like entry uses thisUser and the current time, matching what the
                    // server is asked to record.
                    ZanEntity zanEntity = new ZanEntity();
                    zanEntity.setMsgid(quanItem.getId());
                    zanEntity.setZanTime(new Date());
                    zanEntity.setZanUser(thisUser);
                    prasseslist.add(zanEntity);
                }

                // The like section is refreshed in the same way as in changeUI. Activity type "1"
                // shows only a count string, and other types rebuild the liker grid.
                if (quanItem.getPrasses() != null && quanItem.getPrasses().size() > 0) {
                    zansLayout.setVisibility(View.VISIBLE);
                    listLayout.setVisibility(View.VISIBLE);
                    //点赞人数
                    if ("1".equals(quanItem.getActivityType())) {
                        zanListTextView.setVisibility(View.VISIBLE);
                        zanListView.setVisibility(View.GONE);
                        zanListTextView.setText(getString(R.string.number_of_zan, quanItem.getPrasses().size()));
                    } else {
                        //点赞人列表
                        zanListView.setVisibility(View.VISIBLE);
                        zanListTextView.setVisibility(View.GONE);
                        zanAdapter = new ZanListAdapter(quanItem, QuanItemDeatilsActivity.this, schoolIP);
                        zanListView.setAdapter(zanAdapter);
                    }
                } else {
                    zansLayout.setVisibility(View.GONE);
                }
            }
        });

        // 评论
        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FastDoubleClickUtil swallows a rapid second tap, so the reply box and its
                // listener are not set up twice.
                if (FastDoubleClickUtil.fastDoubleClick()) {
                    return;
                }
                // A null target means a plain comment on the post rather than a reply to someone.
                inputComment(null);
            }
        });

        // 聊天
        gotoChatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastDoubleClickUtil.fastDoubleClick()) {
                    return;
                }
                // Chat is refused while the sender id or the own id is missing, for example before
                // the detail has loaded.
                if (quanItem == null || quanItem.getSendUser() == null ||
                        IsStringUtil.isEmpty(quanItem.getSendUser().getUserId()) || thisUser == null ||
                        IsStringUtil.isEmpty(thisUser.getUserId())) {
                    showToastMsg(R.string.toast_no_data);
                    return;
                }
                String friendUserId = quanItem.getSendUser().getUserId().split("_")[0];

                //判断是否可以发起聊天
                if ("1".equals(chatType) || "3".equals(chatType) ||
                        ("4".equals(chatType) && "教师".equals(userType))) {
                    //如果是自己给自己发就不做处理
                    if (!thisUser.getUserId().equals(quanItem.getSendUser().getUserId())) {
                        // Chat is allowed for chatType "1" or "3", or for "4" when userType is
                        // "教师". Starting a chat with yourself is blocked by comparing the two full
                        // ids.
                        gotoHxSingleChat(quanItem.getSendUser().getUserId(), quanItem.getSendUser().getUserName(), quanItem.getSendUser().getHeadPath());
                    } else {
                        showToastMsg(R.string.cannot_chat_whit_oneself);
                    }
                } else if ("2".equals(chatType))

                {
                    // chatType "2" gets its own message. Any other value falls through to the
                    // generic unknown-type toast.
                    showToastMsg(R.string.no_pay_for_chat);
                } else

                {
                    showToastMsg("未知的类型");
                }
            }
        });

        sendGiftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastDoubleClickUtil.fastDoubleClick()) {
                    return;
                }
                //发起礼物付款
                sendGiftRequestMap = new HashMap<String, Object>();
                // The map starts with the post id and the poster id. showPayPop and showGiftNumPop
                // add the rest before payment.
                sendGiftRequestMap.put("talkid", quanItem.getId());
                sendGiftRequestMap.put("talkuserid", quanItem.getSendUser().getUserId());
                showPayPop(sendGiftRequestMap);
            }
        });

        // Tapping the article body closes an open reply box and hides the keyboard. Taps while the
        // box is already hidden do nothing.
        articleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastDoubleClickUtil.fastDoubleClick()) {
                    return;
                }
                if (articleReplyBox.getVisibility() == View.VISIBLE) {
                    articleReplyBox.setVisibility(View.GONE);
                    SoftInputUtil.hideSoftInput(QuanItemDeatilsActivity.this, commentEdit);
                }
            }
        });

        // The touch listener only records coordinates. It returns false, so the list still handles
        // the touch and the item click still fires.
        commentListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                xoff = event.getRawX();
                yoff = event.getRawY();
                return false;
            }
        });

        commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Own comments, where the sender id equals thisUser's id, get a delete popup.
                // Tapping anyone else's comment opens a reply to that sender.
                if (quanItem.getComments().get(position).getSendUser().getUserId().equals(thisUser.getUserId())) {//判断评论条是否是登陆用户所发
                    final TextView tv_copy = new TextView(QuanItemDeatilsActivity.this);
                    final PopupWindow window = new PopupWindow(QuanItemDeatilsActivity.this);

                    tv_copy.setText(R.string.delete);
                    tv_copy.setTextColor(getResources().getColor(R.color.white));
                    tv_copy.setPadding(15, 10, 15, 10);
                    tv_copy.setBackgroundResource(R.drawable.delete_bg);
                    tv_copy.setGravity(Gravity.CENTER);
                    tv_copy.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (FastDoubleClickUtil.fastDoubleClick()) {
                                return;
                            }
                            String deletecommentUrl = schoolIP + getString(R.string.method_delete_comment);
                            // The comment id is read before the local remove, because
                            // remove(position) would move a different comment into that index.
                            p.deleteComment(deletecommentUrl, quanItem.getComments().get(position).getId(), thisUser.getUserId());
                            // The comment is removed locally right away and the adapter is
                            // rebuilt, without waiting for the server result. The section is
                            // hidden once the list is empty.
                            quanItem.getComments().remove(position);
                            if (quanItem.getComments() == null || quanItem.getComments().size() <= 0) {
                                commentsLayout.setVisibility(View.GONE);
                            }
                            //动态修改评论列表
                            commentAdapter = new DeatilsCommentListAdapter(quanItem.getComments(), QuanItemDeatilsActivity.this, schoolIP);
                            commentListView.setAdapter(commentAdapter);

                            window.dismiss();
                        }
                    });
                    window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                    window.setBackgroundDrawable(new BitmapDrawable());
                    window.setOutsideTouchable(true);
                    window.setFocusable(true);
                    window.setContentView(tv_copy);
                    // The popup is drawn at the recorded touch point, shifted 50 px left and 100
                    // px up, so it sits above and to the left of the finger.
                    window.showAtLocation(parent, Gravity.START | Gravity.TOP, (int) xoff - 50, (int) yoff - 100);
                } else {//点击评论区域可以回复评论建立
                    // A comment with no sender does nothing when tapped.
                    QuanUser toTempUser = quanItem.getComments().get(position).getSendUser();
                    if (toTempUser != null) {
                        inputComment(toTempUser);
                    }
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Only talkId is saved. onCreate reloads everything else from the server.
        savedInstanceState.putString(INTENT_KEY_TALK_ID, BaseStringUtil.getUnNullString(talkId));
        super.onSaveInstanceState(savedInstanceState);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void inputComment(final QuanUser toUser) {
        // The text is cleared only when the box was hidden, so calling this again while the box is
        // open keeps what has been typed.
        if (articleReplyBox.getVisibility() == View.GONE) {
            commentEdit.setText("");
        }
        articleReplyBox.setVisibility(View.VISIBLE);
        SoftInputUtil.showSoftInput(QuanItemDeatilsActivity.this, commentEdit);
        // A reply to a named user shows that name in the hint. A null target or an empty name
        // falls back to the plain comment hint.
        if (toUser != null && toUser.getUserName() != null && !toUser.getUserName().equals("")) {
            commentEdit.setHint(getString(R.string.recover_someone, toUser.getUserName()));
        } else {
            commentEdit.setHint(R.string.comment);
        }
        commentEdit.requestFocus();
        // Each call installs a new send listener that holds this call's toUser.
        sendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastDoubleClickUtil.fastDoubleClick()) {
                    return;
                }
                String tempComment = commentEdit.getText().toString();
                // IsStringUtil.isEmpty decides whether there is anything to send. Otherwise a
                // toast asks for text and nothing is sent.
                if (IsStringUtil.isEmpty(tempComment)) {
                    ToastUtil.showToast(QuanItemDeatilsActivity.this, R.string.please_enter_comment);
                    return;
                }
                // The comment carries the post id, the current time and thisUser as sender. toUser
                // is set only for replies.
                QuanComment comment = new QuanComment();
                comment.setContent(tempComment);
                comment.setSendUser(thisUser);
                if (toUser != null) {
                    comment.setToUser(toUser);
                }
                comment.setTalkId(quanItem.getId());
                comment.setSendTime(new Date());
                String method_url = schoolIP + getString(R.string.method_add_comment);
                // The comment is not added to the local list here. Only addComment appends to the
                // list.
                p.sendComment(method_url, comment);
                // After sending, the text is cleared and the box and keyboard are hidden, but only
                // if the box is still visible.
                if (articleReplyBox.getVisibility() == View.VISIBLE) {
                    commentEdit.setText("");
                    articleReplyBox.setVisibility(View.GONE);
                    SoftInputUtil.hideSoftInput(QuanItemDeatilsActivity.this, commentEdit);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open reply box. Only a second press leaves the screen.
        if (articleReplyBox.getVisibility() == View.VISIBLE) {
            articleReplyBox.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. At density 1.5, 33 dp is 49.5,
     * which becomes 50. dp2px truncates the same value to 49.
     */
    private int dip2px(float dpValue) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void deleteQuanzi() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void addComment(QuanComment quanComment) {
        ArrayList<QuanComment> comments = quanItem.getComments();
        comments.add(quanComment);
        quanItem.setComments(comments);
        if (quanItem.getComments() != null && quanItem.getComments().size() > 0) {
            commentsLayout.setVisibility(View.VISIBLE);
            commentListView.setVisibility(View.VISIBLE);
        }
        commentAdapter = new DeatilsCommentListAdapter(quanItem.getComments(), this, schoolIP);
        commentListView.setAdapter(commentAdapter);
    }

    @Override
    public void changeUI(QuanItem item, String state) {
        if (item == null) {
            return;
        }
        // A null state is treated as "0". "0" and "2" show the action buttons, "1" hides all five,
        // and any other value leaves their visibility as it was.
        if (state == null) {
            state = "0";
        }
        // Copying the fields keeps the same quanItem instance. The ZanListAdapter built in
        // onCreate therefore still points at the loaded data.
        setQuanItem(item);
        switch (state) {
            case "0":
            case "2":
                zanView.setVisibility(View.VISIBLE);
                commentView.setVisibility(View.VISIBLE);

                // Uses the same chatType and userType rule as the chat button handler, so the
                // button is visible only when tapping it could start a chat.
                if ("1".equals(chatType) || "3".equals(chatType) ||
                        ("4".equals(chatType) && "教师".equals(userType))) {
                    gotoChatBtn.setVisibility(View.VISIBLE);
                } else {
                    gotoChatBtn.setVisibility(View.GONE);
                }

                //教育用户不显示送礼物
                if (UserInfoUtil.isEduUser(thisUser.getUserId())) {
                    sendGiftBtn.setVisibility(View.GONE);
                } else {
                    sendGiftBtn.setVisibility(View.VISIBLE);
                }
                //只有双方都不是教育用户，且分享链接不为空才能分享
                if (IsStringUtil.isEmpty(quanItem.getShareUrl())) {
                    shareBtn.setVisibility(View.GONE);
                } else {
                    if (!UserInfoUtil.isEduUser(thisUser.getUserId()) && !UserInfoUtil.isEduUser(quanItem.getSendUser().getUserId())) {
                        shareBtn.setVisibility(View.VISIBLE);
                    } else {
                        shareBtn.setVisibility(View.GONE);
                    }
                }
                break;
            case "1":

                zanView.setVisibility(View.GONE);
                commentView.setVisibility(View.GONE);
                gotoChatBtn.setVisibility(View.GONE);
                sendGiftBtn.setVisibility(View.GONE);
                shareBtn.setVisibility(View.GONE);
                break;

            default:
                break;
        }

        // Each section shows itself when it has entries and turns listLayout on. The check at the
        // end hides listLayout again when all three are empty.
        if (quanItem.getComments() != null && quanItem.getComments().size() > 0) {
            listLayout.setVisibility(View.VISIBLE);
            commentsLayout.setVisibility(View.VISIBLE);
        } else {
            commentsLayout.setVisibility(View.GONE);
        }

        if (quanItem.getPrasses() != null && quanItem.getPrasses().size() > 0) {
            listLayout.setVisibility(View.VISIBLE);
            zansLayout.setVisibility(View.VISIBLE);
        } else {
            zansLayout.setVisibility(View.GONE);
        }

        // 基础数据
        String user_Id = quanItem.getSendUser().getUserId();
        String user_name = quanItem.getSendUser().getUserName();
        String userType = IsStringUtil.getUserType(quanItem.getSendUser().getUserId());
        int isVipBgColor = IsStringUtil.getBadgeColorByUserType(this,userType);
        UserHeadBean userHeadBean = new UserHeadBean(user_Id, user_name, quanItem.getSendUser().getHeadPath(), userType, isVipBgColor);
        ImageViewSetUtil.setISUserAvater(this, userHeadView, userHeadBean);
        userNameView.setText(quanItem.getSendUser().getUserName());
        sendTimeView.setText(getSendTime(quanItem.getTime()));

        // Content is rendered as HTML. MyImageGetter returns an empty drawable for each image tag
        // and fills it once Glide finishes loading.
        contentView.setText(Html.fromHtml(quanItem.getContent(), new MyImageGetter(contentImage), null));

        // 地址信息
        if (!IsStringUtil.isEmpty(quanItem.getLocation()) && !IsStringUtil.isEmpty(quanItem.getSendUser().getSchoolName())) {
            locationView.setVisibility(View.VISIBLE);
            locationView.setText(quanItem.getLocation() + " " + quanItem.getSendUser().getSchoolName());
        }
        else if (IsStringUtil.isEmpty(quanItem.getLocation()) && !IsStringUtil.isEmpty(quanItem.getSendUser().getSchoolName())) {
            locationView.setVisibility(View.VISIBLE);
            locationView.setText(quanItem.getSendUser().getSchoolName());
        } else if (!IsStringUtil.isEmpty(quanItem.getLocation()) && IsStringUtil.isEmpty(quanItem.getSendUser().getSchoolName())) {
            locationView.setVisibility(View.VISIBLE);
            locationView.setText(quanItem.getLocation());
        } else {
            locationView.setVisibility(View.GONE);
        }

        //删除按钮
        //动态id = 学校id + 用户id，用以判断是否为自己的动态
        String quanUserId = schoolID + "_" + userID;
        if (quanUserId.equals(quanItem.getSendUser().getUserId())) {
            deleteView.setVisibility(View.VISIBLE);
        } else {
            deleteView.setVisibility(View.GONE);
        }

        // A red zanView means the current user has liked the post, and gray means not. Both gray
        // branches set the same colour and icon.
        if (quanItem.isiIsZan()) {
            zanView.setTextColor(getResources().getColor(R.color.bg_quanzi_red));
            zanView.setText(getString(R.string.icon_font_quanzi_zan));
        } else {
            if (quanItem.getPrasses().size() > 0) {
                zanView.setTextColor(getResources().getColor(R.color.gray_quanzi_icon));
                zanView.setText(getString(R.string.icon_font_quanzi_zan));
            } else {
                zanView.setTextColor(getResources().getColor(R.color.gray_quanzi_icon));
                zanView.setText(getString(R.string.icon_font_quanzi_zan));
            }
        }

        // 图片列表
        int fileType = quanItem.getFileType();//1是图片，2是视频
        switch (fileType) {
            case 1:
                //视频时标识隐藏
                flagVideoView.setVisibility(View.GONE);
                // Exactly one image is shown in the large single view instead of the grid, sized
                // from the image's own width and height.
                if (quanItem.getImagePaths().size() == 1) {//只有一张图的时候做特殊处理，跟视频操作类似
                    imageViewLayout.setVisibility(View.VISIBLE);
                    imagesView.setVisibility(View.GONE);
                    //单张图片的展示处理
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                    // Portrait images are 120 dp wide, with height kept in proportion. For
                    // example, a 600×900 image at density 3 gives 360 px wide and 540 px high.
                    if (quanItem.getImagePaths().get(0).getHeight() > quanItem.getImagePaths().get(0).getWidth()) {
                        layoutParams.width = dip2px(120f);//这个地方可以根据你自己的需求给定大小
                        layoutParams.height = (int) ((dip2px(120f)) * ((double) quanItem.getImagePaths().get(0).getHeight() /
                                quanItem.getImagePaths().get(0).getWidth()));
                        // The height is capped at 0.618 of the screen height. On a 2340 px screen,
                        // a very tall image stops at 1446 px.
                        if (layoutParams.height > getWindowManager().getDefaultDisplay().getHeight() * 0.618) {
                            layoutParams.height = (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.618);
                        }
                        imageView.setLayoutParams(layoutParams);
                    } else {
                        // Landscape and square images take 0.618 of the screen width minus 50 dp.
                        // For example, a 1080 px screen at density 3 gives (1080 − 150) × 0.618 =
                        // 574 px wide, and an 1200×800 image is then 383 px high.
                        layoutParams.width = (int) ((getWindowManager().getDefaultDisplay().getWidth() - dip2px(50f)) * 0.618);
                        layoutParams.height = (int) ((getWindowManager().getDefaultDisplay().getWidth() - dip2px(50f)) * 0.618 *
                                ((double) quanItem.getImagePaths().get(0).getHeight() / quanItem.getImagePaths().get(0).getWidth()));
                        imageView.setLayoutParams(layoutParams);
                    }

                    //动态图片大小，需要延时处理
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            //handler消息，通知主线程刷新数据
                            handler.sendEmptyMessage(666);
                        }
                    };
                    imageTimer = new Timer();
                    imageTimer.schedule(task, 500);
                } else {

                    imagesView.setVisibility(View.VISIBLE);
                    imageViewLayout.setVisibility(View.GONE);
                    //图片适配器
                    GridAdapter mGridViewAdapter = new GridAdapter(quanItem.getImagePaths(), this);
                    imagesView.setAdapter(mGridViewAdapter);
                }
                //是点击事件，查看图片
                imagesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                        int positionFromOne = arg2;
                        if (quanItem.getImagePaths().size() == 4) {
                            if (arg2 == 2) {
                                return;
                            } else if (arg2 > 2) {
                                positionFromOne = arg2 - 1;
                            }
                        }
                        // 图片路径集合
                        ArrayList<String> bigImagePaths = new ArrayList<>();

                        // 优先使用压缩后的大图地址，否则使用原图地址
                        for (int i = 0; i < quanItem.getRarImagePaths().size(); i++) {
                            ImageBean tempIB = quanItem.getRarImagePaths().get(i);
                            if (tempIB.getPath() != null && !tempIB.getPath().equals("")) {
                                bigImagePaths.add(tempIB.getPath());
                            } else if (quanItem.getImagePaths().get(i).getPath() != null) {
                                bigImagePaths.add(quanItem.getImagePaths().get(i).getPath());
                            } else {
                                bigImagePaths.add("");
                            }
                        }
                        BigPhotoViewActivity.startActivity(QuanItemDeatilsActivity.this,
                                bigImagePaths, positionFromOne);
                    }
                });

                //单张图片
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 图片路径集合
                        ArrayList<String> bigImagePaths = new ArrayList<>();

                        // 优先使用压缩后的大图地址，否则使用原图地址
                        for (int i = 0; i < quanItem.getRarImagePaths().size(); i++) {
                            ImageBean tempIB = quanItem.getRarImagePaths().get(i);
                            if (tempIB.getPath() != null && !tempIB.getPath().equals("")) {
                                bigImagePaths.add(tempIB.getPath());
                            } else if (quanItem.getImagePaths().get(i).getPath() != null) {
                                bigImagePaths.add(quanItem.getImagePaths().get(i).getPath());
                            } else {
                                bigImagePaths.add("");
                            }
                        }
                        BigPhotoViewActivity.startActivity(QuanItemDeatilsActivity.this,
                                bigImagePaths, 0);
                    }
                });
                break;
            // Video uses the single view with the play marker, sized by the same portrait and
            // landscape rules as a single image, from the first image path.
            case 2:
                //视频只显示单张封面图
                imageViewLayout.setVisibility(View.VISIBLE);
                imagesView.setVisibility(View.GONE);
                flagVideoView.setVisibility(View.VISIBLE);
                //设置imageview的大小
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                if (quanItem.getImagePaths().get(0).getHeight() > quanItem.getImagePaths().get(0).getWidth()) {
                    layoutParams.width = dip2px(120f);//这个地方可以根据你自己的需求给定大小
                    layoutParams.height = (int) ((dip2px(120f)) * ((double) quanItem.getImagePaths().get(0).getHeight() /
                            quanItem.getImagePaths().get(0).getWidth()));
                    if (layoutParams.height > getWindowManager().getDefaultDisplay().getHeight() * 0.618) {
                        layoutParams.height = (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.618);
                    }
                    imageView.setLayoutParams(layoutParams);
                } else {
                    layoutParams.width = (int) ((getWindowManager().getDefaultDisplay().getWidth() - dip2px(50f)) * 0.618);
                    layoutParams.height = (int) ((getWindowManager().getDefaultDisplay().getWidth() - dip2px(50f)) * 0.618 *
                            ((double) quanItem.getImagePaths().get(0).getHeight() / quanItem.getImagePaths().get(0).getWidth()));
                    imageView.setLayoutParams(layoutParams);
                }
                //动态图片大小，需要延时处理
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        //handler消息，通知主线程刷新数据
                        handler.sendEmptyMessage(666);
                    }
                };
                imageTimer = new Timer();
                imageTimer.schedule(task, 500);

                //视频播放，需要用到图片和本地地址
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, Boolean> map = new HashMap<String, Boolean>();
                        map.put("download", true);
                        map.put("needfull", false);
                        map.put("controller", false);
                        map.put("needBack", false);
                        map.put("click_close", true);
                        map.put("play_again", true);
                        VideoPlayActivity.startActivity(QuanItemDeatilsActivity.this, quanItem.getLocalPaths().get(0),
                                quanItem.getRarImagePaths().get(0).getPath(), 0, map, 18544);
                    }
                });
                //不支持点击列表
                imagesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        ToastUtil.showToast(QuanItemDeatilsActivity.this, R.string.nonsupport_function);
                    }
                });
                break;
            // Other file types still list their image paths in the grid, but both click handlers
            // only show a toast.
            default:
                //其他类型以列表显示，不支持点击
                imageViewLayout.setVisibility(View.GONE);
                imagesView.setVisibility(View.VISIBLE);
                flagVideoView.setVisibility(View.GONE);
                GridAdapter gridAdapter = new GridAdapter(item.getImagePaths(), this);
                imagesView.setAdapter(gridAdapter);
                //没有后续操作
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtil.showToast(QuanItemDeatilsActivity.this, R.string.nonsupport_function);
                    }
                });
                //没有后续操作
                imagesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        ToastUtil.showToast(QuanItemDeatilsActivity.this, R.string.nonsupport_function);
                    }
                });
                break;
        }
        //活动类型为1时只显示点赞人数
        if ("1".equals(quanItem.getActivityType())) {
            zanListTextView.setVisibility(View.VISIBLE);
            zanListView.setVisibility(View.GONE);
            zanListTextView.setText(getString(R.string.number_of_zan, quanItem.getPrasses().size()));

        } else {
            zanListView.setVisibility(View.VISIBLE);
            zanListTextView.setVisibility(View.GONE);
            //获取点赞人列表的adapter
            zanAdapter = new ZanListAdapter(quanItem, this, schoolIP);
            zanListView.setAdapter(zanAdapter);
        }

        //评论列表适配器
        commentAdapter = new DeatilsCommentListAdapter(quanItem.getComments(), this, schoolIP);
        commentListView.setAdapter(commentAdapter);
        //礼物列表适配器
        if (quanItem.getGifts() != null && quanItem.getGifts().size() > 0) {
            listLayout.setVisibility(View.VISIBLE);
            giftsLayout.setVisibility(View.VISIBLE);
            giftadAdapter = new DetailGiftsAdapter(this, item.getGifts(), schoolIP);
            giftsListview.setAdapter(giftadAdapter);
        } else {
            giftsLayout.setVisibility(View.GONE);
        }

        // 没有点赞、评论和礼物时隐藏列表区域
        if ((quanItem.getPrasses() == null || quanItem.getPrasses().size() <= 0) && (quanItem.getComments() == null || quanItem.getComments().size() <= 0) && (quanItem.getGifts() == null || quanItem.getGifts().size() <= 0)) {
            listLayout.setVisibility(View.GONE);
        }
    }

    // 刷新图片信息，接受消息
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message 666, posted by the single-image and video timers, triggers the load.
            // Any other code goes straight to the base handler.
            if (msg.what == 666) {
                // Loads the first image path into imageView with center crop, a half-size
                // thumbnail, and the loading image as both placeholder and error drawable.
                Glide.with(QuanItemDeatilsActivity.this).load(quanItem.getImagePaths().get(0).getPath()).placeholder(R.drawable.quan_loading_img).error(R.drawable.quan_loading_img).centerCrop().thumbnail(0.5f).into(imageView);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public QuanDeatilPresenter createPersenter() {
        return new QuanDeatilPresenter(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops a pending 500 ms task from posting after the screen is gone.
        if (imageTimer != null) {
            imageTimer.cancel();
        }
        if (handler != null) {
            // Clearing every pending message, including 666, stops a Glide load into a destroyed
            // activity.
            handler.removeCallbacksAndMessages(null);
        }
        // The current quanItem, including local changes to likes, comments and gifts, is written
        // to the shared change list before teardown.
        changeQuanChangeList();
        super.onDestroy();
    }

    // 获取图片 imageGetter
    private class MyImageGetter implements Html.ImageGetter {
        /**
         * Every image in the HTML content loads through a target bound to this one view.
         */
        ImageView imageView;

        /**
         * Receives contentImage from changeUI.
         */
        MyImageGetter(ImageView tempImageView) {
            this.imageView = tempImageView;
        }
        /**
         * Starts a Glide load of the inline image into contentImage and returns an empty container.
         * When the image arrives it goes into the container with its intrinsic size, and the text
         * is laid out again.
         */
        public Drawable getDrawable(String url) {
            final LevelListDrawable drawable = new LevelListDrawable();
            GlideDrawableImageViewTarget target = new GlideDrawableImageViewTarget(imageView) {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    super.onResourceReady(resource, glideAnimation);
                    GlideImgManager.showHtmlImage(drawable, resource, contentView);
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
            // Uses a white placeholder, a cross-fade and a half-size thumbnail. The returned
            // drawable stays empty until onResourceReady runs.
            Glide.with(QuanItemDeatilsActivity.this).load(url).placeholder(R.color.white).crossFade().thumbnail(0.5f).into(target);
            return drawable;
        }
    }

    //显示礼物类型弹框
    @Override
    public void showPayPop(final Map<String, Object> paymap) {
        // A null or empty gift type list gives a toast instead of the picker. This happens, for
        // example, when the gift request has not answered yet.
        if (giftTypeList == null || giftTypeList.size() <= 0) {
            showToastMsg(R.string.no_gift_types);
        } else {

            // Each call builds a new picker. GiftPopView always refers to the most recently shown
            // popup.
            GiftPopView = new PopupWindow(QuanItemDeatilsActivity.this);
            View popviews = LayoutInflater.from(QuanItemDeatilsActivity.this).inflate(R.layout.layout_gift_type,
                    null);
            HorizontalListView horizontalList = popviews.findViewById(R.id.gift_type_list);
            horizontalList.setAdapter(new GiftTypeAdapter(QuanItemDeatilsActivity.this, giftTypeList));
            horizontalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The picker is closed before the count popup opens. Its dismiss listener sets
                    // alpha back to 1, and showGiftNumPop then dims the window again.
                    if ((GiftPopView != null) && GiftPopView.isShowing()) {
                        GiftPopView.dismiss();
                    }
                    // Adds the chosen gift's name, id, price and image, plus the buyer's id, name
                    // and photo, to the map started by the gift button.
                    paymap.put("pg_name", giftTypeList.get(position).getPg_name());
                    paymap.put("pg_id", giftTypeList.get(position).getPg_id());
                    paymap.put("userid", thisUser.getUserId());
                    paymap.put("username", thisUser.getUserName());
                    paymap.put("userphoto", thisUser.getHeadPath());
                    paymap.put("pg_price", giftTypeList.get(position).getPg_price());
                    paymap.put("pg_IMG", giftTypeList.get(position).getPg_img());
                    //选择礼物数量弹框
                    showGiftNumPop(paymap);
                }

            });

            GiftPopView.setFocusable(true);// 取得焦点
            // 注意 要是点击外部空白处弹框消息
            // 那么必须给弹框设置一个背景色 不然是不起作用的
            GiftPopView.setContentView(popviews);
            // 设置弹框的宽度为屏幕宽度
            GiftPopView.setWidth(getWindow().getWindowManager().getDefaultDisplay().getWidth());
            // The picker is full screen width and 30 percent of the screen height. For example, a
            // 1080×2340 screen gives 1080 × 702.
            GiftPopView.setHeight((int) (getWindow().getWindowManager().getDefaultDisplay().getHeight() * 0.3));
            GiftPopView.setBackgroundDrawable(new BitmapDrawable());

            WindowManager.LayoutParams params = getWindow().getAttributes();
            // 弹框消失时恢复背景透明度
            GiftPopView.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // The attributes are read again here, so dismissing always restores full
                    // opacity on the window's current attributes.
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.alpha = 1f;
                    getWindow().setAttributes(params);
                }
            });
            // Dims the whole activity to 30 percent while the picker is up.
            params.alpha = 0.3f;
            getWindow().setAttributes(params);
            GiftPopView.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Asks for the gift count. A numeric value computes the total and opens the payment screen
     * with the map filled in. Anything else shows an error toast and leaves the popup open.
     */
    private void showGiftNumPop(final Map<String, Object> paymap) {
        View view = getLayoutInflater().inflate(R.layout.input_phone_num, null);
        ImageView mimage_close = view.findViewById(R.id.img_close);
        final EditText buyNum = view.findViewById(R.id.edit_phone);
        TextView sure = view.findViewById(R.id.tv_sure);
        buyNum.setHint(getString(R.string.hint_please_input_gift_number));
        // Starts at 1 with the cursor after the digit, so the user can type over it or add to it.
        buyNum.setText("1");
        buyNum.setSelection(1);
        // GiftPopView is reassigned to this popup, so the close button and the confirm button both
        // dismiss the count popup, not the picker.
        GiftPopView = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        mimage_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((GiftPopView != null) && GiftPopView.isShowing()) {
                    GiftPopView.dismiss();
                }
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String buyNumStr = buyNum.getText().toString();
                // BaseStringUtil.isNumeric decides whether the text is accepted. The popup closes
                // only after the input passes that check.
                if (BaseStringUtil.isNumeric(buyNumStr)) {
                    if ((GiftPopView != null) && GiftPopView.isShowing()) {
                        GiftPopView.dismiss();
                    }
                    //计算价格
                    int buyGiftNum = Integer.parseInt(buyNumStr);
                    paymap.put("bg_num", buyGiftNum);
                    String giftPrice = String.valueOf(paymap.get("pg_price"));
                    int giftPriceInt = 0;
                    // A price that is not numeric counts as 0, so the total becomes 0.
                    if (BaseStringUtil.isNumeric(giftPrice)) {
                        giftPriceInt = Integer.parseInt(giftPrice);
                    }
                    // The stored price is divided by 100 and multiplied by the count. For example,
                    // pg_price 250 with count 3 gives 2.5 × 3 = 7.5, used both in the map and as
                    // the payment amount.
                    paymap.put("bg_price", (giftPriceInt / 100.00) * buyGiftNum);
                    //跳转支付页面
                    PayAllActivity.startPayActivity(QuanItemDeatilsActivity.this, buyGiftNum + "个" + paymap.get("pg_name") + "充值", String.valueOf((giftPriceInt / 100.00) * buyGiftNum), "",
                            "", "永久有效", "GIFT", paymap);
                } else {
                    showToastMsg(R.string.please_input_right_number);
                }
            }
        });
        // Restores full opacity whenever the count popup closes, whether from the close button or
        // after a confirm.
        GiftPopView.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
        GiftPopView.setFocusable(true);
        // Outside taps do not close this popup. Only the close button or a valid confirm does.
        GiftPopView.setOutsideTouchable(false);
        // 当弹出pop时 把背景半透明
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.3f;
        getWindow().setAttributes(params);
        GiftPopView.setAnimationStyle(R.anim.anim_popupwindow_show);
        // SOFT_INPUT_ADJUST_RESIZE lets the popup resize when the keyboard opens for the count
        // field.
        GiftPopView.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 显示窗口
        GiftPopView.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    @Override
    public void setGiftTypeList(ArrayList<QuanGiftJsonBean> giftTypeList) {
        // Stores the list for showPayPop. The reference is kept as given.
        this.giftTypeList = giftTypeList;
    }

    @Override
    public void sendGiftSucc(Map<String, Object> giftBuyInfo) {
        //送礼物成功
        String talkid = String.valueOf(giftBuyInfo.get("talkid"));
        // A gift whose talkid does not match the shown post is ignored, and the screen is not
        // changed.
        QuanGiftJsonBean gift = (QuanGiftJsonBean) giftBuyInfo.get("gift");
        if (quanItem.getId().equals(talkid)) {
            //说明就是正主 加入礼物
            if (quanItem.getGifts() != null) {
                // Appends to the existing gift list, or creates a new one-item list when the post
                // had none.
                quanItem.getGifts().add(gift);
            } else {
                ArrayList<QuanGiftJsonBean> giftsList = new ArrayList<>();
                giftsList.add(gift);
                quanItem.setGifts(giftsList);
            }
            giftsLayout.setVisibility(View.VISIBLE);
            // The gift section is shown and its adapter rebuilt so the new gift appears straight
            // away.
            giftadAdapter = new DetailGiftsAdapter(this, quanItem.getGifts(), schoolIP);
            giftsListview.setAdapter(giftadAdapter);
        }
    }

    /**
     * Copies each field onto the existing instance instead of replacing the reference. The lists
     * are taken by reference, so later local edits change the same list objects.
     */
    private void setQuanItem(QuanItem quanItem) {
        this.quanItem.setCl_id(quanItem.getCl_id());
        this.quanItem.setComments(quanItem.getComments());
        this.quanItem.setContent(quanItem.getContent());
        this.quanItem.setHits(quanItem.getHits());
        this.quanItem.setId(quanItem.getId());
        this.quanItem.setiIsZan(quanItem.isiIsZan());
        this.quanItem.setImagePaths(quanItem.getImagePaths());
        this.quanItem.setRarImagePaths(quanItem.getRarImagePaths());
        this.quanItem.setPrasses(quanItem.getPrasses());
        this.quanItem.setSendUser(quanItem.getSendUser());
        this.quanItem.setTime(quanItem.getTime());
        this.quanItem.setIconImages(quanItem.getIconImages());
        this.quanItem.setGifts(quanItem.getGifts());
        this.quanItem.setFileType(quanItem.getFileType());
        this.quanItem.setLocalPaths(quanItem.getLocalPaths());
        this.quanItem.setLocation(quanItem.getLocation());
        this.quanItem.setActivityId(quanItem.getActivityId());
        this.quanItem.setActivityType(quanItem.getActivityType());
        this.quanItem.setShareUrl(quanItem.getShareUrl());
    }

    ///////////////////////////////////跳转聊天页面，需要前置操作/////////////////////////////////////////////////
    public void gotoHxSingleChat(final String userId, final String userNick, final String userHead) {
        // Chat setup needs the user's chat nickname, user id and school id.
        // ChatOperationUtil.initChat posts these to schoolIP before a chat can open.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("nickname", chatName);//昵称
        map.put("userid", userID);
        map.put("slid", schoolID);
        // The chat screen opens only after initChat reports success. A failure shows the network
        // error toast, and progress is ignored.
        ChatOperationUtil.initChat(this, schoolIP, map, new IBaseModel.IBaseCallBack() {
            @Override
            public void onSuccess() {
                ChattingActivity.startSignChat(QuanItemDeatilsActivity.this, userId, userNick, userHead);
            }

            @Override
            public void onFail() {
               ToastUtil.showToast(QuanItemDeatilsActivity.this,R.string.network_error);
            }

            @Override
            public void onProgress() {

            }
        });
    }

    //另外修改圈子缓存列表
    private void changeQuanChangeList() {
        // Replaces any earlier entries with this post's id in the shared DataHolder list with the
        // current quanItem. The list then holds one up-to-date entry for this talk.
        ArrayList<QuanItem> quanChangeList = DataHolder.getInstance().getChangeList();
        ArrayList<QuanItem> deleteList = new ArrayList<>();
        for (QuanItem tempitem : quanChangeList) {
            if (!IsStringUtil.isEmpty(tempitem.getId()) && tempitem.getId().equals(quanItem.getId())) {
                deleteList.add(tempitem);
            }
        }
        // Entries are collected first and removed together afterwards, so the for-each loop never
        // changes the list it is walking.
        quanChangeList.removeAll(deleteList);
        // The item is added even when nothing matched, including when quanItem still has no id
        // because the detail never loaded.
        quanChangeList.add(quanItem);
    }

    @SuppressLint("SimpleDateFormat")
    private String getSendTime(Date sendTime) {
        // Formats as year-month-day and 24-hour hours:minutes, with no seconds, in the device's
        // default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(sendTime);
    }

    /**
     * dp转成px
     */
    private int dp2px(int dp) {
        // Truncates instead of rounding. At density 1.5, 33 dp gives 49 here and 50 from dip2px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    /**
     * The entry point for other screens. It passes talkId under the same key that onCreate and
     * onSaveInstanceState use.
     */
    public static void startActivity(Activity activity, String talkId) {
        Intent intent = new Intent(activity, QuanItemDeatilsActivity.class);
        intent.putExtra(INTENT_KEY_TALK_ID, talkId);
        // Started for a result with request code 1040, so the caller learns of a deletion through
        // the RESULT_OK set in deleteQuanzi.
        activity.startActivityForResult(intent, 1040);
    }
}
