/*
 * Models a roster entry keyed by jid, with block, mute, sync and subscription state, some nullable
 * values and some primitive counters, plus a vcard relation. When a DAO session is attached,
 * getVcard queries VcardDao on jid and caches the result against that jid, and update saves the
 * entity through RosterDao. Several flags also have second accessor names, so one field can be
 * read or written under two names.
 */
package com.norroria.flydatabase.model;

import com.norroria.flydatabase.DaoSession;
import com.norroria.flydatabase.dao.RosterDao;
import com.norroria.flydatabase.dao.VcardDao;
import org.greenrobot.greendao.DaoException;

/**
 * A contact, group or broadcast known to the user, with its vcard.
 */
public class Roster {

    /**
     * id is the Long key, while jid is a separate column that Recent.getRoster and getVcard match
     * on.
     */
    private Long id;
    private String jid;
    private String rosterType;
    /**
     * Despite its is prefix, this field is a String, not a flag.
     */
    private String isActiveType;
    private boolean isBlock;
    private boolean isBlockedMe;
    private boolean isMute;
    private boolean isAdminBlocked;
    private String subscription;
    /**
     * colourCode and messageTotalRecord are Integer and may be null, so unboxing either into an
     * int without a check throws NullPointerException.
     */
    private Integer colourCode;
    private boolean isSyncNeeded;
    private boolean isParticipantsSyncNeeded;
    private boolean isMessageFetchedFromServer;
    private Integer messageTotalRecord;
    /**
     * These int fields start at 0, and nothing in this class limits their range.
     */
    private int messageMode;
    private int accessMode;
    private int history;
    private String description;
    private String customFeatures;
    private int channelStatus;
    private String inviteUri;

    private Vcard vcard;
    private transient String vcard__resolvedKey;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient RosterDao myDao;

    public Roster() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getRosterType() {
        return rosterType;
    }

    public void setRosterType(String rosterType) {
        this.rosterType = rosterType;
    }

    public String getIsActiveType() {
        return isActiveType;
    }

    public void setIsActiveType(String isActiveType) {
        this.isActiveType = isActiveType;
    }

    public boolean getIsBlock() {
        return isBlock;
    }

    public void setIsBlock(boolean isBlock) {
        this.isBlock = isBlock;
    }

    public boolean getIsBlockedMe() {
        return isBlockedMe;
    }

    public void setIsBlockedMe(boolean isBlockedMe) {
        this.isBlockedMe = isBlockedMe;
    }

    public boolean getIsMute() {
        return isMute;
    }

    public void setIsMute(boolean isMute) {
        this.isMute = isMute;
    }

    public boolean getIsAdminBlocked() {
        return isAdminBlocked;
    }

    public void setIsAdminBlocked(boolean isAdminBlocked) {
        this.isAdminBlocked = isAdminBlocked;
    }

    public String getSubscription() {
        return subscription;
    }

    public void setSubscription(String subscription) {
        this.subscription = subscription;
    }

    public Integer getColourCode() {
        return colourCode;
    }

    public void setColourCode(Integer colourCode) {
        this.colourCode = colourCode;
    }

    public boolean getIsSyncNeeded() {
        return isSyncNeeded;
    }

    public void setIsSyncNeeded(boolean isSyncNeeded) {
        this.isSyncNeeded = isSyncNeeded;
    }

    public boolean getIsParticipantsSyncNeeded() {
        return isParticipantsSyncNeeded;
    }

    public void setIsParticipantsSyncNeeded(boolean isParticipantsSyncNeeded) {
        this.isParticipantsSyncNeeded = isParticipantsSyncNeeded;
    }

    /**
     * This field can be read as isMessageFetchedFromServer or getMessageFetchedFromServer, and
     * setMessageFetchedFromServer is its only setter here.
     */
    public boolean isMessageFetchedFromServer() {
        return isMessageFetchedFromServer;
    }

    public void setMessageFetchedFromServer(boolean isMessageFetchedFromServer) {
        this.isMessageFetchedFromServer = isMessageFetchedFromServer;
    }

    public Integer getMessageTotalRecord() {
        return messageTotalRecord;
    }

    public void setMessageTotalRecord(Integer messageTotalRecord) {
        this.messageTotalRecord = messageTotalRecord;
    }

    public int getMessageMode() {
        return messageMode;
    }

    public void setMessageMode(int messageMode) {
        this.messageMode = messageMode;
    }

    public int getAccessMode() {
        return accessMode;
    }

    public void setAccessMode(int accessMode) {
        this.accessMode = accessMode;
    }

    public int getHistory() {
        return history;
    }

    public void setHistory(int history) {
        this.history = history;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCustomFeatures() {
        return customFeatures;
    }

    public void setCustomFeatures(String customFeatures) {
        this.customFeatures = customFeatures;
    }

    public int getChannelStatus() {
        return channelStatus;
    }

    public void setChannelStatus(int channelStatus) {
        this.channelStatus = channelStatus;
    }

    public String getInviteUri() {
        return inviteUri;
    }

    public void setInviteUri(String inviteUri) {
        this.inviteUri = inviteUri;
    }

    /** To-one relationship, resolved on first access; a detached entity keeps what was set. */
    public Vcard getVcard() {
        String __key = this.jid;
        // Same caching as Recent.getRoster: a detached roster returns the stored vcard, and an
        // attached one queries again only when jid differs from the jid last resolved, for example
        // after changing jid from j1 to j2.
        if (daoSession != null && (vcard__resolvedKey == null || !vcard__resolvedKey.equals(__key))) {
            // limit(1) keeps unique() to at most one row, and when no vcard matches the result is
            // null, which stays cached until jid changes.
            Vcard vcardNew = __key == null ? null : daoSession.getVcardDao().queryBuilder()
                    .where(VcardDao.Properties.Jid.eq(__key)).limit(1).unique();
            synchronized (this) {
                vcard = vcardNew;
                vcard__resolvedKey = __key;
            }
        }
        return vcard;
    }

    public void setVcard(Vcard vcard) {
        synchronized (this) {
            this.vcard = vcard;
            // Recording jid as resolved keeps an attached getVcard from replacing this value, so
            // set jid first, since a null or later-changed jid makes the getter reload.
            vcard__resolvedKey = jid;
        }
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must be attached to an entity context.
     */
    public void update() {
        // myDao exists only after __setDaoSession with a non-null session, so a detached roster
        // cannot be updated.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears myDao but not the cached vcard, which getVcard then returns as it
        // is.
        myDao = daoSession != null ? daoSession.getRosterDao() : null;
    }

    /**
     * Aliases for isBlockedMe and isParticipantsSyncNeeded; getBlockedMe has no matching alias
     * setter, so writes go through setIsBlockedMe.
     */
    public boolean getBlockedMe() {
        return isBlockedMe;
    }

    public boolean getParticipantsSyncNeeded() {
        return isParticipantsSyncNeeded;
    }

    public void setParticipantsSyncNeeded(boolean participantsSyncNeeded) {
        this.isParticipantsSyncNeeded = participantsSyncNeeded;
    }

    /**
     * Third reader for isMessageFetchedFromServer, returning the same value as
     * isMessageFetchedFromServer().
     */
    public boolean getMessageFetchedFromServer() {
        return isMessageFetchedFromServer;
    }
}
