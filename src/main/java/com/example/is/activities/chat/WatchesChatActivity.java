/*
 * Runs a chat screen that keeps one in-memory list of messages and draws it through an adapter
 * bound to that same list. onCreate builds the views first, then initData reads the signed-in user
 * from the application and the peer from intent extras or saved state, and passes a history URL
 * built from the school address to p.requestWatchesChatData. History comes back through
 * getDataSuccess and is put in front of the list. Text and voice sends build messages on the
 * device and add them to the end. A global layout listener compares the visible window height to
 * reset or reapply the bottom padding.
 */
package com.example.is.activities.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.adapter.WatchesChatAdapter;
import com.example.is.bean.chat.WatchesChatMessage;
import com.example.is.bean.chat.WatchesChatMessageBodyText;
import com.example.is.bean.chat.WatchesChatMessageBodyVoice;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.presenter.WatchesChatPresenter;
import com.example.is.utils.chat.WatchesChatVoicePlayer;
import com.example.is.utils.ui.AndroidBug5497Workaround;
import com.example.is.utils.ui.chat.WatchesChatInputMenu;
import com.example.is.utils.ui.chat.WatchesVoiceRecorderView;
import com.example.is.view.IWatchesChatView;
import com.obvalia.base.Utils.ui.SoftInputUtil;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.base.BaseMVPActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * 手表端的聊天界面
 */
public class WatchesChatActivity extends BaseMVPActivity<IWatchesChatView, WatchesChatPresenter> implements IWatchesChatView{

    private RelativeLayout layout;                 //标题栏背景
    private RelativeLayout contentLayout;
    private String navicolor;                       //导航栏颜色

    /**
     * The thisUser*, thisChat*, thisSchoolID and schoolIP fields are copied from the login bean in
     * initData. They keep their old values when that bean is null.
     */
    private String thisUserID;
    private String thisChatID;
    private String thisChatName;
    private String thisUserImage;

    private String thisSchoolID;
    private String schoolIP;

    protected WatchesChatInputMenu inputMenu;
    protected WatchesVoiceRecorderView voiceRecorderView;

    /**
     * Peer identity comes from the "userId", "userNick" and "userImage" extras, or from the saved
     * bundle after recreation. onSaveInstanceState writes it back under the same keys.
     */
    private String toConversationId;
    private String toConversationNick;
    private String toChatUserImage;
    /**
     * Defaults to 1, the same fallback that initData passes to getIntExtra and getInt.
     */
    private int chattingType = 1;
    private ListView messageListView;
    private WatchesChatAdapter adapter;
    /**
     * The adapter is built on this exact instance, so changes here followed by
     * notifyDataSetChanged redraw the list. Replacing the reference would cut the link.
     */
    protected ArrayList<WatchesChatMessage> messageList = new ArrayList<>();
    private int pageNo = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_watches_chat);
        // Views are built before initData because initData may set the title bar background and
        // later results need the adapter.
        inintViews();
        initData(savedInstanceState,getIntent());
        //适配软键盘
        AndroidBug5497Workaround.assistActivity(this);

        listenKeyboardVisible();
    }

    /**
     * @param intent  新intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("cjqlog","onNewIntent ");
        messageList.clear();
        // The list is emptied and redrawn before reloading, so messages from the previous
        // conversation do not mix with the new history.
        adapter.notifyDataSetChanged();
        // A null bundle makes initData read the peer from the new intent rather than from saved
        // state.
        initData(null,intent);
    }

    @Override
    protected void onResume() {
        //延迟设置底部导航栏
        new Handler().postDelayed(()-> StatusBarUtil.initNaviBar(this,contentLayout),500);
        super.onResume();
    }

    private void inintViews(){
        layout = findViewById(R.id.web_title_layout);
        contentLayout = findViewById(R.id.layout_chatting);
        voiceRecorderView = (WatchesVoiceRecorderView) findViewById(R.id.voice_recorder);

        messageListView =  (ListView) findViewById(R.id.message_list);

        // The adapter gets the shared messageList. Any code that adds messages must call
        // notifyDataSetChanged.
        adapter = new WatchesChatAdapter(messageList,this);
        messageListView.setAdapter(adapter);

        StatusBarUtil.initSystemBar(this, layout);//适配状态栏
        // initData has not run yet during onCreate, so navicolor is still null here and the
        // default title bar colour is applied.
        if(navicolor != null && navicolor.contains("0x")){
            navicolor.replace("0x","#");
        }else {
            layout.setBackgroundColor(UIUtils.getColor(this, R.color.zhuangtailan));
        }

         /*初始化输入框*/
        inputMenu = (WatchesChatInputMenu) findViewById(R.id.input_menu);
        inputMenu.init();
        inputMenu.setChatInputMenuListener(new WatchesChatInputMenu.ChatInputMenuListener() {
            @Override
            public void onSendMessage(String content) {
                // 发文本消息
                sendTextMessage(content);
            }

            @Override
            public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
                // The recorder view handles the press-and-hold gesture itself. When a recording
                // finishes, its callback passes the file path and length to sendVoiceMessage.
                return voiceRecorderView.onPressToSpeakBtnTouch(v, event, new WatchesVoiceRecorderView.WatchesVoiceRecorderCallback() {

                    @Override
                    public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
                        sendVoiceMessage(voiceFilePath, voiceTimeLength);
                    }
                });
            }

            @Override
            public void onTyping(CharSequence s, CharSequence oldText, int start, int before, int count) {


            }
        });

        //列表点击隐藏键盘
        messageListView.setOnTouchListener((v, event) -> {
            // Returning false leaves the touch unconsumed, so the list still scrolls after the
            // keyboard is hidden.
            SoftInputUtil.hideSoftInput(this,messageListView);
            return false;
        });
    }

    private void initData(Bundle savedInstanceState,Intent intent){
        // With no login info, the user and school fields keep whatever they held before.
        LoginResultInfoBean bean = ((ISApplication)getApplication()).getLoginInfo();

        if(bean != null){
            navicolor = bean.getNavicolor();
            thisSchoolID = bean.getSchoolID();
            thisUserID = bean.getUserID();
            thisChatID = bean.getChatID();
            thisChatName = bean.getChatName();
            thisUserImage = bean.getUserImage();
            schoolIP = bean.getSchoolIp();
        }

        // The signed-in user's chat ID, name and picture are written into the intent as extras,
        // next to a title drawable resource ID.
        if(intent != null){
            intent.putExtra("ChatUserId",thisChatID);
            intent.putExtra("ChatUserNick",thisChatName);
            intent.putExtra("ChatUserPic",thisUserImage);
            intent.putExtra("titleDrawable",R.drawable.bg_title);
        }

        // A value such as "0xFF3366" becomes "#FF3366". Any value without "0x" leaves the title
        // bar on the default colour.
        if(navicolor != null && navicolor.contains("0x")) {
            navicolor = navicolor.replace("0x","#");
        }else{
            layout.setBackgroundColor(UIUtils.getColor(this,R.color.zhuangtailan));
        }

        // A fresh start reads the peer from the intent. A recreation reads the bundle filled by
        // onSaveInstanceState. In both cases chatType falls back to 1.
        if(savedInstanceState == null){
            toConversationId = intent.getStringExtra("userId");
            toConversationNick = intent.getStringExtra("userNick");
            toChatUserImage = intent.getStringExtra("userImage");
            chattingType = intent.getIntExtra("chatType",1);
        }else{
            toConversationId = savedInstanceState.getString("userId");
            toConversationNick = savedInstanceState.getString("userNick");
            toChatUserImage = savedInstanceState.getString("userImage");
            chattingType = savedInstanceState.getInt("chatType",1);
        }

        // The request URL is the school address with a fixed path appended, and it is sent with an
        // empty parameter map.
        String url = schoolIP + "/data/phone/chat/huanxinUserInit.json";
        HashMap<String,Object> params = new HashMap<>();
        p.requestWatchesChatData(url,params);
    }

    private void listenKeyboardVisible() {
        final View activityRoot = getWindow().getDecorView();
        if (activityRoot == null) {
            return;
        }
        activityRoot.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    // These fields live in the listener object, so oldHeightDiff persists between
                    // layout passes and the Rect is reused instead of being allocated each time.
                    private int oldHeightDiff;
                    private final Rect visibleFrame = new Rect();

                    @Override
                    public void onGlobalLayout() {
                        activityRoot.getWindowVisibleDisplayFrame(visibleFrame);
                        // heightDiff is the root view height minus the visible frame height, which
                        // is the number of pixels the window cannot show.
                        final int heightDiff = activityRoot.getRootView().getHeight()
                                - visibleFrame.height();
                        // visible is false only when the difference is between 75 and 250
                        // inclusive. For example, 120 gives false and reapplies the navigation bar
                        // padding, while 800 gives true and clears the padding.
                        final boolean visible = (!(heightDiff <= 250 && heightDiff >= 75));
                        // Layout passes with an unchanged difference return early, so padding
                        // changes only when the hidden height changes.
                        if (heightDiff == oldHeightDiff)
                            return;
                        oldHeightDiff = heightDiff;

                        if (visible) {
                            contentLayout.setPadding(0, 0, 0, 0);
                        } else {
                            StatusBarUtil.initNaviBar(WatchesChatActivity.this,contentLayout);
                        }
                    }
                });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // These keys must match the ones initData reads from savedInstanceState.
        outState.putString("userId", toConversationId);
        outState.putString("userNick", toConversationNick);
        outState.putString("userImage", toChatUserImage);
        outState.putInt("chatType", chattingType);

        super.onSaveInstanceState(outState);
    }

    //发文本消息
    public void sendTextMessage(String content) {
        WatchesChatMessage message = new WatchesChatMessage();
        Random random = new Random();
        // nextInt(500) returns 0 to 499, so the ID is a number from 20 to 519 turned into text.
        message.setId(String.valueOf(random.nextInt(500) + 20));    //消息ID
        message.setReceiverId("68_0057");                           //接收人ID
        message.setReceiverNick("李示例教师");                       //接收人姓名
        message.setReceiverPhoto("http://photos.example/isschool/data/isschooldb000002/photo/teacher/1231.jpg?rand=1641898818");//接收人图片
        message.setAuthorId("1_1118");                              //发送人ID
        message.setAuthorNick("赵示例教师");                           //发送人姓名
        message.setAuthorPhoto("http://photos.example/isschool/data/isschooldb000002/photo/teacher/6086.jpg?rand=1641898818");//发送人图片
        // SEND marks the message as outgoing, which the adapter can use to choose its side.
        message.setDirect(WatchesChatMessage.Direct.SEND);          //设置消息发送方向，SEND：发送人，RECEIVE：接收人
        message.setType(WatchesChatMessage.Type.TXT);               //文本消息

        //以文本的形式抛出(信息体)
        WatchesChatMessageBodyText txtBody = new WatchesChatMessageBodyText();
        txtBody.setTextContent(content);                            //消息内容(信息体内容)
        message.setMsgBody(txtBody);

        // The message goes to the end of the shared list, and the adapter is told to redraw.
        messageList.add(message);
        adapter.notifyDataSetChanged();
        // Selecting the last index, size minus one, scrolls the newly added message into view.
        messageListView.setSelection(messageList.size() - 1);       //滚动到最后显示一条
    }

    //发语音消息
    public void sendVoiceMessage(String filePath, int length) {
        //产生message
        WatchesChatMessage message = new WatchesChatMessage();
        Random random = new Random();
        message.setId(String.valueOf(random.nextInt(500) + 20));    //消息ID
        message.setReceiverId("68_0057");                           //接收人ID
        message.setReceiverNick("李示例教师");                       //接收人姓名
        message.setReceiverPhoto("http://photos.example/isschool/data/isschooldb000002/photo/teacher/1231.jpg?rand=1641898818");//接收人图片
        message.setAuthorId("1_1118");                              //发送人ID
        message.setAuthorNick("赵示例教师");                           //发送人姓名
        message.setAuthorPhoto("http://photos.example/isschool/data/isschooldb000002/photo/teacher/6086.jpg?rand=1641898818");//发送人图片
        message.setDirect(WatchesChatMessage.Direct.SEND);          //设置消息发送方向，SEND：发送人，RECEIVE：接收人
        message.setType(WatchesChatMessage.Type.VOICE);               //语音消息

        //以语音形式抛出(信息体)
        WatchesChatMessageBodyVoice voice = new WatchesChatMessageBodyVoice();
        // The recorder's length is multiplied by 1000, so a length of 3 is stored as 3000.
        voice.setVoiceLength(length * 1000);                    //录音时长
        voice.setVoiceLocalPath(filePath);                    //录音文件地址
        voice.setVoiceUrl("");                                //录音网络地址
        message.setMsgBody(voice);

        messageList.add(message);
        adapter.notifyDataSetChanged();
        messageListView.setSelection(messageList.size() - 1);       //滚动到最后显示一条
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player comes from getInstance, so stopping it here ends any voice clip still playing
        // when the screen is destroyed.
        WatchesChatVoicePlayer voicePlayer = WatchesChatVoicePlayer.getInstance(this);
        if (voicePlayer.isPlaying()) {
            voicePlayer.stop();
        }
    }


    /**
     * 跳转到聊天界面
     * @param context
     * @param userId     接收人ID
     * @param userNick   接收人姓名
     * @param userImage  接收人图片
     */
    public static void startSignChat(Context context, String userId, String userNick, String userImage ) {
        // A null context is ignored silently. The extras use the keys that initData reads on a
        // fresh start.
        if (context != null ) {
            Intent intent = new Intent(context, WatchesChatActivity.class);
            intent.putExtra("userId", userId);
            intent.putExtra("userNick", userNick);
            intent.putExtra("userImage", userImage);
            context.startActivity(intent);
        }
    }
    @Override
    public WatchesChatPresenter createPersenter() {
        return new WatchesChatPresenter(this);
    }

    @Override
    public void getDataSuccess(ArrayList<WatchesChatMessage> list) {
        // Loaded history is inserted at index 0, ahead of messages already on screen. For example,
        // 10 loaded items in front of 3 existing ones take indices 0 to 9.
        messageList.addAll(0,list);
        adapter.notifyDataSetChanged();
        // An empty batch skips the scroll, which also avoids list.get(-1). Otherwise the list
        // jumps to the newest loaded item, which is at index list.size()-1 in the example above
        // unless an earlier element is equal to it.
        if (!list.isEmpty()) {
            messageListView.setSelection(messageList.indexOf(list.get(list.size()-1)));
        }
    }
}
