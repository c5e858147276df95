/*
 * Implements the call-log database for Room: it creates the CallLog table at schema version 14 and
 * checks an existing file against the expected columns when opened. It also tracks CallLog for
 * change notifications and hands out one DAO per database. createOpenHelper wires in a delegate
 * whose callbacks Room invokes on create, open and migrate. The table layout in createAllTables,
 * the column map in onValidateSchema and the migrations in CallLogRoomDatabase must stay in step,
 * or opening reports an invalid schema.
 */
package com.norroria.flycall.call.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.norroria.flycall.call.database.dao.CallLogDao;
import com.norroria.flycall.call.database.dao.CallLogDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

public final class CallLogRoomDatabase_Impl extends CallLogRoomDatabase {

    /**
     * Volatile, so a DAO published by one thread under the lock in callLogDao is seen fully built
     * by other threads taking the unlocked fast path.
     */
    private volatile CallLogDao daoInstance;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // 14 is the schema version; it must equal the target version of the last migration in
        // CallLogRoomDatabase.
        RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(14) {
            @Override
            public final void createAllTables(SupportSQLiteDatabase db) {
                // Creates the full version-14 layout directly for new installs. rowId is the
                // auto-incrementing key, and only isSync, isDisplay, isCarbonAnswered, isDeleted
                // and rowId are NOT NULL, matching the true values in onValidateSchema.
                db.execSQL("CREATE TABLE IF NOT EXISTS `CallLog` (`roomId` TEXT, `groupId` TEXT, `fromUser` TEXT, `toUser` TEXT, `userList` TEXT, `inviteUserList` TEXT, `callType` TEXT, `callMode` TEXT, `callerDevice` TEXT, `startTime` INTEGER, `endTime` INTEGER, `callTime` INTEGER, `callState` INTEGER, `sessionStatus` TEXT, `isSync` INTEGER NOT NULL, `isDisplay` INTEGER NOT NULL, `isCarbonAnswered` INTEGER NOT NULL, `nickName` TEXT, `profileImage` TEXT, `mobileNumber` TEXT, `searchKey` TEXT, `isDeleted` INTEGER NOT NULL, `callMetadata` TEXT DEFAULT '', `rowId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                // Room's master table records the identity hash, which must match the hash passed
                // to RoomOpenHelper below.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f7b79bd8ec4cc21af15c1126b5a0bc2c')");
            }

            @Override
            public final void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `CallLog`");
                if (CallLogRoomDatabase_Impl.this.mCallbacks != null
                        && CallLogRoomDatabase_Impl.this.mCallbacks.size() > 0) {
                    for (RoomDatabase.Callback _callback : CallLogRoomDatabase_Impl.this.mCallbacks) {
                        _callback.onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public final void onCreate(SupportSQLiteDatabase db) {
                if (CallLogRoomDatabase_Impl.this.mCallbacks != null
                        && CallLogRoomDatabase_Impl.this.mCallbacks.size() > 0) {
                    for (RoomDatabase.Callback _callback : CallLogRoomDatabase_Impl.this.mCallbacks) {
                        _callback.onCreate(db);
                    }
                }
            }

            @Override
            public final void onOpen(SupportSQLiteDatabase db) {
                // Stores the open connection in the base class and starts the invalidation tracker
                // on it before any callbacks run.
                CallLogRoomDatabase_Impl.this.mDatabase = db;
                CallLogRoomDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (CallLogRoomDatabase_Impl.this.mCallbacks != null
                        && CallLogRoomDatabase_Impl.this.mCallbacks.size() > 0) {
                    for (RoomDatabase.Callback _callback : CallLogRoomDatabase_Impl.this.mCallbacks) {
                        _callback.onOpen(db);
                    }
                }
            }

            @Override
            public final void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public final void onPreMigrate(SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public final RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Capacity 24 matches the 24 columns added below. The true/false values track the
                // NOT NULL columns of the CREATE TABLE statement, and callMetadata carries the
                // same '' default, so a change to one must be made in both.
                HashMap _columnsCallLog = new HashMap(24);
                _columnsCallLog.put("roomId", new TableInfo.Column("roomId", "TEXT", false, 0, null, 1));
                _columnsCallLog.put("groupId", new TableInfo.Column("groupId", "TEXT", false, 0, null, 1));
                _columnsCallLog.put("fromUser", new TableInfo.Column("fromUser", "TEXT", false, 0, null, 1));
                _columnsCallLog.put("toUser", new TableInfo.Column("toUser", "TEXT", false, 0, null, 1));
                _columnsCallLog.put("userList", new TableInfo.Column("userList", "TEXT", false, 0, null, 1));
                _columnsCallLog.put("inviteUserList", new TableInfo.Column("inviteUserList", "TEXT", false, 0, null, 1));
                _columnsCallLog.put("callType", new TableInfo.Column("callType", "TEXT", false, 0, null, 1));
                _columnsCallLog.put("callMode", new TableInfo.Column("callMode", "TEXT", false, 0, null, 1));
                _columnsCallLog.put("callerDevice", new TableInfo.Column("callerDevice", "TEXT", false, 0, null, 1));
                _columnsCallLog.put("startTime", new TableInfo.Column("startTime", "INTEGER", false, 0, null, 1));
                _columnsCallLog.put("endTime", new TableInfo.Column("endTime", "INTEGER", false, 0, null, 1));
                _columnsCallLog.put("callTime", new TableInfo.Column("callTime", "INTEGER", false, 0, null, 1));
                _columnsCallLog.put("callState", new TableInfo.Column("callState", "INTEGER", false, 0, null, 1));
                _columnsCallLog.put("sessionStatus", new TableInfo.Column("sessionStatus", "TEXT", false, 0, null, 1));
                _columnsCallLog.put("isSync", new TableInfo.Column("isSync", "INTEGER", true, 0, null, 1));
                _columnsCallLog.put("isDisplay", new TableInfo.Column("isDisplay", "INTEGER", true, 0, null, 1));
                _columnsCallLog.put("isCarbonAnswered", new TableInfo.Column("isCarbonAnswered", "INTEGER", true, 0, null, 1));
                _columnsCallLog.put("nickName", new TableInfo.Column("nickName", "TEXT", false, 0, null, 1));
                _columnsCallLog.put("profileImage", new TableInfo.Column("profileImage", "TEXT", false, 0, null, 1));
                _columnsCallLog.put("mobileNumber", new TableInfo.Column("mobileNumber", "TEXT", false, 0, null, 1));
                _columnsCallLog.put("searchKey", new TableInfo.Column("searchKey", "TEXT", false, 0, null, 1));
                _columnsCallLog.put("isDeleted", new TableInfo.Column("isDeleted", "INTEGER", true, 0, null, 1));
                _columnsCallLog.put("callMetadata", new TableInfo.Column("callMetadata", "TEXT", false, 0, "''", 1));
                _columnsCallLog.put("rowId", new TableInfo.Column("rowId", "INTEGER", true, 1, null, 1));
                // The CallLog DDL declares no foreign keys or indices, so both sets stay empty.
                HashSet _foreignKeysCallLog = new HashSet(0);
                HashSet _indicesCallLog = new HashSet(0);
                TableInfo _infoCallLog = new TableInfo("CallLog", _columnsCallLog, _foreignKeysCallLog, _indicesCallLog);
                TableInfo _existingCallLog = TableInfo.read(db, "CallLog");
                // On a mismatch the result is invalid, and its message lists the expected and
                // found descriptions; otherwise the result is valid with no message.
                if (!_infoCallLog.equals(_existingCallLog)) {
                    RoomOpenHelper.ValidationResult invalidResult = new RoomOpenHelper.ValidationResult(false, "CallLog(com.norroria.flycall.call.database.model.CallLog).\n Expected:\n" + _infoCallLog + "\n Found:\n" + _existingCallLog);
                    return invalidResult;
                } else {
                    RoomOpenHelper.ValidationResult validResult = new RoomOpenHelper.ValidationResult(true, null);
                    return validResult;
                }
            }


        }, "f7b79bd8ec4cc21af15c1126b5a0bc2c", "95c6230ef624a04044b84d4e71469aa0");
        // Combines values from config with _openCallback into one helper configuration, and the
        // helper returned here is produced from it, so every open of the file goes through the
        // delegate above.
        SupportSQLiteOpenHelper.Configuration helperConfiguration = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
        SupportSQLiteOpenHelper openHelper = config.sqliteOpenHelperFactory.create(helperConfiguration);
        return openHelper;
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        HashMap shadowTablesMap = new HashMap(0);
        HashMap viewTables = new HashMap(0);
        // Only CallLog is tracked, with no shadow tables or views, so observers are notified of
        // changes to that table alone.
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "CallLog");
    }

    @Override
    public void clearAllTables() {
        // Room throws if this runs on the main thread, since the delete and vacuum block.
        this.assertNotMainThread();
        SupportSQLiteDatabase db = this.getOpenHelper().getWritableDatabase();
        // The delete runs in a transaction, and endTransaction sits in finally, so the transaction
        // is closed even if the delete throws.
        try {
            this.beginTransaction();
            db.execSQL("DELETE FROM `CallLog`");
            this.setTransactionSuccessful();
        } finally {
            this.endTransaction();
            // After the transaction, a full WAL checkpoint is forced and its cursor closed. VACUUM
            // then runs only when no transaction is open, rebuilding the file to reclaim the freed
            // space.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }

        }

    }

    @Override
    public CallLogDao callLogDao() {
        // Double-checked locking: the fast path returns an existing DAO without locking. The
        // second null check under the lock stops two threads from each creating a CallLogDao_Impl.
        if (daoInstance != null) {
            return daoInstance;
        } else {
            synchronized(this) {
                if (daoInstance == null) {
                    daoInstance = new CallLogDao_Impl(this);
                }

                return daoInstance;
            }
        }
    }
}
