/*
 * Maps GroupUser entities to GROUP_USER, using an auto-incremented integer key, four nullable text
 * fields and a boolean admin flag. Unlike the simpler mappings, it keeps the DaoSession passed to
 * its two-argument constructor and hands it to each entity in attachEntity, which AbstractDao
 * calls when it attaches an entity. bindValues and readEntity move the six fields through
 * parameters 1 to 6 and columns offset+0 to offset+5 in property order.
 */
package com.norroria.flydatabase.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import com.norroria.flydatabase.DaoSession;
import com.norroria.flydatabase.model.GroupUser;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "GROUP_USER".
 */
public class GroupUserDao extends AbstractDao<GroupUser, Long> {

    public static final String TABLENAME = "GROUP_USER";

    /**
     * Properties of entity GroupUser.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Jid = new Property(1, String.class, "jid", false, "JID");
        public final static Property UserJid = new Property(2, String.class, "userJid", false, "USER_JID");
        public final static Property ItemId = new Property(3, String.class, "itemId", false, "ITEM_ID");
        public final static Property Affiliation = new Property(4, String.class, "affiliation", false, "AFFILIATION");
        /**
         * Stored as INTEGER 1 or 0; for example, true binds 1 and reads back as true because
         * getShort gives a nonzero value.
         */
        public final static Property IsAdmin = new Property(5, boolean.class, "isAdmin", false, "IS_ADMIN");
    }

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null,
     * and attachEntity passes null to entities.
     */
    private DaoSession daoSession;

    public GroupUserDao(DaoConfig config) {
        super(config);
    }

    public GroupUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // IS_ADMIN is the one NOT NULL column, matching the boolean that bindValues binds without
        // a check.
        db.execSQL("CREATE TABLE " + constraint + "\"GROUP_USER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"JID\" TEXT ," + // 1: jid
                "\"USER_JID\" TEXT ," + // 2: userJid
                "\"ITEM_ID\" TEXT ," + // 3: itemId
                "\"AFFILIATION\" TEXT ," + // 4: affiliation
                "\"IS_ADMIN\" INTEGER NOT NULL);"); // 5: isAdmin
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUP_USER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GroupUser entity) {
        // Clears the reused statement so that a null id leaves parameter 1 NULL, letting SQLite
        // assign the key, and null text fields bind as NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String jid = entity.getJid();
        if (jid != null) {
            stmt.bindString(2, jid);
        }
        String userJid = entity.getUserJid();
        if (userJid != null) {
            stmt.bindString(3, userJid);
        }
        String itemId = entity.getItemId();
        if (itemId != null) {
            stmt.bindString(4, itemId);
        }
        String affiliation = entity.getAffiliation();
        if (affiliation != null) {
            stmt.bindString(5, affiliation);
        }
        // The boolean is stored as an integer, so true becomes 1L and false becomes 0L.
        stmt.bindLong(6, entity.getIsAdmin() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GroupUser entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void attachEntity(GroupUser entity) {
        // The base attach runs first, and then the stored session is set on the entity through
        // __setDaoSession.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public GroupUser readEntity(Cursor cursor, int offset) {
        GroupUser entity = new GroupUser();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GroupUser entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setJid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserJid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setItemId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAffiliation(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // Any nonzero value reads as true.
        entity.setIsAdmin(cursor.getShort(offset + 5) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(GroupUser entity, long rowId) {
        // Stores the generated row id on the entity, so if SQLite assigns 12, getId returns 12
        // afterwards and hasKey becomes true.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GroupUser entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GroupUser entity) {
        // Expects a non-null entity, unlike getKey, which returns null for null input.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
