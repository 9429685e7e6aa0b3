// Stands in for the Hyphenate (环信) chat SDK: its native library and cloud server are not available here.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The messages exchanged with one user or in one group, oldest first, with an app-defined extension text.
 */
public class EMConversation {

    public enum EMConversationType {Chat, GroupChat, ChatRoom}

    /** UP looks at older messages than the given time, DOWN at newer ones. */
    public enum EMSearchDirection {UP, DOWN}

    private static final Comparator<EMMessage> BY_TIME = (a, b) -> Long.compare(a.getMsgTime(), b.getMsgTime());

    private final String conversationId;
    private final EMConversationType type;
    private final List<EMMessage> messages = new ArrayList<>();
    private volatile String extField;

    EMConversation(String conversationId, EMConversationType type) {
        this.conversationId = conversationId;
        this.type = type;
    }

    static EMConversationType typeOf(EMMessage.ChatType chatType) {
        switch (chatType) {
            case GroupChat:
                return EMConversationType.GroupChat;
            case ChatRoom:
                return EMConversationType.ChatRoom;
            default:
                return EMConversationType.Chat;
        }
    }

    public String conversationId() {
        return conversationId;
    }

    public EMConversationType getType() {
        return type;
    }

    public boolean isGroup() {
        return type == EMConversationType.GroupChat || type == EMConversationType.ChatRoom;
    }

    public String getExtField() {
        return extField;
    }

    public void setExtField(String extField) {
        this.extField = extField;
    }

    /** All messages, oldest first. */
    public List<EMMessage> getAllMessages() {
        return sorted();
    }

    public int getAllMsgCount() {
        synchronized (messages) {
            return messages.size();
        }
    }

    /** The newest message, or null when there is none. */
    public EMMessage getLastMessage() {
        List<EMMessage> all = sorted();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** Received messages not yet read. */
    public int getUnreadMsgCount() {
        int count = 0;
        synchronized (messages) {
            for (EMMessage m : messages) {
                if (m.direct() == EMMessage.Direct.RECEIVE && m.isUnread()) {
                    count++;
                }
            }
        }
        return count;
    }

    public void markAllMessagesAsRead() {
        synchronized (messages) {
            for (EMMessage m : messages) {
                m.setUnread(false);
            }
        }
    }

    public void markMessageAsRead(String messageId) {
        EMMessage m = find(messageId);
        if (m != null) {
            m.setUnread(false);
        }
    }

    public void removeMessage(String messageId) {
        synchronized (messages) {
            messages.remove(find(messageId));
        }
    }

    /**
     * Puts the given message in place of the stored one with the same id.
     *
     * @return false when the conversation holds no message with that id
     */
    public boolean updateMessage(EMMessage message) {
        synchronized (messages) {
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).getMsgId().equals(message.getMsgId())) {
                    messages.set(i, message);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Up to pageSize messages older than the message startMsgId (the newest ones when startMsgId is
     * null or empty), oldest first. An id this conversation does not hold gives an empty list.
     */
    public List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        List<EMMessage> all = sorted();
        int end = all.size();
        if (startMsgId != null && !startMsgId.isEmpty()) {
            end = -1;
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).getMsgId().equals(startMsgId)) {
                    end = i;
                    break;
                }
            }
            if (end < 0) {
                return new ArrayList<>();
            }
        }
        return new ArrayList<>(all.subList(Math.max(0, end - pageSize), end));
    }

    /**
     * Up to maxCount messages sent before (UP) or after (DOWN) timeStamp, the ones nearest to it,
     * oldest first. A negative timeStamp means no bound.
     */
    public List<EMMessage> searchMsgFromDB(long timeStamp, int maxCount, EMSearchDirection direction) {
        List<EMMessage> found = new ArrayList<>();
        for (EMMessage m : sorted()) {
            if (timeStamp < 0
                    || (direction == EMSearchDirection.UP ? m.getMsgTime() < timeStamp : m.getMsgTime() > timeStamp)) {
                found.add(m);
            }
        }
        if (found.size() <= maxCount) {
            return found;
        }
        return direction == EMSearchDirection.UP
                ? new ArrayList<>(found.subList(found.size() - maxCount, found.size()))
                : new ArrayList<>(found.subList(0, maxCount));
    }

    // ---------------------------------------------------------------- used by the chat manager and the server

    /** Adds the message unless this very message is already here. */
    void add(EMMessage message) {
        synchronized (messages) {
            for (EMMessage m : messages) {
                if (m == message) {
                    return;
                }
            }
            messages.add(message);
        }
    }

    EMMessage find(String messageId) {
        synchronized (messages) {
            for (EMMessage m : messages) {
                if (m.getMsgId().equals(messageId)) {
                    return m;
                }
            }
        }
        return null;
    }

    private List<EMMessage> sorted() {
        List<EMMessage> copy;
        synchronized (messages) {
            copy = new ArrayList<>(messages);
        }
        Collections.sort(copy, BY_TIME);
        return copy;
    }
}
