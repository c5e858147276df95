/*
 * Describes one row of a chat list: the peer's jid and profile data, and the last message's id,
 * content, type, status, time and flags. It also holds the unread count and chat-level states such
 * as blocked, muted, pinned, archived, locked, group and broadcast. All state lives in fields set
 * through setters with no logic linking them, so keeping related fields consistent is the caller's
 * job. It crosses Parcel boundaries as one string: writeToParcel writes the result of s from
 * FlyUtils.getGSONInstance(), and CREATOR reads that string back through i.
 */
package com.norroria.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.norroria.flycommons.FlyUtils;
import com.norroria.flycommons.models.MessageMetaData;

import java.util.List;

/**
 * The RecentChat class represents the chatlist data record in Chat History.
 * This Class Handles the Chats Details along with User Details
 * for represents data in the Chat Conversation list.
 */
@Keep
public class RecentChat implements Parcelable {

    /**
     * jid starts null like every other reference field, because the constructor sets nothing.
     */
    private String jid;
    private String profileName;
    private String profileImage;
    /**
     * isConversationUnRead and unreadMessageCount are stored separately and never derived from
     * each other here, so a row can be flagged unread with a count of 0.
     */
    private boolean isConversationUnRead;
    private String lastMessageContent;
    private String lastMessageId;
    /**
     * lastMessageTime is a primitive long and reads 0 until set; no unit or range is enforced.
     */
    private long lastMessageTime;
    /**
     * lastMessageType and lastMessageStatus are free Strings, so any value is accepted.
     */
    private String lastMessageType;
    private String lastMessageStatus;
    private boolean isLastMessageSentByMe;
    /**
     * unreadMessageCount is an int with no lower-bound check; a negative value passed to the
     * setter is stored as is.
     */
    private int unreadMessageCount;
    private boolean isBroadCast;
    private boolean isItSavedContact;
    /**
     * isBlocked, isBlockedMe and isAdminBlocked are three independent flags; setting one never
     * changes another.
     */
    private boolean isBlocked;
    private boolean isBlockedMe;
    private String profileStatus;
    /**
     * profileImage and profileThumbImage are separate Strings; neither getter falls back to the
     * other when one is null.
     */
    private String profileThumbImage;
    private boolean isAdminBlocked;
    /**
     * isGroup and isBroadCast are independent booleans, so nothing here stops both being true.
     */
    private boolean isGroup;
    private boolean isMuted;
    private boolean isSelected;
    private boolean isLastMessageEdited;
    /**
     * nickName and profileName are separate fields; neither getter falls back to the other.
     */
    private String nickName;
    /**
     * Set through setContactType(String type), the only setter here whose parameter name differs
     * from the field.
     */
    private String contactType;
    private boolean isChatLocked;
    /**
     * isChatArchived and isChatPinned are independent here; setting one never clears the other.
     */
    private boolean isChatArchived;
    private boolean isChatPinned;
    private boolean isLastMessageRecalledByUser;
    /**
     * topicId has no initializer, unlike MessageComposeModel where it starts as an empty string,
     * so it reads null until set.
     */
    private String topicId;
    /**
     * metaData is public, unlike the other fields, so it can be replaced or read without the
     * accessors; it starts null.
     */
    public List<MessageMetaData> metaData;
    private boolean isGroupInOfflineMode;


    /**
     * Expects exactly one string in the parcel, the one writeToParcel wrote, and passes it with
     * RecentChat.class to i.
     */
    public static final Parcelable.Creator<RecentChat> CREATOR = new Parcelable.Creator<RecentChat>() {
        public RecentChat createFromParcel(Parcel in) {
            return  FlyUtils.getGSONInstance().fromJson(in.readString(),RecentChat.class);
        }

        // Returns an array of nulls of the requested size, per the Parcelable.Creator contract.
        public RecentChat[] newArray(int size) {
            return new RecentChat[size];
        }
    };

    /**
     * Sets nothing, so a new instance has null strings and metaData, false booleans and 0 for the
     * numbers.
     */
    public RecentChat() {
        //empty constructor
    }

    /**
     * get contactType
     * @return  contactType
     */
    public String getContactType(){
        return contactType;
    }

    /**
     * get jid
     * @return jid
     */
    public String getJid() {
        return jid;
    }

    /**
     * get lastMessageContent
     * @return lastMessageContent
     */
    public String getLastMessageContent() {
        return lastMessageContent;
    }

    /**
     * get lastMessageId
     * @return lastMessageId
     */
    public String getLastMessageId() {
        return lastMessageId;
    }

    /**
     * get lastMessageStatus
     * @return lastMessageStatus
     */
    public String getLastMessageStatus() {
        return lastMessageStatus;
    }

    /**
     * get lastMessageTime
     * @return lastMessageTime
     */
    public long getLastMessageTime() {
        return lastMessageTime;
    }

    /**
     * get lastMessageType
     * @return lastMessageType
     */
    public String getLastMessageType() {
        return lastMessageType;
    }

    /**
     * get metaData
     * @return metaData
     */
    public List<MessageMetaData> getMetaData() {
        // Returns the stored list reference, not a copy, so changes made through it affect this
        // row.
        return metaData;
    }

    /**
     * get nickName
     * @return nickName
     */
    public String getNickName() {
        return nickName;
    }

    /**
     * get profileImage
     * @return profileImage
     */
    public String getProfileImage() {
        return profileImage;
    }

    /**
     * get profileName
     * @return profileName
     */
    public String getProfileName() {
        return profileName;
    }

    /**
     * get profileStatus
     * @return profileStatus
     */
    public String getProfileStatus() {
        return profileStatus;
    }

    /**
     * get profileThumbImage
     * @return profileThumbImage
     */
    public String getProfileThumbImage() {
        return profileThumbImage;
    }

    /**
     * get topicId
     * @return topicId
     */
    public String getTopicId() {
        return topicId;
    }

    /**
     * get unreadMessageCount
     * @return unreadMessageCount
     */
    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    /**
     * get isAdminBlocked
     * @return isAdminBlocked
     */
    public boolean isAdminBlocked() {
        return isAdminBlocked;
    }

    /**
     * get isBlocked
     * @return isBlocked
     */
    public boolean isBlocked() {
        return isBlocked;
    }

    /**
     * get isBlockedMe
     * @return isBlockedMe
     */
    public boolean isBlockedMe() {
        return isBlockedMe;
    }

    /**
     * get isBroadCast
     * @return isBroadCast
     */
    public boolean isBroadCast() {
        return isBroadCast;
    }

    /**
     * get isChatArchived
     * @return isChatArchived
     */
    public boolean isChatArchived() {
        return isChatArchived;
    }

    /**
     * get isChatLocked
     * @return isChatLocked
     */
    public boolean isChatLocked() {
        return isChatLocked;
    }

    /**
     * get isChatPinned
     * @return isChatPinned
     */
    public boolean isChatPinned() {
        return isChatPinned;
    }

    /**
     * get isConversationUnRead
     * @return isConversationUnRead
     */
    public boolean isConversationUnRead() {
        return isConversationUnRead;
    }

    /**
     * get isGroup
     * @return isGroup
     */
    public boolean isGroup() {
        return isGroup;
    }


    /**
     * get isGroupInOfflineMode
     * @return isGroupInOfflineMode
     */
    public boolean isGroupInOfflineMode() {
        return isGroupInOfflineMode;
    }

    /**
     * get isItSavedContact
     * @return isItSavedContact
     */
    public boolean isItSavedContact() {
        return isItSavedContact;
    }

    /**
     * get isLastMessageEdited
     * @return isLastMessageEdited
     */
    public boolean isLastMessageEdited() {
        return isLastMessageEdited;
    }

    /**
     * get isLastMessageRecalledByUser
     * @return isLastMessageRecalledByUser
     */
    public boolean isLastMessageRecalledByUser() {
        return isLastMessageRecalledByUser;
    }

    /**
     * get isLastMessageSentByMe
     * @return isLastMessageSentByMe
     */
    public boolean isLastMessageSentByMe() {
        return isLastMessageSentByMe;
    }

    /**
     * get isMuted
     * @return isMuted
     */
    public boolean isMuted() {
        return isMuted;
    }

    /**
     * get isSelected
     * @return isSelected
     */
    public boolean isSelected() {
        return isSelected;
    }

    /**
     * set isAdminBlocked
     * @param isAdminBlocked
     */
    public void setAdminBlocked(boolean isAdminBlocked) {
        // Boolean getters keep the field's is prefix while the setters drop it, as with
        // setAdminBlocked for isAdminBlocked.
        this.isAdminBlocked = isAdminBlocked;
    }

    /**
     * set isBlocked
     * @param isBlocked
     */
    public void setBlocked(boolean isBlocked) {
        this.isBlocked = isBlocked;
    }

    /**
     * set isBlockedMe
     * @param isBlockedMe
     */
    public void setBlockedMe(boolean isBlockedMe) {
        this.isBlockedMe = isBlockedMe;
    }

    /**
     * set isBroadCast
     * @param isBroadCast
     */
    public void setBroadCast(boolean isBroadCast) {
        this.isBroadCast = isBroadCast;
    }

    /**
     * set isChatArchived
     * @param isChatArchived
     */
    public void setChatArchived(boolean isChatArchived) {
        this.isChatArchived = isChatArchived;
    }

    /**
     * set isChatLocked
     * @param isChatLocked
     */
    public void setChatLocked(boolean isChatLocked) {
        this.isChatLocked = isChatLocked;
    }

    /**
     * set isChatPinned
     * @param isChatPinned
     */
    public void setChatPinned(boolean isChatPinned) {
        this.isChatPinned = isChatPinned;
    }


    /**
     * set contactType
     * @param type
     */
    public void setContactType(String type) {
        this.contactType = type;
    }

    /**
     * set isConversationUnRead
     * @param isConversationUnRead
     */
    public void setConversationUnRead(boolean isConversationUnRead) {
        this.isConversationUnRead = isConversationUnRead;
    }

    /**
     * set isGroup
     * @param isGroup
     */
    public void setGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    /**
     * set isGroupInOfflineMode
     * @param isGroupInOfflineMode
     */
    public void setGroupInOfflineMode(boolean isGroupInOfflineMode){
        this.isGroupInOfflineMode = isGroupInOfflineMode;
    }

    /**
     * set isItSavedContact
     * @param isItSavedContact
     */
    public void setItSavedContact(boolean isItSavedContact) {
        this.isItSavedContact = isItSavedContact;
    }

    /**
     * set jid
     * @param jid
     */
    public void setJid(String jid) {
        // Accepts null or any string without checking its form.
        this.jid = jid;
    }

    /**
     * set lastMessageContent
     * @param lastMessageContent
     */
    public void setLastMessageContent(String lastMessageContent) {
        this.lastMessageContent = lastMessageContent;
    }

    /**
     * set isLastMessageEdited
     * @param isLastMessageEdited
     */
    public void setLastMessageEdited(boolean isLastMessageEdited) {
        this.isLastMessageEdited = isLastMessageEdited;
    }

    /**
     * set lastMessageId
     * @param lastMessageId
     */
    public void setLastMessageId(String lastMessageId) {
        // Replacing the id leaves content, type, status, time and the last-message flags
        // untouched; they must be updated alongside it to stay consistent.
        this.lastMessageId = lastMessageId;
    }

    /**
     * set isLastMessageRecalledByUser
     * @param isLastMessageRecalledByUser
     */
    public void setLastMessageRecalledByUser(boolean isLastMessageRecalledByUser) {
        this.isLastMessageRecalledByUser = isLastMessageRecalledByUser;
    }

    /**
     * set isLastMessageSentByMe
     * @param isLastMessageSentByMe
     */
    public void setLastMessageSentByMe(boolean isLastMessageSentByMe) {
        this.isLastMessageSentByMe = isLastMessageSentByMe;
    }

    /**
     * set lastMessageStatus
     * @param lastMessageStatus
     */
    public void setLastMessageStatus(String lastMessageStatus) {
        this.lastMessageStatus = lastMessageStatus;
    }

    /**
     * set lastMessageTime
     * @param lastMessageTime
     */
    public void setLastMessageTime(long lastMessageTime) {
        // Any long is accepted and not compared with the current value, so an older time can
        // replace a newer one.
        this.lastMessageTime = lastMessageTime;
    }

    /**
     * set lastMessageType
     * @param lastMessageType
     */
    public void setLastMessageType(String lastMessageType) {
        this.lastMessageType = lastMessageType;
    }

    /**
     * set metaData
     * @param metaData
     */
    public void setMetaData(List<MessageMetaData> metaData) {
        // Stores the caller's list reference rather than a copy.
        this.metaData = metaData;
    }

    /**
     * set isMuted
     * @param isMuted
     */
    public void setMuted(boolean isMuted) {
        this.isMuted = isMuted;
    }

    /**
     * set nickName
     * @param nickName
     */
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * set profileImage
     * @param profileImage
     */
    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    /**
     * set profileName
     * @param profileName
     */
    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    /**
     * set profileStatus
     * @param profileStatus
     */
    public void setProfileStatus(String profileStatus) {
        this.profileStatus = profileStatus;
    }

    /**
     * set profileThumbImage
     * @param profileThumbImage
     */
    public void setProfileThumbImage(String profileThumbImage) {
        this.profileThumbImage = profileThumbImage;
    }

    /**
     * set isSelected
     * @param isSelected
     */
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * set topicId
     * @param topicId
     */
    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    /**
     * set unreadMessageCount
     * @param unreadMessageCount
     */
    public void setUnreadMessageCount(int unreadMessageCount) {
        // The count is stored as given, and isConversationUnRead is not updated to match.
        this.unreadMessageCount = unreadMessageCount;
    }

    /**
     * Returns 0 because only a string is written and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Ignores flags and writes one value, the string that s produces from this object;
     * createFromParcel depends on that single-string layout.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(FlyUtils.getGSONInstance().toJson(this));
    }
}
