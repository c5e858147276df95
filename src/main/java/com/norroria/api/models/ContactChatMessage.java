/*
 * Holds a shared contact's JID, name, a list of phone numbers, a list of Boolean flags and a
 * message id. It crosses Parcel boundaries as one string written with s(this) and read back
 * through i.
 */
package com.norroria.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.norroria.flycommons.FlyUtils;

import java.util.List;

@Keep
public class ContactChatMessage implements Parcelable {

    /**
     * All fields are public and start null; the setters only assign, so direct writes behave the
     * same.
     */
    public String contactJid;
    public String contactName;
    /**
     * Both lists are stored and returned as the same references; nothing here compares their sizes
     * or copies them.
     */
    public List<String> contactPhoneNumbers;
    public List<Boolean> isChatAppUser;
    /**
     * Set independently; nothing here ties it to ChatMessage.messageId.
     */
    public String messageId;

    public String getContactJid() {
        return this.contactJid;
    }

    public String getContactName() {
        return this.contactName;
    }

    public List<String> getContactPhoneNumbers() {
        return this.contactPhoneNumbers;
    }

    public List<Boolean> getIsChatAppUser() {
        return this.isChatAppUser;
    }

    public String getMessageId() {
        return this.messageId;
    }

    public void setContactJid(String contactJid) {
        this.contactJid = contactJid;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setContactPhoneNumbers(List<String> contactPhoneNumbers) {
        this.contactPhoneNumbers = contactPhoneNumbers;
    }

    public void setIsChatAppUser(List<Boolean> isChatAppUser) {
        this.isChatAppUser = isChatAppUser;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }


    /**
     * CREATOR reads back the single string that writeToParcel writes, so the two must change
     * together.
     */
    public static final Creator<ContactChatMessage> CREATOR = new Creator() {
        public final ContactChatMessage createFromParcel(Parcel parcel) {
            return (ContactChatMessage) FlyUtils.getGSONInstance().fromJson(parcel.readString(), ContactChatMessage.class);
        }

        public final ContactChatMessage[] newArray(int size) {
            return new ContactChatMessage[size];
        }
    };


    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(FlyUtils.getGSONInstance().toJson(this));
    }
}
