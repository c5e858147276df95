/*
 * Carries one profile row as a mutable bean. Every field except id is a String, including the
 * privacy flags and the creation time, so the class enforces no format, and each field stays null
 * until it is set. Callers build a card either empty or seeded with a jid through the second
 * constructor, then fill the rest through setters.
 */
package com.norroria.flydatabase.model;

/**
 * Profile card of a user or group, one row per jid.
 */
public class Vcard {

    /**
     * A boxed Long, so it can be null, where a primitive would default to 0.
     */
    private Long id;
    private String jid;
    private String nickName;
    private String serverUserName;
    private String email;
    private String image;
    private String thumbImage;
    /**
     * A plain String with no length or content check in this class.
     */
    private String status;
    private String mobileNo;
    private String groupType;
    /**
     * The four privacy flags are Strings rather than booleans, so their allowed values are fixed
     * by whoever writes them, and none is checked here.
     */
    private String imagePrivacyFlag;
    private String statusPrivacyFlag;
    private String lastSeenPrivacyFlag;
    private String mobileNumberPrivacyFlag;
    /**
     * Kept as a String rather than a date type, so no parsing or time-zone handling happens in
     * this class.
     */
    private String createdAt;
    private String unSentMessage;

    public Vcard() {
    }

    /**
     * Sets only jid, so id and every other field stay null until their setters run.
     */
    public Vcard(String jid) {
        this.jid = jid;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getServerUserName() {
        return serverUserName;
    }

    public void setServerUserName(String serverUserName) {
        this.serverUserName = serverUserName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getThumbImage() {
        return thumbImage;
    }

    public void setThumbImage(String thumbImage) {
        this.thumbImage = thumbImage;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getImagePrivacyFlag() {
        return imagePrivacyFlag;
    }

    public void setImagePrivacyFlag(String imagePrivacyFlag) {
        this.imagePrivacyFlag = imagePrivacyFlag;
    }

    public String getStatusPrivacyFlag() {
        return statusPrivacyFlag;
    }

    public void setStatusPrivacyFlag(String statusPrivacyFlag) {
        this.statusPrivacyFlag = statusPrivacyFlag;
    }

    public String getLastSeenPrivacyFlag() {
        return lastSeenPrivacyFlag;
    }

    public void setLastSeenPrivacyFlag(String lastSeenPrivacyFlag) {
        this.lastSeenPrivacyFlag = lastSeenPrivacyFlag;
    }

    public String getMobileNumberPrivacyFlag() {
        return mobileNumberPrivacyFlag;
    }

    public void setMobileNumberPrivacyFlag(String mobileNumberPrivacyFlag) {
        this.mobileNumberPrivacyFlag = mobileNumberPrivacyFlag;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUnSentMessage() {
        return unSentMessage;
    }

    public void setUnSentMessage(String unSentMessage) {
        this.unSentMessage = unSentMessage;
    }
}
