/*
 * Holds a snapshot of the message being replied to: its id, type, sender names, text, sent time,
 * state flags and mentions. It also holds nested contact, location, media and meeting payload
 * objects, each its own model. Most fields are public and also have accessors, so they can be
 * changed either way. Parcelling follows the other models: writeToParcel writes one string made by
 * s from FlyUtils.getGSONInstance(), and CREATOR rebuilds the object from that string through i.
 */
package com.norroria.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.norroria.api.contacts.ProfileDetails;
import com.norroria.flycommons.FlyUtils;
import com.norroria.flycommons.models.MessageType;

import java.util.List;

/**
 * The ReplyParentChatMessage class represents the reply data record in ChatMessage.
 * This Class Handles the Required details to display the reply data's.
 */
@Keep

public class ReplyParentChatMessage implements Parcelable {

    /**
     * chatUserJid is public and null until set; the constructor assigns nothing.
     */
    public String chatUserJid;
    /**
     * The four payload fields are independent references. Nothing here ties which one is set to
     * messageType, so any of them may be null whatever the type says.
     */
    public ContactChatMessage contactChatMessage;
    public LocationChatMessage locationChatMessage;
    public MediaChatMessage mediaChatMessage;
    /**
     * The field is named meetChatMessage, but its accessors are getMeetingChatMessage and
     * setMeetingChatMessage, so code that goes by accessor names and code that goes by field names
     * see different names.
     */
    public MeetChatMessage meetChatMessage;
    public String messageId;
    public String messageTextContent;
    public MessageType messageType;
    public String senderNickName;
    public String senderUserName;
    /**
     * isMessageRecalled, isMessageDeleted, isMessageStarred and isMessageSentByMe are independent;
     * setting one never changes another or clears the text content.
     */
    public boolean isMessageRecalled;
    public boolean isMessageSentByMe;
    public boolean isMessageStarred;
    public boolean isMessageDeleted;
    /**
     * messageSentTime is a primitive long and reads 0 until set.
     */
    public long messageSentTime;
    /**
     * mentionedUsersIds holds ProfileDetails objects, not the String ids used by the same-named
     * list in MessageComposeModel. It is the only private field here, so setMentionedUsersIds is
     * the only accessor that changes it.
     */
    private List<ProfileDetails> mentionedUsersIds;

    /**
     * Reads the single string written by writeToParcel and passes it with
     * ReplyParentChatMessage.class to i.
     */
    public static final Parcelable.Creator<ReplyParentChatMessage> CREATOR = new Parcelable.Creator<ReplyParentChatMessage>() {
        public ReplyParentChatMessage createFromParcel(Parcel in) {
            return FlyUtils.getGSONInstance().fromJson(in.readString(),ReplyParentChatMessage.class);
        }

        // Returns a null-filled array of the requested length, as the Parcelable.Creator contract
        // requires.
        public ReplyParentChatMessage[] newArray(int size) {
            return new ReplyParentChatMessage[size];
        }
    };

    /**
     * Leaves every reference field null, every flag false and messageSentTime 0.
     */
    public ReplyParentChatMessage() {
        //empty for constructor
    }

    /**
     * get chatUserJid
     * @return chatUserJid
     */
    public String getChatUserJid() {
        return chatUserJid;
    }

    /**
     * get contactChatMessage
     * @return contactChatMessage
     */
    public ContactChatMessage getContactChatMessage() {
        return contactChatMessage;
    }

    /**
     * get locationChatMessage
     * @return locationChatMessage
     */
    public LocationChatMessage getLocationChatMessage() {
        return locationChatMessage;
    }

    /**
     * get mediaChatMessage
     * @return mediaChatMessage
     */
    public MediaChatMessage getMediaChatMessage() {
        return mediaChatMessage;
    }

    /**
     * get meetingChatMessage
     * @return meetingChatMessage
     */
    public MeetChatMessage getMeetingChatMessage() {
        // Returns the meetChatMessage field despite the different name.
        return meetChatMessage;
    }

    /**
     * get mentionedUsersIds
     * @return mentionedUsersIds
     */
    public List<ProfileDetails> getMentionedUsersIds() {
        // Returns the stored list reference, not a copy; it is null until set.
        return mentionedUsersIds;
    }

    /**
     * get messageId
     * @return messageId
     */
    public String getMessageId() {
        return messageId;
    }

    /**
     * get messageSentTime
     * @return messageSentTime
     */
    public long getMessageSentTime() {
        return messageSentTime;
    }

    /**
     * get messageTextContent
     * @return messageTextContent
     */
    public String getMessageTextContent() {
        return messageTextContent;
    }

    /**
     * get messageType
     * @return messageType
     */
    public MessageType getMessageType() {
        return messageType;
    }

    /**
     * get senderNickName
     * @return senderNickName
     */
    public String getSenderNickName() {
        return senderNickName;
    }

    /**
     * get senderUserName
     * @return senderUserName
     */
    public String getSenderUserName() {
        return senderUserName;
    }

    /**
     * get isMessageDeleted
     * @return isMessageDeleted
     */
    public boolean isMessageDeleted() {
        return isMessageDeleted;
    }


    /**
     * get isMessageRecalled
     * @return isMessageRecalled
     */
    public boolean isMessageRecalled() {
        return isMessageRecalled;
    }

    /**
     * get isMessageSentByMe
     * @return isMessageSentByMe
     */
    public boolean isMessageSentByMe() {
        return isMessageSentByMe;
    }

    /**
     * get isMessageStarred
     * @return isMessageStarred
     */
    public boolean isMessageStarred() {
        return isMessageStarred;
    }

    /**
     * set chatUserJid
     * @param chatUserJid
     */
    public void setChatUserJid(String chatUserJid) {
        this.chatUserJid = chatUserJid;
    }

    /**
     * set contactChatMessage
     * @param contactChatMessage
     */
    public void setContactChatMessage(ContactChatMessage contactChatMessage) {
        this.contactChatMessage = contactChatMessage;
    }

    /**
     * set locationChatMessage
     * @param locationChatMessage
     */
    public void setLocationChatMessage(LocationChatMessage locationChatMessage) {
        this.locationChatMessage = locationChatMessage;
    }

    /**
     * set mediaChatMessage
     * @param mediaChatMessage
     */
    public void setMediaChatMessage(MediaChatMessage mediaChatMessage) {
        // Stores the given MediaChatMessage reference, so later changes to that object show
        // through this reply.
        this.mediaChatMessage = mediaChatMessage;
    }

    /**
     * set meetingChatMessage
     * @param meetingChatMessage
     */
    public void setMeetingChatMessage(MeetChatMessage meetingChatMessage) {
        // Writes to meetChatMessage; there is no setter with the field's own name.
        this.meetChatMessage = meetingChatMessage;
    }

    /**
     * set mentionedUsersIds
     * @param mentionedUsersIds
     */
    public void setMentionedUsersIds(List<ProfileDetails> mentionedUsersIds) {
        this.mentionedUsersIds = mentionedUsersIds;
    }

    /**
     * set isMessageDeleted
     * @param messageDeleted
     */
    public void setMessageDeleted(boolean messageDeleted) {
        // The boolean setters take parameters without the is prefix, so the bare field name is
        // unambiguous and the assignment needs no this.
        isMessageDeleted = messageDeleted;
    }

    /**
     * set messageId
     * @param messageId
     */
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * set isMessageRecalled
     * @param messageRecalled
     */
    public void setMessageRecalled(boolean messageRecalled) {
        isMessageRecalled = messageRecalled;
    }

    /**
     * set isMessageSentByMe
     * @param messageSentByMe
     */
    public void setMessageSentByMe(boolean messageSentByMe) {
        isMessageSentByMe = messageSentByMe;
    }

    /**
     * set messageSentTime
     * @param messageSentTime
     */
    public void setMessageSentTime(long messageSentTime) {
        this.messageSentTime = messageSentTime;
    }

    /**
     * set isMessageStarred
     * @param messageStarred
     */
    public void setMessageStarred(boolean messageStarred) {
        isMessageStarred = messageStarred;
    }

    /**
     * set messageTextContent
     * @param messageTextContent
     */
    public void setMessageTextContent(String messageTextContent) {
        // Stores the text as given; it is not cleared when isMessageRecalled or isMessageDeleted
        // is set.
        this.messageTextContent = messageTextContent;
    }

    /**
     * set messageType
     * @param messageType
     */
    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    /**
     * set senderNickName
     * @param senderNickName
     */
    public void setSenderNickName(String senderNickName) {
        this.senderNickName = senderNickName;
    }

    /**
     * set senderUserName
     * @param senderUserName
     */
    public void setSenderUserName(String senderUserName) {
        this.senderUserName = senderUserName;
    }

    /**
     * Returns 0 since the parcel holds only a string and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Ignores flags and writes the object as one string from s; createFromParcel relies on that
     * single value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(FlyUtils.getGSONInstance().toJson(this));
    }
}
