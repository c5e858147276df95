/*
 * Gathers the inputs for sending one message in a plain mutable holder with direct getters and
 * setters: recipient, caption, reply target, mentions, topic, metadata and media file details.
 * Unlike the Parcelable models in this package, it has no serialisation code of its own.
 */
package com.norroria.api.models;

import androidx.annotation.Keep;

import com.norroria.flycommons.models.MessageMetaData;

import java.util.ArrayList;
import java.util.List;

/**
 * The MessageComposeModel class represents the get the message related details to send the message
 * This Class Handles the required details to send the message
 */
@Keep
public class MessageComposeModel {

    private String base64Thumbnail;
    private String caption;
    /**
     * mediaDuration and videoFileSize are boxed Longs and may be null, so unboxing them needs a
     * check.
     */
    private Long mediaDuration;
    private String mediaFileLocalPath;
    private String mediaFileName;
    /**
     * mediaFileSize is a String while videoFileSize is a Long, so callers must convert between the
     * two themselves.
     */
    private String mediaFileSize;
    private String mediaFileUrl;
    /**
     * mentionedUsersIds starts as null, whereas messageMetaData starts as an empty list.
     */
    private List<String> mentionedUsersIds;
    private List<MessageMetaData> messageMetaData = new ArrayList<>();
    private String replyMessageId;
    private String toJid;
    /**
     * topicId starts as an empty string rather than null, so getTopicId() returns a non-null value
     * until setTopicId(null) is called.
     */
    private String topicId = "";
    private Long videoFileSize;

    public MessageComposeModel() {
        //empty constructor
    }

    public String getBase64Thumbnail() {
        return base64Thumbnail;
    }

    public String getCaption() {
        return caption;
    }

    public Long getMediaDuration() {
        return mediaDuration;
    }

    public String getMediaFileLocalPath() {
        return mediaFileLocalPath;
    }

    public String getMediaFileName() {
        return mediaFileName;
    }

    public String getMediaFileSize() {
        return mediaFileSize;
    }

    public String getMediaFileUrl() {
        return mediaFileUrl;
    }

    public List<String> getMentionedUsersIds() {
        return mentionedUsersIds;
    }

    /**
     * Returns the stored list itself, so adding to it changes this model; after
     * setMessageMetaData(null) this getter returns null.
     */
    public List<MessageMetaData> getMessageMetaData() {
        return messageMetaData;
    }

    public String getReplyMessageId() {
        return replyMessageId;
    }

    public String getToJid() {
        return toJid;
    }

    public String getTopicId() {
        return topicId;
    }

    public Long getVideoFileSize() {
        return videoFileSize;
    }

    public void setBase64Thumbnail(String base64Thumbnail) {
        this.base64Thumbnail = base64Thumbnail;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setMediaDuration(Long mediaDuration) {
        this.mediaDuration = mediaDuration;
    }

    public void setMediaFileLocalPath(String mediaFileLocalPath) {
        this.mediaFileLocalPath = mediaFileLocalPath;
    }

    public void setMediaFileName(String mediaFileName) {
        this.mediaFileName = mediaFileName;
    }

    public void setMediaFileSize(String mediaFileSize) {
        this.mediaFileSize = mediaFileSize;
    }

    public void setMediaFileUrl(String mediaFileUrl) {
        this.mediaFileUrl = mediaFileUrl;
    }

    public void setMentionedUsersIds(List<String> mentionedUsersIds) {
        this.mentionedUsersIds = mentionedUsersIds;
    }

    /**
     * Keeps the caller's list reference, so later edits to that list show up here.
     */
    public void setMessageMetaData(List<MessageMetaData> messageMetaData) {
        this.messageMetaData = messageMetaData;
    }

    public void setReplyMessageId(String replyMessageId) {
        this.replyMessageId = replyMessageId;
    }

    public void setToJid(String toJid) {
        this.toJid = toJid;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void setVideoFileSize(Long videoFileSize) {
        this.videoFileSize = videoFileSize;
    }
}
