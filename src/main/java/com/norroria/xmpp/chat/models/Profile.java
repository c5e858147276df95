/*
 * Carries a user's or group's profile as plain strings: name, contact details, image and
 * thumbnail, status, group type, category and location, and several privacy flags. It crosses
 * Android boundaries as a Parcelable. writeToParcel turns the whole object into one JSON string
 * with the instance from FlyUtils.getGSONInstance(), and CREATOR reads it back through the same
 * accessor, so both directions share that instance's configuration. No field has an initializer,
 * so each getter returns null until its setter runs or the parsed JSON supplies the key.
 */
package com.norroria.xmpp.chat.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.norroria.flycommons.FlyUtils;

@Keep
public class Profile implements Parcelable {
    private String name;
    private String mobileNumber;
    private String email;
    private String image;
    private String status;
    private String groupType;
    private String groupCategory;
    private String sponsorGroup;
    /**
     * Latitude and longitude are kept as strings, not numbers, so any parsing or range check is
     * left to the code that reads them.
     */
    private String groupLatitude;
    private String groupLongitude;
    private String nickName;
    private String lastSeenPrivacyFlag;
    private String thumbImage;
    private String subscription;
    private String jid;
    private String createdAt;
    private String statusPrivacyFlag;
    /**
     * The capital U in this name stays as written: with reflection-based Gson the field name
     * becomes the JSON key, unless the shared instance applies a naming policy. Respelling it
     * would stop the reader from finding values written under the old name.
     */
    private String mobileNUmberPrivacyFlag;
    private String imagePrivacyFlag;

    public String getCreatedAt() {
        return createdAt;
    }

    public String getEmail() {
        return email;
    }

    public String getGroupCategory() {
        return groupCategory;
    }

    public String getGroupLatitude() {
        return groupLatitude;
    }

    public String getGroupLongitude() {
        return groupLongitude;
    }

    public String getGroupType() {
        return groupType;
    }

    public String getImage() {
        return image;
    }

    public String getImagePrivacyFlag() {
        return imagePrivacyFlag;
    }

    public String getJid() {
        return jid;
    }

    public String getLastSeenPrivacyFlag() {
        return lastSeenPrivacyFlag;
    }

    public String getMobileNUmberPrivacyFlag() {
        return mobileNUmberPrivacyFlag;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getName() {
        return name;
    }

    public String getNickName() {
        return nickName;
    }

    public String getSponsorGroup() {
        return sponsorGroup;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusPrivacyFlag() {
        return statusPrivacyFlag;
    }

    public String getSubscription() {
        return subscription;
    }

    public String getThumbImage() {
        return thumbImage;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setEmail(String email) {
        this.email = email;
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

    public void setImage(String image) {
        this.image = image;
    }

    public void setImagePrivacyFlag(String imagePrivacyFlag) {
        this.imagePrivacyFlag = imagePrivacyFlag;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public void setLastSeenPrivacyFlag(String lastSeenPrivacyFlag) {
        this.lastSeenPrivacyFlag = lastSeenPrivacyFlag;
    }

    public void setMobileNUmberPrivacyFlag(String mobileNUmberPrivacyFlag) {
        this.mobileNUmberPrivacyFlag = mobileNUmberPrivacyFlag;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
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

    public void setThumbImage(String thumbImage) {
        this.thumbImage = thumbImage;
    }

    public static final Parcelable.Creator<Profile> CREATOR = new Parcelable.Creator<Profile>() {
        @Override
        public Profile createFromParcel(Parcel in) {
            // Reads exactly the one string that writeToParcel wrote; any extra or reordered write
            // on that side would throw this read out of step.
            return FlyUtils.getGSONInstance().fromJson(in.readString(), Profile.class);

        }

        @Override
        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object, every field included, becomes one string. Splitting it into several
        // writes would need the same change in createFromParcel.
        dest.writeString(FlyUtils.getGSONInstance().toJson(this));
    }
}
