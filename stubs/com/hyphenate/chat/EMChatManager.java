// Stands in for the Hyphenate (环信) chat SDK: its native library and cloud server are not available here.
package com.hyphenate.chat;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.UriUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The logged-in user's conversations and messages: sending, saving, reading and listeners.
 * Conversations are stored per user on the in-process server; those in use are "loaded" here
 * (all of them after loadAllConversations).
 */
public class EMChatManager {

    private final EMClient client;
    /** Loaded conversations by id; guarded by the EMChatServer lock. */
    private final Map<String, EMConversation> loaded = new LinkedHashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();
    private Handler mainHandler;

    EMChatManager(EMClient client) {
        this.client = client;
    }

    /**
     * Sends a message from the current user. It goes into its conversation at once (in progress,
     * command messages excepted); the send completes on the main thread's queue: the message gets
     * its server id and time and SUCCESS, and its status callback is told; on failure it turns FAIL
     * and the callback gets the error (USER_NOT_LOGIN, MESSAGE_INVALID, FILE_NOT_FOUND,
     * GROUP_INVALID_ID, GROUP_NOT_JOINED).
     */
    public void sendMessage(EMMessage message) {
        message.setStatus(EMMessage.Status.INPROGRESS);
        synchronized (EMChatServer.getInstance()) {
            String user = client.getCurrentUser();
            if (user != null) {
                if (message.getFrom() == null || message.getFrom().isEmpty()) {
                    message.setFrom(user);
                }
                if (message.getType() != EMMessage.Type.CMD && message.conversationId() != null) {
                    conversationOf(message).add(message);
                }
            }
        }
        mainHandler().post(() -> completeSend(message));
    }

    private void completeSend(EMMessage message) {
        int error = 0;
        String reason = null;
        List<EMMessage> forCurrent = new ArrayList<>();
        EMChatServer server = EMChatServer.getInstance();
        synchronized (server) {
            String user = client.getCurrentUser();
            EMMessageBody body = message.getBody();
            if (user == null || !user.equals(message.getFrom())) {
                error = EMError.USER_NOT_LOGIN;
                reason = "the sender is not logged in";
            } else if (message.getTo() == null || message.getTo().isEmpty() || body == null) {
                error = EMError.MESSAGE_INVALID;
                reason = "the message has no receiver or no body";
            } else if (body instanceof EMFileMessageBody && !fileExists(((EMFileMessageBody) body).getLocalUri())) {
                error = EMError.FILE_NOT_FOUND;
                reason = "the file to send is missing";
            } else if (message.getChatType() != EMMessage.ChatType.Chat) {
                EMGroup group = server.group(message.getTo());
                if (group == null) {
                    error = EMError.GROUP_INVALID_ID;
                    reason = "no group " + message.getTo();
                } else if (!server.isMember(group, user)) {
                    error = EMError.GROUP_NOT_JOINED;
                    reason = "not a member of group " + message.getTo();
                }
            }
            if (error == 0) {
                message.accepted(server.nextId(), System.currentTimeMillis());
                forCurrent = server.route(message, user);
            } else {
                message.setStatus(EMMessage.Status.FAIL);
            }
        }
        EMCallBack callback = message.getMessageStatusCallback();
        if (callback != null) {
            if (error == 0) {
                callback.onSuccess();
            } else {
                callback.onError(error, reason);
            }
        }
        received(forCurrent);
    }

    private boolean fileExists(Uri uri) {
        return UriUtils.isFileExistByUri(client.getContext(), uri);
    }

    /**
     * Fetches the file of a file, image or voice message to its local URI; the message's status
     * callback is told on the main thread's queue. The in-process server keeps a sent file where the
     * sender had it, and a receiver's copy points at that same file, so the fetch succeeds while the
     * file is there and fails with FILE_NOT_FOUND once it is gone.
     */
    public void downloadAttachment(EMMessage message) {
        mainHandler().post(() -> {
            EMMessageBody body = message.getBody();
            EMCallBack callback = message.getMessageStatusCallback();
            if (callback == null) {
                return;
            }
            if (body instanceof EMFileMessageBody && fileExists(((EMFileMessageBody) body).getLocalUri())) {
                callback.onProgress(100, "downloaded");
                callback.onSuccess();
            } else {
                callback.onError(EMError.FILE_NOT_FOUND, "the attachment is not on the server");
            }
        });
    }

    /** Stores a message in its conversation without sending it (a message to send keeps its state). */
    public void saveMessage(EMMessage message) {
        synchronized (EMChatServer.getInstance()) {
            String user = client.getCurrentUser();
            if (user == null) {
                return;
            }
            if (message.direct() == EMMessage.Direct.SEND && (message.getFrom() == null || message.getFrom().isEmpty())) {
                message.setFrom(user);
            }
            if (message.conversationId() != null) {
                conversationOf(message).add(message);
            }
        }
    }

    /** The conversation with that user or group, or null when there is none (or no one is logged in). */
    public EMConversation getConversation(String id) {
        return getConversation(id, EMConversation.EMConversationType.Chat, false);
    }

    /** As getConversation(id), creating it with the given type when createIfNotExists is true. */
    public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        if (id == null) {
            return null;
        }
        String key = EMChatServer.norm(id);
        synchronized (EMChatServer.getInstance()) {
            EMChatServer.Account account = client.account();
            if (account == null) {
                return null;
            }
            EMConversation c = loaded.get(key);
            if (c == null) {
                c = account.conversation(key, type, createIfNotExists);
                if (c != null) {
                    loaded.put(key, c);
                }
            }
            return c;
        }
    }

    /** The loaded conversations by id (a snapshot). */
    public Map<String, EMConversation> getAllConversations() {
        synchronized (EMChatServer.getInstance()) {
            return new LinkedHashMap<>(loaded);
        }
    }

    /** Loads all of the current user's stored conversations. */
    public void loadAllConversations() {
        synchronized (EMChatServer.getInstance()) {
            EMChatServer.Account account = client.account();
            if (account != null) {
                loaded.putAll(account.conversations);
            }
        }
    }

    /** Unread received messages in all loaded conversations. */
    public int getUnreadMessageCount() {
        int count = 0;
        for (EMConversation c : getAllConversations().values()) {
            count += c.getUnreadMsgCount();
        }
        return count;
    }

    /** A message of the current user by id, or null. */
    public EMMessage getMessage(String messageId) {
        synchronized (EMChatServer.getInstance()) {
            EMChatServer.Account account = client.account();
            if (account == null) {
                return null;
            }
            for (EMConversation c : account.conversations.values()) {
                EMMessage m = c.find(messageId);
                if (m != null) {
                    return m;
                }
            }
            return null;
        }
    }

    /**
     * Drops the conversation from the loaded ones; with deleteMessages it is deleted from storage
     * too, otherwise it comes back on the next load.
     *
     * @return false when there was no such conversation
     */
    public boolean deleteConversation(String id, boolean deleteMessages) {
        String key = EMChatServer.norm(id);
        synchronized (EMChatServer.getInstance()) {
            EMChatServer.Account account = client.account();
            if (account == null) {
                return false;
            }
            boolean found = account.conversations.containsKey(key);
            loaded.remove(key);
            if (deleteMessages) {
                account.conversations.remove(key);
            }
            return found;
        }
    }

    /**
     * Recalls a sent message: it is removed from the sender's and the receivers' conversations, and a
     * logged-in receiver's listeners get onMessageRecalled.
     *
     * @throws HyphenateException USER_NOT_LOGIN, or MESSAGE_INVALID for a message not sent by this user
     */
    public void recallMessage(EMMessage message) throws HyphenateException {
        List<EMMessage> forCurrent;
        synchronized (EMChatServer.getInstance()) {
            String user = client.getCurrentUser();
            if (user == null) {
                throw new HyphenateException(EMError.USER_NOT_LOGIN, "not logged in");
            }
            if (message.direct() != EMMessage.Direct.SEND || message.status() != EMMessage.Status.SUCCESS
                    || !user.equals(message.getFrom())) {
                throw new HyphenateException(EMError.MESSAGE_INVALID, "only a sent message of this user can be recalled");
            }
            EMConversation c = client.account().conversations.get(message.conversationId());
            if (c != null) {
                c.removeMessage(message.getMsgId());
            }
            forCurrent = EMChatServer.getInstance().unroute(message, user);
        }
        if (!forCurrent.isEmpty()) {
            for (EMMessageListener l : listeners) {
                l.onMessageRecalled(forCurrent);
            }
        }
    }

    public void addMessageListener(EMMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    // ---------------------------------------------------------------- used by the client and the server

    /** Messages that arrived for the current user: their conversations are loaded and listeners told. */
    void received(List<EMMessage> messages) {
        if (messages.isEmpty()) {
            return;
        }
        List<EMMessage> normal = new ArrayList<>();
        List<EMMessage> cmd = new ArrayList<>();
        synchronized (EMChatServer.getInstance()) {
            if (client.account() == null) {
                return;
            }
            for (EMMessage m : messages) {
                if (m.getType() == EMMessage.Type.CMD) {
                    cmd.add(m);
                } else {
                    conversationOf(m);
                    normal.add(m);
                }
            }
        }
        for (EMMessageListener l : listeners) {
            if (!normal.isEmpty()) {
                l.onMessageReceived(normal);
            }
            if (!cmd.isEmpty()) {
                l.onCmdMessageReceived(cmd);
            }
        }
    }

    void clearLoaded() {
        synchronized (EMChatServer.getInstance()) {
            loaded.clear();
        }
    }

    /** The current user's conversation the message belongs to, created and loaded if needed; hold the server lock. */
    private EMConversation conversationOf(EMMessage message) {
        String id = message.conversationId();
        EMConversation c = loaded.get(id);
        if (c == null) {
            c = client.account().conversation(id, EMConversation.typeOf(message.getChatType()), true);
            loaded.put(id, c);
        }
        return c;
    }

    private synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
