package com.norroria.flycall.call.database;

import com.norroria.flycall.call.database.dao.CallLogDao;
import com.norroria.flycall.call.database.model.CallLog;
import com.norroria.flycommons.SharedPreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Wraps the call-log DAO behind a stateless singleton. Every method fetches the shared database
 * through CallLogRoomDatabase.Companion.getInstance and forwards to one DAO call, so initDatabase
 * must have run first or a NullPointerException is thrown. A few methods add light handling on
 * top: a null check, string conversion and counting.
 */
public final class CallLogRoomDatabaseManager {

    public static final CallLogRoomDatabaseManager INSTANCE = new CallLogRoomDatabaseManager();

    private CallLogRoomDatabaseManager() {
    }

    public static final void insertCallLog(CallLog callLog) {
        CallLogRoomDatabase.Companion.getInstance().callLogDao().insertCallLog(callLog);
    }

    public static final void updateCallLog(CallLog callLog) {
        CallLogRoomDatabase.Companion.getInstance().callLogDao().updateCallLog(callLog);
    }

    public static final void deleteCallLog(String roomId) {
        CallLogRoomDatabase.Companion.getInstance().callLogDao().deleteCallLog(roomId);
    }

    public static final CallLog getCallLog(String roomId) {
        return CallLogRoomDatabase.Companion.getInstance().callLogDao().getCallLog(roomId);
    }

    /**
     * Returns null when no call log matches roomId, rather than throwing.
     */
    public static final ArrayList<String> getUserList(String roomId) {
        CallLog callLog = getCallLog(roomId);
        if (callLog == null) return null;
        return callLog.getUserList();
    }

    public static final String getCallTime(String roomId) {
        // The DAO value is turned into text with String.valueOf, so callers receive a string
        // rather than a number.
        return String.valueOf(CallLogRoomDatabase.Companion.getInstance().callLogDao().getCallTime(roomId));
    }

    public static final List<CallLog> getCallLogsByPage(int page, long timestamp) {
        return CallLogRoomDatabase.Companion.getInstance().callLogDao().getCallLogsByPage(page, timestamp);
    }

    public static final CallLog getLastCallLog() {
        return CallLogRoomDatabase.Companion.getInstance().callLogDao().getLastCallLog();
    }

    public static final void clearCallLogs() {
        CallLogRoomDatabase.Companion.getInstance().callLogDao().deleteAllCallLogs();
    }

    /**
     * Bulk form of insertCallLog: the whole list goes to the DAO in one call.
     */
    public static final void insertCallLogs(List<CallLog> callLog) {
        CallLogRoomDatabase.Companion.getInstance().callLogDao().insertCallLogs(callLog);
    }

    /**
     * Bulk form of updateCallLog: the whole list goes to the DAO in one call.
     */
    public static final void updateCallLogs(List<CallLog> callLogs) {
        CallLogRoomDatabase.Companion.getInstance().callLogDao().updateCallLogs(callLogs);
    }

    public static final void updateCallConnectedStatus(String roomId, int status, long time) {
        CallLogDao dao = CallLogRoomDatabase.Companion.getInstance().callLogDao();
        // Checked after the DAO is fetched, so a null roomId throws NullPointerException before
        // any update is sent.
        Objects.requireNonNull(roomId);
        dao.updateCallConnectedStatus(roomId, status, time);
    }

    public static final void deleteCallLogByTimestamp(long timestamp) {
        CallLogRoomDatabase.Companion.getInstance().callLogDao().deleteCallLogsByTimestamp(timestamp);
    }

    public static final int getMissedCallCount() {
        // Counts by taking the size of the list the DAO returns, so every matching row is loaded
        // just to be counted.
        return CallLogRoomDatabase.Companion.getInstance().callLogDao().missedCallCount().size();
    }

    public static final int getUnreadMissedCallCount() {
        // Subtracts the count saved under "missed_call_count" from the current total. For example,
        // 7 missed calls in the table and 5 saved gives 2.
        return getMissedCallCount() - SharedPreferenceManager.instance.getInt("missed_call_count");
    }

    public static final List<CallLog> getAllCallLogs() {
        return CallLogRoomDatabase.Companion.getInstance().callLogDao().getAllCallLogs();
    }

    public static final List<CallLog> getSyncedCallLogs() {
        return CallLogRoomDatabase.Companion.getInstance().callLogDao().getSyncedCallLogs();
    }

    public static final List<CallLog> getUnSyncedCallLogs() {
        return CallLogRoomDatabase.Companion.getInstance().callLogDao().getUnSyncedCallLogs();
    }

    /**
     * Deletes the rows for every roomId in the list in one DAO call, unlike deleteCallLog, which
     * takes a single id.
     */
    public static final void deleteCallLogEntry(List<String> roomIdList) {
        CallLogRoomDatabase.Companion.getInstance().callLogDao().deleteCallLogs(roomIdList);
    }
}
