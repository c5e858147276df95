/*
 * Carries one profile's data as plain fields with getters and setters, and lets it cross Android
 * Parcel boundaries as a single string. writeToParcel puts into the parcel the string returned by
 * the s call on FlyUtils.getGSONInstance(), and CREATOR reads that one string back and passes it
 * with ProfileDetails.class to i, casting the result. The two sides share nothing but that string,
 * so they must stay paired: any other write or read added to one side has to be matched on the
 * other.
 */
package com.norroria.api.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.norroria.flycommons.FlyUtils;

@Keep
public class ProfileDetails implements Parcelable {

    /**
     * accessMode, history and messageMode are boxed Integer, so they start as null and can be set
     * to null; unboxing one into an int, as in int m = getHistory(), throws NullPointerException
     * when it is null.
     */
    private Integer accessMode;
    /**
     * Every boolean flag here starts false, so a freshly made instance reads as not blocked, not
     * muted, not a group and not selected until a setter changes it.
     */
    private boolean isAdminBlocked;
    private boolean isBlocked;
    private boolean isBlockedMe;
    /**
     * channelStatus is a primitive int, so it starts at 0 and can never be null, unlike the
     * Integer fields.
     */
    private int channelStatus;
    private String contactType;
    private String customFeatures;
    private String description;
    private String email;
    private String groupCreatedTime;
    private Integer history;
    private String image;
    private String imagePrivacyFlag;
    private String inviteUri;
    private String jid;
    private String lastSeenPrivacyFlag;
    private Integer messageMode;
    private String mobileNUmberPrivacyFlag;
    private String mobileNumber;
    private boolean isGroupProfile;
    private boolean isGroupAdmin;
    private boolean isGroupInOfflineMode;
    private boolean isMuted;
    private String name;
    private String nickName;
    private boolean isSelected;
    private boolean isItSavedContact;
    private String status;
    private String statusPrivacyFlag;
    private String thumbImage;

    /**
     * May return null, since accessMode has no initializer and setAccessMode accepts null.
     */
    public Integer getAccessMode() {
        return accessMode;
    }

    public int getChannelStatus() {
        return channelStatus;
    }

    public String getContactType() {
        return contactType;
    }

    public String getCustomFeatures() {
        return customFeatures;
    }

    public String getDescription() {
        return description;
    }

    public String getEmail() {
        return email;
    }

    public String getGroupCreatedTime() {
        return groupCreatedTime;
    }

    public Integer getHistory() {
        return history;
    }

    public String getImage() {
        return image;
    }

    public String getImagePrivacyFlag() {
        return imagePrivacyFlag;
    }

    public String getInviteUri() {
        return inviteUri;
    }

    public String getJid() {
        return jid;
    }

    public String getLastSeenPrivacyFlag() {
        return lastSeenPrivacyFlag;
    }

    public Integer getMessageMode() {
        return messageMode;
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

    public String getStatus() {
        return status;
    }

    public String getStatusPrivacyFlag() {
        return statusPrivacyFlag;
    }

    public String getThumbImage() {
        return thumbImage;
    }

    public boolean isAdminBlocked() {
        return isAdminBlocked;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    public boolean isBlockedMe() {
        return isBlockedMe;
    }

    public boolean isGroupAdmin() {
        return isGroupAdmin;
    }

    public boolean getGroupAdmin() {
        return isGroupAdmin;
    }

    public boolean isGroupInOfflineMode() {
        return isGroupInOfflineMode;
    }

    public boolean isGroupProfile() {
        return isGroupProfile;
    }

    public boolean isItSavedContact() {
        return isItSavedContact;
    }

    public boolean isMuted() {
        return isMuted;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setAccessMode(Integer accessMode) {
        this.accessMode = accessMode;
    }

    /**
     * Boolean setters drop the is prefix: setAdminBlocked writes isAdminBlocked and
     * setItSavedContact writes isItSavedContact.
     */
    public void setAdminBlocked(boolean adminBlocked) {
        isAdminBlocked = adminBlocked;
    }

    public void setBlocked(boolean blocked) {
        isBlocked = blocked;
    }

    public void setBlockedMe(boolean isBlockedMe) {
        this.isBlockedMe = isBlockedMe;
    }

    public void setChannelStatus(int channelStatus) {
        this.channelStatus = channelStatus;
    }

    public void setContactType(String contactType) {
        this.contactType = contactType;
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

    public void setGroupAdmin(boolean groupAdmin) {
        isGroupAdmin = groupAdmin;
    }

    public void setGroupCreatedTime(String groupCreatedTime) {
        this.groupCreatedTime = groupCreatedTime;
    }

    public void setGroupInOfflineMode(boolean groupInOfflineMode) {
        isGroupInOfflineMode = groupInOfflineMode;
    }

    public void setGroupProfile(boolean groupProfile) {
        isGroupProfile = groupProfile;
    }

    public void setHistory(Integer history) {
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

    public void setItSavedContact(boolean itSavedContact) {
        isItSavedContact = itSavedContact;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public void setLastSeenPrivacyFlag(String lastSeenPrivacyFlag) {
        this.lastSeenPrivacyFlag = lastSeenPrivacyFlag;
    }

    public void setMessageMode(Integer messageMode) {
        this.messageMode = messageMode;
    }

    public void setMobileNUmberPrivacyFlag(String mobileNUmberPrivacyFlag) {
        this.mobileNUmberPrivacyFlag = mobileNUmberPrivacyFlag;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setMuted(boolean muted) {
        isMuted = muted;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusPrivacyFlag(String statusPrivacyFlag) {
        this.statusPrivacyFlag = statusPrivacyFlag;
    }

    public void setThumbImage(String thumbImage) {
        this.thumbImage = thumbImage;
    }

    /**
     * CREATOR is the static field the Android Parcelable contract requires; the framework looks it
     * up to rebuild instances and arrays from a parcel.
     */
    public static final Creator<ProfileDetails> CREATOR = new Creator() {
        public final ProfileDetails createFromParcel(Parcel parcel) {
            // Reads exactly one string from the current parcel position, the one writeToParcel
            // wrote, and hands it to i together with the target class.
            return (ProfileDetails) FlyUtils.getGSONInstance().fromJson(parcel.readString(), ProfileDetails.class);
        }

        // Returns an array of the requested length whose slots all start null.
        public final ProfileDetails[] newArray(int size) {
            return new ProfileDetails[size];
        }
    };


    /**
     * Returning 0 declares no special contents, such as file descriptors, in the parcel.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the whole object as one string from s(this); the flags argument is never consulted,
     * so every kind of write produces the same output.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(FlyUtils.getGSONInstance().toJson(this));
    }
}
