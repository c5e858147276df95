/*
 * Stores a snapshot of the message being replied to, with its mid, chat user, group sender, type,
 * reply target, status and recall and favourite flags copied into fields of their own. When a DAO
 * session is attached, getParentMessageMsgBody loads the body from MessageDetailDao by
 * parentMessageMid, the same key Message uses for its body. The session here serves only relation
 * lookup, since this class holds no DAO for writing itself back.
 */
package com.norroria.flydatabase.model;

import com.norroria.flydatabase.DaoSession;

/**
 * Copy of a replied-to message kept for showing the reply.
 */
public class ReplyParentMessage {

    private Long id;
    private String parentMessageMid;
    private String parentMessageChatUser;
    private String parentMessageGroupChatSender;
    private String parentMessageMsgType;
    private String parentMessageReplyTo;
    private String parentMessageStatus;
    /**
     * Recall and favourite are copied values, and nothing in this class ties them to later changes
     * on the parent Message.
     */
    private boolean parentMessageRecall;
    private boolean parentMessageFavourite;

    private MessageDetail parentMessageMsgBody;
    private transient String parentMessageMsgBody__resolvedKey;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public ReplyParentMessage() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getParentMessageMid() {
        return parentMessageMid;
    }

    public void setParentMessageMid(String parentMessageMid) {
        this.parentMessageMid = parentMessageMid;
    }

    public String getParentMessageChatUser() {
        return parentMessageChatUser;
    }

    public void setParentMessageChatUser(String parentMessageChatUser) {
        this.parentMessageChatUser = parentMessageChatUser;
    }

    public String getParentMessageGroupChatSender() {
        return parentMessageGroupChatSender;
    }

    public void setParentMessageGroupChatSender(String parentMessageGroupChatSender) {
        this.parentMessageGroupChatSender = parentMessageGroupChatSender;
    }

    public String getParentMessageMsgType() {
        return parentMessageMsgType;
    }

    public void setParentMessageMsgType(String parentMessageMsgType) {
        this.parentMessageMsgType = parentMessageMsgType;
    }

    public String getParentMessageReplyTo() {
        return parentMessageReplyTo;
    }

    public void setParentMessageReplyTo(String parentMessageReplyTo) {
        this.parentMessageReplyTo = parentMessageReplyTo;
    }

    public String getParentMessageStatus() {
        return parentMessageStatus;
    }

    public void setParentMessageStatus(String parentMessageStatus) {
        this.parentMessageStatus = parentMessageStatus;
    }

    public boolean getParentMessageRecall() {
        return parentMessageRecall;
    }

    public void setParentMessageRecall(boolean parentMessageRecall) {
        this.parentMessageRecall = parentMessageRecall;
    }

    public boolean getParentMessageFavourite() {
        return parentMessageFavourite;
    }

    public void setParentMessageFavourite(boolean parentMessageFavourite) {
        this.parentMessageFavourite = parentMessageFavourite;
    }

    /** To-one relationship, resolved on first access; a detached entity keeps what was set. */
    public MessageDetail getParentMessageMsgBody() {
        // The lookup is keyed on parentMessageMid, not on id: a parent mid of m5 loads detail m5,
        // and changing parentMessageMid later forces a reload on the next call.
        String __key = this.parentMessageMid;
        if (daoSession != null && (parentMessageMsgBody__resolvedKey == null || !parentMessageMsgBody__resolvedKey.equals(__key))) {
            // A null parent mid yields null without a DAO call, and a missing detail row also
            // caches null for that mid.
            MessageDetail parentMessageMsgBodyNew = __key == null ? null : daoSession.getMessageDetailDao().load(__key);
            synchronized (this) {
                parentMessageMsgBody = parentMessageMsgBodyNew;
                parentMessageMsgBody__resolvedKey = __key;
            }
        }
        return parentMessageMsgBody;
    }

    public void setParentMessageMsgBody(MessageDetail parentMessageMsgBody) {
        synchronized (this) {
            this.parentMessageMsgBody = parentMessageMsgBody;
            // Records parentMessageMid as resolved so an attached getter keeps this value; set the
            // parent mid first, or the value is replaced by a load.
            parentMessageMsgBody__resolvedKey = parentMessageMid;
        }
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Unlike Message, no myDao is derived here; a null session only stops further lazy loads
        // and leaves the cached body in place.
        this.daoSession = daoSession;
    }
}
