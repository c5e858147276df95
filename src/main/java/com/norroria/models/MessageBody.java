/*
 * Holds the payload of one chat message as a plain serializable bean: a text body with its type
 * and reply target, optional contact, location, media or meeting sections, mentioned user ids and
 * a nick name. Every field starts null and is filled through the setters or the three-argument
 * constructor. Nothing here checks which sections may appear together.
 */
package com.norroria.models;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
final public class MessageBody implements Serializable {

    /**
     * Java serialization of this object succeeds only if the nested bodies and the mention list
     * are serializable at runtime; otherwise writing throws NotSerializableException.
     */
    private ContactBody contact;
    private LocationBody location;
    private MediaBody media;
    private MeetingMessageBody meet;
    private List<String> mentionedUsersIds;
    private String nickName;
    private String message;
    private String message_type;
    private String replyTo;


    public MessageBody() {
    }

    /**
     * Sets only the text, its type and the reply target; every other section stays null.
     */
    public MessageBody(String message, String message_type, String replyTo) {
        this.message = message;
        this.message_type = message_type;
        this.replyTo = replyTo;
    }

    public ContactBody getContact() {
        return contact;
    }

    public void setContact(ContactBody contact) {
        this.contact = contact;
    }

    public LocationBody getLocation() {
        return location;
    }

    public void setLocation(LocationBody location) {
        this.location = location;
    }

    public MediaBody getMedia() {
        return media;
    }

    public void setMedia(MediaBody media) {
        this.media = media;
    }

    public MeetingMessageBody getMeet() {
        return meet;
    }

    public void setMeet(MeetingMessageBody meet) {
        this.meet = meet;
    }

    public List<String> getMentionedUsersIds() {
        return mentionedUsersIds;
    }

    public void setMentionedUsersIds(List<String> mentionedUsersIds) {
        this.mentionedUsersIds = mentionedUsersIds;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage_type() {
        return message_type;
    }

    public void setMessage_type(String message_type) {
        this.message_type = message_type;
    }

    public String getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }
}
