// Stands in for the Hyphenate (环信) chat SDK: its native library and cloud server are not available here.
package com.hyphenate;

/**
 * Told when a group the current user belongs to changes on the chat server
 * (registered with EMGroupManager.addGroupChangeListener).
 */
public interface EMGroupChangeListener {

    /** The current user was removed from the group. */
    void onUserRemoved(String groupId, String groupName);

    /** The group was dissolved by its owner. */
    void onGroupDestroyed(String groupId, String groupName);
}
