// Stands in for the Hyphenate (环信) chat SDK: its native library and cloud server are not available here.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for Hyphenate's cloud server, inside this process: each user's stored conversations,
 * the groups and their members, and the routing of sent messages to their receivers.
 * The app reaches it only through EMClient. The school server (which in production manages groups
 * through the chat service's REST side) and tests use the public methods here: create and change
 * groups, and deliver a message from another user.
 */
public class EMChatServer {

    private static final EMChatServer INSTANCE = new EMChatServer();

    /** One user's data kept by the service: conversations, joined groups fetched so far, push settings. */
    static class Account {
        final Map<String, EMConversation> conversations = new LinkedHashMap<>();
        final Set<String> knownGroups = new LinkedHashSet<>();
        final Set<String> noPushGroups = new LinkedHashSet<>();
        final Map<String, String> pushTokens = new HashMap<>();

        EMConversation conversation(String id, EMConversation.EMConversationType type, boolean create) {
            EMConversation c = conversations.get(id);
            if (c == null && create) {
                c = new EMConversation(id, type);
                conversations.put(id, c);
            }
            return c;
        }
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, EMGroup> groups = new LinkedHashMap<>();
    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis() * 1000);

    public static EMChatServer getInstance() {
        return INSTANCE;
    }

    /** User ids are case-insensitive and kept in lower case. */
    static String norm(String id) {
        return id == null ? null : id.toLowerCase(Locale.ROOT);
    }

    String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }

    // ---------------------------------------------------------------- groups (the server's side)

    /**
     * Creates a group owned by owner, whose members are the owner and the given users.
     *
     * @param extension app-defined JSON text, e.g. {"type":"1"} for a custom icon; may be null
     */
    public EMGroup createGroup(String owner, String groupName, String description, String extension, List<String> members) {
        EMGroup group;
        synchronized (this) {
            group = new EMGroup(nextId(), groupName, description, norm(owner), extension);
            group.members.add(norm(owner));
            if (members != null) {
                for (String m : members) {
                    group.members.add(norm(m));
                }
            }
            groups.put(group.getGroupId(), group);
        }
        return group;
    }

    public void addMember(String groupId, String user) {
        synchronized (this) {
            requireGroup(groupId).members.add(norm(user));
        }
    }

    /** Removes a member (not the owner); a logged-in member is told through onUserRemoved. */
    public void removeMember(String groupId, String user) {
        String u = norm(user);
        EMGroup group;
        synchronized (this) {
            group = requireGroup(groupId);
            if (u.equals(group.getOwner())) {
                throw new IllegalArgumentException("the owner cannot be removed from group " + groupId);
            }
            if (!group.members.remove(u)) {
                return;
            }
            account(u).knownGroups.remove(groupId);
        }
        EMClient.getInstance().groupManager().groupLeft(u, group, false);
    }

    /** Dissolves the group; logged-in members are told through onGroupDestroyed. Conversations stay. */
    public void destroyGroup(String groupId) {
        EMGroup group;
        synchronized (this) {
            group = requireGroup(groupId);
            groups.remove(groupId);
            for (String m : group.members) {
                account(m).knownGroups.remove(groupId);
            }
        }
        for (String m : new ArrayList<>(group.members)) {
            EMClient.getInstance().groupManager().groupLeft(m, group, true);
        }
    }

    public void setAllMemberMuted(String groupId, boolean muted) {
        synchronized (this) {
            requireGroup(groupId).setAllMemberMuted(muted);
        }
    }

    public void changeGroupName(String groupId, String groupName) {
        synchronized (this) {
            requireGroup(groupId).setGroupName(groupName);
        }
    }

    // ---------------------------------------------------------------- messages from other users

    /**
     * Delivers a message sent by fromUser from another device: build it with
     * EMMessage.createSendMessage / createTxtSendMessage, add its body, receiver, chat type and
     * attributes. The server gives it its id and time, keeps it in the sender's conversation and
     * hands a copy to each receiver; if a receiver is the logged-in user, the chat manager's
     * listeners are told.
     *
     * @return the message id
     */
    public String deliver(String fromUser, EMMessage message) {
        String from = norm(fromUser);
        List<EMMessage> forCurrent;
        synchronized (this) {
            if (from == null || from.isEmpty() || message.getTo() == null || message.getTo().isEmpty()) {
                throw new IllegalArgumentException("a message needs a sender and a receiver");
            }
            if (message.getChatType() != EMMessage.ChatType.Chat) {
                EMGroup group = requireGroup(message.getTo());
                if (!group.members.contains(from)) {
                    throw new IllegalArgumentException(fromUser + " is not a member of group " + message.getTo());
                }
            }
            message.setFrom(from);
            message.accepted(nextId(), System.currentTimeMillis());
            if (message.getType() != EMMessage.Type.CMD) {
                account(from).conversation(message.conversationId(),
                        EMConversation.typeOf(message.getChatType()), true).add(message);
            }
            forCurrent = route(message, EMClient.getInstance().getCurrentUser());
        }
        EMClient.getInstance().chatManager().received(forCurrent);
        return message.getMsgId();
    }

    // ---------------------------------------------------------------- used by the client side

    synchronized Account account(String user) {
        Account a = accounts.get(user);
        if (a == null) {
            a = new Account();
            accounts.put(user, a);
        }
        return a;
    }

    synchronized EMGroup group(String groupId) {
        return groups.get(groupId);
    }

    synchronized List<EMGroup> groupsOf(String user) {
        List<EMGroup> list = new ArrayList<>();
        for (EMGroup g : groups.values()) {
            if (g.members.contains(user)) {
                list.add(g);
            }
        }
        return list;
    }

    synchronized boolean isMember(EMGroup group, String user) {
        return group.members.contains(user);
    }

    /**
     * Puts a received copy of a sent message in each receiver's conversation (command messages are
     * not stored).
     *
     * @return the copies for currentUser, who is to be told of them
     */
    synchronized List<EMMessage> route(EMMessage message, String currentUser) {
        List<EMMessage> forCurrent = new ArrayList<>();
        for (String receiver : receivers(message)) {
            EMMessage copy = message.copyForReceiver();
            if (message.getType() != EMMessage.Type.CMD) {
                account(receiver).conversation(copy.conversationId(),
                        EMConversation.typeOf(copy.getChatType()), true).add(copy);
            }
            if (receiver.equals(currentUser)) {
                forCurrent.add(copy);
            }
        }
        return forCurrent;
    }

    /**
     * Takes a recalled message out of its receivers' conversations.
     *
     * @return the copies removed from currentUser's conversations
     */
    synchronized List<EMMessage> unroute(EMMessage message, String currentUser) {
        List<EMMessage> forCurrent = new ArrayList<>();
        for (String receiver : receivers(message)) {
            String conversationId = message.getChatType() == EMMessage.ChatType.Chat ? message.getFrom() : message.getTo();
            EMConversation c = account(receiver).conversations.get(conversationId);
            EMMessage copy = c == null ? null : c.find(message.getMsgId());
            if (copy != null) {
                c.removeMessage(copy.getMsgId());
                if (receiver.equals(currentUser)) {
                    forCurrent.add(copy);
                }
            }
        }
        return forCurrent;
    }

    private List<String> receivers(EMMessage message) {
        List<String> receivers = new ArrayList<>();
        if (message.getChatType() == EMMessage.ChatType.Chat) {
            if (!message.getTo().equals(message.getFrom())) {
                receivers.add(message.getTo());
            }
        } else {
            EMGroup group = groups.get(message.getTo());
            if (group != null) {
                for (String m : group.members) {
                    if (!m.equals(message.getFrom())) {
                        receivers.add(m);
                    }
                }
            }
        }
        return receivers;
    }

    private EMGroup requireGroup(String groupId) {
        EMGroup group = groups.get(groupId);
        if (group == null) {
            throw new IllegalArgumentException("no group " + groupId);
        }
        return group;
    }
}
