/*
 * Maps TagModel entities to TAG_MODEL, using an auto-incremented integer key, a nullable tag name
 * and a required int order value. Writing goes through bindValues, which fills parameters 1 to 3
 * and leaves a null id unbound so SQLite assigns the key. Reading goes through readEntity, which
 * fills the same three fields from the cursor starting at a given offset. After an insert,
 * updateKeyAfterInsert stores the new row id on the entity, and hasKey then reports it as stored.
 */
package com.norroria.flydatabase.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import com.norroria.flydatabase.DaoSession;
import com.norroria.flydatabase.model.TagModel;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TAG_MODEL".
 */
public class ChatTagDao extends AbstractDao<TagModel, Long> {

    public static final String TABLENAME = "TAG_MODEL";

    /**
     * Properties of entity TagModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Tagname = new Property(1, String.class, "tagname", false, "TAGNAME");
        /**
         * Ordinal 2 means TAG_ORDER is read from offset + 2 and bound to parameter 3.
         */
        public final static Property TagOrder = new Property(2, int.class, "tagOrder", false, "TAG_ORDER");
    }

    public ChatTagDao(DaoConfig config) {
        super(config);
    }

    public ChatTagDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TAG_ORDER is NOT NULL, and bindValues satisfies this because it binds the int without a
        // null check.
        db.execSQL("CREATE TABLE " + constraint + "\"TAG_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TAGNAME\" TEXT ," + // 1: tagname
                "\"TAG_ORDER\" INTEGER NOT NULL);"); // 2: tagOrder
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TAG_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TagModel entity) {
        // Clears bindings from the reused statement so that a null id or tag name binds as NULL
        // rather than the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String tagname = entity.getTagname();
        if (tagname != null) {
            stmt.bindString(2, tagname);
        }
        stmt.bindLong(3, entity.getTagOrder());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TagModel entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key column may be NULL in a cursor, and in that case this returns null rather than
        // 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TagModel readEntity(Cursor cursor, int offset) {
        TagModel entity = new TagModel();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TagModel entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTagname(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // No isNull check is needed because the column is NOT NULL; getInt returns the stored
        // order.
        entity.setTagOrder(cursor.getInt(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(TagModel entity, long rowId) {
        // Writes the generated key onto the entity; for example, if SQLite assigns row id 7, getId
        // then returns 7.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TagModel entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TagModel entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
