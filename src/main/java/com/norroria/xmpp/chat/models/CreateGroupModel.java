/*
 * Mutable data holder for a group about to be created: its id, name, profile image and member
 * JIDs. No setter checks its input, so a null or empty member list passes through unchanged.
 */
package com.norroria.xmpp.chat.models;

import java.util.List;

/** A group to create: id, name, profile image and member JIDs (kept as JSON for offline creation). */
public class CreateGroupModel {
    private String groupId;
    private String groupName;
    private String groupProfileImage;
    private List<String> groupMembers;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupProfileImage() {
        return groupProfileImage;
    }

    public void setGroupProfileImage(String groupProfileImage) {
        this.groupProfileImage = groupProfileImage;
    }

    public List<String> getGroupMembers() {
        return groupMembers;
    }

    /**
     * Keeps the list object passed in rather than a copy, so later edits by the caller are visible
     * here.
     */
    public void setGroupMembers(List<String> groupMembers) {
        this.groupMembers = groupMembers;
    }
}
