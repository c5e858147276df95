/*
 * Mutable holder for a message's media: file identity and Gson-mapped transfer fields, image sizes
 * for several targets, and the counters and saved responses of an upload or download. Nothing here
 * computes or checks values; every getter returns its field and every setter overwrites it.
 * Primitive fields start at 0 or false and strings at null, while the two boxed byte counters
 * start at null, unlike the primitive dataTransferred.
 */
package com.norroria.flydatabase.model;

import com.google.gson.annotations.SerializedName;

/**
 * Media part of a message: the file and its upload or download state.
 */
public class MediaDetail {

    private String mid;
    private String caption;
    private String fileName;
    /**
     * Gson reads and writes this field under the JSON key file_type instead of fileType; the other
     * annotated fields below work the same way, while unannotated ones such as caption use their
     * field names under Gson's default naming.
     */
    @SerializedName("file_type")
    private String fileType;
    @SerializedName("file_key")
    private String fileKey;
    @SerializedName("file_url")
    private String fileUrl;
    /**
     * A primitive long, so JSON without file_size leaves it at 0.
     */
    @SerializedName("file_size")
    private long fileSize;
    /**
     * Also a primitive long defaulting to 0; its unit is not fixed by this class.
     */
    private long duration;
    private String audioType;
    @SerializedName("local_path")
    private String localPath;
    /**
     * Kept as a String under JSON key thumb_image; this class does not decode it.
     */
    @SerializedName("thumb_image")
    private String thumbImage;
    /**
     * Three separate size pairs are kept: height and width, the android pair and the web pair; no
     * method derives one from another, so each must be set on its own.
     */
    private int height;
    private int width;
    private int androidHeight;
    private int androidWidth;
    private int webHeight;
    private int webWidth;
    /**
     * Boolean flags default to false; their getters use the get prefix, as in getIsLargeFile.
     */
    private boolean isLargeFile;
    private boolean isMultipleShare;
    /**
     * Kept as one String, not a list; its format is set by whoever writes it.
     */
    private String usersJIDForShare;
    /**
     * Plain ints with no checks here, starting at 0 on a new object.
     */
    private int mediaDownloadStatus;
    private int mediaUploadStatus;
    /**
     * progressStatus and dataTransferred are primitive longs and read 0 until set.
     */
    private long progressStatus;
    private long dataTransferred;
    /**
     * Boxed Longs, null until set; assigning getDownloadedDataTransferred() or
     * getUploadedDataTransferred() to a long throws NullPointerException while the field is null.
     */
    private Long downloadedDataTransferred;
    private Long uploadedDataTransferred;
    private int uploadedFilePart;
    private int uploadProcessTotalProgressValue;
    /**
     * These two states are free-form strings, not ints like the transfer statuses above.
     */
    private String filedownloadDecryptState;
    private String fileuploadEncryptState;
    /**
     * Raw responses kept as strings; this class never parses them.
     */
    private String uploadRequestResponse;
    private String downloadUrlRequestResponse;
    private String awsUploadedFileRequestResponse;
    private String uploadFileEncryptedPath;

    public MediaDetail() {
    }

    /**
     * Sets only mid; all other fields keep their defaults until set.
     */
    public MediaDetail(String mid) {
        this.mid = mid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFileKey() {
        return fileKey;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getAudioType() {
        return audioType;
    }

    public void setAudioType(String audioType) {
        this.audioType = audioType;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getThumbImage() {
        return thumbImage;
    }

    public void setThumbImage(String thumbImage) {
        this.thumbImage = thumbImage;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getAndroidHeight() {
        return androidHeight;
    }

    public void setAndroidHeight(int androidHeight) {
        this.androidHeight = androidHeight;
    }

    public int getAndroidWidth() {
        return androidWidth;
    }

    public void setAndroidWidth(int androidWidth) {
        this.androidWidth = androidWidth;
    }

    public int getWebHeight() {
        return webHeight;
    }

    public void setWebHeight(int webHeight) {
        this.webHeight = webHeight;
    }

    public int getWebWidth() {
        return webWidth;
    }

    public void setWebWidth(int webWidth) {
        this.webWidth = webWidth;
    }

    public boolean getIsLargeFile() {
        return isLargeFile;
    }

    public void setIsLargeFile(boolean isLargeFile) {
        this.isLargeFile = isLargeFile;
    }

    public boolean getIsMultipleShare() {
        return isMultipleShare;
    }

    public void setIsMultipleShare(boolean isMultipleShare) {
        this.isMultipleShare = isMultipleShare;
    }

    public String getUsersJIDForShare() {
        return usersJIDForShare;
    }

    public void setUsersJIDForShare(String usersJIDForShare) {
        this.usersJIDForShare = usersJIDForShare;
    }

    public int getMediaDownloadStatus() {
        return mediaDownloadStatus;
    }

    public void setMediaDownloadStatus(int mediaDownloadStatus) {
        this.mediaDownloadStatus = mediaDownloadStatus;
    }

    public int getMediaUploadStatus() {
        return mediaUploadStatus;
    }

    public void setMediaUploadStatus(int mediaUploadStatus) {
        this.mediaUploadStatus = mediaUploadStatus;
    }

    public long getProgressStatus() {
        return progressStatus;
    }

    public void setProgressStatus(long progressStatus) {
        this.progressStatus = progressStatus;
    }

    public long getDataTransferred() {
        return dataTransferred;
    }

    public void setDataTransferred(long dataTransferred) {
        this.dataTransferred = dataTransferred;
    }

    public Long getDownloadedDataTransferred() {
        return downloadedDataTransferred;
    }

    public void setDownloadedDataTransferred(Long downloadedDataTransferred) {
        this.downloadedDataTransferred = downloadedDataTransferred;
    }

    public Long getUploadedDataTransferred() {
        return uploadedDataTransferred;
    }

    public void setUploadedDataTransferred(Long uploadedDataTransferred) {
        this.uploadedDataTransferred = uploadedDataTransferred;
    }

    public int getUploadedFilePart() {
        return uploadedFilePart;
    }

    public void setUploadedFilePart(int uploadedFilePart) {
        this.uploadedFilePart = uploadedFilePart;
    }

    /**
     * Accepts any int, so the range of this value is up to the caller.
     */
    public int getUploadProcessTotalProgressValue() {
        return uploadProcessTotalProgressValue;
    }

    public void setUploadProcessTotalProgressValue(int uploadProcessTotalProgressValue) {
        this.uploadProcessTotalProgressValue = uploadProcessTotalProgressValue;
    }

    public String getFiledownloadDecryptState() {
        return filedownloadDecryptState;
    }

    public void setFiledownloadDecryptState(String filedownloadDecryptState) {
        this.filedownloadDecryptState = filedownloadDecryptState;
    }

    public String getFileuploadEncryptState() {
        return fileuploadEncryptState;
    }

    public void setFileuploadEncryptState(String fileuploadEncryptState) {
        this.fileuploadEncryptState = fileuploadEncryptState;
    }

    public String getUploadRequestResponse() {
        return uploadRequestResponse;
    }

    public void setUploadRequestResponse(String uploadRequestResponse) {
        this.uploadRequestResponse = uploadRequestResponse;
    }

    public String getDownloadUrlRequestResponse() {
        return downloadUrlRequestResponse;
    }

    public void setDownloadUrlRequestResponse(String downloadUrlRequestResponse) {
        this.downloadUrlRequestResponse = downloadUrlRequestResponse;
    }

    public String getAwsUploadedFileRequestResponse() {
        return awsUploadedFileRequestResponse;
    }

    public void setAwsUploadedFileRequestResponse(String awsUploadedFileRequestResponse) {
        this.awsUploadedFileRequestResponse = awsUploadedFileRequestResponse;
    }

    /**
     * A path separate from localPath; setting one does not touch the other.
     */
    public String getUploadFileEncryptedPath() {
        return uploadFileEncryptedPath;
    }

    public void setUploadFileEncryptedPath(String uploadFileEncryptedPath) {
        this.uploadFileEncryptedPath = uploadFileEncryptedPath;
    }
}
