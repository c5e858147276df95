/*
 * Plain holder for an invitee's mobile number, thumbnail image, email and username, with no
 * validation or derived values.
 */
package com.norroria.models;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class InviteList {
    /**
     * Three fields carry a SerializedName annotation with a snake_case name, while username has none and
     * keeps only its Java name.
     */
    @SerializedName("mobile_number")
    private String mobileNumber;
    @SerializedName("thumb_image")
    private String thumbImage;
    @SerializedName("user_email")
    private String userEmail;
    private String username;

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getThumbImage() {
        return thumbImage;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getUsername() {
        return username;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setThumbImage(String thumbImage) {
        this.thumbImage = thumbImage;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
