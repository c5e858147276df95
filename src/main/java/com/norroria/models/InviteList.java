/*
 * Plain holder for an invitee's mobile number, thumbnail image, email and username, with no
 * validation or derived values.
 */
package com.norroria.models;

import androidx.annotation.Keep;

import e5.c_2;

@Keep
public class InviteList {
    /**
     * Three fields carry a c_2 annotation with a snake_case name, while username has none and
     * keeps only its Java name.
     */
    @c_2("mobile_number")
    private String mobileNumber;
    @c_2("thumb_image")
    private String thumbImage;
    @c_2("user_email")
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
