/*
 * Represents one chat message as a mix of public fields and accessor methods, with nested objects
 * for reply, contact, location, media and meeting content that stay null unless set. It crosses
 * Android Parcel boundaries as a single string: writeToParcel stores the string returned by the s
 * call on FlyUtils.getGSONInstance() for this object, and CREATOR passes that string back to i
 * with ChatMessage.class. Most fields are public, so code can change them directly, and the
 * setters themselves only assign. No method links fields to one another, so flags, type and nested
 * objects are set independently.
 */
package com.norroria.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.norroria.api.MessageStatus;
import com.norroria.api.contacts.ProfileDetails;
import com.norroria.flycommons.ChatTypeEnum;
import com.norroria.flycommons.FlyUtils;
import com.norroria.flycommons.models.MessageMetaData;
import com.norroria.flycommons.models.MessageType;

import java.util.List;
import java.util.Map;

@Keep
public class ChatMessage implements Parcelable {

    /**
     * Public fields: reading or writing them directly has the same effect as the matching getter
     * or setter, since those only return or assign.
     */
    public String messageId;
    public String senderUserJid;
    public String senderUserName;
    public String senderNickName;
    public String chatUserJid;
    /**
     * messageType and messageChatType start null until a setter or a direct assignment gives them
     * a value.
     */
    public MessageType messageType;
    public ChatTypeEnum messageChatType;
    /**
     * A primitive long, so it reads 0 until set; the class does not fix its unit.
     */
    public long messageSentTime;
    public boolean isMessageSentByMe;
    public boolean isMessageDeleted;
    public boolean isMessageRecalled;
    public String messageTextContent;
    /**
     * Starts null, unlike the empty list that TextMessage.metaData starts with.
     */
    public List<MessageMetaData> metaData;
    public ReplyParentChatMessage replyParentChatMessage;
    /**
     * Independent of replyParentChatMessage: setting this flag does not fill that object, and
     * filling it does not set the flag.
     */
    public boolean isThisAReplyMessage;
    public MessageStatus messageStatus;
    public String senderProfileImage;
    public boolean isMessageStarred;
    /**
     * The nested content objects start null, and nothing here checks which one is set against
     * messageType, so a caller reading them must handle null.
     */
    public ContactChatMessage contactChatMessage;
    public LocationChatMessage locationChatMessage;
    public MediaChatMessage mediaChatMessage;
    public MeetChatMessage meetChatMessage;
    public boolean isItCarbonMessage;
    /**
     * These five fields are private, so unlike the rest they can only be reached through their
     * getters and setters.
     */
    private String contactType;
    private boolean isItSavedContact;
    private boolean isSelected;
    /**
     * Holds ProfileDetails objects, not id strings, although TextMessage keeps a List<String>
     * under the same name.
     */
    private List<ProfileDetails> mentionedUsersIds;
    /**
     * Stored as given; getMessageCustomField returns this same map reference, so changes a caller
     * makes to it show up here.
     */
    private Map<String, String> messageCustomField;
    public boolean isEdited;
    /**
     * The only field given a starting value, an empty string, so it is non-null on a fresh
     * instance until setTopicId(null) is called.
     */
    public String topicId = "";

    public ContactChatMessage getContactChatMessage() {
        return this.contactChatMessage;
    }

    public String getChatUserJid() {
        return this.chatUserJid;
    }

    public String getContactType() {
        return this.contactType;
    }

    public LocationChatMessage getLocationChatMessage() {
        return this.locationChatMessage;
    }

    public MediaChatMessage getMediaChatMessage() {
        return this.mediaChatMessage;
    }

    /**
     * The accessor pair is named getMeetingChatMessage and setMeetingChatMessage, while the field
     * is meetChatMessage.
     */
    public MeetChatMessage getMeetingChatMessage() {
        return this.meetChatMessage;
    }

    public List<ProfileDetails> getMentionedUsersIds() {
        return this.mentionedUsersIds;
    }

    public ChatTypeEnum getMessageChatType() {
        return this.messageChatType;
    }

    public Map<String, String> getMessageCustomField() {
        return this.messageCustomField;
    }

    public String getMessageId() {
        return this.messageId;
    }

    public long getMessageSentTime() {
        return this.messageSentTime;
    }

    public MessageStatus getMessageStatus() {
        return this.messageStatus;
    }

    public String getMessageTextContent() {
        return this.messageTextContent;
    }

    public MessageType getMessageType() {
        return this.messageType;
    }

    public List<MessageMetaData> getMetaData() {
        return this.metaData;
    }

    public ReplyParentChatMessage getReplyParentChatMessage() {
        return this.replyParentChatMessage;
    }

    public String getSenderNickName() {
        return this.senderNickName;
    }

    public String getSenderProfileImage() {
        return this.senderProfileImage;
    }

    public String getSenderUserJid() {
        return this.senderUserJid;
    }

    public String getSenderUserName() {
        return this.senderUserName;
    }

    public boolean isEdited() {
        return this.isEdited;
    }

    public boolean isItCarbonMessage() {
        return this.isItCarbonMessage;
    }

    public boolean isItSavedContact() {
        return this.isItSavedContact;
    }

    public boolean isMessageDeleted() {
        return this.isMessageDeleted;
    }

    public boolean isMessageRecalled() {
        return this.isMessageRecalled;
    }

    public boolean isMessageSentByMe() {
        return this.isMessageSentByMe;
    }

    public boolean isMessageStarred() {
        return this.isMessageStarred;
    }

    public boolean isSelected() {
        return this.isSelected;
    }

    public boolean isThisAReplyMessage() {
        return this.isThisAReplyMessage;
    }

    public void setChatUserJid(String chatUserJid) {
        this.chatUserJid = chatUserJid;
    }

    public void setContactChatMessage(ContactChatMessage contactChatMessage) {
        this.contactChatMessage = contactChatMessage;
    }

    public void setContactType(String contactType) {
        this.contactType = contactType;
    }

    public void setEdited(boolean edited) {
        this.isEdited = edited;
    }

    public void setItCarbonMessage(boolean isItCarbonMessage) {
        this.isItCarbonMessage = isItCarbonMessage;
    }

    public void setItSavedContact(boolean itSavedContact) {
        this.isItSavedContact = itSavedContact;
    }

    public void setLocationChatMessage(LocationChatMessage locationChatMessage) {
        this.locationChatMessage = locationChatMessage;
    }

    public void setMediaChatMessage(MediaChatMessage mediaChatMessage) {
        this.mediaChatMessage = mediaChatMessage;
    }

    public void setMeetingChatMessage(MeetChatMessage meetChatMessage) {
        this.meetChatMessage = meetChatMessage;
    }

    public void setMentionedUsersIds(List<ProfileDetails> mentionedUsersIds) {
        this.mentionedUsersIds = mentionedUsersIds;
    }

    public void setMessageChatType(ChatTypeEnum messageChatType) {
        this.messageChatType = messageChatType;
    }

    public void setMessageCustomField(Map<String, String> messageCustomField) {
        this.messageCustomField = messageCustomField;
    }

    public void setMessageDeleted(boolean isMessageDeleted) {
        this.isMessageDeleted = isMessageDeleted;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setMessageRecalled(boolean isMessageRecalled) {
        this.isMessageRecalled = isMessageRecalled;
    }

    public void setMessageSentByMe(boolean isMessageSentByMe) {
        this.isMessageSentByMe = isMessageSentByMe;
    }

    public void setMessageSentTime(long messageSentTime) {
        this.messageSentTime = messageSentTime;
    }

    public void setMessageStarred(boolean isMessageStarred) {
        this.isMessageStarred = isMessageStarred;
    }

    public void setMessageStatus(MessageStatus messageStatus) {
        this.messageStatus = messageStatus;
    }

    public void setMessageTextContent(String messageTextContent) {
        this.messageTextContent = messageTextContent;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    public void setMetaData(List<MessageMetaData> metaData) {
        this.metaData = metaData;
    }

    public void setReplyParentChatMessage(ReplyParentChatMessage replyParentChatMessage) {
        this.replyParentChatMessage = replyParentChatMessage;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    public void setSenderNickName(String senderNickName) {
        this.senderNickName = senderNickName;
    }

    public void setSenderProfileImage(String senderProfileImage) {
        this.senderProfileImage = senderProfileImage;
    }

    public void setSenderUserJid(String senderUserJid) {
        this.senderUserJid = senderUserJid;
    }

    public void setSenderUserName(String senderUserName) {
        this.senderUserName = senderUserName;
    }

    public void setThisAReplyMessage(boolean thisAReplyMessage) {
        this.isThisAReplyMessage = thisAReplyMessage;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }


    /**
     * Static CREATOR required by the Android Parcelable contract; it rebuilds a message from the
     * one string that writeToParcel wrote.
     */
    public static final Creator<ChatMessage> CREATOR = new Creator() {
        public final ChatMessage createFromParcel(Parcel parcel) {
            return (ChatMessage) FlyUtils.getGSONInstance().fromJson(parcel.readString(), ChatMessage.class);
        }

        // Returns an array of the given length with every slot null.
        public final ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };


    /**
     * Returning 0 declares no file descriptors or other special contents in the parcel.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes exactly one string and ignores flags, so createFromParcel must read exactly one
     * string back.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(FlyUtils.getGSONInstance().toJson(this));
    }
}
