/*
 * Holds a location's coordinates, a map URL string and a message id. It crosses Parcel boundaries
 * as one string from s(this), rebuilt by passing that string to i.
 */
package com.norroria.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.norroria.flycommons.FlyUtils;

@Keep
public class LocationChatMessage implements Parcelable {
    /**
     * Primitive doubles, so they read 0.0 until set; the setters accept any double without range
     * checks, NaN included.
     */
    public double latitude;
    public double longitude;
    public String mapLocationUrl;
    public String messageId;

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public String getMapLocationUrl() {
        return this.mapLocationUrl;
    }

    public String getMessageId() {
        return this.messageId;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMapLocationUrl(String mapLocationUrl) {
        this.mapLocationUrl = mapLocationUrl;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * Reads one string from the parcel, matching the single string that writeToParcel writes while
     * ignoring flags.
     */
    public static final Creator<LocationChatMessage> CREATOR = new Creator() {
        public final LocationChatMessage createFromParcel(Parcel parcel) {
            return (LocationChatMessage) FlyUtils.getGSONInstance().fromJson(parcel.readString(), LocationChatMessage.class);
        }

        public final LocationChatMessage[] newArray(int size) {
            return new LocationChatMessage[size];
        }
    };


    /**
     * Returning 0 means the parcel holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(FlyUtils.getGSONInstance().toJson(this));
    }
}
