/*
 * Process-wide singleton holding the chat module's setup. init runs once: it keeps the application
 * context, starts the SDK, creates the notifier and registers a message listener. For each
 * received batch, that listener first records @-mentions, then notifies every message whose
 * conversation is not the one the chat page reports as showing. The emoji provider is only stored
 * here for other code to read.
 */
package com.obvalia.isptchat;

import android.content.Context;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.obvalia.isptchat.model.EaseAtMessageHelper;
import com.obvalia.isptchat.model.EaseNotifier;

import java.util.List;
import java.util.Map;

/**
 * 聊天模块的入口：初始化环信SDK，保存应用Context、新消息通知器和表情提供者；收到的群消息里@我的记下来
 */
public class EaseUI {

    private static EaseUI instance = null;

    private Context appContext = null;

    private EaseNotifier notifier = null;

    private EaseEmojiconInfoProvider emojiconInfoProvider;

    /** 正在显示的聊天页面的会话ID，它的新消息不再通知 */
    private volatile String showingConversationId;

    /**
     * Guards init so that a second call neither re-initialises the SDK nor registers a second
     * listener.
     */
    private boolean sdkInited = false;

    private EaseUI() {
    }

    public synchronized static EaseUI getInstance() {
        if (instance == null) {
            instance = new EaseUI();
        }
        return instance;
    }

    /**
     * 初始化环信SDK并注册新消息通知；只在第一次调用时生效
     */
    public synchronized void init(Context context, EMOptions options) {
        if (sdkInited) {
            return;
        }
        // The application context is kept, so the singleton holds no reference to an activity.
        appContext = context.getApplicationContext();
        EMClient.getInstance().init(appContext, options);

        notifier = new EaseNotifier(appContext);
        EMClient.getInstance().chatManager().addMessageListener(new EMMessageListener() {
            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                // 群里@我的消息记下来（DBChatAtUser），首页和会话据此显示“有人@我”
                EaseAtMessageHelper.get(appContext).parseMessages(messages);
                for (EMMessage message : messages) {
                    // When no conversation is showing the field is null, so every message is
                    // notified.
                    if (!message.conversationId().equals(showingConversationId)) {
                        notifier.onNewMsg(message);
                    }
                }
            }
        });
        // Set only after both the SDK and the listener are set up, so a call that throws leaves a
        // later call free to run init again.
        sdkInited = true;
    }

    public Context getContext() {
        return appContext;
    }

    public EaseNotifier getNotifier() {
        return notifier;
    }

    /**
     * 聊天页面显示/离开时调用，显示中的会话不弹新消息通知
     */
    public void setShowingConversationId(String conversationId) {
        this.showingConversationId = conversationId;
    }

    public EaseEmojiconInfoProvider getEmojiconInfoProvider() {
        return emojiconInfoProvider;
    }

    public void setEmojiconInfoProvider(EaseEmojiconInfoProvider emojiconInfoProvider) {
        this.emojiconInfoProvider = emojiconInfoProvider;
    }

    /**
     * 表情提供者：提供默认表情以外的 文字代码 -> 图标（资源ID或本地路径）
     */
    public interface EaseEmojiconInfoProvider {
        Map<String, Object> getTextEmojiconMapping();
    }
}
