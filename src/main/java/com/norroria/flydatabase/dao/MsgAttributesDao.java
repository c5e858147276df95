/*
 * Maps MessageAttributes rows in MESSAGE_ATTRIBUTES through greenDAO's AbstractDao, with an
 * auto-incrementing Long _id as key and MID, KEY and VALUE as plain text columns. bindValues
 * writes the four fields as parameters 1 to 4, readEntity reads them back from a cursor offset,
 * and after an insert updateKeyAfterInsert copies SQLite's new row id into the entity. Attached
 * entities are handed the DaoSession this DAO was built with.
 */
package com.norroria.flydatabase.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import com.norroria.flydatabase.DaoSession;
import com.norroria.flydatabase.model.MessageAttributes;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MESSAGE_ATTRIBUTES".
 */
public class MsgAttributesDao extends AbstractDao<MessageAttributes, Long> {

    public static final String TABLENAME = "MESSAGE_ATTRIBUTES";

    /**
     * Properties of entity MessageAttributes.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Column offset 0 and bind parameter 1; the remaining properties follow in the same order
         * as the table columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Mid = new Property(1, String.class, "mid", false, "MID");
        public final static Property Key = new Property(2, String.class, "key", false, "KEY");
        public final static Property Value = new Property(3, String.class, "value", false, "VALUE");
    }

    /**
     * Null when built with the one-argument constructor, in which case attachEntity gives entities
     * a null session.
     */
    private DaoSession daoSession;

    public MsgAttributesDao(DaoConfig config) {
        super(config);
    }

    public MsgAttributesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite assign ids that are not reused after rows are deleted.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_ATTRIBUTES\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MID\" TEXT ," + // 1: mid
                "\"KEY\" TEXT ," + // 2: key
                "\"VALUE\" TEXT);"); // 3: value
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE_ATTRIBUTES\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MessageAttributes entity) {
        // Clearing leaves every null field below bound as SQL NULL on this reused statement.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite picks the next row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String mid = entity.getMid();
        if (mid != null) {
            stmt.bindString(2, mid);
        }
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(3, key);
        }
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(4, value);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MessageAttributes entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void attachEntity(MessageAttributes entity) {
        super.attachEntity(entity);
        // Runs for each entity the base class attaches, giving it this DAO's session.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MessageAttributes readEntity(Cursor cursor, int offset) {
        MessageAttributes entity = new MessageAttributes();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MessageAttributes entity, int offset) {
        // Each NULL column becomes null in the entity; Long ids use getLong.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setValue(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(MessageAttributes entity, long rowId) {
        // Stores the new row id in the entity and returns it as the key; the first insert into an
        // empty table gives id 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MessageAttributes entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MessageAttributes entity) {
        // Requires a non-null entity; a null id means the row has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True lets inserts, single or batch, set the id and attach the entity.
        return true;
    }
}
