/*
 * Persists BusyStatusModel entities in BUSY_STATUS_MODEL. The key is a caller-supplied text value
 * from getBusyStatusSentDate, and a list of user strings is stored in one TEXT column. On write,
 * bindValues passes the list through a ListToStringConverter; on read, readEntity passes the
 * column text back through the same converter instance, so both directions must agree on the
 * stored form. Because the key is text, SQLite's row id is never used as the entity key.
 */
package com.norroria.flydatabase.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import com.norroria.flydatabase.DaoSession;
import com.norroria.flydatabase.ListToStringConverter;
import com.norroria.flydatabase.model.BusyStatusModel;
import java.util.List;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "BUSY_STATUS_MODEL".
 */
public class BusyStatusDao extends AbstractDao<BusyStatusModel, String> {

    public static final String TABLENAME = "BUSY_STATUS_MODEL";

    /**
     * Properties of entity BusyStatusModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property BUSY_STATUS_SENT_DATE = new Property(0, String.class, "busyStatusSentDate", true, "BUSY_STATUS_SENT_DATE");
        /**
         * Declared as String because it describes the database column, which holds the converted
         * text rather than the List held on the entity.
         */
        public final static Property BUSY_STATUS_SENT_USERS = new Property(1, String.class, "busyStatusSentUsers", false, "BUSY_STATUS_SENT_USERS");
    }

    /**
     * One converter is shared by bindValues and readEntity, so writes and reads use the same text
     * form.
     */
    private final ListToStringConverter busyStatusSentUsersConverter = new ListToStringConverter();

    public BusyStatusDao(DaoConfig config) {
        super(config);
    }

    public BusyStatusDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The primary key is TEXT NOT NULL with no autoincrement, so each inserted entity needs
        // its own non-null key.
        db.execSQL("CREATE TABLE " + constraint + "\"BUSY_STATUS_MODEL\" (" + //
                "\"BUSY_STATUS_SENT_DATE\" TEXT PRIMARY KEY NOT NULL ," + // 0: busyStatusSentDate
                "\"BUSY_STATUS_SENT_USERS\" TEXT);"); // 1: busyStatusSentUsers
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BUSY_STATUS_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BusyStatusModel entity) {
        // Clears leftover values from the reused statement, so a null key or list leaves its
        // parameter as NULL; a null key then fails the NOT NULL primary key.
        stmt.clearBindings();
        String busyStatusSentDate = entity.getBusyStatusSentDate();
        if (busyStatusSentDate != null) {
            stmt.bindString(1, busyStatusSentDate);
        }
        List<String> busyStatusSentUsers = entity.getBusyStatusSentUsers();
        // A null list is stored as SQL NULL instead of being converted, and readEntity turns NULL
        // back into null, so null survives a round trip.
        if (busyStatusSentUsers != null) {
            stmt.bindString(2, busyStatusSentUsersConverter.convertToDatabaseValue(busyStatusSentUsers));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BusyStatusModel entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public BusyStatusModel readEntity(Cursor cursor, int offset) {
        BusyStatusModel entity = new BusyStatusModel();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BusyStatusModel entity, int offset) {
        entity.setBusyStatusSentDate(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setBusyStatusSentUsers(cursor.isNull(offset + 1) ? null : busyStatusSentUsersConverter.convertToEntityProperty(cursor.getString(offset + 1)));
    }

    @Override
    protected final String updateKeyAfterInsert(BusyStatusModel entity, long rowId) {
        // The rowId is ignored, and the key that the caller set is returned unchanged.
        return entity.getBusyStatusSentDate();
    }

    @Override
    public String getKey(BusyStatusModel entity) {
        if(entity != null) {
            return entity.getBusyStatusSentDate();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BusyStatusModel entity) {
        return entity.getBusyStatusSentDate() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
