/*
 * Holds the media part of a chat message: ids, file name, size, type, local path, remote URL,
 * dimensions, duration, thumbnail, caption, and upload and download state. Everything is kept in
 * public fields, which also have getters and setters that assign without checks, so a field can be
 * changed either way. It implements Parcelable by writing the whole object as one string made by s
 * on FlyUtils.getGSONInstance(). CREATOR rebuilds the object by handing that string and the class
 * to i, so writeToParcel and createFromParcel must stay paired. The no-argument constructor gives
 * a few fields a starting value.
 */
package com.norroria.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.norroria.FlyExtensions;
import com.norroria.flycommons.FlyUtils;
import com.norroria.flycommons.models.MessageType;

/**
 * The MediaChatMessage class represents the media data record in ChatMessage.
 * This Class Handles the Required details to display the Media records
 */
@Keep

public class MediaChatMessage implements Parcelable {

    /**
     * Download and upload status are plain ints with no range check here; both start at 0 from
     * Java's default, since the constructor does not set them.
     */
    public int mediaDownloadStatus;
    public String messageId;
    public MessageType messageType;
    public String mediaCaptionText;
    public String mediaFileName;
    /**
     * Size, progress and duration are longs; the constructor sets them to 0 explicitly, which
     * matches Java's default anyway.
     */
    public long mediaFileSize;
    public String mediaFileType;
    /**
     * mediaLocalStoragePath and mediaFileUrl are independent; nothing here requires either to be
     * set, and both begin from FlyExtensions.emptyStringFE().
     */
    public String mediaLocalStoragePath;
    public String mediaFileUrl;
    public int mediaUploadStatus;
    public long mediaProgressStatus;
    /**
     * Width and height are ints with no positivity check, so a freshly built object reports 0 x 0
     * until they are set.
     */
    public int mediaFileWidth;
    public int mediaFileHeight;
    public long mediaDuration;
    public String mediaThumbImage;

    /**
     * Its getter is named isAudioRecorded and its setter setAudioRecorded, so the accessor names
     * do not match the field name exactly.
     */
    public boolean isAudioRecorded;

    /**
     * Reads exactly one string from the parcel, the one writeToParcel wrote. If the writer ever
     * writes more or fewer values, this reader goes out of step.
     */
    public static final Parcelable.Creator<MediaChatMessage> CREATOR = new Parcelable.Creator<MediaChatMessage>() {
        public MediaChatMessage createFromParcel(Parcel in) {
            return FlyUtils.getGSONInstance().fromJson(in.readString(),MediaChatMessage.class);
        }
        // Returns an array of the requested length filled with null, as the Parcelable.Creator
        // contract expects.
        public MediaChatMessage[] newArray(int size) {
            return new MediaChatMessage[size];
        }
    };

    /**
     * Only the caption, URL, local path and thumbnail get a starting value, from
     * FlyExtensions.emptyStringFE(). The file name, file type, message id and message type keep
     * Java's null default until set.
     */
    public MediaChatMessage() {
        //default values
        this.mediaFileSize = 0;
        this.mediaDuration = 0;
        this.mediaProgressStatus = 0;
        this.mediaFileUrl = FlyExtensions.emptyStringFE();
        this.mediaLocalStoragePath = FlyExtensions.emptyStringFE();
        this.mediaThumbImage = FlyExtensions.emptyStringFE();
        this.mediaCaptionText = FlyExtensions.emptyStringFE();
        this.isAudioRecorded = false;
    }

    /**
     * get mediaCaptionText
     * @return mediaCaptionText
     */
    public String getMediaCaptionText() {
        return mediaCaptionText;
    }

    /**
     * get mediaDownloadStatus
     * @return mediaDownloadStatus
     */
    public int getMediaDownloadStatus() {
        return mediaDownloadStatus;
    }

    /**
     * get mediaDuration
     * @return mediaDuration
     */
    public long getMediaDuration() {
        return mediaDuration;
    }

    /**
     * get mediaFileHeight
     * @return mediaFileHeight
     */
    public int getMediaFileHeight() {
        return mediaFileHeight;
    }

    /**
     * get mediaFileName
     * @return mediaFileName
     */
    public String getMediaFileName() {
        return mediaFileName;
    }

    /**
     * get mediaFileSize
     * @return mediaFileSize
     */
    public long getMediaFileSize() {
        return mediaFileSize;
    }

    /**
     * get mediaFileType
     * @return mediaFileType
     */
    public String getMediaFileType() {
        return mediaFileType;
    }

    /**
     * get mediaFileUrl
     * @return mediaFileUrl
     */
    public String getMediaFileUrl() {
        return mediaFileUrl;
    }

    /**
     * get mediaFileWidth
     * @return mediaFileWidth
     */
    public int getMediaFileWidth() {
        return mediaFileWidth;
    }

    /**
     * get mediaLocalStoragePath
     * @return mediaLocalStoragePath
     */
    public String getMediaLocalStoragePath() {
        return mediaLocalStoragePath;
    }

    /**
     * get mediaProgressStatus
     * @return mediaProgressStatus
     */
    public long getMediaProgressStatus() {
        return mediaProgressStatus;
    }

    /**
     * get mediaThumbImage
     * @return mediaThumbImage
     */
    public String getMediaThumbImage() {
        return mediaThumbImage;
    }

    /**
     * get mediaUploadStatus
     * @return mediaUploadStatus
     */
    public int getMediaUploadStatus() {
        return mediaUploadStatus;
    }

    /**
     * get messageId
     * @return messageId
     */
    public String getMessageId() {
        return messageId;
    }

    /**
     * get messageType
     * @return messageType
     */
    public MessageType getMessageType() {
        return messageType;
    }

    /**
     * get isAudioRecorded
     * @return isAudioRecorded
     */
    public boolean isAudioRecorded() {
        return isAudioRecorded;
    }

    /**
     * set isAudioRecorded
     * @param isAudioRecorded
     */
    public void setAudioRecorded(boolean isAudioRecorded) {
        this.isAudioRecorded = isAudioRecorded;
    }

    /**
     * set mediaCaptionText
     * @param mediaCaptionText
     */
    public void setMediaCaptionText(String mediaCaptionText) {
        // Setters store the value as given, including null, so a null caption replaces the
        // constructor's starting value.
        this.mediaCaptionText = mediaCaptionText;
    }

    /**
     * set mediaDownloadStatus
     * @param mediaDownloadStatus
     */
    public void setMediaDownloadStatus(int mediaDownloadStatus) {
        this.mediaDownloadStatus = mediaDownloadStatus;
    }

    /**
     * set mediaDuration
     * @param mediaDuration
     */
    public void setMediaDuration(long mediaDuration) {
        this.mediaDuration = mediaDuration;
    }

    /**
     * set mediaFileHeight
     * @param mediaFileHeight
     */
    public void setMediaFileHeight(int mediaFileHeight) {
        this.mediaFileHeight = mediaFileHeight;
    }

    /**
     * set mediaFileName
     * @param mediaFileName
     */
    public void setMediaFileName(String mediaFileName) {
        this.mediaFileName = mediaFileName;
    }

    /**
     * set mediaFileSize
     * @param mediaFileSize
     */
    public void setMediaFileSize(long mediaFileSize) {
        this.mediaFileSize = mediaFileSize;
    }

    /**
     * set mediaFileType
     * @param mediaFileType
     */
    public void setMediaFileType(String mediaFileType) {
        this.mediaFileType = mediaFileType;
    }

    /**
     * set mediaFileUrl
     * @param mediaFileUrl
     */
    public void setMediaFileUrl(String mediaFileUrl) {
        this.mediaFileUrl = mediaFileUrl;
    }

    /**
     * set mediaFileWidth
     * @param mediaFileWidth
     */
    public void setMediaFileWidth(int mediaFileWidth) {
        this.mediaFileWidth = mediaFileWidth;
    }

    /**
     * set mediaLocalStoragePath
     * @param mediaLocalStoragePath
     */
    public void setMediaLocalStoragePath(String mediaLocalStoragePath) {
        this.mediaLocalStoragePath = mediaLocalStoragePath;
    }

    /**
     * set mediaProgressStatus
     * @param mediaProgressStatus
     */
    public void setMediaProgressStatus(long mediaProgressStatus) {
        // No check ties progress to mediaFileSize; any long is accepted.
        this.mediaProgressStatus = mediaProgressStatus;
    }

    /**
     * set mediaThumbImage
     * @param mediaThumbImage
     */
    public void setMediaThumbImage(String mediaThumbImage) {
        this.mediaThumbImage = mediaThumbImage;
    }

    /**
     * set mediaUploadStatus
     * @param mediaUploadStatus
     */
    public void setMediaUploadStatus(int mediaUploadStatus) {
        this.mediaUploadStatus = mediaUploadStatus;
    }

    /**
     * set messageId
     * @param messageId
     */
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * set messageType
     * @param messageType
     */
    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    /**
     * Returns 0 because the parcel carries only a string and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is ignored. The object is passed as a whole to s, and the resulting
     * string is the only value written, which is the layout CREATOR expects.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(FlyUtils.getGSONInstance().toJson(this));
    }
}
