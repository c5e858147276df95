/*
 * Mutable contact or group profile that Android can pass between components as a Parcelable.
 * Instead of writing fields one by one, writeToParcel serializes the whole object to a single JSON
 * string with Gson, and CREATOR parses that string back into a new Contact. The two sides must
 * stay paired: one string written, one string read. No field carries a key annotation, so the JSON
 * keys are the field names and renaming a field changes its key.
 */
package com.norroria.flycommons.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.Gson;

@Keep
public class Contact implements Parcelable {
    /**
     * Android calls this static creator when unparcelling, and Gson's default serialization skips
     * static fields, so it never appears in the JSON.
     */
    public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator() {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            // Reads the one string written by writeToParcel. For a null string Gson's fromJson
            // returns null, so this can yield null instead of a Contact. Fields absent from the
            // JSON keep their Java defaults of null, 0 or false.
            return (Contact) new Gson().fromJson(parcel.readString(), Contact.class);
        }

        @Override
        public final Object[] newArray(int size) {
            // The array is sized but holds nulls until Android fills it element by element.
            return new Contact[size];
        }
    };
    /**
     * The int fields default to 0, and an omitted int comes back as 0 after a round trip, so 0
     * cannot be told apart from unset.
     */
    private int accessMode;
    private int channelStatus;
    private int colourCode;
    /**
     * The JSON key is createdAt, the field name, even though the accessors are named getCreated_at
     * and setCreated_at.
     */
    private String createdAt;
    private String customFeatures;
    private String description;
    private String email;
    private String firstName;
    private String groupCategory;
    private String groupLatitude;
    private String groupLongitude;
    private String groupType;
    private int history;
    private String image;
    private String imagePrivacyFlag;
    private String inviteUri;
    private String isActiveType;
    private String isAdminBlocked;
    /**
     * The field is an int named isChatUser but is exposed through getChatUser and setChatUser, so
     * its JSON key is isChatUser.
     */
    private int isChatUser;
    /**
     * Gson writes this boolean under the key isSyncNeeded, and it writes false too, since by
     * default Gson omits only null fields.
     */
    private boolean isSyncNeeded;
    /**
     * Like every String field here, jid is left out of the JSON when null, and so comes back null
     * after unparcelling.
     */
    private String jid;
    private String lastSeenPrivacyFlag;
    private int messageMode;
    private String mobileNumber;
    private String mobileNumberPrivacyFlag;
    private String name;
    private String nickName;
    private String sponsorGroup;
    private String status;
    private String statusPrivacyFlag;
    private String subscription;
    private String thumbImage;

    public int getAccessMode() {
        return this.accessMode;
    }

    public int getChannelStatus() {
        return this.channelStatus;
    }

    public int getChatUser() {
        return this.isChatUser;
    }

    public int getColourCode() {
        return this.colourCode;
    }

    public String getCreated_at() {
        return this.createdAt;
    }

    public String getCustomFeatures() {
        return this.customFeatures;
    }

    public String getDescription() {
        return this.description;
    }

    public String getEmail() {
        return this.email;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public String getGroupCategory() {
        return this.groupCategory;
    }

    public String getGroupLatitude() {
        return this.groupLatitude;
    }

    public String getGroupLongitude() {
        return this.groupLongitude;
    }

    public String getGroupType() {
        return this.groupType;
    }

    public int getHistory() {
        return this.history;
    }

    public String getImage() {
        return this.image;
    }

    public String getImagePrivacyFlag() {
        return this.imagePrivacyFlag;
    }

    public String getInviteUri() {
        return this.inviteUri;
    }

    public String getIsActiveType() {
        return this.isActiveType;
    }

    public String getIsAdminBlocked() {
        return this.isAdminBlocked;
    }

    public String getJid() {
        return this.jid;
    }

    public String getLastSeenPrivacyFlag() {
        return this.lastSeenPrivacyFlag;
    }

    public int getMessageMode() {
        return this.messageMode;
    }

    public String getMobileNumber() {
        return this.mobileNumber;
    }

    public String getMobileNumberPrivacyFlag() {
        return this.mobileNumberPrivacyFlag;
    }

    public String getName() {
        return this.name;
    }

    public String getNickName() {
        return this.nickName;
    }

    public String getSponsorGroup() {
        return this.sponsorGroup;
    }

    public String getStatus() {
        return this.status;
    }

    public String getStatusPrivacyFlag() {
        return this.statusPrivacyFlag;
    }

    public String getSubscription() {
        return this.subscription;
    }

    public String getThumbImage() {
        return this.thumbImage;
    }

    public boolean isSyncNeeded() {
        return this.isSyncNeeded;
    }

    public void setAccessMode(int accessMode) {
        this.accessMode = accessMode;
    }

    public void setChannelStatus(int channelStatus) {
        this.channelStatus = channelStatus;
    }

    public void setChatUser(int isChatUser) {
        this.isChatUser = isChatUser;
    }

    public void setColourCode(int colourCode) {
        this.colourCode = colourCode;
    }

    /**
     * Stores into createdAt, so the underscore exists only in the accessor names.
     */
    public void setCreated_at(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCustomFeatures(String customFeatures) {
        this.customFeatures = customFeatures;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setGroupCategory(String groupCategory) {
        this.groupCategory = groupCategory;
    }

    public void setGroupLatitude(String groupLatitude) {
        this.groupLatitude = groupLatitude;
    }

    public void setGroupLongitude(String groupLongitude) {
        this.groupLongitude = groupLongitude;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public void setHistory(int history) {
        this.history = history;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImagePrivacyFlag(String imagePrivacyFlag) {
        this.imagePrivacyFlag = imagePrivacyFlag;
    }

    public void setInviteUri(String inviteUri) {
        this.inviteUri = inviteUri;
    }

    public void setIsActiveType(String isActiveType) {
        this.isActiveType = isActiveType;
    }

    public void setIsAdminBlocked(String isAdminBlocked) {
        this.isAdminBlocked = isAdminBlocked;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public void setLastSeenPrivacyFlag(String lastSeenPrivacyFlag) {
        this.lastSeenPrivacyFlag = lastSeenPrivacyFlag;
    }

    public void setMessageMode(int messageMode) {
        this.messageMode = messageMode;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setMobileNumberPrivacyFlag(String mobileNumberPrivacyFlag) {
        this.mobileNumberPrivacyFlag = mobileNumberPrivacyFlag;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setSponsorGroup(String sponsorGroup) {
        this.sponsorGroup = sponsorGroup;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusPrivacyFlag(String statusPrivacyFlag) {
        this.statusPrivacyFlag = statusPrivacyFlag;
    }

    public void setSubscription(String subscription) {
        this.subscription = subscription;
    }

    public void setSyncNeeded(boolean isSyncNeeded) {
        this.isSyncNeeded = isSyncNeeded;
    }

    public void setThumbImage(String thumbImage) {
        this.thumbImage = thumbImage;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Each call builds a new Gson that writes every non-static field of this object into one
        // string, and flags are not used. For example, a Contact with only jid set to "u1" is
        // written with accessMode, channelStatus, colourCode, history, isChatUser and messageMode
        // as 0, isSyncNeeded as false, jid as "u1", and the other null strings left out.
        parcel.writeString(new Gson().toJson(this));
    }

    @Override
    public int describeContents() {
        // Zero declares no special contents such as file descriptors, which holds because only a
        // string is written.
        return 0;
    }
}
