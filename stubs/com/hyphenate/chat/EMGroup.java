// Stands in for the Hyphenate (环信) chat SDK: its native library and cloud server are not available here.
package com.hyphenate.chat;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A chat group as the chat server keeps it: id, name, description, owner, extension text, members
 * and the all-member mute switch.
 */
public class EMGroup {

    private final String groupId;
    private final String owner;
    private volatile String groupName;
    private final String description;
    private final String extension;
    private volatile boolean allMemberMuted;
    /** Guarded by the EMChatServer lock. */
    final Set<String> members = new LinkedHashSet<>();

    EMGroup(String groupId, String groupName, String description, String owner, String extension) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.description = description;
        this.owner = owner;
        this.extension = extension;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getDescription() {
        return description;
    }

    public String getOwner() {
        return owner;
    }

    /** App-defined text (JSON) stored with the group. */
    public String getExtension() {
        return extension;
    }

    public boolean isAllMemberMuted() {
        return allMemberMuted;
    }

    void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    void setAllMemberMuted(boolean allMemberMuted) {
        this.allMemberMuted = allMemberMuted;
    }
}
