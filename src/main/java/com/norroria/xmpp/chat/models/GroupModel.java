/*
 * Read-mostly view of one group as the group IQs return it; only groupId has a setter, so every
 * other value comes from deserialization alone. All fields are strings, including flag-like ones
 * such as isAdminBlocked and the created time, so callers compare or parse them themselves.
 */
package com.norroria.xmpp.chat.models;

/** One group as the group IQs return it; filled by Gson from the group element's attributes. */
public class GroupModel {
    private String groupId;
    private String groupName;
    private String groupImage;
    private String groupAffiliation;
    private String groupCreatedTime;
    private String groupItemId;
    /**
     * Held as a String, not a boolean, so it carries whatever text the server sent.
     */
    private String isAdminBlocked;
    private String accessMode;
    private String messageMode;
    private String history;
    private String channelStatus;
    private String customFeatures;
    private String description;
    private String inviteUri;

    public String getGroupId() {
        return groupId;
    }

    /**
     * The one setter, letting code assign or replace the id after the object has been filled.
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupImage() {
        return groupImage;
    }

    public String getGroupAffiliation() {
        return groupAffiliation;
    }

    public String getGroupCreatedTime() {
        return groupCreatedTime;
    }

    public String getGroupItemId() {
        return groupItemId;
    }

    public String getIsAdminBlocked() {
        return isAdminBlocked;
    }

    public String getAccessMode() {
        return accessMode;
    }

    public String getMessageMode() {
        return messageMode;
    }

    public String getHistory() {
        return history;
    }

    public String getChannelStatus() {
        return channelStatus;
    }

    public String getCustomFeatures() {
        return customFeatures;
    }

    public String getDescription() {
        return description;
    }

    public String getInviteUri() {
        return inviteUri;
    }
}
