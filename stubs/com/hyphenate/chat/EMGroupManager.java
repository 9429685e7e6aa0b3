// Stands in for the Hyphenate (环信) chat SDK: its native library and cloud server are not available here.
package com.hyphenate.chat;

import com.hyphenate.EMError;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The logged-in user's groups. The "FromServer" calls ask the in-process chat server and remember the
 * joined groups for the user; getGroup and getAllGroups answer from what has been loaded.
 */
public class EMGroupManager {

    private final EMClient client;
    /** Loaded groups by id; guarded by the EMChatServer lock. */
    private final Map<String, EMGroup> loaded = new LinkedHashMap<>();
    private final List<EMGroupChangeListener> listeners = new CopyOnWriteArrayList<>();

    EMGroupManager(EMClient client) {
        this.client = client;
    }

    /**
     * The groups the current user belongs to, as the server has them now; they become the user's
     * known and loaded groups.
     *
     * @throws HyphenateException USER_NOT_LOGIN
     */
    public List<EMGroup> getJoinedGroupsFromServer() throws HyphenateException {
        EMChatServer server = EMChatServer.getInstance();
        synchronized (server) {
            EMChatServer.Account account = requireAccount();
            List<EMGroup> joined = server.groupsOf(client.getCurrentUser());
            account.knownGroups.clear();
            loaded.clear();
            for (EMGroup g : joined) {
                account.knownGroups.add(g.getGroupId());
                loaded.put(g.getGroupId(), g);
            }
            return joined;
        }
    }

    /**
     * The group as the server has it now (a group the user belongs to is also remembered and loaded).
     *
     * @throws HyphenateException GROUP_INVALID_ID for an id that is no group; USER_NOT_LOGIN
     */
    public EMGroup getGroupFromServer(String groupId) throws HyphenateException {
        EMChatServer server = EMChatServer.getInstance();
        synchronized (server) {
            EMChatServer.Account account = requireAccount();
            EMGroup group = server.group(groupId);
            if (group == null) {
                throw new HyphenateException(EMError.GROUP_INVALID_ID, "no group " + groupId);
            }
            if (server.isMember(group, client.getCurrentUser())) {
                account.knownGroups.add(groupId);
                loaded.put(groupId, group);
            }
            return group;
        }
    }

    /** A joined group known to this user (loaded, or fetched before), or null. */
    public EMGroup getGroup(String groupId) {
        EMChatServer server = EMChatServer.getInstance();
        synchronized (server) {
            EMGroup group = loaded.get(groupId);
            EMChatServer.Account account = client.account();
            if (group == null && account != null && account.knownGroups.contains(groupId)) {
                group = server.group(groupId);
                if (group != null) {
                    loaded.put(groupId, group);
                }
            }
            return group;
        }
    }

    /** The loaded groups. */
    public List<EMGroup> getAllGroups() {
        synchronized (EMChatServer.getInstance()) {
            return new ArrayList<>(loaded.values());
        }
    }

    /** Loads the groups known to the current user (those fetched from the server before). */
    public void loadAllGroups() {
        EMChatServer server = EMChatServer.getInstance();
        synchronized (server) {
            EMChatServer.Account account = client.account();
            if (account == null) {
                return;
            }
            for (String id : account.knownGroups) {
                EMGroup group = server.group(id);
                if (group != null) {
                    loaded.put(id, group);
                }
            }
        }
    }

    public void addGroupChangeListener(EMGroupChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeGroupChangeListener(EMGroupChangeListener listener) {
        listeners.remove(listener);
    }

    // ---------------------------------------------------------------- used by the client and the server

    /** user left the group (removed, or the group was dissolved); the logged-in user's listeners are told. */
    void groupLeft(String user, EMGroup group, boolean destroyed) {
        synchronized (EMChatServer.getInstance()) {
            if (!user.equals(client.getCurrentUser())) {
                return;
            }
            loaded.remove(group.getGroupId());
        }
        for (EMGroupChangeListener l : listeners) {
            if (destroyed) {
                l.onGroupDestroyed(group.getGroupId(), group.getGroupName());
            } else {
                l.onUserRemoved(group.getGroupId(), group.getGroupName());
            }
        }
    }

    void clearLoaded() {
        synchronized (EMChatServer.getInstance()) {
            loaded.clear();
        }
    }

    private EMChatServer.Account requireAccount() throws HyphenateException {
        EMChatServer.Account account = client.account();
        if (account == null) {
            throw new HyphenateException(EMError.USER_NOT_LOGIN, "not logged in");
        }
        return account;
    }
}
