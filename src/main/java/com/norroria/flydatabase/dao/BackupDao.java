/*
 * Maps Backup entities to the BACKUP table for greenDAO, using an auto-incremented integer key and
 * one required backup timestamp. Static createTable and dropTable build the schema SQL.
 * AbstractDao drives the instance methods: it calls bindValues to fill insert and update
 * statements, and readKey or readEntity to turn cursor rows back into entities. A new Backup with
 * no id is inserted with that parameter unbound, so SQLite assigns the row id, and
 * updateKeyAfterInsert then writes it back into the entity.
 */
package com.norroria.flydatabase.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import com.norroria.flydatabase.DaoSession;
import com.norroria.flydatabase.model.Backup;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "BACKUP".
 */
public class BackupDao extends AbstractDao<Backup, Long> {

    public static final String TABLENAME = "BACKUP";

    /**
     * Properties of entity Backup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * A property's ordinal is its cursor column position, and its SQL parameter index is the
         * ordinal plus one, so BackupTime (ordinal 1) binds to parameter 2.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property BackupTime = new Property(1, long.class, "backupTime", false, "BACKUP_TIME");
    }

    public BackupDao(DaoConfig config) {
        super(config);
    }

    public BackupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "BACKUP" (...),
        // so calling it when the table already exists does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BACKUP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"BACKUP_TIME\" INTEGER NOT NULL);"); // 1: backupTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BACKUP\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Backup entity) {
        // The compiled statement is reused across entities, so old bindings are cleared first; a
        // null id then stays unbound, counts as NULL, and lets SQLite pick the key.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getBackupTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Backup entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the row, which is nonzero when other
        // columns come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Backup readEntity(Cursor cursor, int offset) {
        Backup entity = new Backup();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Backup entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBackupTime(cursor.getLong(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(Backup entity, long rowId) {
        // Copies the SQLite row id into the entity so later updates and deletes can find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Backup entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Backup entity) {
        // Unlike getKey, this requires a non-null entity; a Backup without an id counts as not yet
        // stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
