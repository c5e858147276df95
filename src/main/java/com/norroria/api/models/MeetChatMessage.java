/*
 * Carries the meeting details of a chat message (link, title, scheduled time and message id) and
 * crosses Parcel boundaries like the other models here. writeToParcel writes one string produced
 * by s from FlyUtils.getGSONInstance(), and CREATOR reads that one string back through i.
 */
package com.norroria.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.norroria.flycommons.FlyUtils;

/**
 * The MeetChatMessage class represents the meet data record in ChatMessage.
 * This Class Handles the Required details to display the Meet records
 */
@Keep

public class MeetChatMessage implements Parcelable {

    public static final Parcelable.Creator<MeetChatMessage> CREATOR = new Parcelable.Creator<MeetChatMessage>() {
        public MeetChatMessage createFromParcel(Parcel in) {
            return FlyUtils.getGSONInstance().fromJson(in.readString(),MeetChatMessage.class);
        }

        public MeetChatMessage[] newArray(int size) {
            return new MeetChatMessage[size];
        }
    };

    private String link;
    /**
     * scheduledDateTime is a boxed Long, so it and getScheduledDateTime() can be null; unboxing it
     * into a long without a check throws NullPointerException.
     */
    private Long scheduledDateTime;
    private String title;
    /**
     * messageId is public while link, title and the time are private, so it can be changed without
     * going through setMessageId.
     */
    public String messageId;

    /**
     * Leaves every field null; there are no defaults to rely on.
     */
    public MeetChatMessage() {
        //empty constructor
    }

    /**
     * get link
     * @return link
     */
    public String getLink() {
        return link;
    }

    /**
     * get messageId
     * @return messageId
     */
    public String getMessageId() {
        return messageId;
    }


    /**
     * get scheduledDateTime
     * @return scheduledDateTime
     */
    public Long getScheduledDateTime() {
        return scheduledDateTime;
    }

    /**
     * get title
     * @return title
     */
    public String getTitle() {
        return title;
    }

    /**
     * set link
     * @param link
     */
    public void setLink(String link) {
        this.link = link;
    }


    /**
     * set messageId
     * @param messageId
     */
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * set scheduledDateTime
     * @param scheduledDateTime
     */
    public void setScheduledDateTime(Long scheduledDateTime) {
        this.scheduledDateTime = scheduledDateTime;
    }

    /**
     * set title
     * @param title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(FlyUtils.getGSONInstance().toJson(this));
    }
}
