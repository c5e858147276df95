package com.norroria.xmpp.chat.models;

/** A profile changed since the last sync (values encrypted as stored on the server); filled by Gson. */
public class RecentChatProfiles {
    private String username;
    private String nickName;
    private String image;
    private String status;
    private String mobileNumber;
    private String email;
    private String thumbImage;

    public String getUsername() {
        return username;
    }

    public String getNickName() {
        return nickName;
    }

    public String getImage() {
        return image;
    }

    public String getStatus() {
        return status;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getEmail() {
        return email;
    }

    public String getThumbImage() {
        return thumbImage;
    }
}
