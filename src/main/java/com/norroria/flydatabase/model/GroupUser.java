/*
 * Holds one membership row and lazily loads the matching Roster through greenDAO: getUser queries
 * the roster table by userJid and caches the result together with the key it was loaded for. The
 * DAO session arrives through __setDaoSession; while it is null the relation is never queried and
 * getUser returns whatever setUser stored.
 */
package com.norroria.flydatabase.model;

import com.norroria.flydatabase.DaoSession;
import com.norroria.flydatabase.dao.RosterDao;

/**
 * Membership of one user (userJid) in a group or broadcast (jid).
 */
public class GroupUser {

    private Long id;
    private String jid;
    private String userJid;
    private String itemId;
    private String affiliation;
    private boolean isAdmin;

    private Roster user;
    private transient String user__resolvedKey;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public GroupUser() {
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

    public String getUserJid() {
        return userJid;
    }

    public void setUserJid(String userJid) {
        this.userJid = userJid;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getAffiliation() {
        return affiliation;
    }

    public void setAffiliation(String affiliation) {
        this.affiliation = affiliation;
    }

    public boolean getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    /** To-one relationship, resolved on first access; a detached entity keeps what was set. */
    public Roster getUser() {
        String __key = this.userJid;
        // Queries again only when no key was recorded yet or userJid has changed since; after
        // setUserJid from a to b, the next call loads the roster whose Jid is b.
        if (daoSession != null && (user__resolvedKey == null || !user__resolvedKey.equals(__key))) {
            // A null userJid yields null without a query; otherwise the first roster row with that
            // Jid is used, or null when none exists.
            Roster userNew = __key == null ? null : daoSession.getRosterDao().queryBuilder()
                    .where(RosterDao.Properties.Jid.eq(__key)).limit(1).unique();
            // The query runs outside the lock; only the user and its resolved key are swapped
            // under it, so the two fields are set together.
            synchronized (this) {
                user = userNew;
                user__resolvedKey = __key;
            }
        }
        return user;
    }

    public void setUser(Roster user) {
        synchronized (this) {
            this.user = user;
            // Records the current userJid as resolved, so getUser keeps returning this object
            // until userJid changes; userJid itself is not updated from user.
            user__resolvedKey = userJid;
        }
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
