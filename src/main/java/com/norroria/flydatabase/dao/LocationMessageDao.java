/*
 * Maps LocationMessage objects to rows of the LOCATION_MESSAGE table through greenDAO's
 * AbstractDao, keyed by the text column MID, with two required REAL coordinates. createTable and
 * dropTable manage the schema. On writes the base class calls bindValues to fill a prepared
 * statement, and on reads it calls readKey and readEntity against a cursor. The Properties
 * ordinals, the column order in createTable, the bind indexes (ordinal plus one) and the cursor
 * offsets must all agree, so a new column has to go in the same position in each.
 */
package com.norroria.flydatabase.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import com.norroria.flydatabase.DaoSession;
import com.norroria.flydatabase.model.LocationMessage;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "LOCATION_MESSAGE".
 */
public class LocationMessageDao extends AbstractDao<LocationMessage, String> {

    public static final String TABLENAME = "LOCATION_MESSAGE";

    /**
     * Properties of entity LocationMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true primary-key flag make MID the String key; Latitude and Longitude
         * are primitive doubles, so they can never be null.
         */
        public final static Property Mid = new Property(0, String.class, "mid", true, "MID");
        public final static Property Latitude = new Property(1, double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(2, double.class, "longitude", false, "LONGITUDE");
    }

    public LocationMessageDao(DaoConfig config) {
        super(config);
    }

    public LocationMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With true this yields "CREATE TABLE IF NOT EXISTS ...", which makes a repeat call
        // harmless; with false a second call fails because the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"LOCATION_MESSAGE\" (" + //
                "\"MID\" TEXT PRIMARY KEY NOT NULL ," + // 0: mid
                "\"LATITUDE\" REAL NOT NULL ," + // 1: latitude
                "\"LONGITUDE\" REAL NOT NULL);"); // 2: longitude
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCATION_MESSAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LocationMessage entity) {
        // Prepared statements keep their old bindings, so clearing first stops a null mid from
        // silently reusing the previous entity's key.
        stmt.clearBindings();
        String mid = entity.getMid();
        // A null mid leaves parameter 1 unbound, which SQLite reads as NULL, and the NOT NULL
        // primary key then rejects the row.
        if (mid != null) {
            stmt.bindString(1, mid);
        }
        // Bind indexes are 1-based: ordinal 1 (latitude) binds at 2 and ordinal 2 (longitude)
        // binds at 3.
        stmt.bindDouble(2, entity.getLatitude());
        stmt.bindDouble(3, entity.getLongitude());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LocationMessage entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, so with offset 5 the key is
        // read from column 5.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public LocationMessage readEntity(Cursor cursor, int offset) {
        LocationMessage entity = new LocationMessage();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LocationMessage entity, int offset) {
        entity.setMid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        // Coordinates are read with no null check because both columns are declared NOT NULL.
        entity.setLatitude(cursor.getDouble(offset + 1));
        entity.setLongitude(cursor.getDouble(offset + 2));
    }

    @Override
    protected final String updateKeyAfterInsert(LocationMessage entity, long rowId) {
        // The key is the caller-supplied string, so the SQLite rowId from the insert is ignored.
        return entity.getMid();
    }

    @Override
    public String getKey(LocationMessage entity) {
        if(entity != null) {
            return entity.getMid();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LocationMessage entity) {
        return entity.getMid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the three-argument readEntity refill an existing instance instead of
        // building a new one.
        return true;
    }
}
