/*
 * Maps MuteStatusModel objects to MUTE_STATUS_MODEL rows through greenDAO's AbstractDao, keyed by
 * the text column MUTE_USER_JID. A nullable Boolean is stored as an INTEGER column and an update
 * time as text. bindValues writes the three fields as parameters 1 to 3, and readEntity turns them
 * back into a model from a cursor offset. The key comes from the entity itself, so inserts never
 * change it.
 */
package com.norroria.flydatabase.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import com.norroria.flydatabase.DaoSession;
import com.norroria.flydatabase.model.MuteStatusModel;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MUTE_STATUS_MODEL".
 */
public class MuteStatusDao extends AbstractDao<MuteStatusModel, String> {

    public static final String TABLENAME = "MUTE_STATUS_MODEL";

    /**
     * Properties of entity MuteStatusModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The Java property name is userJId while the column is MUTE_USER_JID; queries use this
         * constant, not either string.
         */
        public final static Property MuteUserJid = new Property(0, String.class, "userJId", true, "MUTE_USER_JID");
        /**
         * Boolean object type, so three states are kept: true, false and null.
         */
        public final static Property IsGroupChat = new Property(1, Boolean.class, "isGroupChat", false, "IS_GROUP_CHAT");
        public final static Property MuteUpdateTime = new Property(2, String.class, "muteUpdateTime", false, "MUTE_UPDATE_TIME");
    }

    public MuteStatusDao(DaoConfig config) {
        super(config);
    }

    public MuteStatusDao(DaoConfig config, DaoSession daoSession) {
        // The session is passed only to the base class; no attachEntity override gives it to
        // entities.
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // IS_GROUP_CHAT has no NOT NULL, which is what lets a null Boolean be stored.
        db.execSQL("CREATE TABLE " + constraint + "\"MUTE_STATUS_MODEL\" (" + //
                "\"MUTE_USER_JID\" TEXT PRIMARY KEY NOT NULL ," + // 0: userJId
                "\"IS_GROUP_CHAT\" INTEGER ," + // 1: isGroupChat
                "\"MUTE_UPDATE_TIME\" TEXT);"); // 2: muteUpdateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MUTE_STATUS_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MuteStatusModel entity) {
        // Clearing the reused statement makes any skipped null field go in as SQL NULL.
        stmt.clearBindings();
        String userJId = entity.getUserJId();
        // A null key leaves parameter 1 NULL, which the NOT NULL primary key rejects.
        if (userJId != null) {
            stmt.bindString(1, userJId);
        }
        Boolean isGroupChat = entity.isGroupChat();
        if (isGroupChat != null) {
            // true is stored as 1 and false as 0; null skips binding, leaving NULL.
            stmt.bindLong(2, isGroupChat ? 1L: 0L);
        }
        String muteUpdateTime = entity.getMuteUpdateTime();
        if (muteUpdateTime != null) {
            stmt.bindString(3, muteUpdateTime);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MuteStatusModel entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public MuteStatusModel readEntity(Cursor cursor, int offset) {
        MuteStatusModel entity = new MuteStatusModel();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MuteStatusModel entity, int offset) {
        entity.setUserJId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        // NULL reads back as null; any non-zero value reads as true, so a stored 2 becomes true.
        entity.setGroupChat(cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0);
        entity.setMuteUpdateTime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final String updateKeyAfterInsert(MuteStatusModel entity, long rowId) {
        // The key is the entity's own text, so the SQLite rowId is ignored.
        return entity.getUserJId();
    }

    @Override
    public String getKey(MuteStatusModel entity) {
        if(entity != null) {
            return entity.getUserJId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MuteStatusModel entity) {
        // Requires a non-null entity.
        return entity.getUserJId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True lets the base class attach entities after single and batch inserts.
        return true;
    }
}
