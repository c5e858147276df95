/*
 * Maps MsgStatus rows in MSG_STATUS through greenDAO's AbstractDao, keyed by an auto-incrementing
 * Long _id. Seven text columns follow the key: MID, JID, CHAT_TYPE, BROADCAST_MSG_ID and three
 * time fields, all kept as strings. bindValues writes fields as parameters 1 to 8 in column order
 * and readEntity reads them back from a cursor offset. After an insert, updateKeyAfterInsert
 * stores SQLite's row id in the entity. No session is kept or given to entities.
 */
package com.norroria.flydatabase.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import com.norroria.flydatabase.DaoSession;
import com.norroria.flydatabase.model.MsgStatus;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MSG_STATUS".
 */
public class MsgStatusDao extends AbstractDao<MsgStatus, Long> {

    public static final String TABLENAME = "MSG_STATUS";

    /**
     * Properties of entity MsgStatus.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property ordinals 0 to 7 match both the cursor offsets in readEntity and, plus one, the
         * bind parameters in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Mid = new Property(1, String.class, "mid", false, "MID");
        public final static Property Jid = new Property(2, String.class, "jid", false, "JID");
        public final static Property ChatType = new Property(3, String.class, "chatType", false, "CHAT_TYPE");
        public final static Property BroadcastMsgId = new Property(4, String.class, "broadcastMsgId", false, "BROADCAST_MSG_ID");
        /**
         * The time fields are String-typed, so SQL comparisons on them are text comparisons, not
         * numeric ones.
         */
        public final static Property AckTime = new Property(5, String.class, "ackTime", false, "ACK_TIME");
        public final static Property ReceivedTime = new Property(6, String.class, "receivedTime", false, "RECEIVED_TIME");
        public final static Property SeenTime = new Property(7, String.class, "seenTime", false, "SEEN_TIME");
    }

    public MsgStatusDao(DaoConfig config) {
        super(config);
    }

    /**
     * The session goes only to the base class; this DAO keeps no reference and overrides no
     * attachEntity, so entities never receive one here.
     */
    public MsgStatusDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Eight columns in the order the Property ordinals and bind indices expect.
        db.execSQL("CREATE TABLE " + constraint + "\"MSG_STATUS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MID\" TEXT ," + // 1: mid
                "\"JID\" TEXT ," + // 2: jid
                "\"CHAT_TYPE\" TEXT ," + // 3: chatType
                "\"BROADCAST_MSG_ID\" TEXT ," + // 4: broadcastMsgId
                "\"ACK_TIME\" TEXT ," + // 5: ackTime
                "\"RECEIVED_TIME\" TEXT ," + // 6: receivedTime
                "\"SEEN_TIME\" TEXT);"); // 7: seenTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MSG_STATUS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MsgStatus entity) {
        // The statement is reused, so clearing makes every skipped null field below go in as SQL
        // NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL so SQLite assigns the row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String mid = entity.getMid();
        if (mid != null) {
            stmt.bindString(2, mid);
        }
        String jid = entity.getJid();
        if (jid != null) {
            stmt.bindString(3, jid);
        }
        String chatType = entity.getChatType();
        if (chatType != null) {
            stmt.bindString(4, chatType);
        }
        String broadcastMsgId = entity.getBroadcastMsgId();
        if (broadcastMsgId != null) {
            stmt.bindString(5, broadcastMsgId);
        }
        // Time values are bound exactly as the entity holds them; no parsing or formatting happens
        // here.
        String ackTime = entity.getAckTime();
        if (ackTime != null) {
            stmt.bindString(6, ackTime);
        }
        String receivedTime = entity.getReceivedTime();
        if (receivedTime != null) {
            stmt.bindString(7, receivedTime);
        }
        String seenTime = entity.getSeenTime();
        if (seenTime != null) {
            stmt.bindString(8, seenTime);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MsgStatus entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the key column is read; a NULL yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MsgStatus readEntity(Cursor cursor, int offset) {
        // A fresh entity is filled by the three-argument overload, so both read paths share one
        // mapping.
        MsgStatus entity = new MsgStatus();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MsgStatus entity, int offset) {
        // Every column is nullable, so each read checks isNull first and sets null for SQL NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setJid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setChatType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBroadcastMsgId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAckTime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setReceivedTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSeenTime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(MsgStatus entity, long rowId) {
        // Copies the new row id into the entity and returns it; an entity inserted as row 7 ends
        // up with id 7.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MsgStatus entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MsgStatus entity) {
        // Requires a non-null entity, unlike getKey, which returns null for null input.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True lets single and batch inserts write the new id back into each entity.
        return true;
    }
}
