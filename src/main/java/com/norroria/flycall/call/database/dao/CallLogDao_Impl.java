/*
 * Stores and loads call-history rows in the CallLog table through Room. It binds CallLog fields
 * into statements and rebuilds CallLog objects from cursor rows. Writes use three entity adapters
 * (insert that aborts on conflict, insert that replaces, whole-row update keyed on rowId), five
 * reusable single-statement queries, or one statement compiled per call. Each write runs in its
 * own transaction and commits only if the statement completes without throwing. Reads bind
 * arguments into a pooled query, resolve column positions by name once, convert the two user-list
 * columns with the shared converter and set rowId after construction. Every read filters isDeleted
 * = 0, so soft deletes hide rows and only deleteAllCallLogs removes them.
 */
package com.norroria.flycall.call.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.norroria.flycall.call.database.converters.TypeConverter;
import com.norroria.flycall.call.database.model.CallLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements CallLogDao against one RoomDatabase. The adapters, shared statements and converter
 * held in the fields are built once in the constructor and reused by every method call on this
 * instance.
 */
public final class CallLogDao_Impl implements CallLogDao {
    /**
     * Database that every statement compiles against. Its beginTransaction/endTransaction pair
     * wraps each write, while the reads open their cursors on it directly without starting a
     * transaction.
     */
    private final RoomDatabase __db;

    /**
     * Insert adapter using INSERT OR ABORT. A row that breaks a unique or other constraint makes
     * the statement throw, and the surrounding transaction then rolls back. Used by insertAll and
     * insertCallLog.
     */
    private final EntityInsertionAdapter<CallLog> __insertionAdapterOfCallLog;

    /**
     * Second insert adapter using INSERT OR REPLACE. A row that clashes on a unique key replaces
     * the stored row instead of failing. Only insertCallLogs uses it.
     */
    private final EntityInsertionAdapter<CallLog> __insertionAdapterOfCallLog_1;

    /**
     * Whole-row update adapter: it rewrites all 24 columns of the stored row whose rowId equals
     * the object's rowId. Used by updateCallLog(CallLog) and updateCallLogs.
     */
    private final EntityDeletionOrUpdateAdapter<CallLog> __updateAdapterOfCallLog;

    /**
     * Reusable soft delete for one roomId, which sets isDeleted = 1 and keeps the row. Backs
     * deleteCallLog(String).
     */
    private final SharedSQLiteStatement __preparedStmtOfMarkDeletedByRoomId;

    /**
     * Reusable statement that physically removes every CallLog row. Backs deleteAllCallLogs.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Reusable statement that changes only callerDevice for one roomId. Backs the two-argument
     * updateCallLog(String, String).
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateCallerDevice;

    /**
     * Reusable statement that sets callState and startTime together for one roomId. Backs
     * updateCallConnectedStatus.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateCallStateTime;

    /**
     * Holds a MarkDeletedByTimeQuery, which only flags rows whose callTime is at or before a
     * cutoff. Backs deleteCallLogsByTimestamp.
     */
    private final SharedSQLiteStatement __preparedStmtOfEraseAll;

    /**
     * One converter shared by all three adapters and every read. toUserList turns a list into the
     * stored String, and fromUserList turns the stored String back into an ArrayList<String>, so
     * both directions go through the same instance.
     */
    private final TypeConverter typeConverter = new TypeConverter();

    /**
     * Builds every adapter and shared statement up front. Each one only supplies SQL text and
     * binding code here; nothing touches the database until a DAO method runs it.
     */
    public CallLogDao_Impl(RoomDatabase __db) {
        this.__db  = __db;
        // Anonymous adapter: createQuery supplies the SQL and bind fills it once per object. The
        // enclosing instance's converter is reached through CallLogDao_Impl.this.
        this.__insertionAdapterOfCallLog   = new EntityInsertionAdapter<CallLog>(__db) {
            @Override
            public final String createQuery() {
                // Columns and placeholders are positional. bind() must fill index 1 with roomId
                // through index 24 with rowId in exactly this order, so adding or reordering a
                // column means changing both together. nullif(?, 0) stores NULL when rowId is 0: a
                // CallLog with rowId 0 is inserted with a NULL rowId, while one with rowId 42
                // keeps 42.
                return "INSERT OR ABORT INTO `CallLog` (`roomId`,`groupId`,`fromUser`,`toUser`,`userList`,`inviteUserList`,`callType`,`callMode`,`callerDevice`,`startTime`,`endTime`,`callTime`,`callState`,`sessionStatus`,`isSync`,`isDisplay`,`isCarbonAnswered`,`nickName`,`profileImage`,`mobileNumber`,`searchKey`,`isDeleted`,`callMetadata`,`rowId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
            }

            @Override
            public final void bind(SupportSQLiteStatement statement, CallLog pojo) {
                // Maps one CallLog onto the statement. Each nullable String is written with
                // bindNull when absent, because bindString does not accept a Java null.
                if (pojo.getRoomId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, pojo.getRoomId());
                }
                if (pojo.getGroupId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, pojo.getGroupId());
                }
                if (pojo.getFromUser() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, pojo.getFromUser());
                }
                if (pojo.getToUser() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, pojo.getToUser());
                }

                // The user list goes through the converter first. Whatever String toUserList
                // returns is stored, and a null result becomes SQL NULL in column 5.
                String json = CallLogDao_Impl.this.typeConverter.toUserList(pojo.getUserList());
                if (json == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, json);
                }

                // The invite list uses the same converter method as the user list, so both columns
                // share one stored form and are read back with fromUserList.
                String json1 = CallLogDao_Impl.this.typeConverter.toUserList(pojo.getInviteUserList());
                if (json1 == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, json1);
                }

                // callType, callMode and callerDevice are plain Strings stored exactly as given;
                // nothing here checks their values.
                if (pojo.getCallType() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, pojo.getCallType());
                }
                if (pojo.getCallMode() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, pojo.getCallMode());
                }
                if (pojo.getCallerDevice() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, pojo.getCallerDevice());
                }
                // The times are boxed Longs. A null keeps the column NULL instead of storing 0, so
                // a reader can tell an unset time from a zero time.
                if (pojo.getStartTime() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindLong(10, pojo.getStartTime());
                }
                if (pojo.getEndTime() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindLong(11, pojo.getEndTime());
                }
                if (pojo.getCallTime() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindLong(12, pojo.getCallTime());
                }
                if (pojo.getCallState() == null) {
                    statement.bindNull(13);
                } else {
                    // callState is an Integer stored as a SQLite integer through intValue(). A
                    // null stays NULL, which the missed-call reads (callState = 0) never match.
                    statement.bindLong(13, pojo.getCallState().intValue());
                }
                if (pojo.getSessionStatus() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, pojo.getSessionStatus());
                }
                int _tmp;
                // SQLite has no boolean type, so each flag is stored as 1 or 0. Every read turns
                // it back with != 0, and the list queries filter on = 1 or = 0.
                _tmp = pojo.isSync() ? 1 : 0;
                statement.bindLong(15, _tmp);
                int _tmp_1;
                _tmp_1 = pojo.isDisplay() ? 1 : 0;
                statement.bindLong(16, _tmp_1);
                int _tmp_2;
                _tmp_2 = pojo.isCarbonAnswered() ? 1 : 0;
                statement.bindLong(17, _tmp_2);
                if (pojo.getNickName() == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, pojo.getNickName());
                }
                if (pojo.getProfileImage() == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindString(19, pojo.getProfileImage());
                }
                if (pojo.getMobileNumber() == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, pojo.getMobileNumber());
                }
                if (pojo.getSearchKey() == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindString(21, pojo.getSearchKey());
                }
                // isDeleted is taken from the object, so an insert can create a row that is
                // already hidden from every read.
                int _tmp_3;
                _tmp_3 = pojo.isDeleted() ? 1 : 0;
                statement.bindLong(22, _tmp_3);
                // The getter is spelled callMetaData and the column callMetadata. Binding is by
                // position, so the spelling difference has no effect here.
                if (pojo.getCallMetaData() == null) {
                    statement.bindNull(23);
                } else {
                    statement.bindString(23, pojo.getCallMetaData());
                }

                // rowId is a primitive long, so it is always bound. The query's nullif then turns
                // a value of 0 into NULL.
                statement.bindLong(24, pojo.getRowId());
            }
        };
        // Replace-on-conflict counterpart of the first adapter. Its bind code is identical, so
        // both must change together whenever the CallLog columns change.
        this.__insertionAdapterOfCallLog_1   = new EntityInsertionAdapter<CallLog>(__db) {
            @Override
            public final String createQuery() {
                // INSERT OR REPLACE: if a stored row holds the same unique key (for example rowId
                // 7), SQLite deletes that row and inserts this one. No column of the old row is
                // merged in; every column comes from the new object. A rowId of 0 still becomes
                // NULL through nullif.
                return "INSERT OR REPLACE INTO `CallLog` (`roomId`,`groupId`,`fromUser`,`toUser`,`userList`,`inviteUserList`,`callType`,`callMode`,`callerDevice`,`startTime`,`endTime`,`callTime`,`callState`,`sessionStatus`,`isSync`,`isDisplay`,`isCarbonAnswered`,`nickName`,`profileImage`,`mobileNumber`,`searchKey`,`isDeleted`,`callMetadata`,`rowId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
            }

            @Override
            public final void bind(SupportSQLiteStatement statement, CallLog pojo) {
                // Positions 1 to 24 follow this adapter's column list, which is the same as the
                // abort adapter's.
                if (pojo.getRoomId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, pojo.getRoomId());
                }
                if (pojo.getGroupId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, pojo.getGroupId());
                }
                if (pojo.getFromUser() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, pojo.getFromUser());
                }
                if (pojo.getToUser() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, pojo.getToUser());
                }

                // Converter output is bound unchanged, so a row written by either insert adapter
                // reads back the same way through fromUserList.
                String json = CallLogDao_Impl.this.typeConverter.toUserList(pojo.getUserList());
                if (json == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, json);
                }

                String json1 = CallLogDao_Impl.this.typeConverter.toUserList(pojo.getInviteUserList());
                if (json1 == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, json1);
                }

                if (pojo.getCallType() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, pojo.getCallType());
                }
                if (pojo.getCallMode() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, pojo.getCallMode());
                }
                if (pojo.getCallerDevice() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, pojo.getCallerDevice());
                }
                // A null startTime is written as NULL. updateCallConnectedStatus can set startTime
                // separately through its own statement.
                if (pojo.getStartTime() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindLong(10, pojo.getStartTime());
                }
                if (pojo.getEndTime() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindLong(11, pojo.getEndTime());
                }
                if (pojo.getCallTime() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindLong(12, pojo.getCallTime());
                }
                if (pojo.getCallState() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindLong(13, pojo.getCallState().intValue());
                }
                if (pojo.getSessionStatus() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, pojo.getSessionStatus());
                }
                // Flags become 1 or 0, matching the = 1 and = 0 filters used by the display, sync
                // and missed-call queries.
                int _tmp;
                _tmp = pojo.isSync() ? 1 : 0;
                statement.bindLong(15, _tmp);
                int _tmp_1;
                _tmp_1 = pojo.isDisplay() ? 1 : 0;
                statement.bindLong(16, _tmp_1);
                int _tmp_2;
                _tmp_2 = pojo.isCarbonAnswered() ? 1 : 0;
                statement.bindLong(17, _tmp_2);
                if (pojo.getNickName() == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, pojo.getNickName());
                }
                if (pojo.getProfileImage() == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindString(19, pojo.getProfileImage());
                }
                if (pojo.getMobileNumber() == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, pojo.getMobileNumber());
                }
                if (pojo.getSearchKey() == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindString(21, pojo.getSearchKey());
                }
                // isDeleted is written from the object. Replacing a soft-deleted row with an
                // object whose flag is false therefore makes that row visible to the reads again.
                int _tmp_3;
                _tmp_3 = pojo.isDeleted() ? 1 : 0;
                statement.bindLong(22, _tmp_3);
                if (pojo.getCallMetaData() == null) {
                    statement.bindNull(23);
                } else {
                    statement.bindString(23, pojo.getCallMetaData());
                }

                // Bound at 24 into nullif(?, 0). A rowId of 0 inserts NULL; any other value is
                // inserted as given and, on a key clash, replaces the existing row.
                statement.bindLong(24, pojo.getRowId());
            }
        };
        // Update adapter: handle() binds one object and runs the UPDATE once. handleMultiple()
        // repeats that for each element and returns the total number of rows changed.
        this.__updateAdapterOfCallLog   = new EntityDeletionOrUpdateAdapter<CallLog>(__db) {
            @Override
            public final String createQuery() {
                // UPDATE OR ABORT sets every column, rowId included, on the row matched by rowId.
                // An object whose rowId matches no stored row changes nothing and inserts nothing.
                return "UPDATE OR ABORT `CallLog` SET `roomId` = ?,`groupId` = ?,`fromUser` = ?,`toUser` = ?,`userList` = ?,`inviteUserList` = ?,`callType` = ?,`callMode` = ?,`callerDevice` = ?,`startTime` = ?,`endTime` = ?,`callTime` = ?,`callState` = ?,`sessionStatus` = ?,`isSync` = ?,`isDisplay` = ?,`isCarbonAnswered` = ?,`nickName` = ?,`profileImage` = ?,`mobileNumber` = ?,`searchKey` = ?,`isDeleted` = ?,`callMetadata` = ?,`rowId` = ? WHERE `rowId` = ?";
            }

            @Override
            public final void bind(SupportSQLiteStatement statement, CallLog pojo) {
                // Positions 1 to 23 mirror the insert adapters. Positions 24 and 25 both hold
                // rowId, once for SET and once for WHERE.
                if (pojo.getRoomId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, pojo.getRoomId());
                }
                if (pojo.getGroupId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, pojo.getGroupId());
                }
                if (pojo.getFromUser() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, pojo.getFromUser());
                }
                if (pojo.getToUser() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, pojo.getToUser());
                }

                // The list columns are re-serialised in full on every update, so an update
                // replaces the stored list rather than adding to it.
                String json = CallLogDao_Impl.this.typeConverter.toUserList(pojo.getUserList());
                if (json == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, json);
                }

                String json1 = CallLogDao_Impl.this.typeConverter.toUserList(pojo.getInviteUserList());
                if (json1 == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, json1);
                }
                if (pojo.getCallType() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, pojo.getCallType());
                }
                if (pojo.getCallMode() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, pojo.getCallMode());
                }
                if (pojo.getCallerDevice() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, pojo.getCallerDevice());
                }
                // A null startTime in the object overwrites any stored startTime with NULL,
                // because the update writes every column.
                if (pojo.getStartTime() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindLong(10, pojo.getStartTime());
                }
                if (pojo.getEndTime() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindLong(11, pojo.getEndTime());
                }
                if (pojo.getCallTime() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindLong(12, pojo.getCallTime());
                }
                // callState is rewritten too. An object with a null callState clears a value that
                // updateCallConnectedStatus set earlier on the row.
                if (pojo.getCallState() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindLong(13, pojo.getCallState().intValue());
                }
                if (pojo.getSessionStatus() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, pojo.getSessionStatus());
                }
                // Flags are rewritten from the object every time. The object therefore needs its
                // current isSync, isDisplay and isCarbonAnswered values, or the stored values are
                // overwritten.
                int _tmp;
                _tmp = pojo.isSync() ? 1 : 0;
                statement.bindLong(15, _tmp);
                int _tmp_1;
                _tmp_1 = pojo.isDisplay() ? 1 : 0;
                statement.bindLong(16, _tmp_1);
                int _tmp_2;
                _tmp_2 = pojo.isCarbonAnswered() ? 1 : 0;
                statement.bindLong(17, _tmp_2);
                if (pojo.getNickName() == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, pojo.getNickName());
                }
                if (pojo.getProfileImage() == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindString(19, pojo.getProfileImage());
                }
                if (pojo.getMobileNumber() == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, pojo.getMobileNumber());
                }
                if (pojo.getSearchKey() == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindString(21, pojo.getSearchKey());
                }
                // Because isDeleted is rewritten, updating a soft-deleted row with an object whose
                // flag is false brings the row back into the reads.
                int _tmp_3;
                _tmp_3 = pojo.isDeleted() ? 1 : 0;
                statement.bindLong(22, _tmp_3);
                if (pojo.getCallMetaData() == null) {
                    statement.bindNull(23);
                } else {
                    statement.bindString(23, pojo.getCallMetaData());
                }
                // SET rowId uses the same value it is matched on, so the key stays unchanged. For
                // example, rowId 9 gives SET rowId = 9 WHERE rowId = 9.
                statement.bindLong(24, pojo.getRowId());
                // This is the WHERE value. rowId is the only match key, so roomId and the other
                // fields play no part in choosing the row.
                statement.bindLong(25, pojo.getRowId());
            }
        };
        // Each shared statement is given the same database. Its SQL text lives in the small query
        // class it is built from.
        this.__preparedStmtOfMarkDeletedByRoomId   = new MarkDeletedByRoomIdQuery(__db);
        this.__preparedStmtOfDeleteAll   = new DeleteAllQuery(__db);
        this.__preparedStmtOfUpdateCallerDevice   = new UpdateCallerDeviceQuery(__db);
        // Stored in the field named for call state and time. The query sets callState and
        // startTime by roomId.
        this.__preparedStmtOfUpdateCallStateTime   = new UpdateCallStateQuery(__db);
        // Stored in the field named __preparedStmtOfEraseAll. The query flags rows whose callTime
        // is at or before a bound cutoff.
        this.__preparedStmtOfEraseAll   = new MarkDeletedByTimeQuery(__db);
    }

    /**
     * Inserts all given logs in one transaction through the abort adapter. One conflicting element
     * rolls back the whole batch. An empty array runs no insert and commits an empty transaction.
     */
    @Override
    public void insertAll(CallLog... callLog) {
        // Room check that throws if a blocking DAO call is made while a coroutine-based
        // transaction is open on this database.
        this.__db.assertNotSuspendingTransaction();
        // The transaction opens before any insert, so a failure part-way through leaves no partial
        // batch.
        this.__db.beginTransaction();
        try {
            // Binds and executes each element in array order, reusing one compiled statement.
            this.__insertionAdapterOfCallLog.insert(callLog);
            // Success is marked only after every insert has returned. An exception skips this
            // line, so the transaction is not marked.
            this.__db.setTransactionSuccessful();
        } finally {
            // Commits if marked successful and rolls back otherwise. It sits in finally, so the
            // transaction is closed even when an insert throws; the exception still propagates
            // afterwards.
            this.__db.endTransaction();
        }
    }

    /**
     * Same abort adapter and transaction shape as insertAll, so the two methods behave the same. A
     * duplicate key throws and nothing from the call is kept.
     */
    @Override
    public void insertCallLog(CallLog... callLog) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Same call as in insertAll; a failure leaves none of the array stored.
            this.__insertionAdapterOfCallLog.insert(callLog);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Inserts a list through the replace adapter in one transaction. Duplicates of stored rows
     * overwrite them instead of throwing. If the list holds rowId 3 twice, the second object ends
     * up in row 3, because each insert replaces the one before.
     */
    @Override
    public void insertCallLogs(List<CallLog> callLog) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfCallLog_1.insert(callLog);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Rewrites one stored row, matched by rowId, inside a transaction. A constraint failure on any
     * column aborts the statement and rolls back.
     */
    @Override
    public void updateCallLog(CallLog callLog) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // handle() returns the number of rows changed, which is 0 when rowId matched nothing.
            // This void method discards that count.
            this.__updateAdapterOfCallLog.handle(callLog);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Updates each list element by its rowId in one transaction. If one element aborts, none of
     * the list's updates are kept.
     */
    @Override
    public void updateCallLogs(List<CallLog> callLog) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Runs the same UPDATE once per element, in list order. An empty list changes nothing.
            this.__updateAdapterOfCallLog.handleMultiple(callLog);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Soft-deletes every row with this roomId by setting isDeleted = 1; the rows stay stored but
     * drop out of every read. A null roomId is bound as NULL, and roomId = NULL is never true in
     * SQL, so nothing changes in that case.
     */
    @Override
    public void deleteCallLog(String roomId) {
        this.__db.assertNotSuspendingTransaction();
        // Takes the shared compiled statement, or a fresh one if another caller already holds it.
        // It must be handed back with release().
        SupportSQLiteStatement _stmt = this.__preparedStmtOfMarkDeletedByRoomId.acquire();
        int _argIndex = 1;
        // Arguments are bound before the transaction opens; only the execution sits inside it.
        if (roomId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, roomId);
        }
        this.__db.beginTransaction();
        try {
            // Returns the number of rows changed, which is ignored here. Several rows sharing this
            // roomId are all flagged.
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            // The transaction ends first, committing or rolling back, and only then is the
            // statement released.
            this.__db.endTransaction();
            // Released in finally, so a throwing update still gives the statement back for the
            // next call.
            this.__preparedStmtOfMarkDeletedByRoomId.release(_stmt);
        }
    }

    /**
     * The only hard delete: removes every CallLog row, including rows already flagged isDeleted.
     * The rows cannot be brought back by clearing a flag.
     */
    @Override
    public void deleteAllCallLogs() {
        this.__db.assertNotSuspendingTransaction();
        // No arguments to bind; the shared statement runs as it is.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAll.acquire();
        this.__db.beginTransaction();
        try {
            // Returns the count of removed rows, which is discarded. An empty table is not an
            // error.
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    /**
     * Overload that changes only callerDevice on rows with the given roomId. Unlike
     * updateCallLog(CallLog), every other column keeps its stored value.
     */
    @Override
    public void updateCallLog(String callerDevice, String roomId) {
        this.__db.assertNotSuspendingTransaction();
        // The two arguments go into callerDevice = ? and roomId = ?, in that order.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfUpdateCallerDevice.acquire();
        int _argIndex = 1;
        // A null callerDevice clears the column to NULL on the matched rows.
        if (callerDevice == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, callerDevice);
        }
        _argIndex = 2;
        // roomId fills the second placeholder, in the WHERE clause; a null matches no row.
        if (roomId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, roomId);
        }
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfUpdateCallerDevice.release(_stmt);
        }
    }

    /**
     * Sets callState and startTime on all rows with this roomId in one statement, so both change
     * together or neither does. The WHERE clause has no isDeleted test, so soft-deleted rows are
     * updated too.
     */
    @Override
    public void updateCallConnectedStatus(String roomId, int callState, long startTime) {
        this.__db.assertNotSuspendingTransaction();
        // One shared statement serves every call. The release in finally makes it available to the
        // next caller.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfUpdateCallStateTime.acquire();
        int _argIndex = 1;
        // Placeholder order is callState, startTime, roomId as in the SQL, not the parameter
        // order. For example, arguments (r, 1, 5000) bind 1, 5000, r.
        _stmt.bindLong(_argIndex, callState);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, startTime);
        _argIndex = 3;
        // Unlike the primitive arguments, roomId can be null. It is then bound as NULL and updates
        // nothing.
        if (roomId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, roomId);
        }
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfUpdateCallStateTime.release(_stmt);
        }
    }

    /**
     * Soft-deletes every row whose roomId is in the list, using one statement built to fit the
     * list size.
     */
    @Override
    public void deleteCallLogs(List<String> roomId) {
        this.__db.assertNotSuspendingTransaction();
        // Builds the IN list text with one placeholder per id. For example, three ids give "roomId
        // in (?,?,?)".
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("UPDATE CallLog set isDeleted = 1 Where roomId in (");
        // An empty list yields "in ()" with nothing bound.
        StringUtil.appendPlaceholders(_stringBuilder, roomId.size());
        _stringBuilder.append(")");
        String _sql = _stringBuilder.toString();
        // Compiled fresh on each call because its SQL depends on the list size, so it is not
        // pooled like the shared statements.
        SupportSQLiteStatement _stmt = this.__db.compileStatement(_sql);
        int _argIndex = 1;
        // Binds ids in list order starting at 1. A null element becomes NULL and matches nothing.
        // A repeated id just flags the same rows with the same value again.
        for (String _item : roomId) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // The transaction opens after every binding, as in the shared-statement writes.
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Soft-deletes every row whose callTime is at or before the cutoff. Rows with a NULL callTime
     * are not matched, because NULL <= x is never true.
     */
    @Override
    public void deleteCallLogsByTimestamp(long timestamp) {
        this.__db.assertNotSuspendingTransaction();
        // Binds one long, the cutoff, at the only placeholder.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfEraseAll.acquire();
        int _argIndex = 1;
        // The cutoff is inclusive. With timestamp 1000, rows at callTime 1000 and 999 are flagged
        // and a row at 1001 is not.
        _stmt.bindLong(_argIndex, timestamp);
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfEraseAll.release(_stmt);
        }
    }

    /**
     * Returns the first non-deleted row whose roomId matches the argument, or null when none does.
     */
    @Override
    public CallLog getCallLog(String roomId) {
        // Uses LIKE rather than =, so % and _ in roomId act as wildcards and ASCII letters match
        // regardless of case; for example "ab%" matches any roomId starting with ab. LIKE NULL
        // matches nothing, so a null roomId returns null.
        final String _sql = "SELECT * FROM CallLog WHERE isDeleted = 0 and roomId LIKE (?)";
        // Takes a pooled query object with room for one argument. It goes back to the pool in the
        // finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // Slot 1 is always filled; a null is bound as NULL rather than left unbound.
        if (roomId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, roomId);
        }
        // The check runs after binding but before the cursor opens.
        this.__db.assertNotSuspendingTransaction();
        // false keeps the live cursor rather than an in-memory copy, and null means no
        // cancellation signal.
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // Column positions are resolved by name once, before reading. A missing column throws
            // IllegalArgumentException instead of silently reading the wrong field.
            final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "roomId");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            final int _cursorIndexOfFromUser = CursorUtil.getColumnIndexOrThrow(_cursor, "fromUser");
            final int _cursorIndexOfToUser = CursorUtil.getColumnIndexOrThrow(_cursor, "toUser");
            final int _cursorIndexOfUserList = CursorUtil.getColumnIndexOrThrow(_cursor, "userList");
            final int _cursorIndexOfInviteUserList = CursorUtil.getColumnIndexOrThrow(_cursor, "inviteUserList");
            final int _cursorIndexOfCallType = CursorUtil.getColumnIndexOrThrow(_cursor, "callType");
            final int _cursorIndexOfCallMode = CursorUtil.getColumnIndexOrThrow(_cursor, "callMode");
            final int _cursorIndexOfCallerDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "callerDevice");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
            final int _cursorIndexOfCallTime = CursorUtil.getColumnIndexOrThrow(_cursor, "callTime");
            final int _cursorIndexOfCallState = CursorUtil.getColumnIndexOrThrow(_cursor, "callState");
            final int _cursorIndexOfSessionStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionStatus");
            final int _cursorIndexOfIsSync = CursorUtil.getColumnIndexOrThrow(_cursor, "isSync");
            final int _cursorIndexOfIsDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "isDisplay");
            final int _cursorIndexOfIsCarbonAnswered = CursorUtil.getColumnIndexOrThrow(_cursor, "isCarbonAnswered");
            final int _cursorIndexOfNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "nickName");
            final int _cursorIndexOfProfileImage = CursorUtil.getColumnIndexOrThrow(_cursor, "profileImage");
            final int _cursorIndexOfMobileNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "mobileNumber");
            final int _cursorIndexOfSearchKey = CursorUtil.getColumnIndexOrThrow(_cursor, "searchKey");
            final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
            final int _cursorIndexOfCallMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "callMetadata");
            final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");

            CallLog _result;
            // Only the first row is read. With several matches and no ORDER BY, which row comes
            // first is up to SQLite.
            if (_cursor.moveToFirst()) {
                final String _tmpRoomId;
                // Each nullable column is tested with isNull first, so a SQL NULL comes back as a
                // Java null.
                if (_cursor.isNull(_cursorIndexOfRoomId)) {
                    _tmpRoomId = null;
                } else {
                    _tmpRoomId = _cursor.getString(_cursorIndexOfRoomId);
                }
                final String _tmpGroupId;
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _tmpGroupId = null;
                } else {
                    _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
                }
                final String _tmpFromUser;
                if (_cursor.isNull(_cursorIndexOfFromUser)) {
                    _tmpFromUser = null;
                } else {
                    _tmpFromUser = _cursor.getString(_cursorIndexOfFromUser);
                }
                final String _tmpToUser;
                if (_cursor.isNull(_cursorIndexOfToUser)) {
                    _tmpToUser = null;
                } else {
                    _tmpToUser = _cursor.getString(_cursorIndexOfToUser);
                }
                // The user-list text is read without an isNull test and passed straight to
                // fromUserList, so the converter decides what a NULL or empty column becomes.
                final String userListData =  _cursor.getString(_cursorIndexOfUserList);
                // fromUserList produces the ArrayList<String> passed to the constructor. What it
                // returns for each stored form is up to TypeConverter.
                final ArrayList<String> _tmpUserList =  this.typeConverter.fromUserList(userListData);

                final String inviteUserListData =  _cursor.getString(_cursorIndexOfInviteUserList);
                final ArrayList<String> _tmpInviteUserList =  this.typeConverter.fromUserList(inviteUserListData);

                final String _tmpCallType;
                if (_cursor.isNull(_cursorIndexOfCallType)) {
                    _tmpCallType = null;
                } else {
                    _tmpCallType = _cursor.getString(_cursorIndexOfCallType);
                }
                final String _tmpCallMode;
                if (_cursor.isNull(_cursorIndexOfCallMode)) {
                    _tmpCallMode = null;
                } else {
                    _tmpCallMode = _cursor.getString(_cursorIndexOfCallMode);
                }
                final String _tmpCallerDevice;
                if (_cursor.isNull(_cursorIndexOfCallerDevice)) {
                    _tmpCallerDevice = null;
                } else {
                    _tmpCallerDevice = _cursor.getString(_cursorIndexOfCallerDevice);
                }
                // Times use isNull so a stored NULL stays null; a plain getLong would not give
                // null.
                final Long _tmpStartTime;
                if (_cursor.isNull(_cursorIndexOfStartTime)) {
                    _tmpStartTime = null;
                } else {
                    _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                }
                final Long _tmpEndTime;
                if (_cursor.isNull(_cursorIndexOfEndTime)) {
                    _tmpEndTime = null;
                } else {
                    _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
                }
                final Long _tmpCallTime;
                if (_cursor.isNull(_cursorIndexOfCallTime)) {
                    _tmpCallTime = null;
                } else {
                    _tmpCallTime = _cursor.getLong(_cursorIndexOfCallTime);
                }
                // callState is read as an int and boxed, and a NULL stays null.
                final Integer _tmpCallState;
                if (_cursor.isNull(_cursorIndexOfCallState)) {
                    _tmpCallState = null;
                } else {
                    _tmpCallState = _cursor.getInt(_cursorIndexOfCallState);
                }
                final String _tmpSessionStatus;
                if (_cursor.isNull(_cursorIndexOfSessionStatus)) {
                    _tmpSessionStatus = null;
                } else {
                    _tmpSessionStatus = _cursor.getString(_cursorIndexOfSessionStatus);
                }
                // Flags are read with != 0, so 1 gives true and 0 gives false. Any other stored
                // integer, such as 2, also reads as true.
                final boolean _tmpIsSync;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsSync);
                _tmpIsSync = _tmp != 0;
                final boolean _tmpIsDisplay;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsDisplay);
                _tmpIsDisplay = _tmp_1 != 0;
                final boolean _tmpIsCarbonAnswered;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsCarbonAnswered);
                _tmpIsCarbonAnswered = _tmp_2 != 0;
                final String _tmpNickName;
                if (_cursor.isNull(_cursorIndexOfNickName)) {
                    _tmpNickName = null;
                } else {
                    _tmpNickName = _cursor.getString(_cursorIndexOfNickName);
                }
                final String _tmpProfileImage;
                if (_cursor.isNull(_cursorIndexOfProfileImage)) {
                    _tmpProfileImage = null;
                } else {
                    _tmpProfileImage = _cursor.getString(_cursorIndexOfProfileImage);
                }
                final String _tmpMobileNumber;
                if (_cursor.isNull(_cursorIndexOfMobileNumber)) {
                    _tmpMobileNumber = null;
                } else {
                    _tmpMobileNumber = _cursor.getString(_cursorIndexOfMobileNumber);
                }
                final String _tmpSearchKey;
                if (_cursor.isNull(_cursorIndexOfSearchKey)) {
                    _tmpSearchKey = null;
                } else {
                    _tmpSearchKey = _cursor.getString(_cursorIndexOfSearchKey);
                }
                // isDeleted is read even though the WHERE clause lets only 0 through, so it is
                // false for this row.
                final boolean _tmpIsDeleted;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsDeleted);
                _tmpIsDeleted = _tmp_3 != 0;
                final String _tmpCallMetaData;
                if (_cursor.isNull(_cursorIndexOfCallMetaData)) {
                    _tmpCallMetaData = null;
                } else {
                    _tmpCallMetaData = _cursor.getString(_cursorIndexOfCallMetaData);
                }
                // The constructor takes the 23 non-key fields in column order; rowId is not among
                // them.
                _result = new CallLog(_tmpRoomId,_tmpGroupId,_tmpFromUser,_tmpToUser,_tmpUserList,_tmpInviteUserList,_tmpCallType,_tmpCallMode,_tmpCallerDevice,_tmpStartTime,_tmpEndTime,_tmpCallTime,_tmpCallState,_tmpSessionStatus,_tmpIsSync,_tmpIsDisplay,_tmpIsCarbonAnswered,_tmpNickName,_tmpProfileImage,_tmpMobileNumber,_tmpSearchKey,_tmpIsDeleted,_tmpCallMetaData);
                final long _tmpRowId;
                // rowId is set after construction. This is the value a later
                // updateCallLog(CallLog) uses to find the same row.
                _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
                _result.setRowId(_tmpRowId);
            } else {
                // No matching row gives null, not an exception.
                _result = null;
            }
            return _result;
        } finally {
            // Closes the cursor and returns the query object to the pool, even if mapping throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns one page of displayed, non-deleted logs, newest first, whose callTime is at or
     * before firstItemTime.
     */
    @Override
    public List<CallLog> getCallLogsByPage(int limit, long firstItemTime) {
        // Page rule: callTime <= firstItemTime ORDER BY callTime DESC LIMIT limit. With limit 20
        // and firstItemTime 5000, up to 20 rows come back at callTime 5000, 4999 and earlier. The
        // bound is inclusive, so a row at exactly firstItemTime appears; rows with a NULL callTime
        // never do. In SQLite a negative limit means no upper bound.
        final String _sql = "SELECT * FROM CallLog Where isDisplay = 1 and isDeleted = 0 and callTime <= ? ORDER BY callTime DESC LIMIT ?";
        // Two argument slots, matching the two placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // Binding follows placeholder order: firstItemTime goes first and limit second, the
        // reverse of the parameter list.
        _statement.bindLong(_argIndex, firstItemTime);
        _argIndex = 2;
        // limit is an int widened to long. A limit of 0 returns an empty page.
        _statement.bindLong(_argIndex, limit);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // Resolved once per query rather than per row, so the loop only indexes into the
            // cursor.
            final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "roomId");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            final int _cursorIndexOfFromUser = CursorUtil.getColumnIndexOrThrow(_cursor, "fromUser");
            final int _cursorIndexOfToUser = CursorUtil.getColumnIndexOrThrow(_cursor, "toUser");
            final int _cursorIndexOfUserList = CursorUtil.getColumnIndexOrThrow(_cursor, "userList");
            final int _cursorIndexOfInviteUserList = CursorUtil.getColumnIndexOrThrow(_cursor, "inviteUserList");
            final int _cursorIndexOfCallType = CursorUtil.getColumnIndexOrThrow(_cursor, "callType");
            final int _cursorIndexOfCallMode = CursorUtil.getColumnIndexOrThrow(_cursor, "callMode");
            final int _cursorIndexOfCallerDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "callerDevice");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
            final int _cursorIndexOfCallTime = CursorUtil.getColumnIndexOrThrow(_cursor, "callTime");
            final int _cursorIndexOfCallState = CursorUtil.getColumnIndexOrThrow(_cursor, "callState");
            final int _cursorIndexOfSessionStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionStatus");
            final int _cursorIndexOfIsSync = CursorUtil.getColumnIndexOrThrow(_cursor, "isSync");
            final int _cursorIndexOfIsDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "isDisplay");
            final int _cursorIndexOfIsCarbonAnswered = CursorUtil.getColumnIndexOrThrow(_cursor, "isCarbonAnswered");
            final int _cursorIndexOfNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "nickName");
            final int _cursorIndexOfProfileImage = CursorUtil.getColumnIndexOrThrow(_cursor, "profileImage");
            final int _cursorIndexOfMobileNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "mobileNumber");
            final int _cursorIndexOfSearchKey = CursorUtil.getColumnIndexOrThrow(_cursor, "searchKey");
            final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
            final int _cursorIndexOfCallMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "callMetadata");
            final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");

            // Presized from getCount(), which is at most limit for a non-negative limit.
            final List<CallLog> _result = new ArrayList<CallLog>(_cursor.getCount());
            // Walks the rows in the order the query sorted them. An empty result gives an empty
            // list, never null.
            while (_cursor.moveToNext()) {
                final CallLog _item;
                final String _tmpRoomId;
                if (_cursor.isNull(_cursorIndexOfRoomId)) {
                    _tmpRoomId = null;
                } else {
                    _tmpRoomId = _cursor.getString(_cursorIndexOfRoomId);
                }
                final String _tmpGroupId;
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _tmpGroupId = null;
                } else {
                    _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
                }
                final String _tmpFromUser;
                if (_cursor.isNull(_cursorIndexOfFromUser)) {
                    _tmpFromUser = null;
                } else {
                    _tmpFromUser = _cursor.getString(_cursorIndexOfFromUser);
                }
                final String _tmpToUser;
                if (_cursor.isNull(_cursorIndexOfToUser)) {
                    _tmpToUser = null;
                } else {
                    _tmpToUser = _cursor.getString(_cursorIndexOfToUser);
                }

                // List columns are converted row by row with the same converter instance that
                // wrote them.
                final String userListData =  _cursor.getString(_cursorIndexOfUserList);
                final ArrayList<String> _tmpUserList =  this.typeConverter.fromUserList(userListData);

                final String inviteUserListData =  _cursor.getString(_cursorIndexOfInviteUserList);
                final ArrayList<String> _tmpInviteUserList =  this.typeConverter.fromUserList(inviteUserListData);
                final String _tmpCallType;
                if (_cursor.isNull(_cursorIndexOfCallType)) {
                    _tmpCallType = null;
                } else {
                    _tmpCallType = _cursor.getString(_cursorIndexOfCallType);
                }
                final String _tmpCallMode;
                if (_cursor.isNull(_cursorIndexOfCallMode)) {
                    _tmpCallMode = null;
                } else {
                    _tmpCallMode = _cursor.getString(_cursorIndexOfCallMode);
                }
                final String _tmpCallerDevice;
                if (_cursor.isNull(_cursorIndexOfCallerDevice)) {
                    _tmpCallerDevice = null;
                } else {
                    _tmpCallerDevice = _cursor.getString(_cursorIndexOfCallerDevice);
                }
                // startTime can be NULL on rows where updateCallConnectedStatus has not set it,
                // and then comes back as null.
                final Long _tmpStartTime;
                if (_cursor.isNull(_cursorIndexOfStartTime)) {
                    _tmpStartTime = null;
                } else {
                    _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                }
                final Long _tmpEndTime;
                if (_cursor.isNull(_cursorIndexOfEndTime)) {
                    _tmpEndTime = null;
                } else {
                    _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
                }
                final Long _tmpCallTime;
                if (_cursor.isNull(_cursorIndexOfCallTime)) {
                    _tmpCallTime = null;
                } else {
                    _tmpCallTime = _cursor.getLong(_cursorIndexOfCallTime);
                }
                // callState keeps NULL as null instead of turning it into 0, which the missed-call
                // queries treat as a state.
                final Integer _tmpCallState;
                if (_cursor.isNull(_cursorIndexOfCallState)) {
                    _tmpCallState = null;
                } else {
                    _tmpCallState = _cursor.getInt(_cursorIndexOfCallState);
                }
                final String _tmpSessionStatus;
                if (_cursor.isNull(_cursorIndexOfSessionStatus)) {
                    _tmpSessionStatus = null;
                } else {
                    _tmpSessionStatus = _cursor.getString(_cursorIndexOfSessionStatus);
                }
                // isDisplay is always true in this result, because the query matched only
                // isDisplay = 1.
                final boolean _tmpIsSync;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsSync);
                _tmpIsSync = _tmp != 0;
                final boolean _tmpIsDisplay;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsDisplay);
                _tmpIsDisplay = _tmp_1 != 0;
                final boolean _tmpIsCarbonAnswered;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsCarbonAnswered);
                _tmpIsCarbonAnswered = _tmp_2 != 0;
                final String _tmpNickName;
                if (_cursor.isNull(_cursorIndexOfNickName)) {
                    _tmpNickName = null;
                } else {
                    _tmpNickName = _cursor.getString(_cursorIndexOfNickName);
                }
                final String _tmpProfileImage;
                if (_cursor.isNull(_cursorIndexOfProfileImage)) {
                    _tmpProfileImage = null;
                } else {
                    _tmpProfileImage = _cursor.getString(_cursorIndexOfProfileImage);
                }
                final String _tmpMobileNumber;
                if (_cursor.isNull(_cursorIndexOfMobileNumber)) {
                    _tmpMobileNumber = null;
                } else {
                    _tmpMobileNumber = _cursor.getString(_cursorIndexOfMobileNumber);
                }
                final String _tmpSearchKey;
                if (_cursor.isNull(_cursorIndexOfSearchKey)) {
                    _tmpSearchKey = null;
                } else {
                    _tmpSearchKey = _cursor.getString(_cursorIndexOfSearchKey);
                }
                final boolean _tmpIsDeleted;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsDeleted);
                _tmpIsDeleted = _tmp_3 != 0;
                final String _tmpCallMetaData;
                if (_cursor.isNull(_cursorIndexOfCallMetaData)) {
                    _tmpCallMetaData = null;
                } else {
                    _tmpCallMetaData = _cursor.getString(_cursorIndexOfCallMetaData);
                }
                // Rows are built in cursor order, so the list keeps the newest-first order.
                _item = new CallLog(_tmpRoomId,_tmpGroupId,_tmpFromUser,_tmpToUser,_tmpUserList,_tmpInviteUserList,_tmpCallType,_tmpCallMode,_tmpCallerDevice,_tmpStartTime,_tmpEndTime,_tmpCallTime,_tmpCallState,_tmpSessionStatus,_tmpIsSync,_tmpIsDisplay,_tmpIsCarbonAnswered,_tmpNickName,_tmpProfileImage,_tmpMobileNumber,_tmpSearchKey,_tmpIsDeleted,_tmpCallMetaData);
                final long _tmpRowId;
                _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
                _item.setRowId(_tmpRowId);
                // Each row becomes its own CallLog object; nothing is shared between items except
                // the converter used to build them.
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every displayed, non-deleted log, newest first, with no paging. All matching rows
     * are loaded into memory at once.
     */
    @Override
    public List<CallLog> getAllCallLogs() {
        // Same filter as the paged query, without the time bound or limit. Rows with a NULL
        // callTime sort last, because SQLite orders NULL below every other value.
        final String _sql = "SELECT * FROM CallLog Where isDisplay = 1 and isDeleted = 0 ORDER BY callTime DESC";
        // No arguments, so the pooled query is taken with zero slots.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.__db.assertNotSuspendingTransaction();
        // The cursor is read on the calling thread; the assertion above is the only guard before
        // it opens.
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "roomId");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            final int _cursorIndexOfFromUser = CursorUtil.getColumnIndexOrThrow(_cursor, "fromUser");
            final int _cursorIndexOfToUser = CursorUtil.getColumnIndexOrThrow(_cursor, "toUser");
            final int _cursorIndexOfUserList = CursorUtil.getColumnIndexOrThrow(_cursor, "userList");
            final int _cursorIndexOfInviteUserList = CursorUtil.getColumnIndexOrThrow(_cursor, "inviteUserList");
            final int _cursorIndexOfCallType = CursorUtil.getColumnIndexOrThrow(_cursor, "callType");
            final int _cursorIndexOfCallMode = CursorUtil.getColumnIndexOrThrow(_cursor, "callMode");
            final int _cursorIndexOfCallerDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "callerDevice");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
            final int _cursorIndexOfCallTime = CursorUtil.getColumnIndexOrThrow(_cursor, "callTime");
            final int _cursorIndexOfCallState = CursorUtil.getColumnIndexOrThrow(_cursor, "callState");
            final int _cursorIndexOfSessionStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionStatus");
            final int _cursorIndexOfIsSync = CursorUtil.getColumnIndexOrThrow(_cursor, "isSync");
            final int _cursorIndexOfIsDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "isDisplay");
            final int _cursorIndexOfIsCarbonAnswered = CursorUtil.getColumnIndexOrThrow(_cursor, "isCarbonAnswered");
            final int _cursorIndexOfNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "nickName");
            final int _cursorIndexOfProfileImage = CursorUtil.getColumnIndexOrThrow(_cursor, "profileImage");
            final int _cursorIndexOfMobileNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "mobileNumber");
            final int _cursorIndexOfSearchKey = CursorUtil.getColumnIndexOrThrow(_cursor, "searchKey");
            final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
            final int _cursorIndexOfCallMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "callMetadata");
            final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
            // Presized from getCount(), which here is the number of displayed, non-deleted rows.
            final List<CallLog> _result = new ArrayList<CallLog>(_cursor.getCount());
            // One pass over the cursor; each step maps exactly one row.
            while (_cursor.moveToNext()) {
                final CallLog _item;
                final String _tmpRoomId;
                if (_cursor.isNull(_cursorIndexOfRoomId)) {
                    _tmpRoomId = null;
                } else {
                    _tmpRoomId = _cursor.getString(_cursorIndexOfRoomId);
                }
                final String _tmpGroupId;
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _tmpGroupId = null;
                } else {
                    _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
                }
                final String _tmpFromUser;
                if (_cursor.isNull(_cursorIndexOfFromUser)) {
                    _tmpFromUser = null;
                } else {
                    _tmpFromUser = _cursor.getString(_cursorIndexOfFromUser);
                }
                final String _tmpToUser;
                if (_cursor.isNull(_cursorIndexOfToUser)) {
                    _tmpToUser = null;
                } else {
                    _tmpToUser = _cursor.getString(_cursorIndexOfToUser);
                }
                // Both list columns are rebuilt through fromUserList for every row; large lists
                // cost a conversion per row.
                final String userListData =  _cursor.getString(_cursorIndexOfUserList);
                final ArrayList<String> _tmpUserList =  this.typeConverter.fromUserList(userListData);

                final String inviteUserListData =  _cursor.getString(_cursorIndexOfInviteUserList);
                final ArrayList<String> _tmpInviteUserList =  this.typeConverter.fromUserList(inviteUserListData);
                final String _tmpCallType;
                if (_cursor.isNull(_cursorIndexOfCallType)) {
                    _tmpCallType = null;
                } else {
                    _tmpCallType = _cursor.getString(_cursorIndexOfCallType);
                }
                final String _tmpCallMode;
                if (_cursor.isNull(_cursorIndexOfCallMode)) {
                    _tmpCallMode = null;
                } else {
                    _tmpCallMode = _cursor.getString(_cursorIndexOfCallMode);
                }
                final String _tmpCallerDevice;
                if (_cursor.isNull(_cursorIndexOfCallerDevice)) {
                    _tmpCallerDevice = null;
                } else {
                    _tmpCallerDevice = _cursor.getString(_cursorIndexOfCallerDevice);
                }
                final Long _tmpStartTime;
                if (_cursor.isNull(_cursorIndexOfStartTime)) {
                    _tmpStartTime = null;
                } else {
                    _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                }
                final Long _tmpEndTime;
                if (_cursor.isNull(_cursorIndexOfEndTime)) {
                    _tmpEndTime = null;
                } else {
                    _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
                }
                // A NULL callTime comes back as null, and such rows sit at the end of this list.
                final Long _tmpCallTime;
                if (_cursor.isNull(_cursorIndexOfCallTime)) {
                    _tmpCallTime = null;
                } else {
                    _tmpCallTime = _cursor.getLong(_cursorIndexOfCallTime);
                }
                final Integer _tmpCallState;
                if (_cursor.isNull(_cursorIndexOfCallState)) {
                    _tmpCallState = null;
                } else {
                    _tmpCallState = _cursor.getInt(_cursorIndexOfCallState);
                }
                final String _tmpSessionStatus;
                if (_cursor.isNull(_cursorIndexOfSessionStatus)) {
                    _tmpSessionStatus = null;
                } else {
                    _tmpSessionStatus = _cursor.getString(_cursorIndexOfSessionStatus);
                }
                // isSync is read as stored; this query does not filter on it, so synced and
                // unsynced rows both appear.
                final boolean _tmpIsSync;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsSync);
                _tmpIsSync = _tmp != 0;
                final boolean _tmpIsDisplay;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsDisplay);
                _tmpIsDisplay = _tmp_1 != 0;
                final boolean _tmpIsCarbonAnswered;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsCarbonAnswered);
                _tmpIsCarbonAnswered = _tmp_2 != 0;
                final String _tmpNickName;
                if (_cursor.isNull(_cursorIndexOfNickName)) {
                    _tmpNickName = null;
                } else {
                    _tmpNickName = _cursor.getString(_cursorIndexOfNickName);
                }

                final String _tmpProfileImage;
                if (_cursor.isNull(_cursorIndexOfProfileImage)) {
                    _tmpProfileImage = null;
                } else {
                    _tmpProfileImage = _cursor.getString(_cursorIndexOfProfileImage);
                }

                final String _tmpMobileNumber;
                if (_cursor.isNull(_cursorIndexOfMobileNumber)) {
                    _tmpMobileNumber = null;
                } else {
                    _tmpMobileNumber = _cursor.getString(_cursorIndexOfMobileNumber);
                }

                final String _tmpSearchKey;
                if (_cursor.isNull(_cursorIndexOfSearchKey)) {
                    _tmpSearchKey = null;
                } else {
                    _tmpSearchKey = _cursor.getString(_cursorIndexOfSearchKey);
                }

                final boolean _tmpIsDeleted;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsDeleted);
                _tmpIsDeleted = _tmp_3 != 0;
                final String _tmpCallMetaData;
                if (_cursor.isNull(_cursorIndexOfCallMetaData)) {
                    _tmpCallMetaData = null;
                } else {
                    _tmpCallMetaData = _cursor.getString(_cursorIndexOfCallMetaData);
                }

                // Constructed from the 23 column values in constructor order; rowId follows
                // separately.
                _item = new CallLog(_tmpRoomId,_tmpGroupId,_tmpFromUser,_tmpToUser,_tmpUserList,_tmpInviteUserList,_tmpCallType,_tmpCallMode,_tmpCallerDevice,_tmpStartTime,_tmpEndTime,_tmpCallTime,_tmpCallState,_tmpSessionStatus,_tmpIsSync,_tmpIsDisplay,_tmpIsCarbonAnswered,_tmpNickName,_tmpProfileImage,_tmpMobileNumber,_tmpSearchKey,_tmpIsDeleted,_tmpCallMetaData);
                final long _tmpRowId;
                _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
                _item.setRowId(_tmpRowId);
                _result.add(_item);
            }
            // Holds the rows newest first. A table with no matching row gives an empty list.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the non-deleted rows whose callState is 0, not a number; the count is the size of
     * the list. Unlike the display queries, it ignores isDisplay and applies no ordering.
     */
    @Override
    public List<CallLog> missedCallCount() {
        // callState = 0 skips rows with a NULL callState. Rows in any sync state are included;
        // syncedMissedCallCount narrows this to isSync = 1.
        final String _sql = "SELECT * FROM CallLog Where isDeleted = 0 and callState =0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.__db.assertNotSuspendingTransaction();
        // Cursor over full rows, since the query selects every column even though only the row
        // count may be needed.
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "roomId");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            final int _cursorIndexOfFromUser = CursorUtil.getColumnIndexOrThrow(_cursor, "fromUser");
            final int _cursorIndexOfToUser = CursorUtil.getColumnIndexOrThrow(_cursor, "toUser");
            final int _cursorIndexOfUserList = CursorUtil.getColumnIndexOrThrow(_cursor, "userList");
            final int _cursorIndexOfInviteUserList = CursorUtil.getColumnIndexOrThrow(_cursor, "inviteUserList");
            final int _cursorIndexOfCallType = CursorUtil.getColumnIndexOrThrow(_cursor, "callType");
            final int _cursorIndexOfCallMode = CursorUtil.getColumnIndexOrThrow(_cursor, "callMode");
            final int _cursorIndexOfCallerDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "callerDevice");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
            final int _cursorIndexOfCallTime = CursorUtil.getColumnIndexOrThrow(_cursor, "callTime");
            final int _cursorIndexOfCallState = CursorUtil.getColumnIndexOrThrow(_cursor, "callState");
            final int _cursorIndexOfSessionStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionStatus");
            final int _cursorIndexOfIsSync = CursorUtil.getColumnIndexOrThrow(_cursor, "isSync");
            final int _cursorIndexOfIsDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "isDisplay");
            final int _cursorIndexOfIsCarbonAnswered = CursorUtil.getColumnIndexOrThrow(_cursor, "isCarbonAnswered");
            final int _cursorIndexOfNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "nickName");
            final int _cursorIndexOfProfileImage = CursorUtil.getColumnIndexOrThrow(_cursor, "profileImage");
            final int _cursorIndexOfMobileNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "mobileNumber");
            final int _cursorIndexOfSearchKey = CursorUtil.getColumnIndexOrThrow(_cursor, "searchKey");
            final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
            final int _cursorIndexOfCallMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "callMetadata");
            final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");

            // Presized to the number of missed-call rows.
            final List<CallLog> _result = new ArrayList<CallLog>(_cursor.getCount());
            // Maps every matched row; an empty result gives an empty list.
            while (_cursor.moveToNext()) {
                final CallLog item;
                final String _tmpRoomId;
                if (_cursor.isNull(_cursorIndexOfRoomId)) {
                    _tmpRoomId = null;
                } else {
                    _tmpRoomId = _cursor.getString(_cursorIndexOfRoomId);
                }
                final String _tmpGroupId;
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _tmpGroupId = null;
                } else {
                    _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
                }
                final String _tmpFromUser;
                if (_cursor.isNull(_cursorIndexOfFromUser)) {
                    _tmpFromUser = null;
                } else {
                    _tmpFromUser = _cursor.getString(_cursorIndexOfFromUser);
                }
                final String _tmpToUser;
                if (_cursor.isNull(_cursorIndexOfToUser)) {
                    _tmpToUser = null;
                } else {
                    _tmpToUser = _cursor.getString(_cursorIndexOfToUser);
                }

                // The user list is rebuilt even here, because the whole CallLog is returned.
                final String userListData =  _cursor.getString(_cursorIndexOfUserList);
                final ArrayList<String> _tmpUserList =  this.typeConverter.fromUserList(userListData);

                final String inviteUserListData =  _cursor.getString(_cursorIndexOfInviteUserList);
                final ArrayList<String> _tmpInviteUserList =  this.typeConverter.fromUserList(inviteUserListData);
                final String _tmpCallType;
                if (_cursor.isNull(_cursorIndexOfCallType)) {
                    _tmpCallType = null;
                } else {
                    _tmpCallType = _cursor.getString(_cursorIndexOfCallType);
                }
                final String _tmpCallMode;
                if (_cursor.isNull(_cursorIndexOfCallMode)) {
                    _tmpCallMode = null;
                } else {
                    _tmpCallMode = _cursor.getString(_cursorIndexOfCallMode);
                }
                final String _tmpCallerDevice;
                if (_cursor.isNull(_cursorIndexOfCallerDevice)) {
                    _tmpCallerDevice = null;
                } else {
                    _tmpCallerDevice = _cursor.getString(_cursorIndexOfCallerDevice);
                }
                final Long _tmpStartTime;
                if (_cursor.isNull(_cursorIndexOfStartTime)) {
                    _tmpStartTime = null;
                } else {
                    _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                }
                final Long _tmpEndTime;
                if (_cursor.isNull(_cursorIndexOfEndTime)) {
                    _tmpEndTime = null;
                } else {
                    _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
                }
                final Long _tmpCallTime;
                if (_cursor.isNull(_cursorIndexOfCallTime)) {
                    _tmpCallTime = null;
                } else {
                    _tmpCallTime = _cursor.getLong(_cursorIndexOfCallTime);
                }
                // callState is 0 for every row here, since the query matched only that value, yet
                // it is still read through the general null check.
                final Integer _tmpCallState;
                if (_cursor.isNull(_cursorIndexOfCallState)) {
                    _tmpCallState = null;
                } else {
                    _tmpCallState = _cursor.getInt(_cursorIndexOfCallState);
                }
                final String _tmpSessionStatus;
                if (_cursor.isNull(_cursorIndexOfSessionStatus)) {
                    _tmpSessionStatus = null;
                } else {
                    _tmpSessionStatus = _cursor.getString(_cursorIndexOfSessionStatus);
                }
                final boolean _tmpIsSync;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsSync);
                _tmpIsSync = _tmp != 0;
                final boolean _tmpIsDisplay;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsDisplay);
                _tmpIsDisplay = _tmp_1 != 0;
                final boolean _tmpIsCarbonAnswered;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsCarbonAnswered);
                _tmpIsCarbonAnswered = _tmp_2 != 0;
                final String _tmpNickName;
                if (_cursor.isNull(_cursorIndexOfNickName)) {
                    _tmpNickName = null;
                } else {
                    _tmpNickName = _cursor.getString(_cursorIndexOfNickName);
                }
                final String _tmpProfileImage;
                if (_cursor.isNull(_cursorIndexOfProfileImage)) {
                    _tmpProfileImage = null;
                } else {
                    _tmpProfileImage = _cursor.getString(_cursorIndexOfProfileImage);
                }
                final String _tmpMobileNumber;
                if (_cursor.isNull(_cursorIndexOfMobileNumber)) {
                    _tmpMobileNumber = null;
                } else {
                    _tmpMobileNumber = _cursor.getString(_cursorIndexOfMobileNumber);
                }
                final String _tmpSearchKey;
                if (_cursor.isNull(_cursorIndexOfSearchKey)) {
                    _tmpSearchKey = null;
                } else {
                    _tmpSearchKey = _cursor.getString(_cursorIndexOfSearchKey);
                }
                // isDeleted is 0 for every row here, so this is false.
                final boolean _tmpIsDeleted;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsDeleted);
                _tmpIsDeleted = _tmp_3 != 0;
                final String _tmpCallMetaData;
                if (_cursor.isNull(_cursorIndexOfCallMetaData)) {
                    _tmpCallMetaData = null;
                } else {
                    _tmpCallMetaData = _cursor.getString(_cursorIndexOfCallMetaData);
                }

                // The item is built the same way as in the other list reads, so any CallLog
                // constructor change must be made in every read.
                item = new CallLog(_tmpRoomId,_tmpGroupId,_tmpFromUser,_tmpToUser,_tmpUserList,_tmpInviteUserList,_tmpCallType,_tmpCallMode,_tmpCallerDevice,_tmpStartTime,_tmpEndTime,_tmpCallTime,_tmpCallState,_tmpSessionStatus,_tmpIsSync,_tmpIsDisplay,_tmpIsCarbonAnswered,_tmpNickName,_tmpProfileImage,_tmpMobileNumber,_tmpSearchKey,_tmpIsDeleted,_tmpCallMetaData);
                final long _tmpRowId;
                _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
                item.setRowId(_tmpRowId);
                _result.add(item);
            }
            // An empty list means no non-deleted row has callState 0.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Like missedCallCount but only for rows with isSync = 1, so every row it returns is also in
     * missedCallCount's result.
     */
    @Override
    public List<CallLog> syncedMissedCallCount() {
        // Three equality filters and no ordering; the row order is whatever SQLite produces.
        final String _sql = "SELECT * FROM CallLog Where isDeleted = 0 and callState =0  and isSync =1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "roomId");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            final int _cursorIndexOfFromUser = CursorUtil.getColumnIndexOrThrow(_cursor, "fromUser");
            final int _cursorIndexOfToUser = CursorUtil.getColumnIndexOrThrow(_cursor, "toUser");
            final int _cursorIndexOfUserList = CursorUtil.getColumnIndexOrThrow(_cursor, "userList");
            final int _cursorIndexOfInviteUserList = CursorUtil.getColumnIndexOrThrow(_cursor, "inviteUserList");
            final int _cursorIndexOfCallType = CursorUtil.getColumnIndexOrThrow(_cursor, "callType");
            final int _cursorIndexOfCallMode = CursorUtil.getColumnIndexOrThrow(_cursor, "callMode");
            final int _cursorIndexOfCallerDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "callerDevice");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
            final int _cursorIndexOfCallTime = CursorUtil.getColumnIndexOrThrow(_cursor, "callTime");
            final int _cursorIndexOfCallState = CursorUtil.getColumnIndexOrThrow(_cursor, "callState");
            final int _cursorIndexOfSessionStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionStatus");
            final int _cursorIndexOfIsSync = CursorUtil.getColumnIndexOrThrow(_cursor, "isSync");
            final int _cursorIndexOfIsDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "isDisplay");
            final int _cursorIndexOfIsCarbonAnswered = CursorUtil.getColumnIndexOrThrow(_cursor, "isCarbonAnswered");
            final int _cursorIndexOfNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "nickName");
            final int _cursorIndexOfProfileImage = CursorUtil.getColumnIndexOrThrow(_cursor, "profileImage");
            final int _cursorIndexOfMobileNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "mobileNumber");
            final int _cursorIndexOfSearchKey = CursorUtil.getColumnIndexOrThrow(_cursor, "searchKey");
            final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
            final int _cursorIndexOfCallMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "callMetadata");
            final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
            // Presized to the number of synced missed-call rows.
            final List<CallLog> _result = new ArrayList<CallLog>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final CallLog _item;
                final String _tmpRoomId;
                if (_cursor.isNull(_cursorIndexOfRoomId)) {
                    _tmpRoomId = null;
                } else {
                    _tmpRoomId = _cursor.getString(_cursorIndexOfRoomId);
                }
                final String _tmpGroupId;
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _tmpGroupId = null;
                } else {
                    _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
                }
                final String _tmpFromUser;
                if (_cursor.isNull(_cursorIndexOfFromUser)) {
                    _tmpFromUser = null;
                } else {
                    _tmpFromUser = _cursor.getString(_cursorIndexOfFromUser);
                }
                final String _tmpToUser;
                if (_cursor.isNull(_cursorIndexOfToUser)) {
                    _tmpToUser = null;
                } else {
                    _tmpToUser = _cursor.getString(_cursorIndexOfToUser);
                }

                // List columns are converted for each returned row, as in the other full-row
                // reads.
                final String userListData =  _cursor.getString(_cursorIndexOfUserList);
                final ArrayList<String> _tmpUserList =  this.typeConverter.fromUserList(userListData);

                final String inviteUserListData =  _cursor.getString(_cursorIndexOfInviteUserList);
                final ArrayList<String> _tmpInviteUserList =  this.typeConverter.fromUserList(inviteUserListData);
                final String _tmpCallType;
                if (_cursor.isNull(_cursorIndexOfCallType)) {
                    _tmpCallType = null;
                } else {
                    _tmpCallType = _cursor.getString(_cursorIndexOfCallType);
                }
                final String _tmpCallMode;
                if (_cursor.isNull(_cursorIndexOfCallMode)) {
                    _tmpCallMode = null;
                } else {
                    _tmpCallMode = _cursor.getString(_cursorIndexOfCallMode);
                }
                final String _tmpCallerDevice;
                if (_cursor.isNull(_cursorIndexOfCallerDevice)) {
                    _tmpCallerDevice = null;
                } else {
                    _tmpCallerDevice = _cursor.getString(_cursorIndexOfCallerDevice);
                }
                final Long _tmpStartTime;
                if (_cursor.isNull(_cursorIndexOfStartTime)) {
                    _tmpStartTime = null;
                } else {
                    _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                }
                final Long _tmpEndTime;
                if (_cursor.isNull(_cursorIndexOfEndTime)) {
                    _tmpEndTime = null;
                } else {
                    _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
                }
                final Long _tmpCallTime;
                if (_cursor.isNull(_cursorIndexOfCallTime)) {
                    _tmpCallTime = null;
                } else {
                    _tmpCallTime = _cursor.getLong(_cursorIndexOfCallTime);
                }
                // callState comes back as 0 for each row, matching the filter.
                final Integer _tmpCallState;
                if (_cursor.isNull(_cursorIndexOfCallState)) {
                    _tmpCallState = null;
                } else {
                    _tmpCallState = _cursor.getInt(_cursorIndexOfCallState);
                }
                final String _tmpSessionStatus;
                if (_cursor.isNull(_cursorIndexOfSessionStatus)) {
                    _tmpSessionStatus = null;
                } else {
                    _tmpSessionStatus = _cursor.getString(_cursorIndexOfSessionStatus);
                }
                // isSync reads as true for every row, since the query matched isSync = 1.
                final boolean _tmpIsSync;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsSync);
                _tmpIsSync = _tmp != 0;
                final boolean _tmpIsDisplay;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsDisplay);
                _tmpIsDisplay = _tmp_1 != 0;
                final boolean _tmpIsCarbonAnswered;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsCarbonAnswered);
                _tmpIsCarbonAnswered = _tmp_2 != 0;
                final String _tmpNickName;
                if (_cursor.isNull(_cursorIndexOfNickName)) {
                    _tmpNickName = null;
                } else {
                    _tmpNickName = _cursor.getString(_cursorIndexOfNickName);
                }
                final String _tmpProfileImage;
                if (_cursor.isNull(_cursorIndexOfProfileImage)) {
                    _tmpProfileImage = null;
                } else {
                    _tmpProfileImage = _cursor.getString(_cursorIndexOfProfileImage);
                }
                final String _tmpMobileNumber;
                if (_cursor.isNull(_cursorIndexOfMobileNumber)) {
                    _tmpMobileNumber = null;
                } else {
                    _tmpMobileNumber = _cursor.getString(_cursorIndexOfMobileNumber);
                }
                final String _tmpSearchKey;
                if (_cursor.isNull(_cursorIndexOfSearchKey)) {
                    _tmpSearchKey = null;
                } else {
                    _tmpSearchKey = _cursor.getString(_cursorIndexOfSearchKey);
                }
                final boolean _tmpIsDeleted;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsDeleted);
                _tmpIsDeleted = _tmp_3 != 0;
                final String _tmpCallMetaData;
                if (_cursor.isNull(_cursorIndexOfCallMetaData)) {
                    _tmpCallMetaData = null;
                } else {
                    _tmpCallMetaData = _cursor.getString(_cursorIndexOfCallMetaData);
                }
                // Built from the row's columns; rowId is added on the next lines.
                _item = new CallLog(_tmpRoomId,_tmpGroupId,_tmpFromUser,_tmpToUser,_tmpUserList,_tmpInviteUserList,_tmpCallType,_tmpCallMode,_tmpCallerDevice,_tmpStartTime,_tmpEndTime,_tmpCallTime,_tmpCallState,_tmpSessionStatus,_tmpIsSync,_tmpIsDisplay,_tmpIsCarbonAnswered,_tmpNickName,_tmpProfileImage,_tmpMobileNumber,_tmpSearchKey,_tmpIsDeleted,_tmpCallMetaData);
                final long _tmpRowId;
                _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
                _item.setRowId(_tmpRowId);
                _result.add(_item);
            }
            // An empty list means no synced row has callState 0.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every non-deleted row whose roomId equals the argument exactly. Full CallLog rows
     * come back, and each row's user list is in its userList field.
     */
    @Override
    public List<CallLog> getUserList(String roomId) {
        // A plain = comparison, unlike getCallLog's LIKE, so there are no wildcards or case
        // folding. A null roomId matches nothing.
        final String _sql = "SELECT * FROM CallLog Where isDeleted = 0 and roomId =?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null roomId is still bound, as NULL, so the single slot is filled.
        if (roomId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, roomId);
        }
        this.__db.assertNotSuspendingTransaction();
        // Same cursor setup as the other reads: live cursor, no cancellation signal.
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "roomId");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            final int _cursorIndexOfFromUser = CursorUtil.getColumnIndexOrThrow(_cursor, "fromUser");
            final int _cursorIndexOfToUser = CursorUtil.getColumnIndexOrThrow(_cursor, "toUser");
            final int _cursorIndexOfUserList = CursorUtil.getColumnIndexOrThrow(_cursor, "userList");
            final int _cursorIndexOfInviteUserList = CursorUtil.getColumnIndexOrThrow(_cursor, "inviteUserList");
            final int _cursorIndexOfCallType = CursorUtil.getColumnIndexOrThrow(_cursor, "callType");
            final int _cursorIndexOfCallMode = CursorUtil.getColumnIndexOrThrow(_cursor, "callMode");
            final int _cursorIndexOfCallerDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "callerDevice");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
            final int _cursorIndexOfCallTime = CursorUtil.getColumnIndexOrThrow(_cursor, "callTime");
            final int _cursorIndexOfCallState = CursorUtil.getColumnIndexOrThrow(_cursor, "callState");
            final int _cursorIndexOfSessionStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionStatus");
            final int _cursorIndexOfIsSync = CursorUtil.getColumnIndexOrThrow(_cursor, "isSync");
            final int _cursorIndexOfIsDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "isDisplay");
            final int _cursorIndexOfIsCarbonAnswered = CursorUtil.getColumnIndexOrThrow(_cursor, "isCarbonAnswered");
            final int _cursorIndexOfNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "nickName");
            final int _cursorIndexOfProfileImage = CursorUtil.getColumnIndexOrThrow(_cursor, "profileImage");
            final int _cursorIndexOfMobileNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "mobileNumber");
            final int _cursorIndexOfSearchKey = CursorUtil.getColumnIndexOrThrow(_cursor, "searchKey");
            final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
            final int _cursorIndexOfCallMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "callMetadata");
            final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");

            // Presized to the number of rows sharing this roomId.
            final List<CallLog> _result = new ArrayList<CallLog>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final CallLog _item;
                final String _tmpRoomId;
                if (_cursor.isNull(_cursorIndexOfRoomId)) {
                    _tmpRoomId = null;
                } else {
                    _tmpRoomId = _cursor.getString(_cursorIndexOfRoomId);
                }
                final String _tmpGroupId;
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _tmpGroupId = null;
                } else {
                    _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
                }
                final String _tmpFromUser;
                if (_cursor.isNull(_cursorIndexOfFromUser)) {
                    _tmpFromUser = null;
                } else {
                    _tmpFromUser = _cursor.getString(_cursorIndexOfFromUser);
                }
                final String _tmpToUser;
                if (_cursor.isNull(_cursorIndexOfToUser)) {
                    _tmpToUser = null;
                } else {
                    _tmpToUser = _cursor.getString(_cursorIndexOfToUser);
                }

                // The userList column is the part this method's callers get from each row,
                // converted by fromUserList.
                final String userListData =  _cursor.getString(_cursorIndexOfUserList);
                final ArrayList<String> _tmpUserList =  this.typeConverter.fromUserList(userListData);

                final String inviteUserListData =  _cursor.getString(_cursorIndexOfInviteUserList);
                final ArrayList<String> _tmpInviteUserList =  this.typeConverter.fromUserList(inviteUserListData);
                final String _tmpCallType;
                if (_cursor.isNull(_cursorIndexOfCallType)) {
                    _tmpCallType = null;
                } else {
                    _tmpCallType = _cursor.getString(_cursorIndexOfCallType);
                }
                final String _tmpCallMode;
                if (_cursor.isNull(_cursorIndexOfCallMode)) {
                    _tmpCallMode = null;
                } else {
                    _tmpCallMode = _cursor.getString(_cursorIndexOfCallMode);
                }
                final String _tmpCallerDevice;
                if (_cursor.isNull(_cursorIndexOfCallerDevice)) {
                    _tmpCallerDevice = null;
                } else {
                    _tmpCallerDevice = _cursor.getString(_cursorIndexOfCallerDevice);
                }
                final Long _tmpStartTime;
                if (_cursor.isNull(_cursorIndexOfStartTime)) {
                    _tmpStartTime = null;
                } else {
                    _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                }
                final Long _tmpEndTime;
                if (_cursor.isNull(_cursorIndexOfEndTime)) {
                    _tmpEndTime = null;
                } else {
                    _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
                }
                final Long _tmpCallTime;
                if (_cursor.isNull(_cursorIndexOfCallTime)) {
                    _tmpCallTime = null;
                } else {
                    _tmpCallTime = _cursor.getLong(_cursorIndexOfCallTime);
                }
                // callState is read as a nullable Integer, like every other full-row read.
                final Integer _tmpCallState;
                if (_cursor.isNull(_cursorIndexOfCallState)) {
                    _tmpCallState = null;
                } else {
                    _tmpCallState = _cursor.getInt(_cursorIndexOfCallState);
                }
                final String _tmpSessionStatus;
                if (_cursor.isNull(_cursorIndexOfSessionStatus)) {
                    _tmpSessionStatus = null;
                } else {
                    _tmpSessionStatus = _cursor.getString(_cursorIndexOfSessionStatus);
                }
                final boolean _tmpIsSync;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsSync);
                _tmpIsSync = _tmp != 0;
                final boolean _tmpIsDisplay;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsDisplay);
                _tmpIsDisplay = _tmp_1 != 0;
                final boolean _tmpIsCarbonAnswered;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsCarbonAnswered);
                _tmpIsCarbonAnswered = _tmp_2 != 0;
                final String _tmpNickName;
                if (_cursor.isNull(_cursorIndexOfNickName)) {
                    _tmpNickName = null;
                } else {
                    _tmpNickName = _cursor.getString(_cursorIndexOfNickName);
                }
                final String _tmpProfileImage;
                if (_cursor.isNull(_cursorIndexOfProfileImage)) {
                    _tmpProfileImage = null;
                } else {
                    _tmpProfileImage = _cursor.getString(_cursorIndexOfProfileImage);
                }
                final String _tmpMobileNumber;
                if (_cursor.isNull(_cursorIndexOfMobileNumber)) {
                    _tmpMobileNumber = null;
                } else {
                    _tmpMobileNumber = _cursor.getString(_cursorIndexOfMobileNumber);
                }
                final String _tmpSearchKey;
                if (_cursor.isNull(_cursorIndexOfSearchKey)) {
                    _tmpSearchKey = null;
                } else {
                    _tmpSearchKey = _cursor.getString(_cursorIndexOfSearchKey);
                }
                final boolean _tmpIsDeleted;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsDeleted);
                _tmpIsDeleted = _tmp_3 != 0;
                final String _tmpCallMetaData;
                if (_cursor.isNull(_cursorIndexOfCallMetaData)) {
                    _tmpCallMetaData = null;
                } else {
                    _tmpCallMetaData = _cursor.getString(_cursorIndexOfCallMetaData);
                }
                // Each matching row becomes one CallLog; several rows for one roomId give several
                // items.
                _item = new CallLog(_tmpRoomId,_tmpGroupId,_tmpFromUser,_tmpToUser,_tmpUserList,_tmpInviteUserList,_tmpCallType,_tmpCallMode,_tmpCallerDevice,_tmpStartTime,_tmpEndTime,_tmpCallTime,_tmpCallState,_tmpSessionStatus,_tmpIsSync,_tmpIsDisplay,_tmpIsCarbonAnswered,_tmpNickName,_tmpProfileImage,_tmpMobileNumber,_tmpSearchKey,_tmpIsDeleted,_tmpCallMetaData);
                final long _tmpRowId;
                _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
                _item.setRowId(_tmpRowId);
                _result.add(_item);
            }
            // May hold several rows for one roomId, in no set order; it is empty when none match.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Runs the same query as getUserList and returns the same rows. Each row's invite list is in
     * its inviteUserList field.
     */
    @Override
    public List<CallLog> getInviteUserList(String roomId) {
        // Same SQL text as getUserList: exact match on roomId among non-deleted rows.
        final String _sql = "SELECT * FROM CallLog Where isDeleted = 0 and roomId =?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // As elsewhere, a null roomId is bound as NULL and the method returns an empty list.
        if (roomId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, roomId);
        }
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "roomId");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            final int _cursorIndexOfFromUser = CursorUtil.getColumnIndexOrThrow(_cursor, "fromUser");
            final int _cursorIndexOfToUser = CursorUtil.getColumnIndexOrThrow(_cursor, "toUser");
            final int _cursorIndexOfUserList = CursorUtil.getColumnIndexOrThrow(_cursor, "userList");
            final int _cursorIndexOfInviteUserList = CursorUtil.getColumnIndexOrThrow(_cursor, "inviteUserList");
            final int _cursorIndexOfCallType = CursorUtil.getColumnIndexOrThrow(_cursor, "callType");
            final int _cursorIndexOfCallMode = CursorUtil.getColumnIndexOrThrow(_cursor, "callMode");
            final int _cursorIndexOfCallerDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "callerDevice");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
            final int _cursorIndexOfCallTime = CursorUtil.getColumnIndexOrThrow(_cursor, "callTime");
            final int _cursorIndexOfCallState = CursorUtil.getColumnIndexOrThrow(_cursor, "callState");
            final int _cursorIndexOfSessionStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionStatus");
            final int _cursorIndexOfIsSync = CursorUtil.getColumnIndexOrThrow(_cursor, "isSync");
            final int _cursorIndexOfIsDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "isDisplay");
            final int _cursorIndexOfIsCarbonAnswered = CursorUtil.getColumnIndexOrThrow(_cursor, "isCarbonAnswered");
            final int _cursorIndexOfNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "nickName");
            final int _cursorIndexOfProfileImage = CursorUtil.getColumnIndexOrThrow(_cursor, "profileImage");
            final int _cursorIndexOfMobileNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "mobileNumber");
            final int _cursorIndexOfSearchKey = CursorUtil.getColumnIndexOrThrow(_cursor, "searchKey");
            final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
            final int _cursorIndexOfCallMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "callMetadata");
            final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");

            // Presized from getCount() like the other list reads.
            final List<CallLog> _result = new ArrayList<CallLog>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final CallLog _item;
                final String _tmpRoomId;
                if (_cursor.isNull(_cursorIndexOfRoomId)) {
                    _tmpRoomId = null;
                } else {
                    _tmpRoomId = _cursor.getString(_cursorIndexOfRoomId);
                }
                final String _tmpGroupId;
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _tmpGroupId = null;
                } else {
                    _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
                }
                final String _tmpFromUser;
                if (_cursor.isNull(_cursorIndexOfFromUser)) {
                    _tmpFromUser = null;
                } else {
                    _tmpFromUser = _cursor.getString(_cursorIndexOfFromUser);
                }
                final String _tmpToUser;
                if (_cursor.isNull(_cursorIndexOfToUser)) {
                    _tmpToUser = null;
                } else {
                    _tmpToUser = _cursor.getString(_cursorIndexOfToUser);
                }

                final String userListData =  _cursor.getString(_cursorIndexOfUserList);
                final ArrayList<String> _tmpUserList =  this.typeConverter.fromUserList(userListData);

                // The inviteUserList column is converted by the same fromUserList used for
                // userList.
                final String inviteUserListData =  _cursor.getString(_cursorIndexOfInviteUserList);
                final ArrayList<String> _tmpInviteUserList =  this.typeConverter.fromUserList(inviteUserListData);
                final String _tmpCallType;
                if (_cursor.isNull(_cursorIndexOfCallType)) {
                    _tmpCallType = null;
                } else {
                    _tmpCallType = _cursor.getString(_cursorIndexOfCallType);
                }
                final String _tmpCallMode;
                if (_cursor.isNull(_cursorIndexOfCallMode)) {
                    _tmpCallMode = null;
                } else {
                    _tmpCallMode = _cursor.getString(_cursorIndexOfCallMode);
                }
                final String _tmpCallerDevice;
                if (_cursor.isNull(_cursorIndexOfCallerDevice)) {
                    _tmpCallerDevice = null;
                } else {
                    _tmpCallerDevice = _cursor.getString(_cursorIndexOfCallerDevice);
                }
                final Long _tmpStartTime;
                if (_cursor.isNull(_cursorIndexOfStartTime)) {
                    _tmpStartTime = null;
                } else {
                    _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                }
                final Long _tmpEndTime;
                if (_cursor.isNull(_cursorIndexOfEndTime)) {
                    _tmpEndTime = null;
                } else {
                    _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
                }
                final Long _tmpCallTime;
                if (_cursor.isNull(_cursorIndexOfCallTime)) {
                    _tmpCallTime = null;
                } else {
                    _tmpCallTime = _cursor.getLong(_cursorIndexOfCallTime);
                }
                // callState is read with its null check, as in the other full-row reads.
                final Integer _tmpCallState;
                if (_cursor.isNull(_cursorIndexOfCallState)) {
                    _tmpCallState = null;
                } else {
                    _tmpCallState = _cursor.getInt(_cursorIndexOfCallState);
                }
                final String _tmpSessionStatus;
                if (_cursor.isNull(_cursorIndexOfSessionStatus)) {
                    _tmpSessionStatus = null;
                } else {
                    _tmpSessionStatus = _cursor.getString(_cursorIndexOfSessionStatus);
                }
                final boolean _tmpIsSync;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsSync);
                _tmpIsSync = _tmp != 0;
                final boolean _tmpIsDisplay;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsDisplay);
                _tmpIsDisplay = _tmp_1 != 0;
                final boolean _tmpIsCarbonAnswered;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsCarbonAnswered);
                _tmpIsCarbonAnswered = _tmp_2 != 0;
                final String _tmpNickName;
                if (_cursor.isNull(_cursorIndexOfNickName)) {
                    _tmpNickName = null;
                } else {
                    _tmpNickName = _cursor.getString(_cursorIndexOfNickName);
                }
                final String _tmpProfileImage;
                if (_cursor.isNull(_cursorIndexOfProfileImage)) {
                    _tmpProfileImage = null;
                } else {
                    _tmpProfileImage = _cursor.getString(_cursorIndexOfProfileImage);
                }
                final String _tmpMobileNumber;
                if (_cursor.isNull(_cursorIndexOfMobileNumber)) {
                    _tmpMobileNumber = null;
                } else {
                    _tmpMobileNumber = _cursor.getString(_cursorIndexOfMobileNumber);
                }
                final String _tmpSearchKey;
                if (_cursor.isNull(_cursorIndexOfSearchKey)) {
                    _tmpSearchKey = null;
                } else {
                    _tmpSearchKey = _cursor.getString(_cursorIndexOfSearchKey);
                }
                final boolean _tmpIsDeleted;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsDeleted);
                _tmpIsDeleted = _tmp_3 != 0;
                final String _tmpCallMetaData;
                if (_cursor.isNull(_cursorIndexOfCallMetaData)) {
                    _tmpCallMetaData = null;
                } else {
                    _tmpCallMetaData = _cursor.getString(_cursorIndexOfCallMetaData);
                }
                // Built with both converted lists, whichever one the caller wants.
                _item = new CallLog(_tmpRoomId,_tmpGroupId,_tmpFromUser,_tmpToUser,_tmpUserList,_tmpInviteUserList,_tmpCallType,_tmpCallMode,_tmpCallerDevice,_tmpStartTime,_tmpEndTime,_tmpCallTime,_tmpCallState,_tmpSessionStatus,_tmpIsSync,_tmpIsDisplay,_tmpIsCarbonAnswered,_tmpNickName,_tmpProfileImage,_tmpMobileNumber,_tmpSearchKey,_tmpIsDeleted,_tmpCallMetaData);
                final long _tmpRowId;
                _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
                _item.setRowId(_tmpRowId);
                _result.add(_item);
            }
            // The same rows as getUserList returns for the same roomId.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns callTime for a non-deleted row with this roomId, or 0 when there is none.
     */
    @Override
    public long getCallTime(String roomId) {
        // Selects only callTime, so the cursor has one column and index 0 is that column.
        final String _sql = "SELECT callTime FROM CallLog Where isDeleted = 0 and roomId =?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null roomId is bound as NULL, matches no row and leads to the 0 result.
        if (roomId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, roomId);
        }
        this.__db.assertNotSuspendingTransaction();
        // No column lookup by name is needed because the query yields a single column.
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final long _result;
            // With several matching rows and no ORDER BY, the first row SQLite yields is used.
            if (_cursor.moveToFirst()) {
                // Read with getLong and no isNull test, since the return type is a primitive long.
                _result = _cursor.getLong(0);
            } else {
                // 0 stands for no row, so a stored callTime of 0 cannot be told apart from a
                // missing row.
                _result=0;
            }
            // Returned as a primitive; a caller cannot get null from this method.
            return _result;
        } finally {
            // The cursor is closed and the query returned to the pool even on an exception.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the newest non-deleted log by callTime, whether displayed or not, or null when no
     * row qualifies.
     */
    @Override
    public CallLog getLastCallLog() {
        // LIMIT 1 after ORDER BY callTime DESC keeps only the latest row. A row with a NULL
        // callTime sorts last and is chosen only when it is the only row left.
        final String _sql = "SELECT * FROM CallLog Where isDeleted = 0 ORDER BY callTime DESC LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "roomId");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            final int _cursorIndexOfFromUser = CursorUtil.getColumnIndexOrThrow(_cursor, "fromUser");
            final int _cursorIndexOfToUser = CursorUtil.getColumnIndexOrThrow(_cursor, "toUser");
            final int _cursorIndexOfUserList = CursorUtil.getColumnIndexOrThrow(_cursor, "userList");
            final int _cursorIndexOfInviteUserList = CursorUtil.getColumnIndexOrThrow(_cursor, "inviteUserList");
            final int _cursorIndexOfCallType = CursorUtil.getColumnIndexOrThrow(_cursor, "callType");
            final int _cursorIndexOfCallMode = CursorUtil.getColumnIndexOrThrow(_cursor, "callMode");
            final int _cursorIndexOfCallerDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "callerDevice");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
            final int _cursorIndexOfCallTime = CursorUtil.getColumnIndexOrThrow(_cursor, "callTime");
            final int _cursorIndexOfCallState = CursorUtil.getColumnIndexOrThrow(_cursor, "callState");
            final int _cursorIndexOfSessionStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionStatus");
            final int _cursorIndexOfIsSync = CursorUtil.getColumnIndexOrThrow(_cursor, "isSync");
            final int _cursorIndexOfIsDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "isDisplay");
            final int _cursorIndexOfIsCarbonAnswered = CursorUtil.getColumnIndexOrThrow(_cursor, "isCarbonAnswered");
            final int _cursorIndexOfNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "nickName");
            final int _cursorIndexOfProfileImage = CursorUtil.getColumnIndexOrThrow(_cursor, "profileImage");
            final int _cursorIndexOfMobileNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "mobileNumber");
            final int _cursorIndexOfSearchKey = CursorUtil.getColumnIndexOrThrow(_cursor, "searchKey");
            final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
            final int _cursorIndexOfCallMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "callMetadata");
            final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");

            // Declared without a value; both branches below assign it.
            CallLog _result;
            // At most one row exists because of LIMIT 1, so only moveToFirst is needed.
            if (_cursor.moveToFirst()) {
                final String _tmpRoomId;
                if (_cursor.isNull(_cursorIndexOfRoomId)) {
                    _tmpRoomId = null;
                } else {
                    _tmpRoomId = _cursor.getString(_cursorIndexOfRoomId);
                }
                final String _tmpGroupId;
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _tmpGroupId = null;
                } else {
                    _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
                }
                final String _tmpFromUser;
                if (_cursor.isNull(_cursorIndexOfFromUser)) {
                    _tmpFromUser = null;
                } else {
                    _tmpFromUser = _cursor.getString(_cursorIndexOfFromUser);
                }
                final String _tmpToUser;
                if (_cursor.isNull(_cursorIndexOfToUser)) {
                    _tmpToUser = null;
                } else {
                    _tmpToUser = _cursor.getString(_cursorIndexOfToUser);
                }

                // Both list columns are converted for this single row.
                final String userListData =  _cursor.getString(_cursorIndexOfUserList);
                final ArrayList<String> _tmpUserList =  this.typeConverter.fromUserList(userListData);

                final String inviteUserListData =  _cursor.getString(_cursorIndexOfInviteUserList);
                final ArrayList<String> _tmpInviteUserList =  this.typeConverter.fromUserList(inviteUserListData);
                final String _tmpCallType;
                if (_cursor.isNull(_cursorIndexOfCallType)) {
                    _tmpCallType = null;
                } else {
                    _tmpCallType = _cursor.getString(_cursorIndexOfCallType);
                }
                final String _tmpCallMode;
                if (_cursor.isNull(_cursorIndexOfCallMode)) {
                    _tmpCallMode = null;
                } else {
                    _tmpCallMode = _cursor.getString(_cursorIndexOfCallMode);
                }
                final String _tmpCallerDevice;
                if (_cursor.isNull(_cursorIndexOfCallerDevice)) {
                    _tmpCallerDevice = null;
                } else {
                    _tmpCallerDevice = _cursor.getString(_cursorIndexOfCallerDevice);
                }
                final Long _tmpStartTime;
                if (_cursor.isNull(_cursorIndexOfStartTime)) {
                    _tmpStartTime = null;
                } else {
                    _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                }
                final Long _tmpEndTime;
                if (_cursor.isNull(_cursorIndexOfEndTime)) {
                    _tmpEndTime = null;
                } else {
                    _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
                }
                // callTime is the sort key; it comes back as null only when every candidate row
                // has a NULL callTime.
                final Long _tmpCallTime;
                if (_cursor.isNull(_cursorIndexOfCallTime)) {
                    _tmpCallTime = null;
                } else {
                    _tmpCallTime = _cursor.getLong(_cursorIndexOfCallTime);
                }
                final Integer _tmpCallState;
                if (_cursor.isNull(_cursorIndexOfCallState)) {
                    _tmpCallState = null;
                } else {
                    _tmpCallState = _cursor.getInt(_cursorIndexOfCallState);
                }
                final String _tmpSessionStatus;
                if (_cursor.isNull(_cursorIndexOfSessionStatus)) {
                    _tmpSessionStatus = null;
                } else {
                    _tmpSessionStatus = _cursor.getString(_cursorIndexOfSessionStatus);
                }
                final boolean _tmpIsSync;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsSync);
                _tmpIsSync = _tmp != 0;
                final boolean _tmpIsDisplay;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsDisplay);
                _tmpIsDisplay = _tmp_1 != 0;
                final boolean _tmpIsCarbonAnswered;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsCarbonAnswered);
                _tmpIsCarbonAnswered = _tmp_2 != 0;
                final String _tmpNickName;
                if (_cursor.isNull(_cursorIndexOfNickName)) {
                    _tmpNickName = null;
                } else {
                    _tmpNickName = _cursor.getString(_cursorIndexOfNickName);
                }
                final String _tmpProfileImage;
                if (_cursor.isNull(_cursorIndexOfProfileImage)) {
                    _tmpProfileImage = null;
                } else {
                    _tmpProfileImage = _cursor.getString(_cursorIndexOfProfileImage);
                }
                final String _tmpMobileNumber;
                if (_cursor.isNull(_cursorIndexOfMobileNumber)) {
                    _tmpMobileNumber = null;
                } else {
                    _tmpMobileNumber = _cursor.getString(_cursorIndexOfMobileNumber);
                }
                final String _tmpSearchKey;
                if (_cursor.isNull(_cursorIndexOfSearchKey)) {
                    _tmpSearchKey = null;
                } else {
                    _tmpSearchKey = _cursor.getString(_cursorIndexOfSearchKey);
                }
                final boolean _tmpIsDeleted;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsDeleted);
                _tmpIsDeleted = _tmp_3 != 0;
                final String _tmpCallMetaData;
                if (_cursor.isNull(_cursorIndexOfCallMetaData)) {
                    _tmpCallMetaData = null;
                } else {
                    _tmpCallMetaData = _cursor.getString(_cursorIndexOfCallMetaData);
                }
                // Built the same way as in getCallLog, and rowId follows.
                _result = new CallLog(_tmpRoomId,_tmpGroupId,_tmpFromUser,_tmpToUser,_tmpUserList,_tmpInviteUserList,_tmpCallType,_tmpCallMode,_tmpCallerDevice,_tmpStartTime,_tmpEndTime,_tmpCallTime,_tmpCallState,_tmpSessionStatus,_tmpIsSync,_tmpIsDisplay,_tmpIsCarbonAnswered,_tmpNickName,_tmpProfileImage,_tmpMobileNumber,_tmpSearchKey,_tmpIsDeleted,_tmpCallMetaData);
                final long _tmpRowId;
                _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
                _result.setRowId(_tmpRowId);
            } else {
                // No non-deleted row gives null.
                _result = null;
            }
            // Returns the one object, or null.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every non-deleted row whose isSync is 0, in no set order. Deleted rows are left out
     * even if they are unsynced.
     */
    @Override
    public List<CallLog> getUnSyncedCallLogs() {
        // isSync = 0 matches only rows stored with 0. Because the adapters always bind the flag as
        // 1 or 0, that covers every row written through this class with isSync false.
        final String _sql = "SELECT * FROM CallLog Where isDeleted = 0 and isSync =0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.__db.assertNotSuspendingTransaction();
        // Live cursor over all unsynced rows.
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "roomId");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            final int _cursorIndexOfFromUser = CursorUtil.getColumnIndexOrThrow(_cursor, "fromUser");
            final int _cursorIndexOfToUser = CursorUtil.getColumnIndexOrThrow(_cursor, "toUser");
            final int _cursorIndexOfUserList = CursorUtil.getColumnIndexOrThrow(_cursor, "userList");
            final int _cursorIndexOfInviteUserList = CursorUtil.getColumnIndexOrThrow(_cursor, "inviteUserList");
            final int _cursorIndexOfCallType = CursorUtil.getColumnIndexOrThrow(_cursor, "callType");
            final int _cursorIndexOfCallMode = CursorUtil.getColumnIndexOrThrow(_cursor, "callMode");
            final int _cursorIndexOfCallerDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "callerDevice");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
            final int _cursorIndexOfCallTime = CursorUtil.getColumnIndexOrThrow(_cursor, "callTime");
            final int _cursorIndexOfCallState = CursorUtil.getColumnIndexOrThrow(_cursor, "callState");
            final int _cursorIndexOfSessionStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionStatus");
            final int _cursorIndexOfIsSync = CursorUtil.getColumnIndexOrThrow(_cursor, "isSync");
            final int _cursorIndexOfIsDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "isDisplay");
            final int _cursorIndexOfIsCarbonAnswered = CursorUtil.getColumnIndexOrThrow(_cursor, "isCarbonAnswered");
            final int _cursorIndexOfNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "nickName");
            final int _cursorIndexOfProfileImage = CursorUtil.getColumnIndexOrThrow(_cursor, "profileImage");
            final int _cursorIndexOfMobileNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "mobileNumber");
            final int _cursorIndexOfSearchKey = CursorUtil.getColumnIndexOrThrow(_cursor, "searchKey");
            final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
            final int _cursorIndexOfCallMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "callMetadata");
            final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
            // Presized to the number of unsynced rows.
            final List<CallLog> _result = new ArrayList<CallLog>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final CallLog _item;
                final String _tmpRoomId;
                if (_cursor.isNull(_cursorIndexOfRoomId)) {
                    _tmpRoomId = null;
                } else {
                    _tmpRoomId = _cursor.getString(_cursorIndexOfRoomId);
                }
                final String _tmpGroupId;
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _tmpGroupId = null;
                } else {
                    _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
                }
                final String _tmpFromUser;
                if (_cursor.isNull(_cursorIndexOfFromUser)) {
                    _tmpFromUser = null;
                } else {
                    _tmpFromUser = _cursor.getString(_cursorIndexOfFromUser);
                }
                final String _tmpToUser;
                if (_cursor.isNull(_cursorIndexOfToUser)) {
                    _tmpToUser = null;
                } else {
                    _tmpToUser = _cursor.getString(_cursorIndexOfToUser);
                }

                // The full user list is rebuilt so each returned object is complete.
                final String userListData =  _cursor.getString(_cursorIndexOfUserList);
                final ArrayList<String> _tmpUserList =  this.typeConverter.fromUserList(userListData);

                final String inviteUserListData =  _cursor.getString(_cursorIndexOfInviteUserList);
                final ArrayList<String> _tmpInviteUserList =  this.typeConverter.fromUserList(inviteUserListData);
                final String _tmpCallType;
                if (_cursor.isNull(_cursorIndexOfCallType)) {
                    _tmpCallType = null;
                } else {
                    _tmpCallType = _cursor.getString(_cursorIndexOfCallType);
                }
                final String _tmpCallMode;
                if (_cursor.isNull(_cursorIndexOfCallMode)) {
                    _tmpCallMode = null;
                } else {
                    _tmpCallMode = _cursor.getString(_cursorIndexOfCallMode);
                }
                final String _tmpCallerDevice;
                if (_cursor.isNull(_cursorIndexOfCallerDevice)) {
                    _tmpCallerDevice = null;
                } else {
                    _tmpCallerDevice = _cursor.getString(_cursorIndexOfCallerDevice);
                }
                final Long _tmpStartTime;
                if (_cursor.isNull(_cursorIndexOfStartTime)) {
                    _tmpStartTime = null;
                } else {
                    _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                }
                final Long _tmpEndTime;
                if (_cursor.isNull(_cursorIndexOfEndTime)) {
                    _tmpEndTime = null;
                } else {
                    _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
                }
                final Long _tmpCallTime;
                if (_cursor.isNull(_cursorIndexOfCallTime)) {
                    _tmpCallTime = null;
                } else {
                    _tmpCallTime = _cursor.getLong(_cursorIndexOfCallTime);
                }
                final Integer _tmpCallState;
                if (_cursor.isNull(_cursorIndexOfCallState)) {
                    _tmpCallState = null;
                } else {
                    _tmpCallState = _cursor.getInt(_cursorIndexOfCallState);
                }
                final String _tmpSessionStatus;
                if (_cursor.isNull(_cursorIndexOfSessionStatus)) {
                    _tmpSessionStatus = null;
                } else {
                    _tmpSessionStatus = _cursor.getString(_cursorIndexOfSessionStatus);
                }
                // isSync comes back false for every row, since the query matched only isSync = 0.
                final boolean _tmpIsSync;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsSync);
                _tmpIsSync = _tmp != 0;
                final boolean _tmpIsDisplay;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsDisplay);
                _tmpIsDisplay = _tmp_1 != 0;
                final boolean _tmpIsCarbonAnswered;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsCarbonAnswered);
                _tmpIsCarbonAnswered = _tmp_2 != 0;
                final String _tmpNickName;
                if (_cursor.isNull(_cursorIndexOfNickName)) {
                    _tmpNickName = null;
                } else {
                    _tmpNickName = _cursor.getString(_cursorIndexOfNickName);
                }
                final String _tmpProfileImage;
                if (_cursor.isNull(_cursorIndexOfProfileImage)) {
                    _tmpProfileImage = null;
                } else {
                    _tmpProfileImage = _cursor.getString(_cursorIndexOfProfileImage);
                }
                final String _tmpMobileNumber;
                if (_cursor.isNull(_cursorIndexOfMobileNumber)) {
                    _tmpMobileNumber = null;
                } else {
                    _tmpMobileNumber = _cursor.getString(_cursorIndexOfMobileNumber);
                }
                final String _tmpSearchKey;
                if (_cursor.isNull(_cursorIndexOfSearchKey)) {
                    _tmpSearchKey = null;
                } else {
                    _tmpSearchKey = _cursor.getString(_cursorIndexOfSearchKey);
                }
                final boolean _tmpIsDeleted;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsDeleted);
                _tmpIsDeleted = _tmp_3 != 0;
                final String _tmpCallMetaData;
                if (_cursor.isNull(_cursorIndexOfCallMetaData)) {
                    _tmpCallMetaData = null;
                } else {
                    _tmpCallMetaData = _cursor.getString(_cursorIndexOfCallMetaData);
                }
                // Each unsynced row becomes its own CallLog, with rowId set next; an
                // updateCallLog(CallLog) on it later matches the same row.
                _item = new CallLog(_tmpRoomId,_tmpGroupId,_tmpFromUser,_tmpToUser,_tmpUserList,_tmpInviteUserList,_tmpCallType,_tmpCallMode,_tmpCallerDevice,_tmpStartTime,_tmpEndTime,_tmpCallTime,_tmpCallState,_tmpSessionStatus,_tmpIsSync,_tmpIsDisplay,_tmpIsCarbonAnswered,_tmpNickName,_tmpProfileImage,_tmpMobileNumber,_tmpSearchKey,_tmpIsDeleted,_tmpCallMetaData);
                final long _tmpRowId;
                _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
                _item.setRowId(_tmpRowId);
                _result.add(_item);
            }
            // An empty list means every non-deleted row is already marked synced.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Despite the list return type, it yields at most one row: the newest synced, non-deleted log
     * with isCarbonAnswered = 0 and a callState other than 1.
     */
    @Override
    public List<CallLog> getSyncedCallLogs() {
        // callState != 1 drops rows with a NULL callState, because NULL != 1 is not true. States 0
        // and 2 qualify; 1 and NULL do not. LIMIT 1 after the DESC order keeps the row with the
        // greatest callTime.
        final String _sql = "SELECT * FROM CallLog Where isDeleted = 0 and callState != 1 and isCarbonAnswered = 0 and isSync = 1 ORDER BY callTime DESC LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.__db.assertNotSuspendingTransaction();
        // Live cursor holding zero or one row.
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "roomId");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            final int _cursorIndexOfFromUser = CursorUtil.getColumnIndexOrThrow(_cursor, "fromUser");
            final int _cursorIndexOfToUser = CursorUtil.getColumnIndexOrThrow(_cursor, "toUser");
            final int _cursorIndexOfUserList = CursorUtil.getColumnIndexOrThrow(_cursor, "userList");
            final int _cursorIndexOfInviteUserList = CursorUtil.getColumnIndexOrThrow(_cursor, "inviteUserList");
            final int _cursorIndexOfCallType = CursorUtil.getColumnIndexOrThrow(_cursor, "callType");
            final int _cursorIndexOfCallMode = CursorUtil.getColumnIndexOrThrow(_cursor, "callMode");
            final int _cursorIndexOfCallerDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "callerDevice");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
            final int _cursorIndexOfCallTime = CursorUtil.getColumnIndexOrThrow(_cursor, "callTime");
            final int _cursorIndexOfCallState = CursorUtil.getColumnIndexOrThrow(_cursor, "callState");
            final int _cursorIndexOfSessionStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionStatus");
            final int _cursorIndexOfIsSync = CursorUtil.getColumnIndexOrThrow(_cursor, "isSync");
            final int _cursorIndexOfIsDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "isDisplay");
            final int _cursorIndexOfIsCarbonAnswered = CursorUtil.getColumnIndexOrThrow(_cursor, "isCarbonAnswered");
            final int _cursorIndexOfNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "nickName");
            final int _cursorIndexOfProfileImage = CursorUtil.getColumnIndexOrThrow(_cursor, "profileImage");
            final int _cursorIndexOfMobileNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "mobileNumber");
            final int _cursorIndexOfSearchKey = CursorUtil.getColumnIndexOrThrow(_cursor, "searchKey");
            final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
            final int _cursorIndexOfCallMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "callMetadata");
            final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
            // Presized for at most one element.
            final List<CallLog> _result = new ArrayList<CallLog>(_cursor.getCount());
            // Runs at most once because of LIMIT 1.
            while (_cursor.moveToNext()) {
                final CallLog _item;
                final String _tmpRoomId;
                if (_cursor.isNull(_cursorIndexOfRoomId)) {
                    _tmpRoomId = null;
                } else {
                    _tmpRoomId = _cursor.getString(_cursorIndexOfRoomId);
                }
                final String _tmpGroupId;
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _tmpGroupId = null;
                } else {
                    _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
                }
                final String _tmpFromUser;
                if (_cursor.isNull(_cursorIndexOfFromUser)) {
                    _tmpFromUser = null;
                } else {
                    _tmpFromUser = _cursor.getString(_cursorIndexOfFromUser);
                }
                final String _tmpToUser;
                if (_cursor.isNull(_cursorIndexOfToUser)) {
                    _tmpToUser = null;
                } else {
                    _tmpToUser = _cursor.getString(_cursorIndexOfToUser);
                }

                final String userListData =  _cursor.getString(_cursorIndexOfUserList);
                final ArrayList<String> _tmpUserList =  this.typeConverter.fromUserList(userListData);

                final String inviteUserListData =  _cursor.getString(_cursorIndexOfInviteUserList);
                final ArrayList<String> _tmpInviteUserList =  this.typeConverter.fromUserList(inviteUserListData);
                final String _tmpCallType;
                if (_cursor.isNull(_cursorIndexOfCallType)) {
                    _tmpCallType = null;
                } else {
                    _tmpCallType = _cursor.getString(_cursorIndexOfCallType);
                }
                final String _tmpCallMode;
                if (_cursor.isNull(_cursorIndexOfCallMode)) {
                    _tmpCallMode = null;
                } else {
                    _tmpCallMode = _cursor.getString(_cursorIndexOfCallMode);
                }
                final String _tmpCallerDevice;
                if (_cursor.isNull(_cursorIndexOfCallerDevice)) {
                    _tmpCallerDevice = null;
                } else {
                    _tmpCallerDevice = _cursor.getString(_cursorIndexOfCallerDevice);
                }
                final Long _tmpStartTime;
                if (_cursor.isNull(_cursorIndexOfStartTime)) {
                    _tmpStartTime = null;
                } else {
                    _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                }
                final Long _tmpEndTime;
                if (_cursor.isNull(_cursorIndexOfEndTime)) {
                    _tmpEndTime = null;
                } else {
                    _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
                }
                final Long _tmpCallTime;
                if (_cursor.isNull(_cursorIndexOfCallTime)) {
                    _tmpCallTime = null;
                } else {
                    _tmpCallTime = _cursor.getLong(_cursorIndexOfCallTime);
                }
                // callState here is never 1 and never null, given the != 1 filter.
                final Integer _tmpCallState;
                if (_cursor.isNull(_cursorIndexOfCallState)) {
                    _tmpCallState = null;
                } else {
                    _tmpCallState = _cursor.getInt(_cursorIndexOfCallState);
                }
                final String _tmpSessionStatus;
                if (_cursor.isNull(_cursorIndexOfSessionStatus)) {
                    _tmpSessionStatus = null;
                } else {
                    _tmpSessionStatus = _cursor.getString(_cursorIndexOfSessionStatus);
                }
                final boolean _tmpIsSync;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsSync);
                _tmpIsSync = _tmp != 0;
                final boolean _tmpIsDisplay;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsDisplay);
                _tmpIsDisplay = _tmp_1 != 0;
                // isCarbonAnswered is always false here, matching the query's = 0 filter.
                final boolean _tmpIsCarbonAnswered;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsCarbonAnswered);
                _tmpIsCarbonAnswered = _tmp_2 != 0;
                final String _tmpNickName;
                if (_cursor.isNull(_cursorIndexOfNickName)) {
                    _tmpNickName = null;
                } else {
                    _tmpNickName = _cursor.getString(_cursorIndexOfNickName);
                }
                final String _tmpProfileImage;
                if (_cursor.isNull(_cursorIndexOfProfileImage)) {
                    _tmpProfileImage = null;
                } else {
                    _tmpProfileImage = _cursor.getString(_cursorIndexOfProfileImage);
                }
                final String _tmpMobileNumber;
                if (_cursor.isNull(_cursorIndexOfMobileNumber)) {
                    _tmpMobileNumber = null;
                } else {
                    _tmpMobileNumber = _cursor.getString(_cursorIndexOfMobileNumber);
                }
                final String _tmpSearchKey;
                if (_cursor.isNull(_cursorIndexOfSearchKey)) {
                    _tmpSearchKey = null;
                } else {
                    _tmpSearchKey = _cursor.getString(_cursorIndexOfSearchKey);
                }
                final boolean _tmpIsDeleted;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsDeleted);
                _tmpIsDeleted = _tmp_3 != 0;
                final String _tmpCallMetaData;
                if (_cursor.isNull(_cursorIndexOfCallMetaData)) {
                    _tmpCallMetaData = null;
                } else {
                    _tmpCallMetaData = _cursor.getString(_cursorIndexOfCallMetaData);
                }
                // Built like every other read, so the single item carries all columns.
                _item = new CallLog(_tmpRoomId,_tmpGroupId,_tmpFromUser,_tmpToUser,_tmpUserList,_tmpInviteUserList,_tmpCallType,_tmpCallMode,_tmpCallerDevice,_tmpStartTime,_tmpEndTime,_tmpCallTime,_tmpCallState,_tmpSessionStatus,_tmpIsSync,_tmpIsDisplay,_tmpIsCarbonAnswered,_tmpNickName,_tmpProfileImage,_tmpMobileNumber,_tmpSearchKey,_tmpIsDeleted,_tmpCallMetaData);
                final long _tmpRowId;
                _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
                _item.setRowId(_tmpRowId);
                _result.add(_item);
            }
            // An empty list means no row met every condition.
            return _result;
        } finally {
            // Cleanup runs on every exit path, as in the other reads.
            _cursor.close();
            _statement.release();
        }
    }
}
