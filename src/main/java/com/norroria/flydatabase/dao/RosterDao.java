/*
 * Persists Roster objects in the ROSTER table through greenDAO's AbstractDao. createTable builds
 * the table and a unique index on JID, and dropTable removes them. bindValues copies an entity's
 * fields into a prepared statement, readEntity and readKey rebuild an entity or its key from a
 * cursor row, and updateKeyAfterInsert writes the SQLite-generated row id back into the entity.
 * Each Roster gets this DAO's session through attachEntity. Property ordinals, the CREATE TABLE
 * column order, bind positions (ordinal plus one) and cursor offsets all describe the same 21
 * columns and must change together.
 */
package com.norroria.flydatabase.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import com.norroria.flydatabase.DaoSession;
import com.norroria.flydatabase.model.Roster;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ROSTER".
 */
public class RosterDao extends AbstractDao<Roster, Long> {

    public static final String TABLENAME = "ROSTER";

    /**
     * Properties of entity Roster.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The _id column is the only primary key and holds the SQLite row id, hence the Long key
         * type; Jid is not the key but is kept unique by the index.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Jid = new Property(1, String.class, "jid", false, "JID");
        public final static Property RosterType = new Property(2, String.class, "rosterType", false, "ROSTER_TYPE");
        public final static Property IsActiveType = new Property(3, String.class, "isActiveType", false, "IS_ACTIVE_TYPE");
        /**
         * The boolean properties map to INTEGER NOT NULL columns holding 1 or 0.
         */
        public final static Property IsBlock = new Property(4, boolean.class, "isBlock", false, "IS_BLOCK");
        public final static Property IsBlockedMe = new Property(5, boolean.class, "isBlockedMe", false, "IS_BLOCKED_ME");
        public final static Property IsMute = new Property(6, boolean.class, "isMute", false, "IS_MUTE");
        public final static Property IsAdminBlocked = new Property(7, boolean.class, "isAdminBlocked", false, "IS_ADMIN_BLOCKED");
        public final static Property Subscription = new Property(8, String.class, "subscription", false, "SUBSCRIPTION");
        /**
         * ColourCode and MessageTotalRecord are Integer rather than int, so their columns accept
         * NULL and readEntity keeps a stored NULL as null instead of 0.
         */
        public final static Property ColourCode = new Property(9, Integer.class, "colourCode", false, "COLOUR_CODE");
        public final static Property IsSyncNeeded = new Property(10, boolean.class, "isSyncNeeded", false, "IS_SYNC_NEEDED");
        public final static Property IsParticipantsSyncNeeded = new Property(11, boolean.class, "isParticipantsSyncNeeded", false, "IS_PARTICIPANTS_SYNC_NEEDED");
        public final static Property IsMessageFetchedFromServer = new Property(12, boolean.class, "isMessageFetchedFromServer", false, "IS_MESSAGE_FETCHED_FROM_SERVER");
        public final static Property MessageTotalRecord = new Property(13, Integer.class, "messageTotalRecord", false, "MESSAGE_TOTAL_RECORD");
        /**
         * MessageMode, AccessMode, History and ChannelStatus are primitive int and map to NOT NULL
         * columns, so a row never leaves them empty.
         */
        public final static Property MessageMode = new Property(14, int.class, "messageMode", false, "MESSAGE_MODE");
        public final static Property AccessMode = new Property(15, int.class, "accessMode", false, "ACCESS_MODE");
        public final static Property History = new Property(16, int.class, "history", false, "HISTORY");
        public final static Property Description = new Property(17, String.class, "description", false, "DESCRIPTION");
        public final static Property CustomFeatures = new Property(18, String.class, "customFeatures", false, "CUSTOM_FEATURES");
        public final static Property ChannelStatus = new Property(19, int.class, "channelStatus", false, "CHANNEL_STATUS");
        public final static Property InviteUri = new Property(20, String.class, "inviteUri", false, "INVITE_URI");
    }

    /**
     * Null when the one-argument constructor is used; attachEntity hands it to each attached
     * Roster.
     */
    private DaoSession daoSession;

    public RosterDao(DaoConfig config) {
        super(config);
    }

    public RosterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The prefix is applied to both the CREATE TABLE and the CREATE UNIQUE INDEX statements,
        // so with ifNotExists true a second call finds table and index in place and raises no
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The unique index on JID makes SQLite reject an insert or update that gives two rows the
        // same non-null jid; SQLite treats NULLs as distinct, so several rows may have a null jid.
        db.execSQL("CREATE TABLE " + constraint + "\"ROSTER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"JID\" TEXT ," + // 1: jid
                "\"ROSTER_TYPE\" TEXT ," + // 2: rosterType
                "\"IS_ACTIVE_TYPE\" TEXT ," + // 3: isActiveType
                "\"IS_BLOCK\" INTEGER NOT NULL ," + // 4: isBlock
                "\"IS_BLOCKED_ME\" INTEGER NOT NULL ," + // 5: isBlockedMe
                "\"IS_MUTE\" INTEGER NOT NULL ," + // 6: isMute
                "\"IS_ADMIN_BLOCKED\" INTEGER NOT NULL ," + // 7: isAdminBlocked
                "\"SUBSCRIPTION\" TEXT ," + // 8: subscription
                "\"COLOUR_CODE\" INTEGER ," + // 9: colourCode
                "\"IS_SYNC_NEEDED\" INTEGER NOT NULL ," + // 10: isSyncNeeded
                "\"IS_PARTICIPANTS_SYNC_NEEDED\" INTEGER NOT NULL ," + // 11: isParticipantsSyncNeeded
                "\"IS_MESSAGE_FETCHED_FROM_SERVER\" INTEGER NOT NULL ," + // 12: isMessageFetchedFromServer
                "\"MESSAGE_TOTAL_RECORD\" INTEGER ," + // 13: messageTotalRecord
                "\"MESSAGE_MODE\" INTEGER NOT NULL ," + // 14: messageMode
                "\"ACCESS_MODE\" INTEGER NOT NULL ," + // 15: accessMode
                "\"HISTORY\" INTEGER NOT NULL ," + // 16: history
                "\"DESCRIPTION\" TEXT ," + // 17: description
                "\"CUSTOM_FEATURES\" TEXT ," + // 18: customFeatures
                "\"CHANNEL_STATUS\" INTEGER NOT NULL ," + // 19: channelStatus
                "\"INVITE_URI\" TEXT);"); // 20: inviteUri
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_ROSTER_JID ON \"ROSTER\"" +
                " (\"JID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Only the table is named; SQLite drops the table's indexes, including IDX_ROSTER_JID,
        // along with it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ROSTER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Roster entity) {
        // The statement is reused, so bindings are cleared first; a null field is then left
        // unbound and written as NULL rather than keeping an earlier entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id unbound, so SQLite assigns the next row id, which
            // updateKeyAfterInsert then stores in the entity.
            stmt.bindLong(1, id);
        }
        String jid = entity.getJid();
        if (jid != null) {
            stmt.bindString(2, jid);
        }
        String rosterType = entity.getRosterType();
        if (rosterType != null) {
            stmt.bindString(3, rosterType);
        }
        String isActiveType = entity.getIsActiveType();
        if (isActiveType != null) {
            stmt.bindString(4, isActiveType);
        }
        // Boolean flags are bound on every call as 1 for true and 0 for false, since their columns
        // reject NULL.
        stmt.bindLong(5, entity.getIsBlock() ? 1L: 0L);
        stmt.bindLong(6, entity.getIsBlockedMe() ? 1L: 0L);
        stmt.bindLong(7, entity.getIsMute() ? 1L: 0L);
        stmt.bindLong(8, entity.getIsAdminBlocked() ? 1L: 0L);
        String subscription = entity.getSubscription();
        if (subscription != null) {
            stmt.bindString(9, subscription);
        }
        Integer colourCode = entity.getColourCode();
        if (colourCode != null) {
            // The Integer is unboxed and widened to long for binding; a null colourCode stays NULL
            // in the column.
            stmt.bindLong(10, colourCode);
        }
        stmt.bindLong(11, entity.getIsSyncNeeded() ? 1L: 0L);
        stmt.bindLong(12, entity.getIsParticipantsSyncNeeded() ? 1L: 0L);
        stmt.bindLong(13, entity.isMessageFetchedFromServer() ? 1L: 0L);
        Integer messageTotalRecord = entity.getMessageTotalRecord();
        if (messageTotalRecord != null) {
            stmt.bindLong(14, messageTotalRecord);
        }
        // The int fields are bound unconditionally; e.g. messageMode, ordinal 14, goes to position
        // 15.
        stmt.bindLong(15, entity.getMessageMode());
        stmt.bindLong(16, entity.getAccessMode());
        stmt.bindLong(17, entity.getHistory());
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(18, description);
        }
        String customFeatures = entity.getCustomFeatures();
        if (customFeatures != null) {
            stmt.bindString(19, customFeatures);
        }
        stmt.bindLong(20, entity.getChannelStatus());
        String inviteUri = entity.getInviteUri();
        if (inviteUri != null) {
            stmt.bindString(21, inviteUri);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Roster entity) {
        // Wraps the Android statement so both overloads share the routine above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void attachEntity(Roster entity) {
        super.attachEntity(entity);
        // Called after the base class attaches the entity, giving the Roster this DAO's session.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only _id from the offset where this entity's columns begin; a NULL there gives a
        // null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Roster readEntity(Cursor cursor, int offset) {
        // Fills a fresh Roster via the three-argument readEntity, sharing its column mapping.
        Roster entity = new Roster();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Roster entity, int offset) {
        // Column k is read at offset + k, so these 21 columns can be read even when they start
        // partway through a cursor row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setJid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRosterType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIsActiveType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsBlock(cursor.getShort(offset + 4) != 0);
        entity.setIsBlockedMe(cursor.getShort(offset + 5) != 0);
        entity.setIsMute(cursor.getShort(offset + 6) != 0);
        entity.setIsAdminBlocked(cursor.getShort(offset + 7) != 0);
        entity.setSubscription(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // For nullable Integer columns the isNull check is what keeps a stored NULL from reading
        // as 0.
        entity.setColourCode(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setIsSyncNeeded(cursor.getShort(offset + 10) != 0);
        entity.setIsParticipantsSyncNeeded(cursor.getShort(offset + 11) != 0);
        entity.setMessageFetchedFromServer(cursor.getShort(offset + 12) != 0);
        entity.setMessageTotalRecord(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setMessageMode(cursor.getInt(offset + 14));
        entity.setAccessMode(cursor.getInt(offset + 15));
        entity.setHistory(cursor.getInt(offset + 16));
        entity.setDescription(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setCustomFeatures(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setChannelStatus(cursor.getInt(offset + 19));
        entity.setInviteUri(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
    }

    @Override
    protected final Long updateKeyAfterInsert(Roster entity, long rowId) {
        // Copies the rowId SQLite returned into the entity, e.g. rowId 12 becomes id 12, and
        // returns it as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Roster entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Roster entity) {
        // Throws NullPointerException for a null entity; a null id means no key has been assigned.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
