/*
 * Maps AvailableFeatures objects to the two-column AVAILABLE_FEATURES table for greenDAO: a text
 * _id primary key and FEATURE_DATA text. Writes go through bindValues, reads through readKey and
 * readEntity, and the key is the entity's own id rather than the SQLite row id.
 */
package com.norroria.flydatabase.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import com.norroria.flydatabase.DaoSession;
import com.norroria.flydatabase.model.AvailableFeatures;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "AVAILABLE_FEATURES".
 */
public class AvailableFeaturesDao extends AbstractDao<AvailableFeatures, String> {

    public static final String TABLENAME = "AVAILABLE_FEATURES";

    /**
     * Properties of entity AvailableFeatures.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position, which readEntity adds to the cursor offset;
         * the true flag marks the primary key.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "_id");
        public final static Property FeatureData = new Property(1, String.class, "featureData", false, "FEATURE_DATA");
    }

    public AvailableFeaturesDao(DaoConfig config) {
        super(config);
    }

    public AvailableFeaturesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists true adds IF NOT EXISTS, so an existing table is left alone instead of
        // raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"AVAILABLE_FEATURES\" (" + //
                "\"_id\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"FEATURE_DATA\" TEXT);"); // 1: featureData
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AVAILABLE_FEATURES\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AvailableFeatures entity) {
        // Statements are reused between entities, so old bindings are cleared first; a null field
        // is then left unbound and stored as NULL.
        stmt.clearBindings();
        String id = entity.getId();
        if (id != null) {
            // SQL bind indexes start at 1, one above the property position.
            stmt.bindString(1, id);
        }
        String featureData = entity.getFeatureData();
        if (featureData != null) {
            stmt.bindString(2, featureData);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AvailableFeatures entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key sits at offset+0, the same position as Properties.Id.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public AvailableFeatures readEntity(Cursor cursor, int offset) {
        AvailableFeatures entity = new AvailableFeatures();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AvailableFeatures entity, int offset) {
        // Offsets 0 and 1 follow the order of the Properties and of the CREATE TABLE columns;
        // reordering one without the others misreads rows.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setFeatureData(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final String updateKeyAfterInsert(AvailableFeatures entity, long rowId) {
        // The key is the text id set before insert, so the SQLite row id is ignored.
        return entity.getId();
    }

    @Override
    public String getKey(AvailableFeatures entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AvailableFeatures entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
