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
import androidx.room.RoomOpenHelper;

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
    public w1.c_2 createOpenHelper(DatabaseConfiguration config) {
        // 14 is the schema version; it must equal the target version of the last migration in
        // CallLogRoomDatabase.
        RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(14) {
            @Override
            public final void createAllTables(w1.b_2 db) {
                // Creates the full version-14 layout directly for new installs. rowId is the
                // auto-incrementing key, and only isSync, isDisplay, isCarbonAnswered, isDeleted
                // and rowId are NOT NULL, matching the true values in onValidateSchema.
                db.n("CREATE TABLE IF NOT EXISTS `CallLog` (`roomId` TEXT, `groupId` TEXT, `fromUser` TEXT, `toUser` TEXT, `userList` TEXT, `inviteUserList` TEXT, `callType` TEXT, `callMode` TEXT, `callerDevice` TEXT, `startTime` INTEGER, `endTime` INTEGER, `callTime` INTEGER, `callState` INTEGER, `sessionStatus` TEXT, `isSync` INTEGER NOT NULL, `isDisplay` INTEGER NOT NULL, `isCarbonAnswered` INTEGER NOT NULL, `nickName` TEXT, `profileImage` TEXT, `mobileNumber` TEXT, `searchKey` TEXT, `isDeleted` INTEGER NOT NULL, `callMetadata` TEXT DEFAULT '', `rowId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                // Room's master table records the identity hash, which must match the hash passed
                // to RoomOpenHelper below.
                db.n("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.n("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f7b79bd8ec4cc21af15c1126b5a0bc2c')");
            }

            @Override
            public final void dropAllTables(w1.b_2 db) {
                db.n("DROP TABLE IF EXISTS `CallLog`");
                if (CallLogRoomDatabase_Impl.this.mCallbacks != null
                        && CallLogRoomDatabase_Impl.this.mCallbacks.size() > 0) {
                    android.support.v4.media.session.c_2.a(CallLogRoomDatabase_Impl.this.mCallbacks.get(0));
                    throw null;
                }
            }

            @Override
            public final void onCreate(w1.b_2 db) {
                if (CallLogRoomDatabase_Impl.this.mCallbacks != null
                        && CallLogRoomDatabase_Impl.this.mCallbacks.size() > 0) {
                    android.support.v4.media.session.c_2.a(CallLogRoomDatabase_Impl.this.mCallbacks.get(0));
                    throw null;
                }
            }

            @Override
            public final void onOpen(w1.b_2 db) {
                // Stores the open connection in the base class and starts the invalidation tracker
                // on it before any callbacks run.
                CallLogRoomDatabase_Impl.this.mDatabase = db;
                CallLogRoomDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (CallLogRoomDatabase_Impl.this.mCallbacks != null
                        && CallLogRoomDatabase_Impl.this.mCallbacks.size() > 0) {
                    android.support.v4.media.session.c_2.a(CallLogRoomDatabase_Impl.this.mCallbacks.get(0));
                    throw null;
                }
            }

            @Override
            public final void onPostMigrate(w1.b_2 db) {
            }

            @Override
            public final void onPreMigrate(w1.b_2 db) {
                u1.c_2.a(db);
            }

            @Override
            public final RoomOpenHelper.ValidationResult onValidateSchema(w1.b_2 db) {
                // Capacity 24 matches the 24 columns added below. The true/false values track the
                // NOT NULL columns of the CREATE TABLE statement, and callMetadata carries the
                // same '' default, so a change to one must be made in both.
                HashMap _columnsCallLog = new HashMap(24);
                _columnsCallLog.put("roomId", new u1.g_2.a_2("roomId", "TEXT", false, 0, null, 1));
                _columnsCallLog.put("groupId", new u1.g_2.a_2("groupId", "TEXT", false, 0, null, 1));
                _columnsCallLog.put("fromUser", new u1.g_2.a_2("fromUser", "TEXT", false, 0, null, 1));
                _columnsCallLog.put("toUser", new u1.g_2.a_2("toUser", "TEXT", false, 0, null, 1));
                _columnsCallLog.put("userList", new u1.g_2.a_2("userList", "TEXT", false, 0, null, 1));
                _columnsCallLog.put("inviteUserList", new u1.g_2.a_2("inviteUserList", "TEXT", false, 0, null, 1));
                _columnsCallLog.put("callType", new u1.g_2.a_2("callType", "TEXT", false, 0, null, 1));
                _columnsCallLog.put("callMode", new u1.g_2.a_2("callMode", "TEXT", false, 0, null, 1));
                _columnsCallLog.put("callerDevice", new u1.g_2.a_2("callerDevice", "TEXT", false, 0, null, 1));
                _columnsCallLog.put("startTime", new u1.g_2.a_2("startTime", "INTEGER", false, 0, null, 1));
                _columnsCallLog.put("endTime", new u1.g_2.a_2("endTime", "INTEGER", false, 0, null, 1));
                _columnsCallLog.put("callTime", new u1.g_2.a_2("callTime", "INTEGER", false, 0, null, 1));
                _columnsCallLog.put("callState", new u1.g_2.a_2("callState", "INTEGER", false, 0, null, 1));
                _columnsCallLog.put("sessionStatus", new u1.g_2.a_2("sessionStatus", "TEXT", false, 0, null, 1));
                _columnsCallLog.put("isSync", new u1.g_2.a_2("isSync", "INTEGER", true, 0, null, 1));
                _columnsCallLog.put("isDisplay", new u1.g_2.a_2("isDisplay", "INTEGER", true, 0, null, 1));
                _columnsCallLog.put("isCarbonAnswered", new u1.g_2.a_2("isCarbonAnswered", "INTEGER", true, 0, null, 1));
                _columnsCallLog.put("nickName", new u1.g_2.a_2("nickName", "TEXT", false, 0, null, 1));
                _columnsCallLog.put("profileImage", new u1.g_2.a_2("profileImage", "TEXT", false, 0, null, 1));
                _columnsCallLog.put("mobileNumber", new u1.g_2.a_2("mobileNumber", "TEXT", false, 0, null, 1));
                _columnsCallLog.put("searchKey", new u1.g_2.a_2("searchKey", "TEXT", false, 0, null, 1));
                _columnsCallLog.put("isDeleted", new u1.g_2.a_2("isDeleted", "INTEGER", true, 0, null, 1));
                _columnsCallLog.put("callMetadata", new u1.g_2.a_2("callMetadata", "TEXT", false, 0, "''", 1));
                _columnsCallLog.put("rowId", new u1.g_2.a_2("rowId", "INTEGER", true, 1, null, 1));
                // The CallLog DDL declares no foreign keys or indices, so both sets stay empty.
                HashSet _foreignKeysCallLog = new HashSet(0);
                HashSet _indicesCallLog = new HashSet(0);
                u1.g_2 _infoCallLog = new u1.g_2("CallLog", _columnsCallLog, _foreignKeysCallLog, _indicesCallLog);
                u1.g_2 _existingCallLog = u1.g_2.a(db, "CallLog");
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
        w1.c_2.b_2 helperConfiguration = w1.c_2.b_2.a(config.b).c(config.c).b(_openCallback).a();
        w1.c_2 openHelper = config.a.a(helperConfiguration);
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
        w1.b_2 db = this.getOpenHelper().b();
        // The delete runs in a transaction, and endTransaction sits in finally, so the transaction
        // is closed even if the delete throws.
        try {
            this.beginTransaction();
            db.n("DELETE FROM `CallLog`");
            this.setTransactionSuccessful();
        } finally {
            this.endTransaction();
            // After the transaction, a full WAL checkpoint is forced and its cursor closed. VACUUM
            // then runs only when k0() returns false, rebuilding the file to reclaim the freed
            // space.
            db.O("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.k0()) {
                db.n("VACUUM");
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
