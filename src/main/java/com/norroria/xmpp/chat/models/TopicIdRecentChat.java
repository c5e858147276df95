/*
 * Describes one recent-chat entry tied to a topic id: the last message and its metadata, the user
 * or publisher, and the unread, mute, archive and recall states, all held as strings. It travels
 * between Android components as a Parcelable whose content is one Gson JSON string, written in
 * writeToParcel and parsed in CREATOR.createFromParcel. Every field starts as "", so a new
 * instance, or parsed JSON that lacks a key, gives "" instead of null.
 */
package com.norroria.xmpp.chat.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.Gson;

@Keep
public class TopicIdRecentChat implements Parcelable {

    /**
     * These "" initializers take effect on parsed objects because Gson creates each instance with
     * the implicit no-argument constructor before it fills fields from JSON.
     */
    private String user = "";
    private String status = "";
    private String messageType = "";
    private String time = "";
    private String message = "";
    private String messageId = "";
    private String recallStatus = "";
    private String notificationTo = "";
    /**
     * unread is a string like the rest, so a count or flag must be parsed by the caller, and the
     * default "" is not a number.
     */
    private String unread = "";
    private String muteStatus = "";
    private String metaData = "";
    private String archiveStatus = "";
    private String topicId = "";
    private String publisher = "";
    private String messageTime = "";
    private String chatType = "";
    private String messageFrom = "";
    private String updatedAt = "";

    public String getArchiveStatus() {
        return archiveStatus;
    }

    public String getChatType() {
        return chatType;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageFrom() {
        return messageFrom;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMessageTime() {
        return messageTime;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getMetaData() {
        return metaData;
    }

    public String getMuteStatus() {
        return muteStatus;
    }

    public String getNotificationTo() {
        return notificationTo;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getRecallStatus() {
        return recallStatus;
    }

    public String getStatus() {
        return status;
    }

    public String getTime() {
        return time;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getUnread() {
        return unread;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getUser() {
        return user;
    }

    public void setArchiveStatus(String archiveStatus) {
        this.archiveStatus = archiveStatus;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageFrom(String messageFrom) {
        this.messageFrom = messageFrom;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setMessageTime(String messageTime) {
        this.messageTime = messageTime;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public void setMuteStatus(String muteStatus) {
        this.muteStatus = muteStatus;
    }

    public void setNotificationTo(String notificationTo) {
        this.notificationTo = notificationTo;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setRecallStatus(String recallStatus) {
        this.recallStatus = recallStatus;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void setUnread(String unread) {
        this.unread = unread;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Setters accept null, but Gson's default serialization drops null fields. After parcelling,
     * for example, setMessage(null) on the sending side gives getMessage() == "" on the receiving
     * side.
     */
    public void setUser(String user) {
        this.user = user;
    }


    public static final Parcelable.Creator<TopicIdRecentChat> CREATOR = new Parcelable.Creator<TopicIdRecentChat>() {
        @Override
        public TopicIdRecentChat createFromParcel(Parcel in) {
            // A fresh Gson is built for each parcel read, and it reads exactly one string to match
            // the single writeString in writeToParcel.
            return new Gson().fromJson(in.readString(), TopicIdRecentChat.class);
        }

        @Override
        public TopicIdRecentChat[] newArray(int size) {
            return new TopicIdRecentChat[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }
}
