/*
 * Maps Recent objects to rows of the RECENT SQLite table for greenDAO's AbstractDao. createTable
 * and dropTable manage the schema. bindValues copies an entity's fields into a prepared statement
 * for writes, and readEntity and readKey rebuild an entity or its key from a cursor row. The key
 * is the text column JID, which the caller supplies rather than the database generating it, so an
 * insert keeps whatever jid the entity already holds. Property ordinals, the CREATE TABLE column
 * order, bind positions (ordinal plus one) and cursor offsets must stay in step.
 */
package com.norroria.flydatabase.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import com.norroria.flydatabase.DaoSession;
import com.norroria.flydatabase.model.Recent;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "RECENT".
 */
public class RecentDao extends AbstractDao<Recent, String> {

    public static final String TABLENAME = "RECENT";

    /**
     * Properties of entity Recent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the column's position in the table and its cursor offset; Jid is the only
         * property flagged as primary key, which is why the DAO's key type is String.
         */
        public final static Property Jid = new Property(0, String.class, "jid", true, "JID");
        public final static Property Mid = new Property(1, String.class, "mid", false, "MID");
        public final static Property MsgTime = new Property(2, String.class, "msgTime", false, "MSG_TIME");
        public final static Property UnReadCount = new Property(3, int.class, "unReadCount", false, "UN_READ_COUNT");
        public final static Property IsUnread = new Property(4, boolean.class, "isUnread", false, "IS_UNREAD");
        public final static Property IsArchive = new Property(5, boolean.class, "isArchive", false, "IS_ARCHIVE");
        public final static Property IsPinned = new Property(6, boolean.class, "isPinned", false, "IS_PINNED");
        public final static Property PinnedTime = new Property(7, String.class, "pinnedTime", false, "PINNED_TIME");
        public final static Property TopicId = new Property(8, String.class, "topicId", false, "TOPIC_ID");
        public final static Property MetaData = new Property(9, String.class, "metaData", false, "META_DATA");
        public final static Property UnreadMessageId = new Property(10, String.class, "unreadMessageId", false, "UNREAD_MESSAGE_ID");
        public final static Property ServerUnreadMessageCount = new Property(11, int.class, "serverUnreadMessageCount", false, "SERVER_UNREAD_MESSAGE_COUNT");
        public final static Property AdminBlocked = new Property(12, boolean.class, "adminBlocked", false, "ADMIN_BLOCKED");
    }

    /**
     * Stays null when the one-argument constructor is used; attachEntity passes it to every entity
     * this DAO attaches.
     */
    private DaoSession daoSession;

    public RecentDao(DaoConfig config) {
        super(config);
    }

    public RecentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and succeeds on
        // an existing table; with false, SQLite reports an error if RECENT exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only JID and the primitive-backed columns carry NOT NULL; the other TEXT columns accept
        // NULL, matching the null checks in bindValues.
        db.execSQL("CREATE TABLE " + constraint + "\"RECENT\" (" + //
                "\"JID\" TEXT PRIMARY KEY NOT NULL ," + // 0: jid
                "\"MID\" TEXT ," + // 1: mid
                "\"MSG_TIME\" TEXT ," + // 2: msgTime
                "\"UN_READ_COUNT\" INTEGER NOT NULL ," + // 3: unReadCount
                "\"IS_UNREAD\" INTEGER NOT NULL ," + // 4: isUnread
                "\"IS_ARCHIVE\" INTEGER NOT NULL ," + // 5: isArchive
                "\"IS_PINNED\" INTEGER NOT NULL ," + // 6: isPinned
                "\"PINNED_TIME\" TEXT ," + // 7: pinnedTime
                "\"TOPIC_ID\" TEXT ," + // 8: topicId
                "\"META_DATA\" TEXT ," + // 9: metaData
                "\"UNREAD_MESSAGE_ID\" TEXT ," + // 10: unreadMessageId
                "\"SERVER_UNREAD_MESSAGE_COUNT\" INTEGER NOT NULL ," + // 11: serverUnreadMessageCount
                "\"ADMIN_BLOCKED\" INTEGER NOT NULL);"); // 12: adminBlocked
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes SQLite report an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RECENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Recent entity) {
        // The statement is reused, and a null field is simply not bound, so without clearing first
        // a null mid would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
        String jid = entity.getJid();
        if (jid != null) {
            // A null jid is left unbound, so the insert hits the NOT NULL constraint on JID and
            // fails.
            stmt.bindString(1, jid);
        }
        String mid = entity.getMid();
        if (mid != null) {
            stmt.bindString(2, mid);
        }
        String msgTime = entity.getMsgTime();
        if (msgTime != null) {
            stmt.bindString(3, msgTime);
        }
        // Primitives are bound unconditionally at ordinal plus one, e.g. unReadCount, ordinal 3,
        // at position 4.
        stmt.bindLong(4, entity.getUnReadCount());
        stmt.bindLong(5, entity.getIsUnread() ? 1L: 0L);
        stmt.bindLong(6, entity.getIsArchive() ? 1L: 0L);
        stmt.bindLong(7, entity.getIsPinned() ? 1L: 0L);
        String pinnedTime = entity.getPinnedTime();
        if (pinnedTime != null) {
            stmt.bindString(8, pinnedTime);
        }
        String topicId = entity.getTopicId();
        if (topicId != null) {
            stmt.bindString(9, topicId);
        }
        String metaData = entity.getMetaData();
        if (metaData != null) {
            stmt.bindString(10, metaData);
        }
        String unreadMessageId = entity.getUnreadMessageId();
        if (unreadMessageId != null) {
            stmt.bindString(11, unreadMessageId);
        }
        stmt.bindLong(12, entity.getServerUnreadMessageCount());
        stmt.bindLong(13, entity.getAdminBlocked() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Recent entity) {
        // Wraps the Android statement so both overloads share the one binding routine above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void attachEntity(Recent entity) {
        super.attachEntity(entity);
        // Runs after the base class attaches the entity, handing it this DAO's session.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the key column, found at the offset where this entity's columns start in the
        // cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public Recent readEntity(Cursor cursor, int offset) {
        Recent entity = new Recent();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Recent entity, int offset) {
        // Column k of this entity is read at offset + k, so the mapping also works when RECENT's
        // columns do not start at cursor position 0.
        entity.setJid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setMid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMsgTime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUnReadCount(cursor.getInt(offset + 3));
        // Booleans are read as short and compared with 0, so any non-zero stored value becomes
        // true.
        entity.setIsUnread(cursor.getShort(offset + 4) != 0);
        entity.setIsArchive(cursor.getShort(offset + 5) != 0);
        entity.setIsPinned(cursor.getShort(offset + 6) != 0);
        entity.setPinnedTime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTopicId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMetaData(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUnreadMessageId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setServerUnreadMessageCount(cursor.getInt(offset + 11));
        entity.setAdminBlocked(cursor.getShort(offset + 12) != 0);
    }

    @Override
    protected final String updateKeyAfterInsert(Recent entity, long rowId) {
        // The SQLite rowId is ignored: the key is the jid the entity was inserted with.
        return entity.getJid();
    }

    @Override
    public String getKey(Recent entity) {
        if(entity != null) {
            return entity.getJid();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Recent entity) {
        // Throws NullPointerException for a null entity, unlike getKey; a null jid means no key.
        return entity.getJid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
