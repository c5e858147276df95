/*
 * Holds the meeting part of a message body, filled either by Gson from JSON or by the DAO load
 * that MessageDetail.getMeet runs with the message's mid.
 */
package com.norroria.flydatabase.model;

import com.google.gson.annotations.SerializedName;

/**
 * Meet part of a message.
 */
public class MeetingMessage {

    private String mid;
    /**
     * Gson maps these three fields to the JSON keys title, link and scheduledDateTime, while mid
     * keeps its field name as its key.
     */
    @SerializedName("title")
    private String meetTitle;
    @SerializedName("link")
    private String meetLink;
    @SerializedName("scheduledDateTime")
    private Long meetScheduledDateTime;

    public MeetingMessage() {
    }

    public MeetingMessage(String mid) {
        this.mid = mid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getMeetTitle() {
        return meetTitle;
    }

    public void setMeetTitle(String meetTitle) {
        this.meetTitle = meetTitle;
    }

    public String getMeetLink() {
        return meetLink;
    }

    public void setMeetLink(String meetLink) {
        this.meetLink = meetLink;
    }

    public Long getMeetScheduledDateTime() {
        return meetScheduledDateTime;
    }

    public void setMeetScheduledDateTime(Long meetScheduledDateTime) {
        this.meetScheduledDateTime = meetScheduledDateTime;
    }
}
