/*
 * Models a chat message whose body is a separate MessageDetail entity sharing the same mid. Plain
 * fields are read and written through bean accessors, several of them under two names for one
 * field. When a DAO session is attached through __setDaoSession or setDaoSession, getMsgBody loads
 * the body lazily from MessageDetailDao and caches it against the mid it was loaded for, and
 * update writes this entity back through MessageDao. Without a session, the body is whatever
 * setMsgBody stored, and update throws.
 */
package com.norroria.flydatabase.model;

import com.norroria.flydatabase.DaoSession;
import com.norroria.flydatabase.dao.MessageDao;
import org.greenrobot.greendao.DaoException;

/**
 * A chat message; its body lives in MessageDetail under the same mid.
 */
public class Message {

    private String mid;
    private String chatUser;
    private String chatType;
    private String msgType;
    private String msgTime;
    private boolean isSender;
    private boolean isDeleted;
    private boolean isFavourite;
    private boolean isRecall;
    private boolean isCarbon;
    private String status;
    private String replyTo;
    private String broadcastMid;
    private String groupChatSender;
    private String messageInfo;
    private String metaData;
    private String topicId;
    private boolean isTranslated;
    private String translatedString;
    private boolean isEdited;
    private String editMessageId;
    private boolean isOriginalMessageAvailable;
    private boolean isSkipMediaCheck;

    /**
     * Cached body, meaningful only together with msgBody__resolvedKey, which records the mid it
     * belongs to.
     */
    private MessageDetail msgBody;
    /**
     * Mid that msgBody was loaded or set for, where null means not yet resolved; transient, so
     * Java serialization and Gson's default rules skip it.
     */
    private transient String msgBody__resolvedKey;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient MessageDao myDao;

    public Message() {
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getChatUser() {
        return chatUser;
    }

    public void setChatUser(String chatUser) {
        this.chatUser = chatUser;
    }

    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public boolean getIsSender() {
        return isSender;
    }

    public void setIsSender(boolean isSender) {
        this.isSender = isSender;
    }

    public boolean getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public boolean getIsFavourite() {
        return isFavourite;
    }

    public void setIsFavourite(boolean isFavourite) {
        this.isFavourite = isFavourite;
    }

    public boolean getIsRecall() {
        return isRecall;
    }

    public void setIsRecall(boolean isRecall) {
        this.isRecall = isRecall;
    }

    public boolean getIsCarbon() {
        return isCarbon;
    }

    public void setIsCarbon(boolean isCarbon) {
        this.isCarbon = isCarbon;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    public String getBroadcastMid() {
        return broadcastMid;
    }

    public void setBroadcastMid(String broadcastMid) {
        this.broadcastMid = broadcastMid;
    }

    public String getGroupChatSender() {
        return groupChatSender;
    }

    public void setGroupChatSender(String groupChatSender) {
        this.groupChatSender = groupChatSender;
    }

    public String getMessageInfo() {
        return messageInfo;
    }

    public void setMessageInfo(String messageInfo) {
        this.messageInfo = messageInfo;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public boolean getIsTranslated() {
        return isTranslated;
    }

    public void setIsTranslated(boolean isTranslated) {
        this.isTranslated = isTranslated;
    }

    public String getTranslatedString() {
        return translatedString;
    }

    public void setTranslatedString(String translatedString) {
        this.translatedString = translatedString;
    }

    public boolean getIsEdited() {
        return isEdited;
    }

    public void setIsEdited(boolean isEdited) {
        this.isEdited = isEdited;
    }

    public String getEditMessageId() {
        return editMessageId;
    }

    public void setEditMessageId(String editMessageId) {
        this.editMessageId = editMessageId;
    }

    public boolean getIsOriginalMessageAvailable() {
        return isOriginalMessageAvailable;
    }

    public void setIsOriginalMessageAvailable(boolean isOriginalMessageAvailable) {
        this.isOriginalMessageAvailable = isOriginalMessageAvailable;
    }

    public boolean getIsSkipMediaCheck() {
        return isSkipMediaCheck;
    }

    public void setIsSkipMediaCheck(boolean isSkipMediaCheck) {
        this.isSkipMediaCheck = isSkipMediaCheck;
    }

    /** To-one relationship, resolved on first access; a detached entity keeps what was set. */
    public MessageDetail getMsgBody() {
        // Worked case: an attached entity with mid m1 and no cached key loads detail m1 once,
        // later calls return the cache, and after setMid changes the mid to m2 the keys differ and
        // the next call loads again.
        String __key = this.mid;
        // A null daoSession skips the lookup entirely and returns the stored field unchanged.
        if (daoSession != null && (msgBody__resolvedKey == null || !msgBody__resolvedKey.equals(__key))) {
            // A null mid short-circuits to null without a DAO call, and load returns null when no
            // detail row exists; either null is then cached for the current mid.
            MessageDetail msgBodyNew = __key == null ? null : daoSession.getMessageDetailDao().load(__key);
            // The load runs outside the lock, and only the paired write of value and key is
            // synchronized, so setMsgBody cannot interleave between the two writes.
            synchronized (this) {
                msgBody = msgBodyNew;
                msgBody__resolvedKey = __key;
            }
        }
        return msgBody;
    }

    public void setMsgBody(MessageDetail msgBody) {
        synchronized (this) {
            this.msgBody = msgBody;
            // Recording the current mid as resolved stops a later attached getMsgBody from
            // replacing this value with a load, so set mid first: if mid is null or changes
            // afterwards, the getter reloads and discards what was set.
            msgBody__resolvedKey = mid;
        }
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must be attached to an entity context.
     */
    public void update() {
        // myDao is non-null only after __setDaoSession received a non-null session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: myDao becomes null, update then throws, and getMsgBody
        // stops loading but keeps its cached body.
        myDao = daoSession != null ? daoSession.getMessageDao() : null;
    }

    public void setDaoSession(DaoSession daoSession) {
        // Public alias for __setDaoSession with the same effect.
        __setDaoSession(daoSession);
    }

    /**
     * From here on the accessors are second names for isRecall, isFavourite, isTranslated,
     * isEdited and isSkipMediaCheck, and writing through either name changes the same field.
     */
    public boolean getRecall() {
        return isRecall;
    }

    public void setRecall(boolean recall) {
        this.isRecall = recall;
    }

    public boolean getFavourite() {
        return isFavourite;
    }

    public void setFavourite(boolean favourite) {
        this.isFavourite = favourite;
    }

    public boolean getTranslated() {
        return isTranslated;
    }

    public void setTranslated(boolean translated) {
        this.isTranslated = translated;
    }

    public boolean getEdited() {
        return isEdited;
    }

    public void setEdited(boolean edited) {
        this.isEdited = edited;
    }

    public boolean getSkipMediaCheck() {
        return isSkipMediaCheck;
    }

    public void setSkipMediaCheck(boolean skipMediaCheck) {
        this.isSkipMediaCheck = skipMediaCheck;
    }
}
