/*
 * Carries a contact's name, phone numbers and active statuses between Android components. When
 * parcelled, it flattens itself to JSON with Gson, and on the other side a fresh instance is
 * rebuilt from that JSON. Each direction builds its own default Gson, so the write and read sides
 * always use the same field naming.
 */
package com.norroria.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class ContactMessage  implements Parcelable {

    private String name;
    /**
     * Both list fields carry a SerializedName annotation holding a snake_case name, unlike their camelCase
     * Java names.
     */
    @SerializedName("phone_number")
    private List<String> phoneNumber;
    @SerializedName("active_status")
    private List<String> activeStatus;

    public static Parcelable.Creator<ContactMessage> getCREATOR() {
        return CREATOR;
    }

    public List<String> getActiveStatus() {
        return activeStatus;
    }

    public String getName() {
        return name;
    }

    public List<String> getPhoneNumber() {
        return phoneNumber;
    }

    public void setActiveStatus(List<String> activeStatus) {
        this.activeStatus = activeStatus;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneNumber(List<String> phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
    /**
     * Returns 0 because the parcel holds only one string and no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    // The whole message travels through the parcel as a single JSON string
    public void writeToParcel( Parcel dest,  int flags) {
        String contactMessage = new Gson().toJson(this);
        dest.writeString(contactMessage);
    }

    public static final Parcelable.Creator<ContactMessage> CREATOR = new Parcelable.Creator() {
        public ContactMessage createFromParcel( Parcel source) {
            // Reads back the single string that writeToParcel wrote, so any extra write on the
            // sending side would break this read.
            String json = source.readString();
            return new Gson()
                    .fromJson(json, ContactMessage.class);

        }

        public Object[] newArray(int size) {
            return new ContactMessage[size];
        }
    };
}
