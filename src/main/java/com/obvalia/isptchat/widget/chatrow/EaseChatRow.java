/*
 * Base view for one message row in a chat list. Subclasses inflate a layout and fill the bubble,
 * while this class handles the time stamp, avatar, sender nick, bubble clicks and the
 * sending/failed status. The constructor inflates the layout and looks up the shared views once.
 * setUpView then binds a message, sets the shared parts, attaches click handling and lets the
 * subclass fill its bubble, in that order. updateView refreshes status on the UI thread when the
 * row has an Activity.
 */
package com.obvalia.isptchat.widget.chatrow;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.customView.AvatarImageView;
import com.obvalia.isptchat.EaseConstant;
import com.obvalia.isptchat.R;
import com.obvalia.isptchat.bean.EaseUserHead;
import com.obvalia.isptchat.utils.EaseUserUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 聊天列表中的一行：时间、头像、昵称、气泡、发送状态。
 * 子类给出自己的布局（含 R.id.bubble 等公共控件）和气泡内容。
 */
public abstract class EaseChatRow extends LinearLayout {

    /** 与上一条消息相隔超过这个时长（毫秒）时显示时间 */
    private static final long TIME_GAP = 5 * 60 * 1000L;

    protected LayoutInflater inflater;
    protected Context context;
    /**
     * Used only to read the previous message, so the row can decide whether to show a time stamp.
     */
    protected BaseAdapter adapter;
    protected EMMessage message;
    protected int position;
    /**
     * Null when the context is not an Activity; updateView then runs on the calling thread.
     */
    protected Activity activity;

    protected TextView timeStampView;
    protected AvatarImageView userAvatarView;
    protected View bubbleLayout;
    protected TextView usernickView;
    protected ProgressBar progressBar;
    protected ImageView statusView;

    protected MessageListItemClickListener itemClickListener;
    protected EaseChatRowActionCallback itemActionCallback;

    /**
     * initView runs inside this constructor, so the subclass's onInflateView and onFindViewById
     * are called before the subclass's own field initializers and constructor body have run.
     */
    public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context);
        this.context = context;
        this.message = message;
        this.position = position;
        this.adapter = adapter;
        this.activity = context instanceof Activity ? (Activity) context : null;
        inflater = LayoutInflater.from(context);
        setOrientation(VERTICAL);
        initView();
    }

    private void initView() {
        // Inflation must come first, so the findViewById calls below can find the shared views.
        // Any of them can be null if the subclass layout lacks that id, which is why every later
        // use is null-checked.
        onInflateView();
        timeStampView = (TextView) findViewById(R.id.timestamp);
        userAvatarView = (AvatarImageView) findViewById(R.id.iv_userhead);
        bubbleLayout = findViewById(R.id.bubble);
        usernickView = (TextView) findViewById(R.id.tv_userid);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        statusView = (ImageView) findViewById(R.id.msg_status);
        onFindViewById();
    }

    /**
     * 用消息填充这一行
     */
    public void setUpView(EMMessage message, int position, MessageListItemClickListener itemClickListener,
                          EaseChatRowActionCallback itemActionCallback) {
        // The row may be rebound to another message and position, so every shared view is set
        // again here rather than only in the constructor.
        this.message = message;
        this.position = position;
        this.itemClickListener = itemClickListener;
        this.itemActionCallback = itemActionCallback;

        setUpBaseView();
        // 先设通用的点击处理，行自己在 onSetUpView 里可以接管气泡的点击（如红包）
        setClickListener();
        onSetUpView();
    }

    private void setUpBaseView() {
        if (timeStampView != null) {
            // The first row, or a position outside the adapter's range, has no previous message,
            // so its time is always shown.
            EMMessage prev = position > 0 && position - 1 < adapter.getCount() ? (EMMessage) adapter.getItem(position - 1) : null;
            // The time shows when it differs from the previous message by more than TIME_GAP
            // either way. With the previous message at 10:00, a message at 10:04 hides the time,
            // while one at 10:06 shows it.
            if (prev == null || Math.abs(message.getMsgTime() - prev.getMsgTime()) > TIME_GAP) {
                timeStampView.setText(formatTime(message.getMsgTime()));
                timeStampView.setVisibility(VISIBLE);
            } else {
                timeStampView.setVisibility(GONE);
            }
        }

        // The sender id comes from the user-id attribute and falls back to the SDK sender when
        // that attribute is empty. Nick and avatar also come from message attributes, with the id
        // used as the name when there is no nick.
        String userId = getSenderId();
        String nick = message.getStringAttribute(EaseConstant.MESSAGE_ATTR_USER_NICK, "");
        if (userAvatarView != null) {
            int badgeColor = IsStringUtil.getBadgeColorByUserType(context, IsStringUtil.getUserType(userId));
            String name = IsStringUtil.isEmpty(nick) ? userId : nick;
            EaseUserUtils.setUserAvater(context, userAvatarView,
                    new EaseUserHead(userId, name, message.getStringAttribute(EaseConstant.MESSAGE_ATTR_USER_PIC, ""), badgeColor));
        }
        if (usernickView != null) {
            // 群聊里收到的消息显示发送者昵称
            if (message.direct() == EMMessage.Direct.RECEIVE && message.getChatType() != EMMessage.ChatType.Chat) {
                // Shows the nick, or the sender id when the nick is empty.
                usernickView.setText(IsStringUtil.isEmpty(nick) ? userId : nick);
                usernickView.setVisibility(VISIBLE);
            } else {
                usernickView.setVisibility(GONE);
            }
        }
    }

    private String getSenderId() {
        String userId = message.getStringAttribute(EaseConstant.MESSAGE_ATTR_USER_ID, "");
        return IsStringUtil.isEmpty(userId) ? message.getFrom() : userId;
    }

    /**
     * Messages from today show only hour:minute. Any other day shows year-month-day plus the time,
     * judged by the device's local date.
     */
    private static String formatTime(long time) {
        SimpleDateFormat sameDay = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        boolean today = sameDay.format(new Date(time)).equals(sameDay.format(new Date()));
        return new SimpleDateFormat(today ? "HH:mm" : "yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    private void setClickListener() {
        if (bubbleLayout != null) {
            bubbleLayout.setOnClickListener(v -> performBubbleClick());
            // The long click is always consumed: the list listener handles it when present,
            // otherwise the row's own onBubbleLongClick does.
            bubbleLayout.setOnLongClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onBubbleLongClick(v, message);
                } else {
                    onBubbleLongClick();
                }
                return true;
            });
        }

        if (statusView != null) {
            // Tapping the failed-status icon asks the list listener to resend. Without a listener,
            // the tap does nothing.
            statusView.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onResendClick(message);
                }
            });
        }

        if (userAvatarView != null) {
            userAvatarView.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onUserAvatarClick(message, getSenderId(),
                            message.getStringAttribute(EaseConstant.MESSAGE_ATTR_USER_NICK, ""),
                            message.getStringAttribute(EaseConstant.MESSAGE_ATTR_USER_PIC, ""));
                }
            });
            // Without a listener, the long click returns false and is not consumed, so other
            // long-click handling can still run.
            userAvatarView.setOnLongClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onUserAvatarLongClick(getSenderId());
                    return true;
                }
                return false;
            });
        }
    }

    /**
     * 点击气泡：列表的监听先处理，它没有处理时由这一行和它的 presenter 处理
     */
    protected void performBubbleClick() {
        // If the list listener returns true, the row's own handler and the presenter callback are
        // both skipped. Otherwise both run, the row first.
        if (itemClickListener != null && itemClickListener.onBubbleClick(message)) {
            return;
        }
        onBubbleClick();
        if (itemActionCallback != null) {
            itemActionCallback.onBubbleClick(message);
        }
    }

    /**
     * 按消息状态刷新（在主线程执行）
     */
    public void updateView(final EMMessage msg) {
        // With an Activity, the update is posted to its UI thread; with no Activity, it runs
        // directly on the caller's thread.
        if (activity == null) {
            onViewUpdate(msg);
        } else {
            activity.runOnUiThread(() -> onViewUpdate(msg));
        }
    }

    /**
     * 发送中显示进度，失败显示可点击重发的状态图标，其他状态都隐藏
     */
    protected void updateStatusViews(EMMessage msg) {
        // Only outgoing messages show progress, and only while in CREATE or INPROGRESS. Received
        // messages hide both the progress bar and the status icon.
        boolean sending = msg.direct() != EMMessage.Direct.RECEIVE
                && (msg.status() == EMMessage.Status.CREATE || msg.status() == EMMessage.Status.INPROGRESS);
        boolean failed = msg.direct() != EMMessage.Direct.RECEIVE && msg.status() == EMMessage.Status.FAIL;
        if (progressBar != null) {
            progressBar.setVisibility(sending ? VISIBLE : GONE);
        }
        if (statusView != null) {
            statusView.setVisibility(failed ? VISIBLE : GONE);
        }
    }

    /** 加载这一行的布局到本视图 */
    protected abstract void onInflateView();

    /** 查找气泡中的控件 */
    protected abstract void onFindViewById();

    /** 用 message 填充气泡 */
    protected abstract void onSetUpView();

    /** 消息状态变化后刷新；默认刷新发送进度和失败图标 */
    protected void onViewUpdate(EMMessage msg) {
        // Subclasses that override this should call super to keep the progress bar and failed icon
        // in step with the status.
        updateStatusViews(msg);
    }

    /** 气泡被点击且列表监听未处理时调用；需要自己处理点击的行覆盖它 */
    protected void onBubbleClick() {
    }

    /** 没有列表监听时长按气泡调用；有自己长按菜单的行覆盖它 */
    protected void onBubbleLongClick() {
    }

    /**
     * 列表对消息的点击处理（由聊天页面实现）
     */
    public interface MessageListItemClickListener {
        /** 返回 true 表示已处理，行和 presenter 不再处理 */
        boolean onBubbleClick(EMMessage message);

        /**
         * Called on a bubble long click when a listener is set; the row's own long-click handling
         * is then skipped.
         */
        void onBubbleLongClick(View parent, EMMessage message);

        void onBubbleDoubleClick(EMMessage message);

        /** 点击消息中的图片链接 */
        boolean onImageLinkClick(EMMessage message);

        /** 点击发送失败图标 */
        void onResendClick(EMMessage message);

        /**
         * Gets the resolved sender id and the raw nick and picture attributes, which may be empty
         * strings.
         */
        void onUserAvatarClick(EMMessage message, String username, String userNick, String userImg);

        /**
         * Receives the same resolved sender id as the avatar click.
         */
        void onUserAvatarLongClick(String username);
    }

    /**
     * 行对 presenter 的回调
     */
    public interface EaseChatRowActionCallback {
        /**
         * Called after the row's own onBubbleClick, and only when the list listener did not return
         * true.
         */
        void onBubbleClick(EMMessage message);
    }
}
