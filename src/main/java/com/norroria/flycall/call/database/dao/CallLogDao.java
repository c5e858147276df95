/*
 * Declares the Room queries on the CallLog table. Three of the four delete methods set isDeleted
 * to 1 and keep the row, and every SELECT filters on isDeleted = 0, so such rows drop out of all
 * reads while staying in the table. Only deleteAllCallLogs removes rows.
 */
package com.norroria.flycall.call.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.norroria.flycall.call.database.model.CallLog;

import java.util.List;

/**
 * Room DAO for the CallLog table; CallLogDao_Impl is its generated implementation.
 */
@Dao
public interface CallLogDao {

    /**
     * Uses Room's default ABORT strategy, so a row whose primary key already exists makes the
     * insert throw, unlike insertCallLogs.
     */
    @Insert
    void insertAll(CallLog... callLog);

    @Insert
    void insertCallLog(CallLog... callLog);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertCallLogs(List<CallLog> callLog);

    @Update
    void updateCallLog(CallLog callLog);

    @Update
    void updateCallLogs(List<CallLog> callLog);

    @Query("UPDATE CallLog set isDeleted = 1 Where roomId =:roomId")
    void deleteCallLog(String roomId);

    @Query("delete from CallLog ")
    void deleteAllCallLogs();

    @Query("UPDATE CallLog set callerDevice =:callerDevice Where roomId =:roomId")
    void updateCallLog(String callerDevice, String roomId);

    @Query("UPDATE CallLog set callState =:callState ,startTime =:startTime Where roomId =:roomId")
    void updateCallConnectedStatus(String roomId, int callState, long startTime);

    @Query("UPDATE CallLog set isDeleted = 1 Where roomId in (:roomId)")
    void deleteCallLogs(List<String> roomId);

    @Query("UPDATE CallLog set isDeleted = 1 Where callTime<=:timestamp")
    void deleteCallLogsByTimestamp(long timestamp);

    /**
     * LIKE without wildcards matches the whole roomId, ignoring ASCII letter case in SQLite; a %
     * or _ in the argument would act as a wildcard.
     */
    @Query("SELECT * FROM CallLog WHERE isDeleted = 0 and roomId LIKE (:roomId)")
    CallLog getCallLog(String roomId);

    /**
     * Pages newest first: returns at most limit displayed rows with callTime up to firstItemTime.
     * For example, limit 20 from time T gives the 20 latest calls at or before T, and a row at
     * exactly T is included.
     */
    @Query("SELECT * FROM CallLog Where isDisplay = 1 and isDeleted = 0 and callTime <= :firstItemTime ORDER BY callTime DESC LIMIT :limit")
    List<CallLog> getCallLogsByPage(int limit, long firstItemTime);

    @Query("SELECT * FROM CallLog Where isDisplay = 1 and isDeleted = 0 ORDER BY callTime DESC")
    List<CallLog> getAllCallLogs();

    @Query("SELECT * FROM CallLog Where isDeleted = 0 and callState =0")
    List<CallLog> missedCallCount();

    @Query("SELECT * FROM CallLog Where isDeleted = 0 and callState =0  and isSync =1")
    List<CallLog> syncedMissedCallCount();

    @Query("SELECT * FROM CallLog Where isDeleted = 0 and roomId =:roomId")
    List<CallLog> getUserList(String roomId);

    @Query("SELECT * FROM CallLog Where isDeleted = 0 and roomId =:roomId")
    List<CallLog> getInviteUserList(String roomId);

    @Query("SELECT callTime FROM CallLog Where isDeleted = 0 and roomId =:roomId")
    long getCallTime(String roomId);

    @Query("SELECT * FROM CallLog Where isDeleted = 0 ORDER BY callTime DESC LIMIT 1")
    CallLog getLastCallLog();

    @Query("SELECT * FROM CallLog Where isDeleted = 0 and isSync =0")
    List<CallLog> getUnSyncedCallLogs();

    @Query("SELECT * FROM CallLog Where isDeleted = 0 and callState != 1 and isCarbonAnswered = 0 and isSync = 1 ORDER BY callTime DESC LIMIT 1")
    List<CallLog> getSyncedCallLogs();
}
