/*
 * Stores CallLogs records in CALL_LOGS, keyed by a text call id that the caller supplies. Each
 * record holds four nullable text fields, an int state, three long time values and a boolean sync
 * flag. bindValues writes the fields to parameters 1 to 10 in property order, and readEntity reads
 * them back from columns offset+0 to offset+9 in the same order. A new property must therefore be
 * added to the Properties ordinals, createTable, bindValues and readEntity together. The boolean
 * is kept as an INTEGER 0 or 1.
 */
package com.norroria.flydatabase.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import com.norroria.flydatabase.DaoSession;
import com.norroria.flydatabase.model.CallLogs;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CALL_LOGS".
 */
public class CallLogsDao extends AbstractDao<CallLogs, String> {

    public static final String TABLENAME = "CALL_LOGS";

    /**
     * Properties of entity CallLogs.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the cursor column index; for example, CallState has ordinal 5, binds to
         * parameter 6 and is read from offset + 5.
         */
        public final static Property CallId = new Property(0, String.class, "callId", true, "CALL_ID");
        public final static Property FromUser = new Property(1, String.class, "fromUser", false, "FROM_USER");
        public final static Property ToUser = new Property(2, String.class, "toUser", false, "TO_USER");
        public final static Property CallType = new Property(3, String.class, "callType", false, "CALL_TYPE");
        public final static Property CallerDevice = new Property(4, String.class, "callerDevice", false, "CALLER_DEVICE");
        public final static Property CallState = new Property(5, int.class, "callState", false, "CALL_STATE");
        public final static Property CallTime = new Property(6, long.class, "callTime", false, "CALL_TIME");
        public final static Property StartTime = new Property(7, long.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(8, long.class, "endTime", false, "END_TIME");
        public final static Property IsSynced = new Property(9, boolean.class, "isSynced", false, "IS_SYNCED");
    }

    public CallLogsDao(DaoConfig config) {
        super(config);
    }

    public CallLogsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The five primitive fields are NOT NULL columns, matching bindValues, which binds them
        // without checks. The text columns other than CALL_ID accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"CALL_LOGS\" (" + //
                "\"CALL_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: callId
                "\"FROM_USER\" TEXT ," + // 1: fromUser
                "\"TO_USER\" TEXT ," + // 2: toUser
                "\"CALL_TYPE\" TEXT ," + // 3: callType
                "\"CALLER_DEVICE\" TEXT ," + // 4: callerDevice
                "\"CALL_STATE\" INTEGER NOT NULL ," + // 5: callState
                "\"CALL_TIME\" INTEGER NOT NULL ," + // 6: callTime
                "\"START_TIME\" INTEGER NOT NULL ," + // 7: startTime
                "\"END_TIME\" INTEGER NOT NULL ," + // 8: endTime
                "\"IS_SYNCED\" INTEGER NOT NULL);"); // 9: isSynced
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CALL_LOGS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CallLogs entity) {
        // Needed because the statement is reused: without clearing, a null fromUser in this entity
        // would keep the previous entity's value in parameter 2.
        stmt.clearBindings();
        String callId = entity.getCallId();
        if (callId != null) {
            stmt.bindString(1, callId);
        }
        String fromUser = entity.getFromUser();
        if (fromUser != null) {
            stmt.bindString(2, fromUser);
        }
        String toUser = entity.getToUser();
        if (toUser != null) {
            stmt.bindString(3, toUser);
        }
        String callType = entity.getCallType();
        if (callType != null) {
            stmt.bindString(4, callType);
        }
        String callerDevice = entity.getCallerDevice();
        if (callerDevice != null) {
            stmt.bindString(5, callerDevice);
        }
        // Primitive fields cannot be null, so they are bound without checks; callState widens from
        // int to long.
        stmt.bindLong(6, entity.getCallState());
        stmt.bindLong(7, entity.getCallTime());
        stmt.bindLong(8, entity.getStartTime());
        stmt.bindLong(9, entity.getEndTime());
        // true binds as 1 and false as 0.
        stmt.bindLong(10, entity.getIsSynced() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CallLogs entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Returns null when the key column is NULL, otherwise the text call id.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public CallLogs readEntity(Cursor cursor, int offset) {
        CallLogs entity = new CallLogs();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CallLogs entity, int offset) {
        // Each nullable text column is checked with isNull first, so NULL becomes a Java null.
        entity.setCallId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setFromUser(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setToUser(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCallType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCallerDevice(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // getInt matches the int field, and the three time columns use getLong because they were
        // bound as longs.
        entity.setCallState(cursor.getInt(offset + 5));
        entity.setCallTime(cursor.getLong(offset + 6));
        entity.setStartTime(cursor.getLong(offset + 7));
        entity.setEndTime(cursor.getLong(offset + 8));
        // Any nonzero stored value reads as true, so 1 gives true and 0 gives false.
        entity.setIsSynced(cursor.getShort(offset + 9) != 0);
    }

    @Override
    protected final String updateKeyAfterInsert(CallLogs entity, long rowId) {
        // The caller supplies the key, so the SQLite row id is discarded and the entity's call id
        // is returned.
        return entity.getCallId();
    }

    @Override
    public String getKey(CallLogs entity) {
        if(entity != null) {
            return entity.getCallId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CallLogs entity) {
        // Expects a non-null entity; a CallLogs with a null call id is treated as not yet
        // persisted.
        return entity.getCallId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
