/*
 * Describes a media item's file and its transfer state. Sizes, duration and progress are kept as
 * strings, download and upload state as ints, and sharing as a flag plus a JID string. Nothing
 * here parses or checks those strings, so their format is whatever the setter received.
 */
package com.norroria.models;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class MediaDetail {
    private String caption;
    private String dataTransferred;
    private String duration;
    private String fileName;
    /**
     * Seven fields carry a SerializedName annotation with a snake_case name. The other seven, caption,
     * dataTransferred, duration, fileName, isMultipleShare, progressStatus and usersJIDForShare,
     * have none.
     */
    @SerializedName("file_size")
    private String fileSize;
    @SerializedName("file_type")
    private String fileType;
    @SerializedName("file_url")
    private String fileUrl;
    /**
     * Stored as an int, not a boolean, so it defaults to 0 and can hold values other than 0 and 1.
     * The class does not limit the range, and isUploading follows the same rule.
     */
    @SerializedName("is_downloaded")
    private int isDownloaded;
    private boolean isMultipleShare;
    @SerializedName("is_uploading")
    private int isUploading;
    @SerializedName("local_path")
    private String localPath;
    private String progressStatus;
    @SerializedName("thumb_image")
    private String thumbImage;
    /**
     * A single String rather than a list, and the class neither splits nor validates it.
     */
    private String usersJIDForShare;

    public String getCaption() {
        return caption;
    }

    public String getDataTransferred() {
        return dataTransferred;
    }

    public String getDuration() {
        return duration;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getFileType() {
        return fileType;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public int getIsDownloaded() {
        return isDownloaded;
    }

    public int getIsUploading() {
        return isUploading;
    }

    public String getLocalPath() {
        return localPath;
    }

    public boolean isMultipleShare() {
        return isMultipleShare;
    }

    public String getProgressStatus() {
        return progressStatus;
    }

    public String getThumbImage() {
        return thumbImage;
    }

    public String getUsersJIDForShare() {
        return usersJIDForShare;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setDataTransferred(String dataTransferred) {
        this.dataTransferred = dataTransferred;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setIsDownloaded(int IsDownloaded) {
        // Assigns without this because the parameter is spelled IsDownloaded with a capital I, so
        // isDownloaded here already names the field.
        isDownloaded = IsDownloaded;
    }

    public void setIsUploading(int isUploading) {
        this.isUploading = isUploading;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setMultipleShare(boolean isMultipleShare) {
        this.isMultipleShare = isMultipleShare;
    }

    public void setProgressStatus(String progressStatus) {
        this.progressStatus = progressStatus;
    }

    public void setThumbImage(String thumbImage) {
        this.thumbImage = thumbImage;
    }

    public void setUsersJIDForShare(String usersJIDForShare) {
        this.usersJIDForShare = usersJIDForShare;
    }
}
