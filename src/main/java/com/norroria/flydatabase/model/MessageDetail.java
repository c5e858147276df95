package com.norroria.flydatabase.model;

import com.google.gson.annotations.SerializedName;
import com.norroria.flydatabase.DaoSession;
import java.util.List;

/**
 * Body of a message: text, type and its media, contact, location or meet part.
 */
public class MessageDetail {

    private String mid;
    private String message;
    @SerializedName("message_type")
    private String messageType;
    private String replyTo;
    private String nickName;
    private List<String> mentionedUsersIds;

    private MediaDetail media;
    private transient String media__resolvedKey;

    private ContactMessage contact;
    private transient String contact__resolvedKey;

    private LocationMessage location;
    private transient String location__resolvedKey;

    private MeetingMessage meet;
    private transient String meet__resolvedKey;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public MessageDetail() {
    }

    public MessageDetail(String mid) {
        this.mid = mid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public List<String> getMentionedUsersIds() {
        return mentionedUsersIds;
    }

    public void setMentionedUsersIds(List<String> mentionedUsersIds) {
        this.mentionedUsersIds = mentionedUsersIds;
    }

    /** To-one relationship, resolved on first access; a detached entity keeps what was set. */
    public MediaDetail getMedia() {
        String __key = this.mid;
        if (daoSession != null && (media__resolvedKey == null || !media__resolvedKey.equals(__key))) {
            MediaDetail mediaNew = __key == null ? null : daoSession.getMediaDetailDao().load(__key);
            synchronized (this) {
                media = mediaNew;
                media__resolvedKey = __key;
            }
        }
        return media;
    }

    public void setMedia(MediaDetail media) {
        synchronized (this) {
            this.media = media;
            media__resolvedKey = mid;
        }
    }

    /** To-one relationship, resolved on first access; a detached entity keeps what was set. */
    public ContactMessage getContact() {
        String __key = this.mid;
        if (daoSession != null && (contact__resolvedKey == null || !contact__resolvedKey.equals(__key))) {
            ContactMessage contactNew = __key == null ? null : daoSession.getContactMessageDao().load(__key);
            synchronized (this) {
                contact = contactNew;
                contact__resolvedKey = __key;
            }
        }
        return contact;
    }

    public void setContact(ContactMessage contact) {
        synchronized (this) {
            this.contact = contact;
            contact__resolvedKey = mid;
        }
    }

    /** To-one relationship, resolved on first access; a detached entity keeps what was set. */
    public LocationMessage getLocation() {
        String __key = this.mid;
        if (daoSession != null && (location__resolvedKey == null || !location__resolvedKey.equals(__key))) {
            LocationMessage locationNew = __key == null ? null : daoSession.getLocationMessageDao().load(__key);
            synchronized (this) {
                location = locationNew;
                location__resolvedKey = __key;
            }
        }
        return location;
    }

    public void setLocation(LocationMessage location) {
        synchronized (this) {
            this.location = location;
            location__resolvedKey = mid;
        }
    }

    /** To-one relationship, resolved on first access; a detached entity keeps what was set. */
    public MeetingMessage getMeet() {
        String __key = this.mid;
        if (daoSession != null && (meet__resolvedKey == null || !meet__resolvedKey.equals(__key))) {
            MeetingMessage meetNew = __key == null ? null : daoSession.getMeetingMessageDao().load(__key);
            synchronized (this) {
                meet = meetNew;
                meet__resolvedKey = __key;
            }
        }
        return meet;
    }

    public void setMeet(MeetingMessage meet) {
        synchronized (this) {
            this.meet = meet;
            meet__resolvedKey = mid;
        }
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    /** The part parsed from the message JSON, without a database lookup. */
    public MediaDetail getMediaFromJson() {
        return media;
    }

    /** The part parsed from the message JSON, without a database lookup. */
    public ContactMessage getContactFromJson() {
        return contact;
    }

    /** The part parsed from the message JSON, without a database lookup. */
    public LocationMessage getLocationFromJson() {
        return location;
    }

    /** The part parsed from the message JSON, without a database lookup. */
    public MeetingMessage getMeetingFromJson() {
        return meet;
    }
}
