/*
 * Process-wide singleton with two maps keyed by message id: the users who have acknowledged a
 * message, and the listener of the row showing it. handleAckMessage adds a sender once and pushes
 * a copy of the list to the listener. setUserUpdateListener replays the known list at once, so
 * receipts that arrive before a row exists still show. Both instance methods are synchronized on
 * the helper.
 */
package com.obvalia.isptchat.model;

import com.hyphenate.chat.EMMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群消息的已读回执：记录每条消息已读的用户，并通知显示该消息的聊天行。
 * 已读回执是一条透传消息（action 为 {@link #ACK_ACTION}，扩展 {@link #ACK_MSG_ID} 为被读的消息ID），
 * 聊天页面收到后交给 {@link #handleAckMessage(EMMessage)}。
 */
public class EaseDingMessageHelper {

    public static final String ACK_ACTION = "EMDingMessageAck";
    public static final String ACK_MSG_ID = "EMDingMessageId";

    /**
     * 已读用户变化的监听
     */
    public interface IAckUserUpdateListener {
        void onUpdate(List<String> newUserList);
    }

    private static EaseDingMessageHelper instance;

    /** 消息ID -> 已读用户 */
    private final Map<String, List<String>> ackUsers = new HashMap<>();
    /** 消息ID -> 监听（行被回收后不再持有） */
    private final Map<String, WeakReference<IAckUserUpdateListener>> listeners = new HashMap<>();

    public static synchronized EaseDingMessageHelper get() {
        if (instance == null) {
            instance = new EaseDingMessageHelper();
        }
        return instance;
    }

    /**
     * 为消息设置监听；已知的已读用户立即回调一次
     */
    public synchronized void setUserUpdateListener(EMMessage msg, IAckUserUpdateListener listener) {
        String msgId = msg.getMsgId();
        if (listener == null) {
            listeners.remove(msgId);
            return;
        }
        // A later call for the same message replaces its listener.
        listeners.put(msgId, new WeakReference<>(listener));
        List<String> users = ackUsers.get(msgId);
        if (users != null) {
            // Listeners get copies, never the stored list.
            listener.onUpdate(new ArrayList<>(users));
        }
    }

    /**
     * 处理一条已读回执：把发送者记为已读，同一用户只记一次
     */
    public synchronized void handleAckMessage(EMMessage cmdMessage) {
        String msgId = cmdMessage.getStringAttribute(ACK_MSG_ID, "");
        // A receipt without the message id attribute is ignored.
        if (msgId.isEmpty()) {
            return;
        }
        List<String> users = ackUsers.get(msgId);
        if (users == null) {
            users = new ArrayList<>();
            ackUsers.put(msgId, users);
        }
        // A second receipt from the same sender changes nothing and triggers no callback.
        if (users.contains(cmdMessage.getFrom())) {
            return;
        }
        users.add(cmdMessage.getFrom());
        WeakReference<IAckUserUpdateListener> ref = listeners.get(msgId);
        // If the listener was collected, the user is still recorded and is replayed when a new
        // listener is set.
        IAckUserUpdateListener listener = ref == null ? null : ref.get();
        if (listener != null) {
            listener.onUpdate(new ArrayList<>(users));
        }
    }
}
