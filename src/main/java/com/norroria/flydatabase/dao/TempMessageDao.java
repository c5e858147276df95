/*
 * Maps TempMessage objects to a one-column SQLite table whose text primary key, MID, is the
 * message id, for greenDAO's AbstractDao base class. Static createTable and dropTable build and
 * remove the table; the instance methods turn an entity into statement bindings and a cursor row
 * back into an entity, using column position 0 only. Because the key is the entity's own string
 * rather than a row id, inserts leave the entity unchanged and lookups go by that string.
 */
package com.norroria.flydatabase.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import com.norroria.flydatabase.DaoSession;
import com.norroria.flydatabase.model.TempMessage;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TEMP_MESSAGE".
 */
public class TempMessageDao extends AbstractDao<TempMessage, String> {

    public static final String TABLENAME = "TEMP_MESSAGE";

    /**
     * Properties of entity TempMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the cursor offset used by readKey and readEntity, and ordinal plus one is
         * the bind index in bindValues; the true flag marks MID as the primary key.
         */
        public final static Property Mid = new Property(0, String.class, "mid", true, "MID");
    }

    public TempMessageDao(DaoConfig config) {
        super(config);
    }

    public TempMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Passing true lets the call run on a database that already has the table without failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TEMP_MESSAGE\" (" + //
                "\"MID\" TEXT PRIMARY KEY NOT NULL);"); // 0: mid
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TEMP_MESSAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TempMessage entity) {
        // Statements may be reused between entities, so old bindings are cleared first; a null mid
        // then stays unbound, which SQLite treats as NULL, and the NOT NULL key rejects the row.
        stmt.clearBindings();
        String mid = entity.getMid();
        if (mid != null) {
            stmt.bindString(1, mid);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TempMessage entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public TempMessage readEntity(Cursor cursor, int offset) {
        TempMessage entity = new TempMessage();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TempMessage entity, int offset) {
        entity.setMid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
    }

    @Override
    protected final String updateKeyAfterInsert(TempMessage entity, long rowId) {
        // The row id SQLite returns is ignored: the key is the text mid set before the insert, so
        // nothing is copied back into the entity.
        return entity.getMid();
    }

    @Override
    public String getKey(TempMessage entity) {
        if(entity != null) {
            return entity.getMid();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TempMessage entity) {
        // Dereferences entity directly, so unlike getKey it needs a non-null argument.
        return entity.getMid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
