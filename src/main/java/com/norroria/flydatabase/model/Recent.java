/*
 * Models one row of the recent-chats list: a conversation keyed by jid with its latest mid and
 * time, unread counters, and archive and pin state. When a DAO session is attached, getRoster
 * finds the matching Roster by querying on jid rather than by primary key, and update writes the
 * row back through RecentDao. The roster is cached against the jid it was resolved for, so
 * changing jid triggers a new query on the next call.
 */
package com.norroria.flydatabase.model;

import com.norroria.flydatabase.DaoSession;
import com.norroria.flydatabase.dao.RecentDao;
import com.norroria.flydatabase.dao.RosterDao;
import org.greenrobot.greendao.DaoException;

/**
 * A recent chat: the last message of a conversation and its unread state.
 */
public class Recent {

    private String jid;
    private String mid;
    private String msgTime;
    /**
     * Local unread count, kept apart from serverUnreadMessageCount; nothing here derives one from
     * the other, and both start at 0.
     */
    private int unReadCount;
    private boolean isUnread;
    private boolean isArchive;
    private boolean isPinned;
    /**
     * pinnedTime is a String independent of isPinned, so clearing the flag leaves it as it was.
     */
    private String pinnedTime;
    private String topicId;
    private String metaData;
    private String unreadMessageId;
    private int serverUnreadMessageCount;
    private boolean adminBlocked;

    private Roster roster;
    private transient String roster__resolvedKey;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient RecentDao myDao;

    public Recent() {
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public boolean getIsUnread() {
        return isUnread;
    }

    public void setIsUnread(boolean isUnread) {
        this.isUnread = isUnread;
    }

    public boolean getIsArchive() {
        return isArchive;
    }

    public void setIsArchive(boolean isArchive) {
        this.isArchive = isArchive;
    }

    public boolean getIsPinned() {
        return isPinned;
    }

    public void setIsPinned(boolean isPinned) {
        this.isPinned = isPinned;
    }

    public String getPinnedTime() {
        return pinnedTime;
    }

    public void setPinnedTime(String pinnedTime) {
        this.pinnedTime = pinnedTime;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public String getUnreadMessageId() {
        return unreadMessageId;
    }

    public void setUnreadMessageId(String unreadMessageId) {
        this.unreadMessageId = unreadMessageId;
    }

    public int getServerUnreadMessageCount() {
        return serverUnreadMessageCount;
    }

    public void setServerUnreadMessageCount(int serverUnreadMessageCount) {
        this.serverUnreadMessageCount = serverUnreadMessageCount;
    }

    public boolean getAdminBlocked() {
        return adminBlocked;
    }

    public void setAdminBlocked(boolean adminBlocked) {
        this.adminBlocked = adminBlocked;
    }

    /** To-one relationship, resolved on first access; a detached entity keeps what was set. */
    public Roster getRoster() {
        String __key = this.jid;
        // A detached entity returns the stored roster, and an attached one queries only when no
        // jid has been resolved yet or jid has changed since, for example from j1 to j2.
        if (daoSession != null && (roster__resolvedKey == null || !roster__resolvedKey.equals(__key))) {
            // With limit(1), unique() sees at most one row: if several rosters share the jid it
            // gets whichever row the query returns first, and if none match it gets null, which is
            // cached for this jid.
            Roster rosterNew = __key == null ? null : daoSession.getRosterDao().queryBuilder()
                    .where(RosterDao.Properties.Jid.eq(__key)).limit(1).unique();
            synchronized (this) {
                roster = rosterNew;
                roster__resolvedKey = __key;
            }
        }
        return roster;
    }

    public void setRoster(Roster roster) {
        synchronized (this) {
            this.roster = roster;
            // Marking jid as resolved keeps an attached getRoster from overwriting this value, so
            // set jid first or the next getter call reloads.
            roster__resolvedKey = jid;
        }
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must be attached to an entity context.
     */
    public void update() {
        // Thrown until __setDaoSession is called with a non-null session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getRecentDao() : null;
    }

    /**
     * Second names for isArchive and isUnread, so both pairs read and write the same fields.
     */
    public boolean getArchive() {
        return isArchive;
    }

    public void setArchive(boolean archive) {
        this.isArchive = archive;
    }

    public boolean getUnread() {
        return isUnread;
    }

    public void setUnread(boolean unread) {
        this.isUnread = unread;
    }
}
