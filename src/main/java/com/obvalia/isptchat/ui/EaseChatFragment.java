/*
 * Chat page for one conversation. onViewCreated reads the conversation and current-user values
 * from the arguments, then builds the title bar, message list and input bar in that order. Every
 * outgoing message passes through sendMessage, which sets the chat type, sender attributes and
 * push extension and lets the helper add its own attributes. It then either stores the message
 * locally for the helper when the local block table forbids posting, or sends it through the SDK
 * and refreshes the list on the result. While resumed, the page registers a message listener and
 * tells EaseUI it is the shown conversation: incoming messages reload the list and mark it read,
 * and command messages apply revocations and read receipts.
 */
package com.obvalia.isptchat.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.obvalia.base.Constant.ISConstant;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.FileUtils;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.bean.dbbean.DBBlockRoom;
import com.obvalia.base.db.DBHelper;
import com.obvalia.isptchat.EaseConstant;
import com.obvalia.isptchat.EaseUI;
import com.obvalia.isptchat.R;
import com.obvalia.isptchat.adapter.EaseMessageAdapter;
import com.obvalia.isptchat.bean.EaseAtUserBean;
import com.obvalia.isptchat.domain.EaseEmojicon;
import com.obvalia.isptchat.model.EaseAtMessageHelper;
import com.obvalia.isptchat.model.EaseDefaultEmojiconDatas;
import com.obvalia.isptchat.model.EaseDingMessageHelper;
import com.obvalia.isptchat.utils.EaseCommonUtils;
import com.obvalia.isptchat.utils.EaseSmileUtils;
import com.obvalia.isptchat.widget.chatrow.EaseChatRow;
import com.obvalia.isptchat.widget.chatrow.EaseCustomChatRowProvider;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天页面：会话的聊天记录、输入栏（文字、表情、图片、拍照、语音、扩展菜单）。
 * 参数（setArguments）：userId 对方或群组的环信ID，userNick 对方昵称或群名，chatType 1单聊 2群聊 3聊天室，
 * ChatUserId/ChatUserNick/ChatUserPic 当前用户的环信ID、昵称、头像（写入发出消息的扩展），titleDrawable 标题栏背景。
 * 应用通过 {@link EaseChatFragmentHelper} 处理点击、自定义消息行和发送后的通知。
 */
public class EaseChatFragment extends Fragment {

    /**
     * These three request codes are started with the fragment's own startActivityForResult, so
     * their results come back to onActivityResult here.
     */
    protected static final int REQUEST_CODE_CAMERA = 2;
    protected static final int REQUEST_CODE_LOCAL = 3;
    protected static final int REQUEST_CODE_SELECT_AT_USER = 15;
    /** 选择文件：结果由所在的Activity处理（返回 path） */
    protected static final int REQUEST_CODE_SELECT_FILE = 1191;
    /** 选择收藏的文件：结果由所在的Activity处理（返回 fileName、filePath、fileSize、iconUrl、fileType） */
    protected static final int REQUEST_CODE_SELECT_FAVORITE_FILE = 1192;
    /**
     * Recording does not start on the press that asks for this permission; once it is granted, the
     * next press records.
     */
    private static final int REQUEST_PERMISSION_RECORD = 16;

    /**
     * Built-in menu ids. A menu item with one of these ids and no listener runs the built-in
     * action unless the helper handles it first.
     */
    protected static final int ITEM_TAKE_PICTURE = 1;
    protected static final int ITEM_PICTURE = 2;
    protected static final int ITEM_FILE = 3;
    protected static final int ITEM_FAVORITE_FILE = 5;

    /** 选择@对象的页面 */
    private static final String AT_USER_ACTIVITY = "com.example.is.activities.chat.ChatAtUserActivity";
    /** 选择文件的页面（文件选择模块的 action） */
    private static final String ACTION_FILE_SELECTOR = "com.obvalia.fileSelector";
    /** 选择收藏的文件的页面 */
    private static final String FAVORITE_FILE_ACTIVITY = "com.example.is.activities.tool.FileFavoritesActivity";

    /**
     * Conversation id used for the SDK conversation, as the message receiver and for the block
     * lookup. It is the other user's id in a single chat and the group id in a group.
     */
    protected String toChatUsername;
    protected String toChatNick;
    /**
     * Stays single-chat until the arguments are read.
     */
    protected int chatType = EaseConstant.CHATTYPE_SINGLE;
    /**
     * Current user's values, written into every outgoing message as text; a missing value is
     * written as the string "null".
     */
    protected String myChatId;
    protected String myChatNick;
    protected String myChatPic;

    /**
     * May be set before or after the view exists. Between them, setChatFragmentHelper and
     * initMessageList apply its row provider in both cases.
     */
    protected EaseChatFragmentHelper chatFragmentHelper;

    private View titleBar;
    private TextView titleView;
    /**
     * A title given through setTitle. It takes precedence over the computed title, also when the
     * view is built later.
     */
    private String pendingTitle;
    protected ListView listView;
    protected EaseMessageAdapter messageAdapter;
    protected EditText editText;
    private TextView sendButton;
    private TextView moreButton;
    private TextView voiceModeButton;
    private TextView pressToSpeakView;
    private TextView recordingHintView;
    private GridView emojiGrid;
    private GridView extendMenuGrid;

    /**
     * Held by the fragment, not the view, so items added before the view exists are kept.
     * builtinMenuAdded stops the four built-in items from being inserted again when the view is
     * rebuilt.
     */
    private final List<ExtendMenuItem> extendMenuItems = new ArrayList<>();
    private ExtendMenuAdapter extendMenuAdapter;
    private boolean builtinMenuAdded = false;
    /**
     * Members picked since the last group text send; sendTextMessage clears the list.
     */
    private final ArrayList<EaseAtUserBean> atUsers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Where the camera is told to write; read back when its result arrives.
     */
    private File cameraFile;
    /**
     * Non-null only while recording; callers test it to tell whether a recording is running.
     */
    private MediaRecorder mediaRecorder;
    private File voiceFile;
    /**
     * Wall-clock start of recording, from which stopRecording counts whole seconds.
     */
    private long voiceStartTime;

    /**
     * 应用对聊天页面的处理
     */
    public interface EaseChatFragmentHelper {
        /** 发送前设置消息的扩展属性 */
        void onSetMessageAttributes(EMMessage message);

        /** 进入群组详情 */
        void onEnterToChatDetails(String groupId);

        /** 进入单聊对方的详情 */
        void onEnterToUserDetails(String username);

        void onAvatarClick(EMMessage message, String username, String userNick, String userImg);

        void onAvatarLongClick(String username);

        /** 返回 true 表示已处理 */
        boolean onMessageBubbleClick(EMMessage message);

        boolean onMessageBubbleDoubleClick(EMMessage message);

        void onMessageBubbleLongClick(View parent, EMMessage message);

        /** 消息被撤回时关闭它的长按菜单 */
        void onDismissLongClickWindow(String msgId);

        /** 应用的自定义消息行 */
        EaseCustomChatRowProvider onSetCustomChatRowProvider();

        /** 发出@消息之后 */
        void onAfterSendAtMessage(EMMessage message, ArrayList<EaseAtUserBean> atUsers);

        /** 点击扩展菜单，返回 true 表示已处理 */
        boolean onExtendMenuItemClick(int itemId, View view);

        boolean onImageLinkClick(EMMessage message);

        /** 当前用户在群里被关进小黑屋：消息不发到群里，交给管理员 */
        void sendDarkRoomMsg(EMMessage message);

        /** 消息发送成功后同步到学校服务器 */
        void sendMsgToIS(EMMessage message);
    }

    /**
     * 扩展菜单项的点击
     */
    public interface EaseChatExtendMenuItemClickListener {
        void onClick(int itemId, View view);
    }

    public void setChatFragmentHelper(EaseChatFragmentHelper chatFragmentHelper) {
        this.chatFragmentHelper = chatFragmentHelper;
        // If the list is already built, the provider is applied now and the list reloaded;
        // otherwise initMessageList applies it. The helper passed here must not be null, as it is
        // used directly.
        if (messageAdapter != null) {
            messageAdapter.setCustomChatRowProvider(chatFragmentHelper.onSetCustomChatRowProvider());
            messageAdapter.refresh();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ease_fragment_chat, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments, an empty Bundle makes every string null and the chat type single.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        toChatUsername = args.getString(EaseConstant.EXTRA_USER_ID);
        toChatNick = args.getString(EaseConstant.EXTRA_USER_NICK);
        chatType = args.getInt(EaseConstant.EXTRA_CHAT_TYPE, EaseConstant.CHATTYPE_SINGLE);
        myChatId = args.getString(EaseConstant.EXTRA_MY_CHAT_ID);
        myChatNick = args.getString(EaseConstant.EXTRA_MY_CHAT_NICK);
        myChatPic = args.getString(EaseConstant.EXTRA_MY_CHAT_PIC);

        // The title bar needs the chat values read above, and the list needs toChatUsername.
        initTitleBar(view, args.getInt(EaseConstant.EXTRA_TITLE_DRAWABLE, 0));
        initMessageList(view);
        initInputBar(view);
    }

    private void initTitleBar(View view, int titleDrawable) {
        titleBar = view.findViewById(R.id.ease_chat_title_bar);
        titleView = (TextView) view.findViewById(R.id.ease_chat_title);
        if (titleDrawable != 0) {
            titleBar.setBackgroundResource(titleDrawable);
        }
        String title = toChatNick;
        // For a group, the locally known group name wins over the nickname argument.
        if (chatType == EaseConstant.CHATTYPE_GROUP) {
            EMGroup group = EMClient.getInstance().groupManager().getGroup(toChatUsername);
            if (group != null) {
                title = group.getGroupName();
            }
        }
        // Precedence runs from setTitle's value, to the group name or nickname, to the raw id. A
        // group unknown locally with an empty nickname shows its id.
        titleView.setText(pendingTitle != null ? pendingTitle : IsStringUtil.isEmpty(title) ? toChatUsername : title);

        view.findViewById(R.id.ease_chat_back).setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
        view.findViewById(R.id.ease_chat_detail).setOnClickListener(v -> {
            if (chatFragmentHelper == null) {
                return;
            }
            // Single chats open the user details; groups and chat rooms open the chat details.
            if (chatType == EaseConstant.CHATTYPE_SINGLE) {
                chatFragmentHelper.onEnterToUserDetails(toChatUsername);
            } else {
                chatFragmentHelper.onEnterToChatDetails(toChatUsername);
            }
        });
    }

    private void initMessageList(View view) {
        listView = (ListView) view.findViewById(R.id.ease_chat_list);
        // A new adapter is made per view, and the custom row provider is applied only if the
        // helper is already set.
        messageAdapter = new EaseMessageAdapter(getActivity(), toChatUsername, listView);
        if (chatFragmentHelper != null) {
            messageAdapter.setCustomChatRowProvider(chatFragmentHelper.onSetCustomChatRowProvider());
        }
        messageAdapter.setItemClickListener(itemClickListener);
        listView.setAdapter(messageAdapter);
        listView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                hidePanels();
            }
            // Returning false lets the list still scroll; the listener only hides the panels on
            // touch down.
            return false;
        });
    }

    private void initInputBar(View view) {
        editText = (EditText) view.findViewById(R.id.ease_chat_edit);
        sendButton = (TextView) view.findViewById(R.id.ease_chat_send);
        moreButton = (TextView) view.findViewById(R.id.ease_chat_more);
        voiceModeButton = (TextView) view.findViewById(R.id.ease_chat_voice_mode);
        pressToSpeakView = (TextView) view.findViewById(R.id.ease_chat_press_speak);
        recordingHintView = (TextView) view.findViewById(R.id.ease_chat_recording_hint);
        emojiGrid = (GridView) view.findViewById(R.id.ease_chat_emoji_grid);
        extendMenuGrid = (GridView) view.findViewById(R.id.ease_chat_extend_grid);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 群聊中输入"@"时选择要@的成员
                if (chatType == EaseConstant.CHATTYPE_GROUP && count == 1 && s.charAt(start) == '@') {
                    // count == 1 means one character was typed at start, so pasting text that
                    // contains "@" does not open the picker. Typing "hi @" gives start 3, which
                    // the picker returns so insertAtUser can find that "@".
                    startAtUserPicker(start);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text, even only spaces, shows the send button instead of the menu button.
                // The send handler then ignores whitespace-only input.
                boolean hasText = s.length() > 0;
                sendButton.setVisibility(hasText ? View.VISIBLE : View.GONE);
                moreButton.setVisibility(hasText ? View.GONE : View.VISIBLE);
            }
        });
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                hidePanels();
            }
        });

        sendButton.setOnClickListener(v -> {
            String content = editText.getText().toString();
            if (content.trim().isEmpty()) {
                return;
            }
            // Cleared first; the text watcher then swaps back to the menu button.
            editText.setText("");
            sendTextMessage(content);
        });

        view.findViewById(R.id.ease_chat_emoji).setOnClickListener(v -> {
            // Visibility is read before hidePanels closes both panels. So a tap on an open panel
            // closes it, and a tap on a closed one opens it and switches back to text mode.
            boolean show = emojiGrid.getVisibility() != View.VISIBLE;
            hidePanels();
            if (show) {
                setVoiceMode(false);
                emojiGrid.setVisibility(View.VISIBLE);
            }
        });
        moreButton.setOnClickListener(v -> {
            boolean show = extendMenuGrid.getVisibility() != View.VISIBLE;
            hidePanels();
            if (show) {
                extendMenuGrid.setVisibility(View.VISIBLE);
            }
        });
        voiceModeButton.setOnClickListener(v -> {
            hidePanels();
            // Switches to voice mode when the speak button is hidden, and back to text otherwise.
            setVoiceMode(pressToSpeakView.getVisibility() != View.VISIBLE);
        });
        pressToSpeakView.setOnTouchListener((v, event) -> onPressToSpeak(event));

        emojiGrid.setAdapter(new EmojiAdapter());
        emojiGrid.setOnItemClickListener((parent, itemView, position, id) -> {
            // Grid positions index the same EaseDefaultEmojiconDatas array that EmojiAdapter
            // shows.
            EaseEmojicon emojicon = EaseDefaultEmojiconDatas.getData()[position];
            // With no selection, getSelectionStart is -1, so the emoji goes at the start.
            int start = Math.max(editText.getSelectionStart(), 0);
            editText.getText().insert(start, EaseSmileUtils.getSmiledText(getActivity(), emojicon.getEmojiText()));
        });

        // 自带的菜单项排在应用添加的项之前（应用可能在页面建立之前就已添加）
        if (!builtinMenuAdded) {
            extendMenuItems.add(0, new ExtendMenuItem(getString(R.string.ease_attach_take_pic), R.drawable.ease_chat_takepic, null, ITEM_TAKE_PICTURE, null));
            extendMenuItems.add(1, new ExtendMenuItem(getString(R.string.ease_attach_picture), R.drawable.ease_chat_image, null, ITEM_PICTURE, null));
            extendMenuItems.add(2, new ExtendMenuItem(getString(R.string.ease_attach_file), R.drawable.ease_chat_file, null, ITEM_FILE, null));
            extendMenuItems.add(3, new ExtendMenuItem(getString(R.string.ease_attach_favorite_file), R.drawable.ease_chat_favorite, null, ITEM_FAVORITE_FILE, null));
            // The flag stays set for this fragment instance, so a rebuilt view reuses the same
            // list.
            builtinMenuAdded = true;
        }
        extendMenuAdapter = new ExtendMenuAdapter();
        extendMenuGrid.setAdapter(extendMenuAdapter);
        // Positions index extendMenuItems, the list the menu adapter shows.
        extendMenuGrid.setOnItemClickListener((parent, itemView, position, id) -> onExtendMenuItemClick(extendMenuItems.get(position), itemView));
    }

    private void hidePanels() {
        emojiGrid.setVisibility(View.GONE);
        extendMenuGrid.setVisibility(View.GONE);
    }

    /**
     * In voice mode only the menu button shows. Back in text mode, the send button returns only
     * when text remains; with empty text, the menu button left visible by voice mode stays.
     */
    private void setVoiceMode(boolean voice) {
        pressToSpeakView.setVisibility(voice ? View.VISIBLE : View.GONE);
        editText.setVisibility(voice ? View.GONE : View.VISIBLE);
        voiceModeButton.setText(voice ? R.string.ease_button_keyboard : R.string.ease_button_voice);
        if (voice) {
            sendButton.setVisibility(View.GONE);
            moreButton.setVisibility(View.VISIBLE);
        } else if (editText.getText().length() > 0) {
            sendButton.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener and the shown-conversation mark exist only while resumed, so EaseUI
        // notifies this conversation's messages once the page is paused.
        EaseUI.getInstance().setShowingConversationId(toChatUsername);
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        // Refreshes EaseConstant.isAdmin for this group on each resume.
        updateGroupRole();
        onMessageListInit();
    }

    @Override
    public void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        EaseUI.getInstance().setShowingConversationId(null);
        // Leaving the page during a recording discards it.
        if (mediaRecorder != null) {
            stopRecording();
            deleteVoiceFile();
        }
    }

    /**
     * 重新读取聊天记录、标为已读并滚动到最后一条
     */
    public void onMessageListInit() {
        markAllRead();
        if (messageAdapter != null) {
            messageAdapter.refreshSelectLast();
        }
    }

    private void markAllRead() {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername);
        if (conversation != null) {
            for (EMMessage message : new ArrayList<>(conversation.getAllMessages())) {
                conversation.markMessageAsRead(message.getMsgId());
            }
        }
        if (chatType == EaseConstant.CHATTYPE_GROUP && getActivity() != null) {
            // In a group, the group is also removed from the at-me groups kept by
            // EaseAtMessageHelper.
            EaseAtMessageHelper.get(getActivity().getApplicationContext()).removeAtMeGroup(toChatUsername);
        }
    }

    public void setTitle(String title) {
        // Stored as well as shown, so a view built later uses it.
        pendingTitle = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * 在扩展菜单中加一项
     *
     * @param name        名称
     * @param drawableRes 图标资源，0 时用 iconUrl
     * @param iconUrl     图标地址
     * @param itemId      菜单项ID，点击时先交给 {@link EaseChatFragmentHelper#onExtendMenuItemClick}
     * @param listener    点击处理
     */
    public void addExtendMenuItem(String name, int drawableRes, String iconUrl, int itemId, EaseChatExtendMenuItemClickListener listener) {
        // Posted to the main thread, so it may be called from any thread. Before the view exists
        // only the list grows, and the built-in items are still inserted ahead of it later.
        handler.post(() -> {
            extendMenuItems.add(new ExtendMenuItem(name, drawableRes, iconUrl, itemId, listener));
            if (extendMenuAdapter != null) {
                extendMenuAdapter.notifyDataSetChanged();
            }
        });
    }

    private void onExtendMenuItemClick(ExtendMenuItem item, View view) {
        hidePanels();
        // The helper decides first, then the item's own listener, then the built-in action by id.
        // For example, a helper returning false for ITEM_PICTURE on the built-in item, which has
        // no listener, opens the gallery.
        if (chatFragmentHelper != null && chatFragmentHelper.onExtendMenuItemClick(item.itemId, view)) {
            return;
        }
        if (item.listener != null) {
            item.listener.onClick(item.itemId, view);
            return;
        }
        switch (item.itemId) {
            case ITEM_TAKE_PICTURE:
                selectPicFromCamera();
                break;
            case ITEM_PICTURE:
                selectPicFromLocal();
                break;
            case ITEM_FILE:
                selectFile();
                break;
            case ITEM_FAVORITE_FILE:
                selectFavoriteFile();
                break;
            default:
                break;
        }
    }

    //==================== 发送 ====================

    protected void sendTextMessage(String content) {
        EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
        ArrayList<EaseAtUserBean> sentAtUsers = new ArrayList<>();
        // Mentions are sent only in groups, only for picks whose nickname getAtMessageUsernames
        // finds in the text, and each id only once. If Ann (a1) and Bob (b2) were picked and
        // "@Bob" was then deleted, the list is "a1".
        if (chatType == EaseConstant.CHATTYPE_GROUP && !atUsers.isEmpty()) {
            EaseAtMessageHelper atHelper = EaseAtMessageHelper.get(requireContext().getApplicationContext());
            List<String> atNicks = atHelper.getAtMessageUsernames(content);
            if (atNicks != null) {
                List<String> ids = new ArrayList<>();
                for (EaseAtUserBean atUser : atUsers) {
                    if (atNicks.contains(atUser.getUserNick()) && !ids.contains(atUser.getUserId())) {
                        sentAtUsers.add(atUser);
                        ids.add(atUser.getUserId());
                    }
                }
                // Written only when the helper returned a list; ids are joined by commas, such as
                // "a1,b2".
                message.setAttribute(EaseConstant.MESSAGE_ATTR_AT_USER_LIST, TextUtils.join(",", ids));
            }
            // Both pick lists are cleared after every group send that had picks, whether or not
            // any mention survived.
            atHelper.cleanToAtUserList();
            atUsers.clear();
        }
        sendMessage(message);
        // Called after sending, and only when at least one mention was kept.
        if (!sentAtUsers.isEmpty() && chatFragmentHelper != null) {
            chatFragmentHelper.onAfterSendAtMessage(message, sentAtUsers);
        }
    }

    protected void sendImageMessage(String imagePath) {
        sendMessage(EMMessage.createImageSendMessage(imagePath, false, toChatUsername));
    }

    protected void sendVoiceMessage(String filePath, int length) {
        sendMessage(EMMessage.createVoiceSendMessage(filePath, length, toChatUsername));
    }

    /**
     * 发送应用组装好的消息
     */
    public void sendChatMessage(EMMessage message) {
        sendMessage(message);
    }

    /**
     * 设置会话类型和发送者信息后发送。
     * 当前用户在本群的小黑屋中（或群被封禁且不是管理员）时，消息只存在本地并交给 sendDarkRoomMsg。
     */
    protected void sendMessage(final EMMessage message) {
        if (message == null) {
            return;
        }
        // Single chats keep the message's default chat type.
        if (chatType == EaseConstant.CHATTYPE_GROUP) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        } else if (chatType == EaseConstant.CHATTYPE_CHATROOM) {
            message.setChatType(EMMessage.ChatType.ChatRoom);
        }
        message.setAttribute(EaseConstant.MESSAGE_ATTR_USER_ID, String.valueOf(myChatId));
        message.setAttribute(EaseConstant.MESSAGE_ATTR_USER_NICK, String.valueOf(myChatNick));
        message.setAttribute(EaseConstant.MESSAGE_ATTR_USER_PIC, String.valueOf(myChatPic));
        // The push extension is built only while attached, since its text comes from resources and
        // the activity.
        if (getActivity() != null) {
            try {
                JSONObject extObject = new JSONObject();
                extObject.put("em_push_name", getString(R.string.ease_push_title));
                // The digest is taken before the helper's hook runs, so attributes added there do
                // not change the push text.
                extObject.put("em_push_content", myChatNick + ":" + EaseCommonUtils.getMessageDigest(message, getActivity()));
                message.setAttribute("em_apns_ext", extObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (chatFragmentHelper != null) {
            // Runs after the module's own attributes, so the helper can overwrite them.
            chatFragmentHelper.onSetMessageAttributes(message);
        }

        // The block table is read again on every send.
        boolean darkRoom = updateGroupRole();
        if (darkRoom) {
            // A blocked message is never sent through the SDK: it is marked SUCCESS, saved locally
            // and handed to the helper.
            message.setStatus(EMMessage.Status.SUCCESS);
            EMClient.getInstance().chatManager().saveMessage(message);
            if (chatFragmentHelper != null) {
                chatFragmentHelper.sendDarkRoomMsg(message);
            }
        } else {
            // On success the list refreshes and the helper's sendMsgToIS runs; on failure only the
            // list refreshes.
            message.setMessageStatusCallback(new EMCallBack() {
                @Override
                public void onSuccess() {
                    refreshList();
                    if (chatFragmentHelper != null) {
                        chatFragmentHelper.sendMsgToIS(message);
                    }
                }

                @Override
                public void onError(int code, String error) {
                    refreshList();
                }
            });
            EMClient.getInstance().chatManager().sendMessage(message);
        }
        if (messageAdapter != null) {
            // Shows the new message at once, before the send result arrives.
            messageAdapter.refreshSelectLast();
        }
    }

    /** 发送失败的消息：点击状态图标后重新发送 */
    protected void resendMessage(EMMessage message) {
        // The status goes back to CREATE before the same message is sent again, with the same
        // callbacks as sendMessage.
        message.setStatus(EMMessage.Status.CREATE);
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                refreshList();
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.sendMsgToIS(message);
                }
            }

            @Override
            public void onError(int code, String error) {
                refreshList();
            }
        });
        EMClient.getInstance().chatManager().sendMessage(message);
        // Refreshes at once to show the message being resent.
        refreshList();
    }

    private void refreshList() {
        if (messageAdapter != null) {
            messageAdapter.refresh();
        }
    }

    /**
     * 按本地封禁表更新当前用户在本群的身份：是否管理员（EaseConstant.isAdmin），
     * 返回发言是否要转给管理员（在小黑屋中，或群被封禁且不是管理员）
     */
    private boolean updateGroupRole() {
        // Reset first, so a non-group chat, a detached page or a missing user id leaves it false.
        EaseConstant.isAdmin = false;
        if (chatType != EaseConstant.CHATTYPE_GROUP || getActivity() == null || IsStringUtil.isEmpty(myChatId)) {
            return false;
        }
        boolean blocked = false;
        List<DBBlockRoom> rooms = DBHelper.getInstance(getActivity()).getBlockRoomByWhere(
                "WHERE T.CHATROOMID = ? AND T.USERCHATID = ?", toChatUsername, myChatId.toUpperCase());
        // Rows are matched on group id and upper-cased user id. State 1 makes the user an admin,
        // and any other state, null included, means blocked. One admin row wins: rows with states
        // 1 and 0 give isAdmin true and a false result.
        for (DBBlockRoom room : rooms) {
            if (room.getState() != null && room.getState() == 1L) {
                EaseConstant.isAdmin = true;
            } else {
                blocked = true;
            }
        }
        // The result is true when the user is not an admin and is either blocked here or has
        // ISConstant.IS_IN_BLOCK_HOME set.
        return !EaseConstant.isAdmin && (blocked || ISConstant.IS_IN_BLOCK_HOME);
    }

    //==================== 图片、文件、@ ====================

    protected void selectPicFromCamera() {
        // Uses app-specific external storage when available, otherwise the internal files
        // directory.
        File dir = requireContext().getExternalFilesDir("chat_image");
        if (dir == null) {
            dir = new File(requireContext().getFilesDir(), "chat_image");
        }
        if (!dir.exists() && !dir.mkdirs()) {
            ToastUtil.showToast(getActivity(), R.string.ease_sd_card_does_not_exist);
            return;
        }
        // A millisecond timestamp keeps names distinct; the file is kept for onActivityResult.
        cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getFileUri(requireContext(), cameraFile));
        // The camera app is granted write access to the Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startIntentForResult(intent, REQUEST_CODE_CAMERA);
    }

    protected void selectPicFromLocal() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startIntentForResult(intent, REQUEST_CODE_LOCAL);
    }

    /** 选择文件，结果（path）交给所在的Activity上传后发送 */
    protected void selectFile() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(ACTION_FILE_SELECTOR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Limited to this app's own package and resolved first, so a missing selector shows a
        // toast instead of throwing.
        intent.setPackage(activity.getPackageName());
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            ToastUtil.showToast(activity, R.string.ease_no_app_for_intent);
            return;
        }
        // Started on the activity, so the path comes back to the activity's onActivityResult, not
        // this fragment's.
        activity.startActivityForResult(intent, REQUEST_CODE_SELECT_FILE);
    }

    /** 选择收藏的文件，结果交给所在的Activity发送 */
    protected void selectFavoriteFile() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(activity.getPackageName(), FAVORITE_FILE_ACTIVITY);
        activity.startActivityForResult(intent, REQUEST_CODE_SELECT_FAVORITE_FILE);
    }

    private void startAtUserPicker(int atPosition) {
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(getActivity().getPackageName(), AT_USER_ACTIVITY);
        intent.putExtra("chatGroupId", toChatUsername);
        // The "@" position goes out and comes back, so insertAtUser can check it is still there.
        intent.putExtra("msgAtCharPosition", atPosition);
        startIntentForResult(intent, REQUEST_CODE_SELECT_AT_USER);
    }

    private void startIntentForResult(Intent intent, int requestCode) {
        // Shows a toast instead of starting when the page is detached or no app handles the
        // intent.
        if (getActivity() == null || intent.resolveActivity(getActivity().getPackageManager()) == null) {
            ToastUtil.showToast(getActivity(), R.string.ease_no_app_for_intent);
            return;
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                // A camera result is sent only if the photo file exists.
                if (cameraFile != null && cameraFile.exists()) {
                    sendImageMessage(cameraFile.getAbsolutePath());
                }
                break;
            case REQUEST_CODE_LOCAL:
                if (data != null && data.getData() != null) {
                    sendPicByUri(data.getData());
                }
                break;
            case REQUEST_CODE_SELECT_AT_USER:
                if (data != null) {
                    // A missing position arrives as -1, which makes insertAtUser append at the
                    // end.
                    insertAtUser(data.getStringExtra("userId"), data.getStringExtra("userNick"),
                            data.getIntExtra("msgAtCharPosition", -1));
                }
                break;
            default:
                break;
        }
    }

    private void sendPicByUri(Uri uri) {
        // The Uri is turned into a file path; no path, or a path to no file, shows a toast.
        String path = FileUtils.uriToPath(getActivity(), uri);
        if (IsStringUtil.isEmpty(path) || !new File(path).exists()) {
            ToastUtil.showToast(getActivity(), R.string.ease_cant_find_pictures);
            return;
        }
        sendImageMessage(path);
    }

    /**
     * 在输入的"@"后插入所选成员的昵称，发送时写入消息的 ChatATUserList
     */
    private void insertAtUser(String userId, String userNick, int atPosition) {
        if (IsStringUtil.isEmpty(userId) || IsStringUtil.isEmpty(userNick)) {
            return;
        }
        Editable text = editText.getText();
        String inserted = userNick + " ";
        int insertAt;
        // With text "hi @" and position 3, "Ann " goes in at 4, giving "hi @Ann ".
        if (atPosition >= 0 && atPosition < text.length() && text.charAt(atPosition) == '@') {
            insertAt = atPosition + 1;
        } else {
            // 输入框已变，"@"不在原处：在末尾补上"@昵称"
            insertAt = text.length();
            inserted = "@" + inserted;
        }
        text.insert(insertAt, inserted);
        // The cursor goes after the inserted nickname and its space.
        editText.setSelection(insertAt + inserted.length());
        // Picking the same member twice adds two entries; sendTextMessage keeps each id once.
        atUsers.add(new EaseAtUserBean(userId, userNick));
        EaseAtMessageHelper.get(requireContext().getApplicationContext()).addAtUser(userNick);
    }

    //==================== 语音 ====================

    private boolean onPressToSpeak(MotionEvent event) {
        // Returns true for every action so the view keeps getting the gesture through UP or
        // CANCEL.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_PERMISSION_RECORD);
                    return true;
                }
                startRecording();
                return true;
            case MotionEvent.ACTION_UP:
                if (mediaRecorder != null) {
                    // Seconds are whole because of integer division, so 999 ms gives 0 and is
                    // discarded, while 2500 ms sends a 2-second voice message.
                    int seconds = stopRecording();
                    if (seconds < 1) {
                        deleteVoiceFile();
                        ToastUtil.showToast(getActivity(), R.string.ease_recording_too_short);
                    } else {
                        sendVoiceMessage(voiceFile.getAbsolutePath(), seconds);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mediaRecorder != null) {
                    // A cancelled touch discards the recording.
                    stopRecording();
                    deleteVoiceFile();
                }
                return true;
            default:
                return true;
        }
    }

    private void startRecording() {
        // Uses internal storage; the file name is the conversation id plus a millisecond
        // timestamp.
        File dir = new File(requireContext().getFilesDir(), "chat_voice");
        if (!dir.exists() && !dir.mkdirs()) {
            ToastUtil.showToast(getActivity(), R.string.ease_recording_failed);
            return;
        }
        voiceFile = new File(dir, toChatUsername + System.currentTimeMillis() + ".amr");
        try {
            // Assigned before configuring, so the catch can release a half-set-up recorder.
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(voiceFile.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
            // Timing starts only once recording has started.
            voiceStartTime = System.currentTimeMillis();
            pressToSpeakView.setText(R.string.ease_button_release_to_send);
            recordingHintView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the recorder is released and cleared, so no later stop is attempted.
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
            ToastUtil.showToast(getActivity(), R.string.ease_recording_failed);
        }
    }

    /**
     * 停止录音，返回录音秒数
     */
    private int stopRecording() {
        // Callers make sure mediaRecorder is not null.
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // 录音时间过短时 stop 会失败，当作无效录音
            voiceStartTime = System.currentTimeMillis();
        }
        // Releasing and clearing the field end the recording state whether or not stop succeeded.
        mediaRecorder.release();
        mediaRecorder = null;
        pressToSpeakView.setText(R.string.ease_button_press_to_speak);
        recordingHintView.setVisibility(View.GONE);
        // After a failed stop, the reset start time makes this 0, so the caller discards the
        // recording.
        return (int) ((System.currentTimeMillis() - voiceStartTime) / 1000);
    }

    private void deleteVoiceFile() {
        // Falls back to deleteOnExit when the file cannot be deleted now.
        if (voiceFile != null && voiceFile.exists() && !voiceFile.delete()) {
            voiceFile.deleteOnExit();
        }
    }

    //==================== 消息事件 ====================

    private final EaseChatRow.MessageListItemClickListener itemClickListener = new EaseChatRow.MessageListItemClickListener() {
        @Override
        public boolean onBubbleClick(EMMessage message) {
            // Without a helper, a bubble click reports not handled.
            return chatFragmentHelper != null && chatFragmentHelper.onMessageBubbleClick(message);
        }

        @Override
        public void onBubbleLongClick(View parent, EMMessage message) {
            if (chatFragmentHelper != null) {
                chatFragmentHelper.onMessageBubbleLongClick(parent, message);
            }
        }

        @Override
        public void onBubbleDoubleClick(EMMessage message) {
            if (chatFragmentHelper != null) {
                chatFragmentHelper.onMessageBubbleDoubleClick(message);
            }
        }

        @Override
        public boolean onImageLinkClick(EMMessage message) {
            return chatFragmentHelper != null && chatFragmentHelper.onImageLinkClick(message);
        }

        @Override
        public void onResendClick(EMMessage message) {
            // Resending is handled here, not by the helper.
            resendMessage(message);
        }

        @Override
        public void onUserAvatarClick(EMMessage message, String username, String userNick, String userImg) {
            if (chatFragmentHelper != null) {
                chatFragmentHelper.onAvatarClick(message, username, userNick, userImg);
            }
        }

        @Override
        public void onUserAvatarLongClick(String username) {
            if (chatFragmentHelper != null) {
                chatFragmentHelper.onAvatarLongClick(username);
            }
        }
    };

    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            // Only the first message of the batch that belongs to this conversation matters,
            // giving one posted reload per batch on the main thread.
            for (EMMessage message : messages) {
                if (toChatUsername != null && toChatUsername.equals(message.conversationId())) {
                    handler.post(EaseChatFragment.this::onMessageListInit);
                    return;
                }
            }
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            boolean changed = false;
            for (EMMessage message : messages) {
                // Only command bodies are looked at.
                if (!(message.getBody() instanceof EMCmdMessageBody)) {
                    continue;
                }
                String action = ((EMCmdMessageBody) message.getBody()).action();
                // A revocation names its target in "revockMessageId". If stored locally, the
                // target is marked "1" so the adapter shows the revoke row, and it is marked read.
                // The helper is told to close the menu for that id even when the target is not
                // found.
                if ("revockMessage".equals(action)) {
                    String revokeMsgId = message.getStringAttribute("revockMessageId", "");
                    EMMessage revokeMessage = EMClient.getInstance().chatManager().getMessage(revokeMsgId);
                    EMConversation conversation = EMClient.getInstance().chatManager().getConversation(message.conversationId());
                    if (revokeMessage != null && conversation != null) {
                        revokeMessage.setAttribute(EaseConstant.MESSAGE_ATTR_IS_REVOKE, "1");
                        conversation.updateMessage(revokeMessage);
                        conversation.markMessageAsRead(revokeMsgId);
                    }
                    if (chatFragmentHelper != null) {
                        chatFragmentHelper.onDismissLongClickWindow(revokeMsgId);
                    }
                    changed = true;
                } else if (EaseDingMessageHelper.ACK_ACTION.equals(action)) {
                    // Read receipts go to the ding helper, which calls the registered listener;
                    // the list is not reloaded.
                    EaseDingMessageHelper.get().handleAckMessage(message);
                }
            }
            if (changed) {
                refreshList();
            }
        }

        @Override
        public void onMessageRecalled(List<EMMessage> messages) {
            // Any SDK recall reloads the list.
            refreshList();
        }
    };

    //==================== 表情和扩展菜单 ====================

    private static class ExtendMenuItem {
        /**
         * drawableRes 0 means the icon comes from iconUrl. A null listener leaves the click to the
         * helper and the built-in actions.
         */
        final String name;
        final int drawableRes;
        final String iconUrl;
        final int itemId;
        final EaseChatExtendMenuItemClickListener listener;

        ExtendMenuItem(String name, int drawableRes, String iconUrl, int itemId, EaseChatExtendMenuItemClickListener listener) {
            this.name = name;
            this.drawableRes = drawableRes;
            this.iconUrl = iconUrl;
            this.itemId = itemId;
            this.listener = listener;
        }
    }

    /**
     * Reads extendMenuItems live, so changes to the list need notifyDataSetChanged.
     */
    private class ExtendMenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return extendMenuItems.size();
        }

        @Override
        public ExtendMenuItem getItem(int position) {
            return extendMenuItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through convertView.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ease_chat_menu_item, parent, false);
            }
            ExtendMenuItem item = getItem(position);
            ImageView iconView = (ImageView) convertView.findViewById(R.id.menu_item_image);
            TextView nameView = (TextView) convertView.findViewById(R.id.menu_item_name);
            nameView.setText(item.name);
            // Without a resource, the icon loads from iconUrl through Glide, showing the default
            // icon while loading and if loading fails.
            if (item.drawableRes != 0) {
                iconView.setImageResource(item.drawableRes);
            } else {
                Glide.with(parent.getContext()).load(item.iconUrl).placeholder(R.drawable.ease_chat_menu_default)
                        .error(R.drawable.ease_chat_menu_default).into(iconView);
            }
            return convertView;
        }
    }

    private class EmojiAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The same array that the grid's click handler indexes.
            return EaseDefaultEmojiconDatas.getData().length;
        }

        @Override
        public EaseEmojicon getItem(int position) {
            return EaseDefaultEmojiconDatas.getData()[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ease_row_expression, parent, false);
            }
            ((ImageView) convertView.findViewById(R.id.iv_expression)).setImageResource(getItem(position).getIcon());
            return convertView;
        }
    }
}
