/*
 * Stores ReplyParentMessage objects in the REPLY_PARENT_MESSAGE table through greenDAO's
 * AbstractDao. createTable and dropTable manage the schema, and bindValues writes an entity's
 * fields into a prepared statement. readEntity and readKey rebuild an entity or its key from a
 * cursor row, and updateKeyAfterInsert copies the SQLite-generated row id back into the entity.
 * Property ordinals, column order in CREATE TABLE, bind positions (ordinal plus one) and cursor
 * offsets must stay aligned.
 */
package com.norroria.flydatabase.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import com.norroria.flydatabase.DaoSession;
import com.norroria.flydatabase.model.ReplyParentMessage;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "REPLY_PARENT_MESSAGE".
 */
public class ReplyParentMessageDao extends AbstractDao<ReplyParentMessage, Long> {

    public static final String TABLENAME = "REPLY_PARENT_MESSAGE";

    /**
     * Properties of entity ReplyParentMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The _id column is the only primary key; as INTEGER PRIMARY KEY it holds the SQLite row
         * id, so the DAO's key type is Long.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The constant ParentMid stands for the entity field parentMessageMid but names the column
         * PARENT_MID, which is what queries built from it use.
         */
        public final static Property ParentMid = new Property(1, String.class, "parentMessageMid", false, "PARENT_MID");
        public final static Property ParentMessageChatUser = new Property(2, String.class, "parentMessageChatUser", false, "PARENT_MESSAGE_CHAT_USER");
        public final static Property ParentMessageGroupChatSender = new Property(3, String.class, "parentMessageGroupChatSender", false, "PARENT_MESSAGE_GROUP_CHAT_SENDER");
        public final static Property ParentMessageMsgType = new Property(4, String.class, "parentMessageMsgType", false, "PARENT_MESSAGE_MSG_TYPE");
        public final static Property ParentMessageReplyTo = new Property(5, String.class, "parentMessageReplyTo", false, "PARENT_MESSAGE_REPLY_TO");
        public final static Property ParentMessageStatus = new Property(6, String.class, "parentMessageStatus", false, "PARENT_MESSAGE_STATUS");
        /**
         * Only the two boolean properties map to NOT NULL columns; every other non-key column
         * accepts NULL.
         */
        public final static Property ParentMessageRecall = new Property(7, boolean.class, "parentMessageRecall", false, "PARENT_MESSAGE_RECALL");
        public final static Property ParentMessageFavourite = new Property(8, boolean.class, "parentMessageFavourite", false, "PARENT_MESSAGE_FAVOURITE");
    }

    /**
     * Null when the one-argument constructor is used; attachEntity passes it to each attached
     * entity.
     */
    private DaoSession daoSession;

    public ReplyParentMessageDao(DaoConfig config) {
        super(config);
    }

    public ReplyParentMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the CREATE TABLE gets IF NOT EXISTS, so running it on a database
        // that already has the table raises no error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out a new id above any used before when _id is inserted
        // as NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"REPLY_PARENT_MESSAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PARENT_MID\" TEXT ," + // 1: parentMessageMid
                "\"PARENT_MESSAGE_CHAT_USER\" TEXT ," + // 2: parentMessageChatUser
                "\"PARENT_MESSAGE_GROUP_CHAT_SENDER\" TEXT ," + // 3: parentMessageGroupChatSender
                "\"PARENT_MESSAGE_MSG_TYPE\" TEXT ," + // 4: parentMessageMsgType
                "\"PARENT_MESSAGE_REPLY_TO\" TEXT ," + // 5: parentMessageReplyTo
                "\"PARENT_MESSAGE_STATUS\" TEXT ," + // 6: parentMessageStatus
                "\"PARENT_MESSAGE_RECALL\" INTEGER NOT NULL ," + // 7: parentMessageRecall
                "\"PARENT_MESSAGE_FAVOURITE\" INTEGER NOT NULL);"); // 8: parentMessageFavourite
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"REPLY_PARENT_MESSAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ReplyParentMessage entity) {
        // The statement is reused between entities, so bindings are cleared first; any field left
        // unbound because it is null is then written as NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // An entity with no id leaves _id unbound; SQLite then assigns one, e.g. 42, which
            // updateKeyAfterInsert stores back into the entity.
            stmt.bindLong(1, id);
        }
        String parentMessageMid = entity.getParentMessageMid();
        if (parentMessageMid != null) {
            stmt.bindString(2, parentMessageMid);
        }
        String parentMessageChatUser = entity.getParentMessageChatUser();
        if (parentMessageChatUser != null) {
            stmt.bindString(3, parentMessageChatUser);
        }
        String parentMessageGroupChatSender = entity.getParentMessageGroupChatSender();
        if (parentMessageGroupChatSender != null) {
            stmt.bindString(4, parentMessageGroupChatSender);
        }
        String parentMessageMsgType = entity.getParentMessageMsgType();
        if (parentMessageMsgType != null) {
            stmt.bindString(5, parentMessageMsgType);
        }
        String parentMessageReplyTo = entity.getParentMessageReplyTo();
        if (parentMessageReplyTo != null) {
            stmt.bindString(6, parentMessageReplyTo);
        }
        String parentMessageStatus = entity.getParentMessageStatus();
        if (parentMessageStatus != null) {
            stmt.bindString(7, parentMessageStatus);
        }
        // Booleans are bound as 1 or 0 on every call, as their columns reject NULL.
        stmt.bindLong(8, entity.getParentMessageRecall() ? 1L: 0L);
        stmt.bindLong(9, entity.getParentMessageFavourite() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ReplyParentMessage entity) {
        // Wraps the Android statement so both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void attachEntity(ReplyParentMessage entity) {
        super.attachEntity(entity);
        // Done after the base class attaches the entity, giving it this DAO's session.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only _id from where this entity's columns begin; a NULL id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ReplyParentMessage readEntity(Cursor cursor, int offset) {
        ReplyParentMessage entity = new ReplyParentMessage();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ReplyParentMessage entity, int offset) {
        // Column k is read at offset + k, so the mapping also works when these columns start
        // partway through a cursor row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setParentMessageMid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setParentMessageChatUser(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setParentMessageGroupChatSender(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setParentMessageMsgType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setParentMessageReplyTo(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setParentMessageStatus(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setParentMessageRecall(cursor.getShort(offset + 7) != 0);
        entity.setParentMessageFavourite(cursor.getShort(offset + 8) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(ReplyParentMessage entity, long rowId) {
        // Sets the rowId SQLite returned for the insert as the entity's id, so after inserting an
        // entity with a null id and getting rowId 7, getKey returns 7.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ReplyParentMessage entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ReplyParentMessage entity) {
        // Throws NullPointerException for a null entity; a null id means the entity has no key
        // yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
