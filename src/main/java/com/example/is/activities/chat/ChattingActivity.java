/*
 * Runs one chat screen around an EaseChatFragment and connects it to the school server. onCreate
 * and onNewIntent call initData, which reads the user's own identity from the application's login
 * info and the chat target from the intent or saved state. It then replaces the fragment and
 * starts requests for the extension menu and the admin flag; initChattingActivity then offers to
 * forward content left in ChatShareUtil's static fields. onResume reloads the group's block and
 * admin lists into the local database and sets ISConstant.IS_IN_BLOCK_HOME. Uploads, picker
 * results and red packet or jie long results become custom messages sent through the fragment.
 */
package com.example.is.activities.chat;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.activities.myis.ISFirstWebviewActivity;
import com.example.is.activities.pay.PayRedPacketActivity;
import com.example.is.bean.jsonbean.ChatBlockHomeJsonBean;
import com.example.is.bean.jsonbean.ChatFavoriteFileJsonBean;
import com.example.is.bean.jsonbean.ChatFileJsonBean;
import com.example.is.bean.jsonbean.FindReplyBarJsonBean;
import com.example.is.bean.jsonbean.FlagJsonBean;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.utils.chat.ChatShareUtil;
import com.example.is.utils.chat.ISChatFragmentHelper;
import com.example.is.utils.net.http.ISHttpUtils;
import com.example.is.utils.ui.AndroidBug5497Workaround;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMCustomMessageBody;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.obvalia.base.Constant.ISConstant;
import com.obvalia.base.Constant.ISKeyConstant;
import com.obvalia.base.Utils.tool.AppInfoUtil;
import com.obvalia.base.Utils.tool.FileUtils;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.base.BaseActivitySimple;
import com.obvalia.base.bean.dbbean.DBBlockRoom;
import com.obvalia.base.db.DBHelper;
import com.obvalia.httplibrary.CommonHttpCallback;
import com.obvalia.httplibrary.KeyValue;
import com.obvalia.httplibrary.RequestConfig;
import com.obvalia.isptchat.EaseConstant;
import com.obvalia.isptchat.domain.JieLongBean;
import com.obvalia.isptchat.ui.EaseChatFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天界面类
 */

public class ChattingActivity extends BaseActivitySimple {

    /**
     * Title bar. inintViews hides it, initData may set its fallback background color, and onResume
     * applies status bar styling to it.
     */
    private RelativeLayout layout;
    /**
     * Navigation color from login info. initData rewrites a "0x" prefix to "#".
     */
    private String navicolor;

    /**
     * Chat target ID, either a user or a group. It is the key for conversation and group lookups,
     * the recipient of every outgoing message and a form field in uploads; onSaveInstanceState
     * keeps it across recreation.
     */
    private String toConversationId;
    private String toConversationNick;
    private String toChatUserImage;
    /**
     * Chooses setChatType on outgoing messages: group and chat room are set explicitly, and single
     * chat keeps the message's default type.
     */
    private int chattingType = EaseConstant.CHATTYPE_SINGLE;//聊天类型：1 单聊，2 群聊，3 聊天室

    private EaseChatFragment chatFragment;

    /**
     * 1 when the server reports the user as admin of this group, otherwise 0. It stays 0 until the
     * asynchronous admin check answers, and either failure callback resets it to 0.
     */
    private int isAdmin = 0;

    private String thisSchoolID;// 学校ID
    private String thisUserID;
    /**
     * The user's own chat ID, name and image. initData copies them into the intent extras, which
     * become the fragment's arguments.
     */
    private String thisChatID;
    private String thisUserName;
    private String thisChatName;

    private String thisUserImage;
    /**
     * Base address put in front of every server path in this class. It is refreshed from login
     * info on each initData call.
     */
    private String schoolIP;

    /**
     * A new helper is created and attached to each new fragment in initData.
     */
    private ISChatFragmentHelper chatFragmentHelper;
    /**
     * Chat content container. The keyboard listener sets its bottom padding to 0 or restores it
     * with initNaviBar.
     */
    private LinearLayout contentLayout;

    /**
     * The order matters here: views come first because initData may color the title bar. initData
     * comes before initChattingActivity because the forward dialog uses chatFragment,
     * toConversationId and chattingType.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_title_and_frame);

        //加载布局
        inintViews();

        //加载数据
        initData(savedInstanceState, getIntent());

        //进行聊天页面初始化
        initChattingActivity();

        //设置布局随着输入法顶上去，避免隐藏layout
        AndroidBug5497Workaround.assistActivity(this);

        //监听输入法弹出，调整内容布局的底部边距
        listenKeyboardVisible();
    }

    /**
     * Runs when an existing instance is reused for a new chat. The whole setup runs again against
     * the new intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Log.e("cjqlog", "onNewIntent ");

        // A null bundle makes initData read the target from the new intent, not from saved state.
        // It then builds a fresh fragment that replaces the current one.
        initData(null, intent);//初始化数据

        //初始化数据后要进行聊天页面的数据初始化,与页面重新赋值，刷新
        initChattingActivity();
    }

    /**
     * Refreshes this group's block and admin lists each time the screen comes to the front, so
     * changes made while the user was away are picked up.
     */
    @Override
    protected void onResume() {

        // Runs on the main thread 500 ms after resume and then applies status bar and navigation
        // bar styling to the title and content layouts.
        new Handler().postDelayed(() -> {
            StatusBarUtil.initSystemBar(ChattingActivity.this, layout);

            StatusBarUtil.initNaviBar(ChattingActivity.this, contentLayout);
        }, 500);

        // The URL is built on the main thread, because getString needs the activity, and is then
        // captured by the worker thread.
        String getBlockRoomUsersUrl = schoolIP + getString(R.string.method_get_group_block_users);

        new Thread(() -> {
            try {

                EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toConversationId);

                // getGroupFromServer is a blocking network call, which is why this runs on a new
                // thread. Any exception it throws, for example for a target that is not a group,
                // is caught by the outer catch and only printed.
                EMGroup group = EMClient.getInstance().groupManager().getGroupFromServer(toConversationId);

                // The block list request is sent only when a group object was returned.
                if (group != null) {
                    final String groupID = group.getGroupId();

                    Map<String, Object> params = new HashMap<>();
                    params.put("sl_id", thisSchoolID);
                    params.put("userid", thisUserID);
                    params.put("chatroomid", groupID);
                    ISHttpUtils.post(getBlockRoomUsersUrl, null, params, new CommonHttpCallback<String>() {
                        @Override
                        public void onFail(int result, String info) {
                            Log.e("cjqlog", "onFail ");
                        }

                        @Override
                        public void onFail(String info, String error) {
                            Log.e("cjqlog", "onFail ");
                        }

                        @Override
                        public void onSuccess(String result) {

                            ChatBlockHomeJsonBean jsonBean = new Gson().fromJson(result, ChatBlockHomeJsonBean.class);
                            // A status other than 200 returns early, leaving the previous local
                            // rows and IS_IN_BLOCK_HOME unchanged.
                            if (jsonBean.getStatus() != 200) {
                                return;
                            }

                            //判断当前房间是否封禁
                            ISConstant.IS_IN_BLOCK_HOME = jsonBean.isDarkRoom();

                            //删除所有本地封禁
                            DBHelper.getInstance(ChattingActivity.this).deleteAllBlockRoom();

                            // Users in the dark room list are stored with marker 0. Each user ID
                            // is upper-cased before it is stored.
                            List<ChatBlockHomeJsonBean.ChatBlockUserBean> userBeans = jsonBean.getDarkRoomlist();
                            for (ChatBlockHomeJsonBean.ChatBlockUserBean userBean : userBeans) {

                                DBBlockRoom dbBlockRoom = new DBBlockRoom(groupID, userBean.getUserid().toUpperCase(), 0L);

                                //将本地数据库更新
                                DBHelper.getInstance(ChattingActivity.this).addBlockRoom(dbBlockRoom);
                            }

                            // Admins go into the same table with marker 1, so one table holds both
                            // lists and the third constructor argument tells them apart.
                            List<ChatBlockHomeJsonBean.ChatBlockUserBean> adminlists = jsonBean.getAdminlist();
                            for (ChatBlockHomeJsonBean.ChatBlockUserBean userBean : adminlists) {

                                DBBlockRoom dbBlockRoom = new DBBlockRoom(groupID, userBean.getUserid().toUpperCase(), 1L);

                                //将本地数据库更新
                                DBHelper.getInstance(ChattingActivity.this).addBlockRoom(dbBlockRoom);
                            }
                        }

                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onProgress(double progress) {

                        }

                        @Override
                        public void onCancelled() {

                        }
                    });


                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();


        // super.onResume is called only after the delayed styling and the background request have
        // been scheduled.
        super.onResume();
    }

    /**
     * Looks up the two layouts that later code changes and hides the title bar.
     */
    private void inintViews() {
        layout = (RelativeLayout) findViewById(R.id.web_title_layout);
        contentLayout = (LinearLayout) findViewById(R.id.layout_chatting);

        layout.setVisibility(View.GONE);
    }

    /**
     * Fills the own-identity fields and chat target, builds and attaches a new chat fragment, and
     * starts the extension menu and admin requests. It is called from onCreate with the saved
     * bundle and from onNewIntent with null.
     */
    private void initData(Bundle savedInstanceState, Intent intent) {
        ISApplication application = (ISApplication) getApplication();
        LoginResultInfoBean loginInfo = application.getLoginInfo();

        // Without login info the own-identity fields keep their earlier values, which are null on
        // the first run.
        if (loginInfo != null) {
            //取色
            navicolor = loginInfo.getNavicolor();


            thisSchoolID = loginInfo.getSchoolID();
            thisUserID = loginInfo.getUserID();
            thisChatID = loginInfo.getChatID();
            thisUserName = loginInfo.getUserName();
            thisChatName = loginInfo.getChatName();
            thisUserImage = loginInfo.getUserImage();
            schoolIP = loginInfo.getSchoolIp();
        }

        //传入参数给聊天页面
        if (intent != null) {
            // These extras are written before setArguments below, so the fragment receives the
            // user's own ID, name, picture and title drawable together with the caller's extras.
            intent.putExtra("ChatUserId", thisChatID);//个人环信ID
            intent.putExtra("ChatUserNick", thisChatName);//个人环信name
            intent.putExtra("ChatUserPic", thisUserImage);//个人环信头像
            intent.putExtra("titleDrawable", R.drawable.bg_title);
        }
        // Example: "0xFF3366" becomes "#FF3366". The converted value is not applied in this
        // method.
        if (navicolor != null && navicolor.contains("0x")) {
            navicolor = navicolor.replace("0x", "#");
        } else {
            // A missing color or one without "0x" gives the hidden title bar the default color
            // resource instead.
            layout.setBackgroundColor(UIUtils.getColor(ChattingActivity.this, R.color.zhuangtailan));
        }

        /* 取到要聊天的id */
        if (savedInstanceState == null) {
            toConversationId = intent.getStringExtra("userId");
            toConversationNick = intent.getStringExtra("userNick");
            toChatUserImage = intent.getStringExtra("userImage");
            // A missing chatType means single chat. startSignChat and startChatActivity do not set
            // it.
            chattingType = intent.getIntExtra("chatType", EaseConstant.CHATTYPE_SINGLE);
        } else {
            toConversationId = savedInstanceState.getString("userId");
            toConversationNick = savedInstanceState.getString("userNick");
            toChatUserImage = savedInstanceState.getString("userImage");
            chattingType = savedInstanceState.getInt("chatType", EaseConstant.CHATTYPE_SINGLE);

        }

        //可以直接new EaseChatFragment使用也可以自己继承后重写一些使用内容
        //这里直接使用EaseChatFragment
        chatFragment = new EaseChatFragment();

        // The fragment reads everything from these arguments: the caller's userId, userNick,
        // userImage and chatType, plus the identity extras added above.
        chatFragment.setArguments(intent.getExtras());

        //关联聊天界面
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_chat_friend, chatFragment)
                .commit();

        // A fresh helper is created for each new fragment.
        chatFragmentHelper = new ISChatFragmentHelper(this);

        chatFragment.setChatFragmentHelper(chatFragmentHelper);

        // Local lookup only. It may return null when the device has no history for this ID, which
        // the worker thread handles as a group case.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toConversationId);

        //获取当前会话的扩展菜单项
        String getTopBarUrl = schoolIP + getString(R.string.method_get_reply_bar);
        // Works out which server IDs to send. Examples for target "g1": no local conversation
        // gives groupID from the server and chatID ""; a single conversation gives groupID "" and
        // chatID "g1"; a group conversation gives groupID "g1" and chatID "".
        new Thread(() -> {
            try {
                Log.e("cjqlog", "run ");
                final String groupID;
                final String chatID;
                // The no-conversation branch always asks the server for a group, so it depends on
                // the target being a group.
                if (conversation == null) {
                    EMGroup group = EMClient.getInstance().groupManager().getGroupFromServer(toConversationId);
                    groupID = group.getGroupId();
                    chatID = "";
                } else if (conversation.getType() != EMConversation.EMConversationType.GroupChat) {
                    groupID = "";
                    chatID = conversation.conversationId();
                } else {
                    groupID = conversation.conversationId();
                    chatID = "";
                }

                // Both IDs are sent; the one that does not apply is an empty string.
                Map<String, Object> params = new HashMap<>();
                params.put("sl_id", thisSchoolID);
                params.put("userid", thisUserID);
                params.put("username", thisUserName);
                params.put("chatroomid", groupID);
                params.put("chatuserid", chatID);
                params.put("conversetion", toConversationId);

                RequestConfig requestConfig = new RequestConfig();
                requestConfig.setReadTimeout(30 * 1000);
                requestConfig.setConnectTimeout(30 * 1000);
                requestConfig.setNeedCache(true);
                requestConfig.setCacheTime(60 * 1000);
                ISHttpUtils.post(getTopBarUrl, null, params, new CommonHttpCallback<String>() {
                    @Override
                    public void onFail(int result, String info) {
                        Log.e("cjqlog", "onFail ");
                    }

                    @Override
                    public void onFail(String info, String error) {
                        Log.e("cjqlog", "onFail ");
                    }

                    @Override
                    public void onSuccess(String result) {
                        Log.e("cjqlog", "onSuccess ");
                        // A null response, a missing list or an empty list returns without adding
                        // any menu items.
                        FindReplyBarJsonBean jsonBean = new Gson().fromJson(result, FindReplyBarJsonBean.class);
                        if (jsonBean == null || jsonBean.getList() == null || jsonBean.getList().size() <= 0) {
                            return;
                        }
                        List<FindReplyBarJsonBean.ReplyBarItemJsonbean> list = jsonBean.getList();
                        for (FindReplyBarJsonBean.ReplyBarItemJsonbean jsonbean : list) {
                            // A server item named "红包" becomes extension item 6 with the red
                            // packet icon. It opens PayRedPacketActivity for the group, taking the
                            // group from the local cache or, failing that, from the server; no
                            // item is added if neither gives one.
                            if ("红包".equals(jsonbean.getName())) {
                                EMGroup group = EMClient.getInstance().groupManager().getGroup(toConversationId);
                                if (group == null) {
                                    try {
                                        group = EMClient.getInstance().groupManager().getGroupFromServer(toConversationId);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (group != null) {
                                    final EMGroup finalGroup = group;
                                    chatFragment.addExtendMenuItem(ChattingActivity.this.getString(R.string.attach_red_packet), R.drawable.chat_chat_item_red_packet, "", 6, (index, view) -> PayRedPacketActivity.startPayActivity(ChattingActivity.this, finalGroup.getGroupId()));
                                }

                            } else if ("接龙".equals(jsonbean.getName())) {
                                // A server item named "接龙" becomes extension item 7 and opens
                                // EditJIeLongActivity for the group. It uses the same
                                // cache-then-server group lookup, and no item is added if both
                                // fail.
                                EMGroup group = EMClient.getInstance().groupManager().getGroup(toConversationId);
                                if (group == null) {
                                    try {
                                        group = EMClient.getInstance().groupManager().getGroupFromServer(toConversationId);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (group != null) {
                                    final EMGroup finalGroup = group;
                                    chatFragment.addExtendMenuItem(ChattingActivity.this.getString(R.string.attach_jie_long), R.drawable.chat_chat_item_jie_long, "", 7, (index, view) -> EditJIeLongActivity.startChatActivity(ChattingActivity.this, "", finalGroup.getGroupId()));
                                }

                            } else {
                                // Any other server item becomes extension item 4 with the server's
                                // name and photo. Clicking it opens the item's button URL in a web
                                // page, with the chat context passed as query parameters.
                                chatFragment.addExtendMenuItem(jsonbean.getName(), 0, jsonbean.getPhoto(), 4, (i, view) -> {
                                    String buttonUrl = jsonbean.getButtonURL();
                                    // Example: target "g1" in a group, user "Ann" gives
                                    // "conversation=g1&chatroomid=g1&username=Ann&chatuserid=".
                                    String paramsUrl = "conversation=" + toConversationId + "&chatroomid=" + groupID
                                            + "&username=" + thisUserName + "&chatuserid=" + chatID;
                                    ISFirstWebviewActivity.startActivityWithUrl(ChattingActivity.this,
                                            buttonUrl, paramsUrl, "");

                                });
                            }
                        }

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onProgress(double progress) {

                    }

                    @Override
                    public void onCancelled() {

                    }
                });

            } catch (Throwable e) {
                // Any failure in this thread, including a missing group in the first branch, is
                // only printed, and the menu keeps its default items.
                e.printStackTrace();
            }

        }).start();

        //判断如果是封禁群，防止功能
        ISConstant.IS_IN_BLOCK_HOME = false;
        // && binds tighter than ||, so the check runs when the local conversation is a group chat
        // or when the group cache knows this ID. A single chat with no cached group skips it, and
        // isAdmin stays 0.
        if (conversation != null && conversation.getType() == EMConversation.EMConversationType.GroupChat || EMClient.getInstance().groupManager().getGroup(toConversationId) != null) {
            //授权开关：1 管理员 ，0 非管理员
            String getAdminUrl = schoolIP + getString(R.string.method_get_admin);
            // The conversation ID is sent as chatroomid and compared by the server against the
            // user's admin rights.
            Map<String, Object> map = new HashMap<>();
            map.put("sl_id", thisSchoolID);
            map.put("userID", thisUserID);
            map.put("chatroomid", toConversationId);
            // The result arrives asynchronously, so getIsAdmin returns 0 until onSuccess has run.
            ISHttpUtils.post(getAdminUrl, null, map, new CommonHttpCallback<String>() {
                @Override
                public void onFail(int result, String info) {
                    // A failed request counts as non-admin.
                    isAdmin = 0;
                }

                @Override
                public void onFail(String info, String error) {
                    isAdmin = 0;
                }

                @Override
                public void onSuccess(String result) {

                    FlagJsonBean jsonBean = new Gson().fromJson(result, FlagJsonBean.class);
                    // Example: "true@abc" splits to "true" and sets isAdmin to 1; "false", "TRUE"
                    // or "" set 0, because the match is exact and case-sensitive.
                    String flag = jsonBean.getResult();
                    if (flag.contains("@")) {
                        flag = flag.split("@")[0];
                    }

                    if ("true".equals(flag)) {
                        isAdmin = 1;
                    } else {
                        isAdmin = 0;
                    }
                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onProgress(double progress) {

                }

                @Override
                public void onCancelled() {

                }
            });
        }
    }

    /**
     * Watches every global layout pass of the window to tell whether the soft keyboard is showing
     * and adjusts the content padding to match.
     */
    private void listenKeyboardVisible() {
        // The decor view covers the whole window, so its visible frame shrinks when the keyboard
        // takes space.
        final View activityRoot = getWindow().getDecorView();//获取根试图
        if (activityRoot == null) {
            return;
        }

        //动态管理根试图
        activityRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // One Rect is reused across layout passes. oldDiff starts at 0, so the first nonzero
            // difference always triggers an update.
            private final Rect r = new Rect();
            private int oldDiff;

            @Override
            public void onGlobalLayout() {
                activityRoot.getWindowVisibleDisplayFrame(r);
                // Hidden height equals the root height minus the visible height. Example: root
                // 2000 and visible 1880 give 120; visible 1200 gives 800.
                int weightDiff = activityRoot.getRootView().getHeight() - r.height();
                // A difference from 75 to 250 inclusive counts as closed, and anything outside
                // that range counts as open. So 120 is closed, 800 is open, and 0 is also treated
                // as open.
                boolean isOpen = !(weightDiff <= 75 + 175 && weightDiff >= 75);
                // Padding changes only when the difference changes, so repeated layouts in the
                // same state do nothing.
                if (weightDiff != oldDiff) {
                    if (isOpen) {//弹出输入法
                        // With the keyboard open the bottom padding is removed, so the input row
                        // sits directly above the keyboard.
                        contentLayout.setPadding(0, 0, 0, 0);
                    } else {//隐藏输入法
                        StatusBarUtil.initNaviBar(ChattingActivity.this, contentLayout);
                    }
                    oldDiff = weightDiff;
                }
            }
        });
    }

    /**
     * Offers to send content that was queued for sharing in ChatShareUtil's static fields, using a
     * confirm dialog. It does nothing when no share is pending.
     */
    private void initChattingActivity() {
        if (ChatShareUtil.NEED_SEND_TO_CHAT) {
            try {
                ISAlertDialog dialog = new ISAlertDialog(this, R.style.ISDialogTheme);
                dialog.setTitle(R.string.alert);
                dialog.setMessage(getString(R.string.chat_message_send_auto));
                dialog.setPositiveButton(R.string.confirm, (dlg, which) -> {
                    dlg.dismiss();

                    //找到要转发的值
                    final String sendToChatType = ChatShareUtil.MSG_TYPE_NEED_SEND;

                    // With no type, nothing is sent and the pending flag stays set, so the dialog
                    // can appear again on the next onNewIntent until onDestroy clears it.
                    if (IsStringUtil.isEmpty(sendToChatType)) {
                        return;
                    }
                    // Only "imageMsg" and "fileMsg" are handled. Any other type closes the dialog
                    // and leaves the pending share in place.
                    switch (sendToChatType) {
                        case "imageMsg"://转发图片
                        {//
                            try {
                                final String sendPath = ChatShareUtil.MSG_DATA_NEED_SEND;
                                if (IsStringUtil.isEmpty(sendPath)) {
                                    return;
                                }
                                //发图片
                                EMMessage message = EMMessage.createImageSendMessage(sendPath, true, toConversationId);
                                // The image message goes to the current target. The true argument
                                // asks the library to send the original image, and the chat type
                                // follows chattingType.
                                if (chattingType == EaseConstant.CHATTYPE_CHATROOM) {
                                    message.setChatType(EMMessage.ChatType.ChatRoom);
                                } else if (chattingType == EaseConstant.CHATTYPE_GROUP) {
                                    message.setChatType(EMMessage.ChatType.GroupChat);
                                }
                                // The shared fields are cleared only after sending succeeds; an
                                // exception leaves them set.
                                chatFragment.sendChatMessage(message);

                                //防止重复发送
                                ChatShareUtil.NEED_SEND_TO_CHAT = false;
                                // Clearing all three fields stops a later onNewIntent from
                                // offering the same content again.
                                ChatShareUtil.MSG_TYPE_NEED_SEND = "";
                                ChatShareUtil.MSG_DATA_NEED_SEND = "";

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            break;
                        }
                        case "fileMsg": {//转发文件

                            final String sendPath = ChatShareUtil.MSG_DATA_NEED_SEND;
                            if (IsStringUtil.isEmpty(sendPath)) {
                                return;
                            }


                            // The file must exist, be a regular file and be non-empty; otherwise a
                            // toast is shown and the share stays pending.
                            File uploadFile = new File(sendPath);

                            if (!uploadFile.exists() || !uploadFile.isFile() || uploadFile.length() <= 0) {
                                showToastMsg(R.string.chat_empty_file);
                                return;
                            }

                            // Files go through the same upload path as a picked file. The pending
                            // fields are cleared as soon as the upload starts, whatever its
                            // outcome.
                            String uploadFileUrl = schoolIP + "/data/phone/groupChatFileUploading.json";
                            upLoadFile(uploadFileUrl, uploadFile, thisSchoolID, thisUserID, toConversationId);

                            //防止重复发送
                            ChatShareUtil.NEED_SEND_TO_CHAT = false;
                            ChatShareUtil.MSG_TYPE_NEED_SEND = "";
                            ChatShareUtil.MSG_DATA_NEED_SEND = "";
                            break;

                        }
                        default:
                            break;
                    }


                });
                // Cancel has no listener, so the pending share is kept and the dialog can appear
                // again on the next onNewIntent.
                dialog.setNegativeButton(R.string.cancel, null);
                dialog.show();
            } catch (Exception e) {
                // A failure while building or showing the dialog is reported as a send failure.
                showToastMsg(R.string.send_failure_please);
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same four keys that initData reads back when the bundle is not null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("userId", toConversationId);
        outState.putString("userNick", toConversationNick);
        outState.putString("userImage", toChatUserImage);
        outState.putInt("chatType", chattingType);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are handled; cancelled pickers are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 1191 file picker: the file path arrives in the "path" extra and must point to an
                // existing, non-empty regular file before upLoadFile is called.
                case 1191: {//选择文件
                    if (data != null) {
                        try {
                            String filePath = data.getStringExtra("path");
                            if (!IsStringUtil.isEmpty(filePath)) {
                                File file = new File(filePath);
                                if (!file.exists() || !file.isFile() || file.length() <= 0) {
                                    showToastMsg(R.string.chat_empty_file);
                                    return;
                                }

                                // Login info is read again here instead of the cached fields, and
                                // it supplies the server address, school and user.
                                LoginResultInfoBean loginInfo = ((ISApplication) getApplication()).getLoginInfo();

                                String uploadFileUrl = loginInfo.getSchoolIp() + "/data/phone/groupChatFileUploading.json";
                                upLoadFile(uploadFileUrl, file, loginInfo.getSchoolID(), loginInfo.getUserID(), toConversationId);
                            }
                        } catch (Exception e) {
                            showToastMsg(R.string.chat_choose_file_fail);
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                // 1192 favorite picker: the intent carries the file's metadata, not a local file,
                // so it goes to the favorite endpoint.
                case 1192: {//选择收藏文件
                    if (data != null) {
                        ISApplication application = (ISApplication) getApplication();
                        LoginResultInfoBean loginInfo = application.getLoginInfo();
                        String uploadFileUrl = loginInfo.getSchoolIp() + "/data/phone/groupChatFileUploadingMyFavorite.json";
                        upLoadFileByFavorite(uploadFileUrl, data, loginInfo.getSchoolID(), loginInfo.getUserID(), toConversationId);

                    }
                    break;
                }
                // 15647 group renamed: reloads the group from the server on a worker thread,
                // because the call blocks, and updates the title on the UI thread.
                case 15647://改变群名
                {
                    new Thread(() -> {
                        try {
                            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toConversationId);
                            // Runs when there is no local conversation or the conversation is a
                            // group chat. A single chat is skipped.
                            if (conversation == null || conversation.getType() == EMConversation.EMConversationType.GroupChat) {
                                EMGroup group = EMClient.getInstance().groupManager().getGroupFromServer(toConversationId);

                                runOnUiThread(() -> chatFragment.setTitle(String.valueOf(group.getGroupName())));

                                // Marks a successful result, so a caller that started this screen
                                // for a result, such as startGroupChat with request 23519, gets
                                // RESULT_OK when the screen finishes.
                                setResult(RESULT_OK);
                            }
                        } catch (HyphenateException e) {
                            e.printStackTrace();
                        }

                    }).start();

                    break;
                }
                // 12475 red packet: the payment screen's result extras become a red packet
                // message.
                case 12475: {//红包
                    sendHongbaoCustomMessage(data);
                    break;
                }
                // Jie long result: the edited JieLongBean in the result becomes a jie long
                // message.
                case ISKeyConstant.CHAT_INTENT_SEND_JIE_LONG://接龙
                    sendJieLongCustomMessage(data);
                    break;
                default:
                    return;

            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pending share data is cleared when the screen is destroyed, so another chat screen will
        // not offer it.
        ChatShareUtil.NEED_SEND_TO_CHAT = false;
        ChatShareUtil.MSG_TYPE_NEED_SEND = "";
        ChatShareUtil.MSG_DATA_NEED_SEND = "";

        super.onDestroy();
    }

    /////////////////////////////////////////////////////

    private void upLoadFile(String upLoadFileUrl, File uploadFile, String schoolID, String userID, String conversationId) {
        // Uploads a local file to the school server and, after a success response, sends a file
        // message with the returned metadata. It then binds the server file record to the final
        // message ID. An empty school ID, an empty conversation ID or a null file returns without
        // any feedback.
        if (IsStringUtil.isEmpty(schoolID) || uploadFile == null || IsStringUtil.isEmpty(conversationId)) {

            return;
        }

        // The limit is 100 * 1024 * 1024 = 104,857,600 bytes. A file of exactly that size is
        // allowed, and one byte more shows the too-big toast.
        if (uploadFile.length() > 100 * 1024 * 1024) {//最大100MB
            showToastMsg(R.string.chat_upload_file_too_big);

            return;
        }
        // onFinish dismisses the dialog, which covers success, both failure callbacks, and any
        // other path the library routes through onFinish.
        final ProgressDialog finalProgressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        finalProgressDialog.setMessage("loading...");
        finalProgressDialog.show();

        // A multipart form with the file part "uploadfile" and the school, user, conversation and
        // app version fields.
        List<KeyValue> fileList = new ArrayList<>();
        fileList.add(new KeyValue("uploadfile", uploadFile));
        fileList.add(new KeyValue("sl_id", schoolID));
        fileList.add(new KeyValue("userid", userID));
        fileList.add(new KeyValue("conversationId", conversationId));
        fileList.add(new KeyValue("version", AppInfoUtil.getVersionName(this)));

        ISHttpUtils.upload(upLoadFileUrl, null, fileList, new CommonHttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ChatFileJsonBean jsonBean = new Gson().fromJson(result, ChatFileJsonBean.class);

                // "success" sends the message, "error" shows the register_fail toast, and any
                // other result, including a null bean, shows the generic upload failure.
                if (jsonBean != null && jsonBean.getResult().equals("success")) {
                    //发送消息
                    EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CUSTOM);
                    // The type string and customizeMessageType both read "fileMessage", and the
                    // fragment's message rendering uses them to show a file bubble.
                    EMCustomMessageBody body = new EMCustomMessageBody("fileMessage");
                    try {

                        // Only String values fit this map, so each server value is turned into
                        // text with String.valueOf, which makes a null value into "null".
                        Map<String, String> params = new HashMap<>();
                        params.put("customizeMessageType", "fileMessage");

                        params.put("summary", "[文件]");
                        params.put("iconUrl", String.valueOf(jsonBean.getIconUrl()));
                        params.put("fileUrl", String.valueOf(jsonBean.getFileUrl()));
                        params.put("fileName", String.valueOf(jsonBean.getFileName()));
                        params.put("fileType", String.valueOf(jsonBean.getFileType()));
                        params.put("fileSize", String.valueOf(jsonBean.getFileSize()));

                        // The absolute local path is stored so the sender's device can open the
                        // file without downloading it.
                        params.put("localPath", String.valueOf(uploadFile.getAbsoluteFile()));

                        // gcf_tmp_id is the first temporary ID from the server's list and is added
                        // only when that list is non-empty. bindFileAndMessage reads it later.
                        if (jsonBean.getNoXHWFileTmpId() != null && jsonBean.getNoXHWFileTmpId().size() > 0) {
                            params.put("gcf_tmp_id", String.valueOf(jsonBean.getNoXHWFileTmpId().get(0)));
                        }

                        body.setParams(params);
                        message.addBody(body);
                        message.setTo(toConversationId);
                        if (chattingType == EaseConstant.CHATTYPE_CHATROOM) {
                            message.setChatType(EMMessage.ChatType.ChatRoom);
                        } else if (chattingType == EaseConstant.CHATTYPE_GROUP) {
                            message.setChatType(EMMessage.ChatType.GroupChat);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The message ID is captured before sending, so the worker thread below can
                    // tell when the send replaces it.
                    final String msgId = String.valueOf(message.getMsgId());

                    chatFragment.sendChatMessage(message);

                    //等待消息ID更新后，将文件与消息绑定
                    new Thread(() -> {
                        // Polls every 500 ms. The check runs with i from 0 to 10, so at most 11
                        // sleeps, about 5.5 s, happen before it gives up.
                        int i = 0;

                        while (msgId.equals(message.getMsgId()) && i <= 10) {
                            i++;
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {

                            }
                        }
                        // The binding runs only if the ID changed. If it is still the original ID
                        // after the wait, the server record is not bound.
                        if (!msgId.equals(message.getMsgId())) {
                            bindFileAndMessage(message);
                        }
                    }).start();

                } else if (jsonBean != null && jsonBean.getResult().equals("error")) {
                    // An explicit "error" result is reported with the register_fail string.
                    showToastMsg(R.string.register_fail);
                } else {
                    showToastMsg(R.string.chat_send_upload_file_fail);
                }
            }

            @Override
            public void onFail(String info, String error) {
                // Both failure callbacks show the library's message or message resource as a
                // toast.
                showToastMsg(info);
            }

            @Override
            public void onFail(int result, String info) {
                showToastMsg(result);
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onProgress(double progress) {

            }

            @Override
            public void onFinish() {
                finalProgressDialog.dismiss();
            }
        });
    }

    /**
     * Sends a file that already sits in the user's favorites. The server only registers it for
     * this conversation and returns a temporary ID, so no bytes are uploaded. The message and
     * binding flow after that is the same as in upLoadFile.
     */
    private void upLoadFileByFavorite(String url, Intent data, final String schoolID, final String userID, final String conversationId) {
        if (IsStringUtil.isEmpty(schoolID) || data == null || IsStringUtil.isEmpty(conversationId)) {
            return;
        }
        final String fileName = data.getStringExtra("fileName");
        final String fileUrl = data.getStringExtra("filePath");
        // A missing size defaults to 0 bytes.
        final long fileSize = data.getLongExtra("fileSize", 0L);
        final String iconUrl = data.getStringExtra("iconUrl");
        final String fileType = data.getStringExtra("fileType");

        ProgressDialog progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setMessage("loading...");
        progressDialog.show();

        // The raw byte count goes to the server, while the message below carries a formatted size
        // for display.
        Map<String, Object> top = new HashMap<>();
        top.put("sl_id", schoolID);
        top.put("userid", userID);
        top.put("conversationId", conversationId);
        top.put("fileName", fileName);
        top.put("fileUrl", fileUrl);
        top.put("fileType", fileType);
        top.put("fileSize", fileSize);

        ISHttpUtils.post(url, null, top, new CommonHttpCallback<String>() {

            @Override
            public void onSuccess(String result) {
                ChatFavoriteFileJsonBean jsonBean = new Gson().fromJson(result, ChatFavoriteFileJsonBean.class);
                // Only the exact result "success" sends a message; anything else shows the generic
                // upload failure.
                if ("success".equals(jsonBean.getResult())) {
                    //发送消息
                    EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CUSTOM);
                    EMCustomMessageBody body = new EMCustomMessageBody("fileMessage");
                    try {
                        Map<String, String> params = new HashMap<>();
                        params.put("customizeMessageType", "fileMessage");
                        params.put("summary", "[文件]");
                        params.put("iconUrl", String.valueOf(iconUrl));
                        params.put("fileUrl", String.valueOf(fileUrl));
                        params.put("fileName", String.valueOf(fileName));
                        params.put("fileType", String.valueOf(fileType));
                        // The size is formatted for people here, while upLoadFile passes on the
                        // server's size field unchanged.
                        params.put("fileSize", String.valueOf(FileUtils.formetFileSize(fileSize)));
                        // Unlike upLoadFile, gcf_tmp_id is always set here, from the server's
                        // single field.
                        params.put("gcf_tmp_id", String.valueOf(jsonBean.getGcf_tmp_id()));
                        // Empty because the file is not stored on this device.
                        params.put("localPath", "");

                        body.setParams(params);
                        message.addBody(body);
                        message.setTo(toConversationId);
                        if (chattingType == EaseConstant.CHATTYPE_CHATROOM) {
                            message.setChatType(EMMessage.ChatType.ChatRoom);
                        } else if (chattingType == EaseConstant.CHATTYPE_GROUP) {
                            message.setChatType(EMMessage.ChatType.GroupChat);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    final String msgId = String.valueOf(message.getMsgId());

                    chatFragment.sendChatMessage(message);

                    //等待消息ID更新后，将文件与消息绑定
                    new Thread(() -> {
                        int i = 0;

                        // Same polling as in upLoadFile: at most 11 checks 500 ms apart, with
                        // binding only after the message ID changes.
                        while (msgId.equals(message.getMsgId()) && i <= 10) {
                            i++;
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {

                            }
                        }
                        if (!msgId.equals(message.getMsgId())) {
                            bindFileAndMessage(message);
                        }
                    }).start();


                } else {
                    showToastMsg(R.string.chat_send_upload_file_fail);
                }
            }

            @Override
            public void onFail(String info, String error) {
                showToastMsg(info);
            }

            @Override
            public void onFail(int result, String info) {
                showToastMsg(result);
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onProgress(double progress) {

            }

            @Override
            public void onFinish() {
                progressDialog.dismiss();
            }
        });


    }

    /**
     * Tells the server which message ID belongs to an uploaded file's temporary record. It is
     * called from the polling threads after the send has replaced the message ID.
     */
    private void bindFileAndMessage(EMMessage message) {
        // The cast holds because both callers pass messages built with a single
        // EMCustomMessageBody.
        EMCustomMessageBody body = (EMCustomMessageBody) message.getBody();
        Map<String, String> params = body.getParams();

        String pairFileIdUrl = schoolIP + "/data/phone/updateGroupChatFileMsgId.save";

        Map<String, Object> map = new HashMap<>();
        map.put("sl_id", thisSchoolID);
        // A message without gcf_tmp_id passes null here.
        map.put("gcf_tmp_id", params.get("gcf_tmp_id"));
        map.put("msg_id", message.getMsgId());

        // Every callback is empty, so the result of the binding is never checked or shown.
        ISHttpUtils.post(pairFileIdUrl, null, map, new CommonHttpCallback<String>() {
            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onFail(String info, String error) {

            }

            @Override
            public void onFail(int result, String info) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onProgress(double progress) {

            }

            @Override
            public void onFinish() {

            }
        });

    }

    //发送红包消息
    private void sendHongbaoCustomMessage(Intent data) {
        // Builds a red packet custom message from the payment screen's result extras and sends it
        // to the current target. A missing extra becomes the text "null" through String.valueOf.
        EMMessage emMessage = EMMessage.createSendMessage(EMMessage.Type.CUSTOM);
        EMCustomMessageBody body = new EMCustomMessageBody("ISRedpacketMessage");
        try {
            Map<String, String> params = new HashMap<>();
            params.put("customizeMessageType", "ISRedpacketMessage");
            params.put("redpacketID", String.valueOf(data.getStringExtra("rp_id")));
            params.put("senderPhoto", String.valueOf(data.getStringExtra("userphoto")));
            params.put("senderID", String.valueOf(data.getStringExtra("chatID")));
            params.put("senderName", String.valueOf(data.getStringExtra("chatName")));
            // The greeting is always empty, and the summary is the text shown as the message
            // preview.
            params.put("greeting", "");
            params.put("summary", "[红包]");
            body.setParams(params);
            emMessage.addBody(body);
            emMessage.setTo(toConversationId);

            if (chattingType == EaseConstant.CHATTYPE_CHATROOM) {
                emMessage.setChatType(EMMessage.ChatType.ChatRoom);
            } else if (chattingType == EaseConstant.CHATTYPE_GROUP) {
                emMessage.setChatType(EMMessage.ChatType.GroupChat);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        // The message is sent even if building its body threw partway through.
        chatFragment.sendChatMessage(emMessage);
    }

    /**
     * Builds a jie long custom message from the serialized JieLongBean returned by the edit screen
     * and sends it to the current target.
     */
    private void sendJieLongCustomMessage(Intent data) {
        EMMessage emMessage = EMMessage.createSendMessage(EMMessage.Type.CUSTOM);
        EMCustomMessageBody body = new EMCustomMessageBody("ISJieLongMessage");
        try {
            // A missing extra gives a null bean, the next line throws, and the catch below turns
            // it into a printed stack trace.
            JieLongBean jieLong = (JieLongBean) data.getSerializableExtra("jieLongResult");

            Map<String, String> params = new HashMap<>();
            params.put("customizeMessageType", "ISJieLongMessage");
            params.put("jieLongId", String.valueOf(jieLong.getJieLongId()));
            params.put("createUserId", String.valueOf(jieLong.getCreateUserId()));
            params.put("createUserName", String.valueOf(jieLong.getCreateUserName()));//发起人名字
            params.put("jieLongContent", jieLong.getJieLongContent());//接龙标题
            // The participant list is stored as a JSON string, because the body's parameters hold
            // strings only.
            params.put("jieLongList", new Gson().toJson(jieLong.getJieLongList()));//接龙参与列表
            params.put("createTime", jieLong.getCreateTime());//接龙时间
            // The preview summary is the "[接龙]" prefix followed by the jie long content.
            params.put("summary", "[接龙]" + jieLong.getJieLongContent());

            body.setParams(params);
            emMessage.addBody(body);
            emMessage.setTo(toConversationId);

            if (chattingType == EaseConstant.CHATTYPE_CHATROOM) {
                emMessage.setChatType(EMMessage.ChatType.ChatRoom);
            } else if (chattingType == EaseConstant.CHATTYPE_GROUP) {
                emMessage.setChatType(EMMessage.ChatType.GroupChat);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sent even when the try block failed, the same as for red packets.
        chatFragment.sendChatMessage(emMessage);
    }

    /**
     * Lets outside code, such as the fragment helper, refresh the message list. It does nothing
     * before initData has created a fragment.
     */
    public void onMessageListInit() {
        if (chatFragment != null) {
            chatFragment.onMessageListInit();
        }
    }

    /**
     * Returns 0 until the admin check answers, and also for chats where the check was skipped.
     */
    public int getIsAdmin() {
        return isAdmin;
    }

    /**
     * Public send path for outside code. It requires initData to have run, since chatFragment is
     * used without a null check.
     */
    public void sendChatMessage(EMMessage emMessage) {

        chatFragment.sendChatMessage(emMessage);
    }

    /**
     * Starts the screen with no extras, so toConversationId is null and the chat type is single.
     */
    public static void startChatActivity(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, ChattingActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Opens a single chat; the chat type falls back to single because no chatType extra is set.
     */
    public static void startSignChat(Context context, String userId, String userNick, String userImage) {
        if (context != null) {
            Intent intent = new Intent(context, ChattingActivity.class);
            intent.putExtra("userId", userId);
            intent.putExtra("userNick", userNick);
            intent.putExtra("userImage", userImage);
            context.startActivity(intent);
        }
    }

    /**
     * Opens a group chat for a result. After a group rename, the screen sets RESULT_OK, which
     * comes back to this fragment with request code 23519.
     */
    public static void startGroupChat(Fragment fragment, String userId, String userNick) {
        if (fragment != null) {
            Intent intent = new Intent(fragment.getContext(), ChattingActivity.class);
            intent.putExtra("userId", userId);
            intent.putExtra("userNick", userNick);
            intent.putExtra("chatType", EaseConstant.CHATTYPE_GROUP);
            fragment.startActivityForResult(intent, 23519);
        }
    }
}
