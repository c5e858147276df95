/*
 * Maps OfflineAction rows in OFFLINE_ACTION through greenDAO's AbstractDao, keyed by an
 * auto-incrementing Long _id. Each row holds an action type and its parameters as two text
 * columns. bindValues writes id, type and params as parameters 1 to 3, and readEntity reads them
 * from a cursor offset. After an insert, updateKeyAfterInsert copies SQLite's row id into the
 * entity. Entities receive no session.
 */
package com.norroria.flydatabase.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import com.norroria.flydatabase.DaoSession;
import com.norroria.flydatabase.model.OfflineAction;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "OFFLINE_ACTION".
 */
public class OfflineActionDao extends AbstractDao<OfflineAction, Long> {

    public static final String TABLENAME = "OFFLINE_ACTION";

    /**
     * Properties of entity OfflineAction.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 2 give the cursor offsets in readEntity and, plus one, the bind
         * parameters.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ActionType = new Property(1, String.class, "actionType", false, "ACTION_TYPE");
        public final static Property ActionParams = new Property(2, String.class, "actionParams", false, "ACTION_PARAMS");
    }

    public OfflineActionDao(DaoConfig config) {
        super(config);
    }

    public OfflineActionDao(DaoConfig config, DaoSession daoSession) {
        // The session is only passed up; no attachEntity override here sets it on entities.
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps SQLite from reusing ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"OFFLINE_ACTION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ACTION_TYPE\" TEXT ," + // 1: actionType
                "\"ACTION_PARAMS\" TEXT);"); // 2: actionParams
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"OFFLINE_ACTION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, OfflineAction entity) {
        // Clearing the reused statement makes skipped null fields go in as SQL NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 NULL so SQLite assigns one on insert.
            stmt.bindLong(1, id);
        }
        String actionType = entity.getActionType();
        if (actionType != null) {
            stmt.bindString(2, actionType);
        }
        String actionParams = entity.getActionParams();
        if (actionParams != null) {
            // actionParams is stored as one string exactly as given; nothing here splits or checks
            // it.
            stmt.bindString(3, actionParams);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, OfflineAction entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column yields null; otherwise getLong.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public OfflineAction readEntity(Cursor cursor, int offset) {
        OfflineAction entity = new OfflineAction();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, OfflineAction entity, int offset) {
        // Each column is nullable and checked with isNull before reading.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setActionType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setActionParams(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(OfflineAction entity, long rowId) {
        // Stores the new row id in the entity and returns it; inserting into a table whose largest
        // id is 4 gives id 5.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(OfflineAction entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(OfflineAction entity) {
        // Requires a non-null entity; null id means not yet inserted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True lets batch inserts also write each new id back.
        return true;
    }
}
