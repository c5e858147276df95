package com.norroria.flydatabase.controllers

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.os.ResultReceiver

import androidx.annotation.Keep

import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.SharedPreferenceManager
import com.norroria.flydatabase.FlyDatabase
import com.norroria.flydatabase.dao.CallLogsDao
import com.norroria.flydatabase.model.CallLogs
import org.greenrobot.greendao.async.AsyncOperationListener
import org.greenrobot.greendao.query.DeleteQuery

@Keep
class CallLogDatabaseManager {

fun insertOutgoingCallLog(callId: String?, fromUser: String?, toUser: String?, callType: String?, callerDevice: String?, callTimeInMilliSeconds: Long, isSynced: Boolean): Long {
    val callLogDetails = CallLogs()
    callLogDetails.callId = callId
    callLogDetails.fromUser = fromUser
    callLogDetails.toUser = toUser
    callLogDetails.callType = callType
    callLogDetails.callerDevice = callerDevice
    callLogDetails.startTime = 0
    callLogDetails.endTime = 0
    // Call states are 0 for incoming, 1 for outgoing and 2 for missed. Start and end stay 0 until
    // connect or end times are recorded.
    callLogDetails.callState = 1
    val timestampDateTime = callTimeInMilliSeconds
    callLogDetails.callTime = timestampDateTime
    callLogDetails.isSynced = isSynced
    // A row with the same primary key is replaced rather than duplicated.
    return FlyDatabase.daoSession.callLogsDao.insertOrReplace(callLogDetails)
}

fun insertMissedCallLog(callId: String?, fromUser: String?, toUser: String?, callType: String?, callerDevice: String?, callTimeInMilliSeconds: Long, isSynced: Boolean): Long {
    val callLogDetails = CallLogs()
    callLogDetails.callId = callId
    callLogDetails.fromUser = fromUser
    callLogDetails.toUser = toUser
    callLogDetails.callType = callType
    callLogDetails.callerDevice = callerDevice
    callLogDetails.startTime = 0
    callLogDetails.endTime = 0
    callLogDetails.callState = 2
    val timestampDateTime = callTimeInMilliSeconds
    callLogDetails.callTime = timestampDateTime
    callLogDetails.isSynced = isSynced
    return FlyDatabase.daoSession.callLogsDao.insertOrReplace(callLogDetails)
}

fun insertIncomingCallLog(callId: String?, fromUser: String?, toUser: String?, callType: String?, callerDevice: String?, callTimeInMilliSeconds: Long, isSynced: Boolean): Long {
    val callLogDetails = CallLogs()
    callLogDetails.callId = callId
    callLogDetails.fromUser = fromUser
    callLogDetails.toUser = toUser
    callLogDetails.callType = callType
    callLogDetails.callerDevice = callerDevice
    callLogDetails.startTime = 0
    callLogDetails.endTime = 0
    callLogDetails.callState = 0
    val timestampDateTime = callTimeInMilliSeconds
    callLogDetails.callTime = timestampDateTime
    callLogDetails.isSynced = isSynced
    return FlyDatabase.daoSession.callLogsDao.insertOrReplace(callLogDetails)
}

fun deleteCallLogEntry(callIdList: List<String>) {
    callIdList.forEach { id ->
        val deleteQuery: DeleteQuery<CallLogs>? = FlyDatabase.daoSession.callLogsDao.queryBuilder()
            .where(CallLogsDao.Properties.CallId.eq(id)).buildDelete()
        if (deleteQuery != null) {
            // Matching entities stay in the session cache after this delete, so the cache is
            // cleared after each id.
            deleteQuery.executeDeleteWithoutDetachingEntities()
            FlyDatabase.daoSession.clear()
        }
    }
}

fun deleteAllCallLog(){
    FlyDatabase.daoSession.callLogsDao.deleteAll()
}

fun insertCallLogs(callLogs: List<CallLogs>) {
    // All rows go in one transaction, so either every row is inserted or none is.
    FlyDatabase.daoSession.callLogsDao.insertInTx(callLogs)
}

fun updateCallLogs(callLogs: List<CallLogs>) {
    FlyDatabase.daoSession.callLogsDao.updateInTx(callLogs)
}

fun getAllCallLogs(): MutableList<CallLogs> {
    // Rows are ordered newest first by callTime.
    return FlyDatabase.daoSession.callLogsDao.queryBuilder().orderDesc(CallLogsDao.Properties.CallTime).list()
}

fun getAllCallLogs(listener: AsyncOperationListener?) {
    val query = FlyDatabase.daoSession.callLogsDao.queryBuilder().orderDesc(CallLogsDao.Properties.CallTime).build()
    val asyncSession = FlyDatabase.daoSession.startAsyncSession()
    // The listener runs on the main thread and gets the list as the operation result.
    asyncSession.listenerMainThread = listener
    asyncSession.queryList(query)
}

fun getUnreadMissedCallCount(resultReceiver: ResultReceiver) {
    val queryBuilder = FlyDatabase.daoSession.callLogsDao.queryBuilder().where(CallLogsDao.Properties.CallState.eq(2))
    val queryAsync = FlyDatabase.daoSession.startAsyncSession()
    queryAsync.setListenerMainThread { operation ->
        val operationResult = operation.result as List<CallLogs>
        // The unread count is all missed rows minus the total saved at the last mark-as-read. For
        // example, 7 missed rows with 5 stored gives 2.
        val missedCallCount =
            operationResult.size - SharedPreferenceManager.instance.getInt("missed_call_count")
        val bundle = Bundle()
        bundle.putInt("missed_call_count", missedCallCount)
        // The count is delivered with result code 1 under the key "missed_call_count".
        resultReceiver.send(1, bundle)
    }
    queryAsync.queryList(queryBuilder.build())
}

fun setAllUnreadMissedCallCountAsRead() {
    val queryBuilder = FlyDatabase.daoSession.callLogsDao.queryBuilder().where(CallLogsDao.Properties.CallState.eq(2))
    val queryAsync = FlyDatabase.daoSession.startAsyncSession()
    queryAsync.setListenerMainThread { operation ->
        val operationResult = operation.result as List<CallLogs>
        val missedCallCount = operationResult.size
        val notificationManager = (FlyDatabase.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        notificationManager.cancel(123)
        // Storing the current missed total as the baseline makes the unread count 0 until a new
        // missed call is added.
        SharedPreferenceManager.instance.storeInt("missed_call_count", missedCallCount)
    }
    queryAsync.queryList(queryBuilder.build())
}

fun updateCallConnectedStatus(callId: String, status: Int, timeStamp: Long) {
    // unique() expects at most one row per callId. A missing row is only logged.
    val callLogDetails = FlyDatabase.daoSession.queryBuilder(CallLogs::class.java)
        .where(CallLogsDao.Properties.CallId.eq(callId)).unique()
    if (callLogDetails != null) {
        callLogDetails.callState = status
        // Start and end are both set to the connect time, so the duration reads as zero until an
        // end time is written.
        callLogDetails.startTime = timeStamp
        callLogDetails.endTime = timeStamp
        FlyDatabase.daoSession.callLogsDao.update(callLogDetails)
    } else {
        LogMessage.i(TAG, "$NO_CALL_LOG_FOUND_WITH_CALL_ID$callId")
    }
}

fun updateCallstartEndTime(callId: String, startTime: Long, endTime: Long) {
    val callLogDetails = FlyDatabase.daoSession.queryBuilder(CallLogs::class.java)
        .where(CallLogsDao.Properties.CallId.eq(callId)).unique()
    if (callLogDetails != null) {
        callLogDetails.startTime = checkTimeStampValue(startTime)
        callLogDetails.endTime = checkTimeStampValue(endTime)
        FlyDatabase.daoSession.callLogsDao.update(callLogDetails)
    } else {
        LogMessage.i(TAG, "$NO_CALL_LOG_FOUND_WITH_CALL_ID$callId")
    }
}

fun updateCallEndedTimeAndType(callId: String, endTime: Long, callType: String?) {
    val callLogDetails = FlyDatabase.daoSession.queryBuilder(CallLogs::class.java)
        .where(CallLogsDao.Properties.CallId.eq(callId)).unique()
    if (callLogDetails != null) {
        callLogDetails.endTime = endTime
        callLogDetails.callType = callType
        FlyDatabase.daoSession.callLogsDao.update(callLogDetails)
    } else {
        LogMessage.i(TAG, "$NO_CALL_LOG_FOUND_WITH_CALL_ID$callId")
    }
}

/* a 16-digit timestamp is divided by 1000 */
fun checkTimeStampValue(timeStamp: Long): Long {
    var timestamp = timeStamp
    // A 16-digit value such as 1700000000000000 becomes 1700000000000. Any other digit count is
    // returned unchanged.
    if (timestamp.toString().length == 16) {
        timestamp = timestamp / 1000
    }
    return timestamp
}

companion object {

    private val TAG = "CallLogDatabaseManager"

    private const val NO_CALL_LOG_FOUND_WITH_CALL_ID = "No call log found with callId: "

    /**
     * This is the synchronous form of getUnreadMissedCallCount, and it queries on the caller's
     * thread.
     */
    fun getUnreadMissedCallCountInSync(): Int {
        val queryBuilder =
            FlyDatabase.daoSession.callLogsDao.queryBuilder().where(CallLogsDao.Properties.CallState.eq(2))
        val missedCallCount = queryBuilder.count()
        val missedCallNotSeenCount =
            SharedPreferenceManager.instance.getInt("missed_call_count")
        return missedCallCount.toInt() - missedCallNotSeenCount
    }
}
}
