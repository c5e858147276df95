/*
 * Keeps the local Room call-log table in step with the server and sends missed-call and
 * list-change callbacks to the app. fetchCallLogsFromServer downloads logs newer than the sync
 * time, and processCallLogs merges them into the table. Known rooms are updated; unknown ones are
 * inserted as outgoing, incoming or third-party entries, and the missed-call listener fires for
 * zero-length incoming calls. The uploadUnSyncedCallLogs overloads push unsynced rows first and
 * then download. The clear and delete calls change local rows only after the server answers with
 * status "200". Work that is launched runs on a background coroutine, and listener callbacks are
 * sent back to the UI thread through runOnUiThread.
 */
package com.norroria.flycall.webrtc.api

import android.app.NotificationManager
import android.content.Context
import android.widget.Toast
import com.google.gson.JsonArray
import com.norroria.R
import com.norroria.TAG
import com.norroria.getString
import com.norroria.isInternetAvailable
import com.norroria.runOnUiThread
import com.norroria.api.ChatManager
import com.norroria.api.FlyCore
import com.norroria.api.contacts.ContactManager
import com.norroria.flycall.call.database.CallLogRoomDatabase
import com.norroria.flycall.call.database.CallLogRoomDatabaseManager
import com.norroria.flycall.call.database.CallLogUtils
import com.norroria.flycall.call.database.model.CallLog
import com.norroria.flycall.call.utils.GroupCallUtils
import com.norroria.flycall.webrtc.CallLogger
import com.norroria.flycall.webrtc.Logger
import com.norroria.flycommons.FlyUtils
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.SharedPreferenceManager
import com.norroria.flycommons.models.CallLogDataItem
import com.norroria.flynetwork.ApiCalls
import com.norroria.flynetwork.di.NetworkComponent
import com.norroria.flynetwork.model.calllog.CallLogsPostRequest
import com.norroria.utils.CallMetaDataUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Kotlin object, so one shared instance. Its init block runs on first access, before any member is
 * used.
 */
object CallLogManager : BaseCallLogManager() {

    /**
     * Request keys and value for the deleteCalls body. PARAM_CALL_ID carries the list of room ids,
     * and PARAM_STATUS/STATUS_DELETE mark a per-entry delete.
     */
    private const val PARAM_CALL_ID = "roomIds"
    private const val PARAM_STATUS = "status"
    private const val STATUS_DELETE = "delete"

    /**
     * Registers this object with NetworkComponent on first access. The overloads without an
     * ApiCalls parameter read the inherited apiCalls and require it to be non-null through !!.
     */
    init {
        NetworkComponent(ChatManager.applicationContext).injectCallLog(this)
    }

    /**
     * Reads one row by room id straight from the DAO, without going through
     * CallLogRoomDatabaseManager. Returns null when the room has no stored log.
     */
    @JvmStatic
    fun getCallLog(roomId: String): CallLog? {
        return CallLogRoomDatabase.getInstance().callLogDao().getCallLog(roomId)
    }

    /**
     * Copies the room ids into a Gson JsonArray for the delete request, keeping their order. An
     * empty list gives an empty array.
     */
    private fun buildJsonArray(ids: List<String>): JsonArray {
        // If anything throws, the exception is logged and an empty JsonArray is returned instead,
        // so the request is still sent.
        return try {
            val jsonArray = JsonArray()
            ids.forEach { id ->
                jsonArray.add(id)
            }
            LogMessage.d(TAG, " #avcall   #callLog   :$jsonArray")
            jsonArray
        } catch (e: Exception) {
            e.printStackTrace()
            LogMessage.d(TAG, " #avcall   #callLog  :${e.message}")
            JsonArray()
        }
    }


    /**
     * Retrieves the call log.
     */
    @JvmStatic
    fun getCallLogs(): MutableList<CallLog> {
        LogMessage.d(TAG, " #avcall   #callLog   getCallLogs()")
        // Casts the manager's result to MutableList so callers can change the returned list.
        return CallLogRoomDatabaseManager.getAllCallLogs() as MutableList<CallLog>
    }

    /**
     * Retrieves the unread missed call count.
     */
    @JvmStatic
    val unreadMissedCallCount: Int
        get() {
            LogMessage.d(TAG, " #avcall   #callLog   getUnreadMissedCallCount()")
            // The count comes from CallLogRoomDatabaseManager on each read and is not cached here.
            return CallLogRoomDatabaseManager.getUnreadMissedCallCount()
        }

    /**
     * Marks all unread missed calls as read.
     */
    @JvmStatic
    fun markAllUnreadMissedCallsAsRead() {
        LogMessage.d(TAG, " #avcall   #callLog   markAllUnreadMissedCallsAsRead()")
        // Takes the current missed-call count from the database and stores it under
        // "missed_call_count". No rows are changed here; only the stored number and the
        // notification are touched.
        val count = CallLogRoomDatabaseManager.getMissedCallCount()
        val notificationManager =
            CallManager.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Cancels the status-bar notification posted under id 124, if one is showing.
        notificationManager.cancel(124)

        SharedPreferenceManager.instance.storeInt("missed_call_count", count)
    }

    /**
     * Paged read: page and limit are passed through unchanged, and the result is cast to
     * MutableList like getCallLogs.
     */
    @JvmStatic
    fun getCallLogsByPage(page: Int, limit: Long): MutableList<CallLog> {
        LogMessage.d(TAG, " #avcall   #callLog   getCallLogsByPage()")
        return CallLogRoomDatabaseManager.getCallLogsByPage(page, limit) as MutableList<CallLog>
    }

    /**
     * Downloads logs from the server and merges them locally. When offline, it shows a toast and
     * returns without a request. A non-successful HTTP response only logs through serverError, so
     * the local table stays as it was.
     */
    suspend fun fetchCallLogsFromServer(apiCalls: ApiCalls) {
        val userJid = CallManager.getCurrentUserId()
        if (!isInternetAvailable(CallManager.applicationContext)) {
            showNetworkError()
            return
        }
        // The sync time is the callTime of the first row returned. If there is no row it is 0,
        // which asks the server for the full history. For example, a first row with callTime 1700
        // sends 1700, and an empty table sends 0.
        val unSyncedCallLog = CallLogRoomDatabaseManager.getSyncedCallLogs()
        val syncTime: Long = if (unSyncedCallLog.isNotEmpty()) {
            // fetch last call time from sync call logs
            unSyncedCallLog[0].callTime!!
        } else {
            // pass the parameter as 0 for complete call log sync
            0L
        }
        LogMessage.v("CALL_LOG", " #callLog  SYNCTIME:---$syncTime")
        // The callTime of that first row must be non-null, otherwise the !! above throws before
        // this request.
        val callLogResponse = apiCalls.getCallLog(syncTime)
        LogMessage.d(TAG, " #avcall   #callLog   getCallLogs callLogResponse: $callLogResponse")
        LogMessage.d(
            TAG,
            " #avcall   #callLog   getCallLogs callLogResponse body: ${callLogResponse.body()?.data}"
        )
        LogMessage.v(
            "CALL_LOG",
            " #callLog  getCallLogs callLogResponse body::---" + callLogResponse.body()?.data
        )
        if (callLogResponse.isSuccessful) {
            val callLogResponseData = callLogResponse.body()!!
            // The app-level status travels as a string inside a successful HTTP body. Only "200"
            // changes the table; "204" and any other value are just logged.
            when (callLogResponseData.status) {
                "200" -> {
                    // The third argument becomes isFromInitialDataFetch. It is true only when
                    // syncTime was non-zero, so only then do missed-call callbacks fire and
                    // third-party rows get inserted.
                    processCallLogs(
                        userJid,
                        callLogResponseData.data.callLogs,
                        syncTime != 0L
                    )
                    // The listener is notified on the UI thread after processCallLogs has written
                    // every row, so a list reload sees the merged data.
                    runOnUiThread {
                        _callLogsListener?.onCallLogsUpdated()
                    }
                }

                "204" -> {
                    LogMessage.e(TAG, " #avcall   #callLog   No records found")
                }

                else -> {
                    LogMessage.e(TAG, callLogResponseData.status)
                }
            }
        } else {
            serverError()
        }
    }

    /**
     * Overwrites callMetaData on an existing row using the server value. A Gson JsonNull stores an
     * empty string; anything else stores the value's toString(). If the value is a Kotlin null,
     * the safe call gives null, the else branch runs, and the text "null" is stored.
     */
    private fun checkAndUpdateCallMetaData(item: CallLogDataItem, existingCallLog: CallLog) {
        LogMessage.v("CALL_LOG", " #callLog   #processCallLog checkAndUpdateCallMetaData ")
        val callMetaDataFromApiResponseObject = item.callMetaDataFromApiResponse
        val callMetaDataFromApiResponseString= callMetaDataFromApiResponseObject.toString()
        val isApiResponseMetaDataJsonNull= callMetaDataFromApiResponseObject?.isJsonNull
        val isApiResponseMetaDataSize= callMetaDataFromApiResponseObject.toString().length
        // Computed only for the log lines below; none of these three values affects the result.
        val isApiResponseMetaDataStringNull = callMetaDataFromApiResponseString.contains("NULL")
        LogMessage.v("CALL_LOG", " #callLog   #processCallLog isApiResponseMetaDataJsonNull" + isApiResponseMetaDataJsonNull)
        LogMessage.v("CALL_LOG", " #callLog   #processCallLog isApiResponseMetaDataSize" + isApiResponseMetaDataSize)
        LogMessage.v("CALL_LOG", " #callLog   #processCallLog isApiResponseMetaDataStringNull" + isApiResponseMetaDataStringNull)
        LogMessage.v("CALL_LOG", " #callLog   #processCallLog callMetaDataFromApiResponse" + callMetaDataFromApiResponseObject)

        if (isApiResponseMetaDataJsonNull == true) {
            existingCallLog.callMetaData = ""
            LogMessage.v(
                "CALL_LOG",
                " #callLog   #processCallLog null value " + existingCallLog.callMetaData
            )
        } else {
            LogMessage.v(
                "CALL_LOG",
                " #callLog   #processCallLog UPDATED_DB:---Call log callMetaData Updated:--" + existingCallLog.callMetaData
            )
            // The log line above prints the old value because it runs before this assignment.
            existingCallLog.callMetaData = callMetaDataFromApiResponseObject.toString()
        }
    }

    /**
     * Same rule as checkAndUpdateCallMetaData, for new rows: JsonNull becomes "", and anything
     * else, including a Kotlin null, becomes its toString().
     */
    private fun checkAndGetCallMetaDataString(item: CallLogDataItem): String {
        return if (item.callMetaDataFromApiResponse?.isJsonNull == true) {
            ""
        } else {
            item.callMetaDataFromApiResponse.toString()
        }
    }

    /**
     * Inserts a call where the current user is neither caller nor callee. Used only from
     * processCallLogs when isFromInitialDataFetch is true. Any exception, including one from the
     * !! reads, is caught and logged, so one bad item does not stop the loop.
     */
    private fun missedCallLog(item: CallLogDataItem) {
        try {
            // Leaves the room alone if a row for it already exists, so repeated syncs never insert
            // it twice.
            val existingCallLog = CallLogRoomDatabaseManager.getCallLog(item.roomId!!)
            if (existingCallLog != null) {
                return
            }
            // callState is 2 when the call lasted any time and 0 when endTime equals startTime.
            // For example, start 5000 and end 5000 give 0, which counts as missed; start 5000 and
            // end 9000 give 2.
            val isMissedCall =
                if (item.endTime!! - item.startTime!! != 0L) 2 else 0
            var fromUser = item.fromUser
            // A fromUser that ContactManager rejects as a JID is converted with FlyUtils.getJid.
            // The converted value is used for the profile lookup, the stored row and the listener
            // call, while the user-list helper below still gets the raw item.fromUser.
            if (!ContactManager.isValidJid(item.fromUser!!)) fromUser =
                FlyUtils.getJid(item.fromUser!!)
            // The profile's name and image become nickName and profileImage on the row. Both stay
            // null if no profile is returned.
            val userInfo = FlyCore.getUserProfile(fromUser!!)
            CallLogger.callLog("CALL_LOG",
                " #callLog  #processCallLog missedCallLog callMetaDataString " +
                        CallMetaDataUtils.convertMetaDataStringToArray(item.callMetaDataFromApiResponse.toString())
            )
            CallLogger.callLog(
                "CALL_LOG",
                " #callLog  #processCallLog missedCallLog toUser " + item.toUser
            )
            // The stored participant list first drops the current user and then gets the caller
            // added, so the caller appears in the list of this third-party call.
            val userListWithoutCurrentUser =
                GroupCallUtils.getUserListFromStringWithoutCurrentUser(item.userList)
            CallLogger.callLog(
                "CALL_LOG",
                " #callLog  #processCallLog missedCallLog userList " + userListWithoutCurrentUser
            )
            val userListWithCaller = GroupCallUtils.getUserListWithoutCurrentUserAndWithCaller(
                userListWithoutCurrentUser,
                item.fromUser
            )
            CallLogger.callLog(
                "CALL_LOG",
                " #callLog  #processCallLog missedCallLog getUserListWithoutCurrentUserAndWithCaller " +
                        userListWithCaller
            )
            // The row is saved as already synced and visible. Unlike the inserts in
            // processCallLogs, callMetaData is stored as the raw toString() without the JsonNull
            // check.
            CallLogRoomDatabaseManager.insertCallLog(
                CallLog(
                    roomId = item.roomId,
                    groupId = item.groupId,
                    fromUser = fromUser,
                    toUser = item.toUser,
                    userList = userListWithCaller,
                    inviteUserList = GroupCallUtils.getUserListFromString(item.inviteUserList),
                    callType = item.callType,
                    callMode = item.callMode,
                    callerDevice = item.callerDevice,
                    startTime = item.startTime!!,
                    endTime = item.endTime!!,
                    callTime = item.callTime!!,
                    callState = isMissedCall,
                    sessionStatus = item.sessionStatus,
                    isSync = true,
                    isDisplay = true,
                    isCarbonAnswered = false,
                    nickName = userInfo?.name,
                    profileImage = userInfo?.image,
                    null,
                    null,
                    false,
                    callMetaData = item.callMetaDataFromApiResponse.toString()
                )
            )
            // The missed-call listener fires only for zero-length calls. It gets whether the mode
            // is "onetoone", the caller, the group, the call type, the full user list and the
            // metadata converted to an array.
            if (isMissedCall == 0) {
                val callMetaDataString =
                    CallMetaDataUtils.convertMetaDataStringToArray(item.callMetaDataFromApiResponse.toString())
                CallManager.getMissedCallListener()?.onMissedCall(
                    item.callMode == "onetoone",
                    fromUser,
                    item.groupId,
                    item.callType!!,
                    GroupCallUtils.getUserListFromString(item.userList),
                    callMetaDataString
                )
                CallLogger.callLog(
                    "CALL_LOG",
                    " #callLog  #processCallLog Missed call notification triggered-->"
                )
            }
        } catch (e: Exception) {
            // Only logged; no row is written for an item that throws before the insert.
            LogMessage.e(TAG, " #callLog  exception in missed call-->$e")
            CallLogger.callLog("CALL_LOG", " #callLog  exception in missed call-->$e")
        }
    }

    /**
     * Fires the missed-call listener for a newly inserted incoming row. Both conditions must hold:
     * the flag is set and callState is 0. Here fromUser goes to the listener as it is, without JID
     * conversion.
     */
    private fun processMissedCall(
        isFromInitialDataFetch: Boolean, item: CallLogDataItem, isMissedCall: Int
    ) {
        if (isFromInitialDataFetch && isMissedCall == 0) {
            val callMetaDataString =
                CallMetaDataUtils.convertMetaDataStringToArray(item.callMetaDataFromApiResponse.toString())
            CallManager.getMissedCallListener()?.onMissedCall(
                item.callMode == "onetoone",
                item.fromUser!!,
                item.groupId,
                item.callType!!,
                GroupCallUtils.getUserListFromString(item.userList),
                callMetaDataString
            )
            CallLogger.callLog(
                "CALL_LOG",
                " #callLog  #processCallLog Missed call notification triggered 1-->"
            )
        }
    }

    /**
     * Merges server items one at a time. A known room gets its times, state, users and metadata
     * updated. Otherwise the item is inserted as outgoing when the current user is fromUser, as
     * incoming when the current user is toUser, or, only with isFromInitialDataFetch, as a
     * third-party call. Each item's roomId must be non-null, and inserted items also need
     * startTime, endTime and callTime; these !! reads are not caught here.
     */
    fun processCallLogs(
        currentUserJid: String,
        callLogDataItems: List<CallLogDataItem>,
        isFromInitialDataFetch: Boolean = false
    ) {

        LogMessage.i(
            TAG,
            " #avcall   #callLog   #processCallLog Call logs list size: ${callLogDataItems.size}"
        )
        for (item in callLogDataItems) {
            // The room id is the key: each room maps to at most one row, so the same item seen
            // again becomes an update, not a duplicate.
            val existingCallLog = CallLogRoomDatabaseManager.getCallLog(item.roomId!!)
            // The update keeps the row's parties, type, mode, sync flag and names, and replaces
            // only the timing, state, user list and metadata with the server values.
            if (existingCallLog != null) {
                existingCallLog.startTime = item.startTime
                existingCallLog.endTime = item.endTime
                existingCallLog.callTime = item.callTime
                existingCallLog.callState = item.callState
                existingCallLog.userList = GroupCallUtils.getUserListFromString(item.userList)
                checkAndUpdateCallMetaData(item, existingCallLog)
                CallLogRoomDatabaseManager.updateCallLog(existingCallLog)
                LogMessage.i(
                    TAG,
                    " #avcall   #callLog   #processCallLog Call logs data updated: ${callLogDataItems.size}"
                )
                LogMessage.v(
                    "CALL_LOG",
                    " #callLog  #processCallLog UPDATED_DB:---Call log Updated:--" + item.roomId
                )
            } else if (item.fromUser == currentUserJid) {
                // Outgoing call: callState is always 1, whatever the server sent. Names and images
                // are left null.
                LogMessage.i(
                    TAG,
                    " #avcall   #callLog   #processCallLog Call logs fromUser"
                )
                val callMetaDataFromApi = checkAndGetCallMetaDataString(item)
                LogMessage.v(
                    "CALL_LOG",
                    " #callLog  #processCallLog Call logs fromUser callMetaDataFromApi:$callMetaDataFromApi"
                )
                CallLogRoomDatabaseManager.insertCallLog(
                    CallLog(roomId = item.roomId,
                        groupId = item.groupId,
                        fromUser = item.fromUser,
                        toUser = item.toUser,
                        userList = GroupCallUtils.getUserListFromString(item.userList),
                        inviteUserList = GroupCallUtils.getUserListFromString(item.inviteUserList),
                        callType = item.callType,
                        callMode = item.callMode,
                        callerDevice = item.callerDevice,
                        startTime = item.startTime!!,
                        endTime = item.endTime!!,
                        callTime = item.callTime!!,
                        callState = 1,
                        sessionStatus = item.sessionStatus,
                        isSync = true,
                        isDisplay = true,
                        isCarbonAnswered = false,
                        nickName = null,
                        profileImage = null,
                        null,
                        null,
                        false,
                        callMetaData = callMetaDataFromApi
                    )

                )
                LogMessage.v(
                    "CALL_LOG",
                    " #callLog  #processCallLog fromUser ADDED_DB:---New Call log inserted:--" + item.roomId
                )
            } else if (item.toUser == currentUserJid) {
                // Incoming call: callState uses the same duration rule as missedCallLog, giving 0
                // for a zero-length call and 2 otherwise.
                LogMessage.i(
                    TAG,
                    " #avcall   #callLog   #processCallLog Call logs toUser"
                )
                val isMissedCall =
                    if (item.endTime!! - item.startTime!! != 0L) 2 else 0
                val callMetaDataFromApi = checkAndGetCallMetaDataString(item)
                LogMessage.v(
                    "CALL_LOG",
                    " #callLog  #processCallLog Call logs toUser callMetaDataFromApi:$callMetaDataFromApi"
                )
                CallLogRoomDatabaseManager.insertCallLog(
                    CallLog(roomId = item.roomId,
                        groupId = item.groupId,
                        fromUser = item.fromUser,
                        toUser = item.toUser,
                        userList = GroupCallUtils.getUserListFromString(item.userList),
                        inviteUserList = GroupCallUtils.getUserListFromString(item.inviteUserList),
                        callType = item.callType,
                        callMode = item.callMode,
                        callerDevice = item.callerDevice,
                        startTime = item.startTime!!,
                        endTime = item.endTime!!,
                        callTime = item.callTime!!,
                        callState = isMissedCall,
                        sessionStatus = item.sessionStatus,
                        isSync = true,
                        isDisplay = true,
                        isCarbonAnswered = false,
                        nickName = null,
                        profileImage = null,
                        null,
                        null,
                        false,
                        callMetaData = callMetaDataFromApi
                    )
                )
                LogMessage.v(
                    "CALL_LOG",
                    " #callLog  #processCallLog toUser ADDED_DB:---New Call log inserted:--" + item.roomId
                )
                // Runs after the insert, so the row already exists when the missed-call listener
                // reacts.
                processMissedCall(isFromInitialDataFetch, item, isMissedCall)
            } else {
                // Third-party items are skipped completely when the flag is false, so a full sync
                // (syncTime 0) never stores them.
                if (isFromInitialDataFetch) {
                    LogMessage.i(
                        TAG,
                        " #avcall   #callLog   #processCallLog Call logs isFromInitialDataFetch"
                    )
                    missedCallLog(item)
                    LogMessage.v(
                        "CALL_LOG",
                        " #callLog  #processCallLog missedCallLog ADDED_DB:---New Call log inserted isFromInitialDataFetch:--" + item.roomId
                    )
                }
            }
            // Runs on each loop pass and always receives the whole input list, not the current
            // item.
            CallManager.getCallLogListener()?.validatecallLog(callLogDataItems)

        }
        // The first time this runs with "is_first" unset, it stores the missed-call count and sets
        // the flag. Later runs skip this step.
        val preferences = SharedPreferenceManager.instance
        val isFirst = preferences.getBoolean("is_first")
        if (!isFirst) {
            markAllUnreadMissedCallsAsRead()
            preferences.storeBoolean("is_first", true)
        }
    }

    /**
     * Shows the no-internet toast on the UI thread. It is a suspend function only to match its
     * callers; it does not wait for the toast.
     */
    private suspend fun showNetworkError() {
        runOnUiThread {
            Toast.makeText(
                CallManager.applicationContext, getString(
                    R.string.fly_call_error_msg_no_internet
                ), Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Only writes an info log; callers get no failure callback.
     */
    private suspend fun serverError() {
        LogMessage.i(TAG, "Server error, kindly try again later")
    }

    /**
     * Upload-then-download using the supplied ApiCalls. It does nothing while a call is in
     * progress. The work runs in a new IO-dispatcher coroutine, so the method returns at once.
     */
    fun uploadUnSyncedCallLogs(apiCalls: ApiCalls) {
        LogMessage.d(TAG, " #avcall   #callLog   uploadUnSyncedCallLogs()")
        if (CallManager.isOnGoingCall()) {
            CallLogger.callTestingLog("#callLog--->couldn't process upload unSync call logs due to user is ongoing call")
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            // Check for un synced call logs
            val callLogs = CallLogRoomDatabaseManager.getUnSyncedCallLogs()
            if (callLogs.isNotEmpty()) {
                val callLogsPostRequest = CallLogsPostRequest()
                // prepareCallLogDataItems also sets isSync = true on the displayed CallLog objects
                // in callLogs. Those same objects are then passed to updateCallLogs after a
                // successful post.
                callLogsPostRequest.callLogs = prepareCallLogDataItems(callLogs)
                LogMessage.d(
                    TAG,
                    " #avcall   #callLog   uploadUnSyncedCallLogs callLogsPostRequest: ${
                        FlyUtils.getGSONInstance().toJson(callLogsPostRequest)
                    }"
                )
                val syncResponse = apiCalls.syncCallLogs(callLogsPostRequest)
                LogMessage.d(
                    TAG,
                    " #avcall   #callLog   uploadUnSyncedCallLogs syncResponse: $syncResponse"
                )
                // Local rows are updated and a fresh download runs only after the server accepts
                // the upload. On failure nothing is downloaded.
                if (syncResponse.isSuccessful) {
                    // Mark all synced call logs as synced
                    CallLogRoomDatabaseManager.updateCallLogs(callLogs)
                    // Store call logs in DB
                    fetchCallLogsFromServer(apiCalls)
                } else {
                    LogMessage.i(TAG, "Server error, kindly try again later")
                }
            } else {
                // With nothing to upload, the download runs directly.
                LogMessage.i(TAG, " #avcall   #callLog   No un synced call logs found")
                // Download call logs from server
                fetchCallLogsFromServer(apiCalls)
            }
        }
    }

    /**
     * Same flow as the overload above, but it uses the injected apiCalls and launches in scope. It
     * does not check for a call in progress.
     */
    fun uploadUnSyncedCallLogs() {
        LogMessage.d(TAG, " #avcall   #callLog   uploadUnSyncedCallLogs()")
        scope.launch {
            // Check for un synced call logs
            val callLogs = CallLogRoomDatabaseManager.getUnSyncedCallLogs()
            if (callLogs.isNotEmpty()) {
                val callLogsPostRequest = CallLogsPostRequest()
                callLogsPostRequest.callLogs = prepareCallLogDataItems(callLogs)
                LogMessage.d(
                    TAG,
                    " #avcall   #callLog   uploadUnSyncedCallLogs callLogsPostRequest: ${
                        FlyUtils.getGSONInstance().toJson(callLogsPostRequest)
                    }"
                )
                // apiCalls must be non-null here, because the !! uses below throw inside the
                // coroutine otherwise.
                val syncResponse = apiCalls?.syncCallLogs(callLogsPostRequest)
                LogMessage.d(
                    TAG,
                    " #avcall   #callLog   uploadUnSyncedCallLogs syncResponse: $syncResponse"
                )
                if (syncResponse!!.isSuccessful) {
                    // Mark all synced call logs as synced
                    CallLogRoomDatabaseManager.updateCallLogs(callLogs)
                    // Store call logs in DB
                    fetchCallLogsFromServer(apiCalls!!)
                } else {
                    LogMessage.i(TAG, "Server error, kindly try again later")
                }
            } else {
                LogMessage.i(TAG, " #avcall   #callLog   No un synced call logs found")
                // Download call logs from server
                fetchCallLogsFromServer(apiCalls!!)
            }
        }
    }

    /**
     * Builds the upload payload from local rows. Rows with isDisplay false are left out and keep
     * their isSync value. User lists are turned into comma-joined strings, and stored metadata is
     * attached when it parses.
     */
    fun prepareCallLogDataItems(callLogs: List<CallLog>): List<CallLogDataItem> {
        val callLogDataItem: ArrayList<CallLogDataItem> = arrayListOf()
        Logger.i(CallLogUtils.TAG, "#calllog prepareCallLogDataItems callLogs:$callLogs")
        callLogs.forEach { callLog ->
            if (callLog.isDisplay) {
                val logDataItem = CallLogDataItem()
                logDataItem.roomId = callLog.roomId
                logDataItem.groupId = callLog.groupId
                logDataItem.fromUser = callLog.fromUser
                logDataItem.toUser = callLog.toUser
                // When the current user placed the call, the caller's JID is taken out of both
                // lists by GroupCallUtils. Both lists must then be non-null because of the !!.
                if (CallManager.getCurrentUserId() == callLog.fromUser) {
                    logDataItem.userList = GroupCallUtils.getUserJidAsStringWithoutCaller(
                        callLog.userList!!,
                        callLog.fromUser
                    )
                    logDataItem.inviteUserList = GroupCallUtils.getUserJidAsStringWithoutCaller(
                        callLog.inviteUserList!!,
                        callLog.fromUser
                    )
                } else {
                    // For other calls the lists are joined with "," as they are; a null list stays
                    // null.
                    logDataItem.userList = callLog.userList?.joinToString(",")
                    logDataItem.inviteUserList = callLog.inviteUserList?.joinToString(",")

                    Logger.i(
                        CallLogUtils.TAG,
                        "#calllog prepareCallLogDataItems userList:${logDataItem.userList}"
                    )
                    Logger.i(
                        CallLogUtils.TAG,
                        "#calllog prepareCallLogDataItems inviteUserList:${logDataItem.inviteUserList}"
                    )

                }

                logDataItem.callType = callLog.callType
                logDataItem.callMode = callLog.callMode
                logDataItem.callerDevice = callLog.callerDevice
                logDataItem.startTime = callLog.startTime
                logDataItem.endTime = callLog.endTime
                logDataItem.callTime = callLog.callTime
                logDataItem.callState = callLog.callState
                checkAndInsertCallMetaData(callLog, logDataItem)
                callLogDataItem.add(logDataItem)
                Logger.i(
                    CallLogUtils.TAG,
                    "#calllog prepareCallLogDataItems callLogDataItem:$logDataItem"
                )
                // Only changes the object in memory; the caller has to save it.
                callLog.isSync = true
            }
        }
        return callLogDataItem
    }

    /**
     * Copies stored metadata into the payload as a Gson element. Any exception is caught and
     * logged, which leaves the item's metadata as it was.
     */
    private fun checkAndInsertCallMetaData(callLog: CallLog, logDataItem: CallLogDataItem) {
        Logger.i(CallLogUtils.TAG, "#calllog prepareCallLogDataItems checkAndInsertCallMetaData!!")
        try {
            if(!callLog.callMetaData.isNullOrEmpty()
                && callLog.callMetaData!!.length > 0){
                // Parsing to JSONObject is used for logging, but it also throws on text that is
                // not a JSON object. In that case the catch runs and the element is never set.
                val callMetaObject = callLog.callMetaData?.let { JSONObject(it) }
                Logger.i(CallLogUtils.TAG, "#calllog prepareCallLogDataItems callMetaJsonObject:$callMetaObject")
                // The element is set only when the conversion returns non-null.
                val elementOutput = CallMetaDataUtils.convertMetaDataStringToElement(callLog.callMetaData!!)
                if(elementOutput != null){
                    Logger.i(CallLogUtils.TAG, "#calllog prepareCallLogDataItems elementOutput:$elementOutput")
                    logDataItem.callMetaDataFromApiResponse = elementOutput
                }
            }
        }
        catch (e:Exception){
            e.printStackTrace()
            LogMessage.e(TAG, "prepareCallLogDataItems exceptions!!")
        }
    }


    /**
     * Asks the server to clear the whole log and, only on status "200", empties the local table
     * and calls the listener on the UI thread. Offline, it shows the toast; on failure it only
     * logs.
     */
    fun clearCallLog(apiCalls: ApiCalls, callLogListener: CallLogActionListener) {
        LogMessage.d(TAG, " #avcall   #callLog   clearCallLog()")
        scope.launch {
            if (isInternetAvailable(CallManager.applicationContext)) {
                val jsonObject = HashMap<String, Any>()
                // The request carries an empty roomIds list and no status key, while deleteCallLog
                // sends ids plus "delete".
                jsonObject[PARAM_CALL_ID] = emptyList<String>()
                val response = apiCalls.deleteCalls(jsonObject)

                if (response.isSuccessful) {
                    val responseBody = response.body()!!
                    LogMessage.d(TAG, " #avcall   #callLog   clearCallLog: $responseBody")
                    // The body's status is compared as a string, so it must print as exactly
                    // "200".
                    if ("200" == responseBody.status.toString()) {
                        CallLogRoomDatabaseManager.clearCallLogs()
                        LogMessage.d(
                            TAG,
                            " #avcall   #callLog   clearCallLog: ${CallLogRoomDatabaseManager.getAllCallLogs()?.size}"
                        )
                        runOnUiThread {
                            callLogListener.onActionSuccess()
                        }
                    } else {
                        serverError()
                    }
                } else {
                    serverError()
                }
            } else {
                showNetworkError()
            }
        }
    }

    /**
     * Same as the overload above, using the injected apiCalls. The !! throws inside the coroutine
     * if apiCalls is null.
     */
    fun clearCallLog(callLogListener: CallLogActionListener) {
        LogMessage.d(TAG, " #avcall   #callLog   clearCallLog()..")
        scope.launch {
            if (isInternetAvailable(CallManager.applicationContext)) {
                val jsonObject = HashMap<String, Any>()
                jsonObject.put(PARAM_CALL_ID, emptyList<String>())
                val response = apiCalls?.deleteCalls(jsonObject)!!

                if (response.isSuccessful) {
                    val responseBody = response.body()!!
                    LogMessage.d(TAG, " #avcall   #callLog   clearCallLog: $responseBody")
                    if ("200" == responseBody.status.toString()) {
                        CallLogRoomDatabaseManager.clearCallLogs()
                        LogMessage.d(
                            TAG,
                            " #avcall   #callLog   clearCallLog: ${CallLogRoomDatabaseManager.getAllCallLogs()?.size}"
                        )
                        runOnUiThread {
                            callLogListener.onActionSuccess()
                        }
                    } else {
                        serverError()
                    }
                } else {
                    serverError()
                }
            } else {
                showNetworkError()
            }
        }
    }

    /**
     * Local-only reset: zeroes the two paging counters in preferences and empties the table,
     * without any server call.
     */
    @JvmStatic
    fun clearCallLogs() {
        val preferences = SharedPreferenceManager.instance
        preferences.storeInt("call_log_total_page_size", 0)
        preferences.storeInt("call_log_last_page_fetched", 0)
        CallLogRoomDatabaseManager.clearCallLogs()
    }

    /**
     * Zeroes only the paging counters and leaves the stored rows in place.
     */
    @JvmStatic
    fun clearCallLogsSession() {
        val preferences = SharedPreferenceManager.instance
        preferences.storeInt("call_log_total_page_size", 0)
        preferences.storeInt("call_log_last_page_fetched", 0)
    }


    /**
     * Deletes the given room ids on the server. Only after a "200" status are the same ids removed
     * locally and the listener called on the UI thread.
     */
    fun deleteCallLog(apiCalls: ApiCalls, callId: List<String>, callLogListener: CallLogActionListener) {
        LogMessage.d(TAG, " #avcall   #callLog   deleteCallLog()")
        scope.launch {
            if (isInternetAvailable(CallManager.applicationContext)) {
                val jsonObject = HashMap<String, Any>()
                // If building the JsonArray fails, an empty array is sent with "delete". On a
                // "200" the local delete still uses the full callId list.
                jsonObject[PARAM_CALL_ID] = buildJsonArray(callId)
                jsonObject[PARAM_STATUS] = STATUS_DELETE
                val response = apiCalls.deleteCalls(jsonObject)

                if (response.isSuccessful) {
                    val responseBody = response.body()!!
                    LogMessage.d(TAG, " #avcall   #callLog   deleteCallLog: $responseBody ")
                    if ("200" == responseBody.status.toString()) {
                        CallLogRoomDatabaseManager.deleteCallLogEntry(callId)
                        runOnUiThread {
                            callLogListener.onActionSuccess()
                        }
                    } else {
                        serverError()
                    }
                } else {
                    serverError()
                }
            } else {
                showNetworkError()
            }
        }
    }

    /**
     * Same as the overload above, using the injected apiCalls, which must be non-null for the !!
     * on the response.
     */
    fun deleteCallLog(callId: List<String>, callLogListener: CallLogActionListener) {
        LogMessage.d(TAG, " #avcall   #callLog   deleteCallLog()")
        scope.launch {
            if (isInternetAvailable(CallManager.applicationContext)) {
                val apiCalls = apiCalls
                val jsonObject = HashMap<String, Any>()
                jsonObject[PARAM_CALL_ID] = buildJsonArray(callId)
                jsonObject[PARAM_STATUS] = STATUS_DELETE
                val response = apiCalls?.deleteCalls(jsonObject)

                if (response!!.isSuccessful) {
                    val responseBody = response.body()!!
                    LogMessage.d(TAG, " #avcall   #callLog   deleteCallLog: $responseBody ")
                    if ("200" == responseBody.status.toString()) {
                        CallLogRoomDatabaseManager.deleteCallLogEntry(callId)
                        runOnUiThread {
                            callLogListener.onActionSuccess()
                        }
                    } else {
                        serverError()
                    }
                } else {
                    serverError()
                }
            } else {
                showNetworkError()
            }
        }
    }

    /**
     * One-method callback for clear and delete. It runs on the UI thread and only on success;
     * failures give no callback.
     */
    fun interface CallLogActionListener {
        fun onActionSuccess()
    }

    /**
     * Listener notified by fetchCallLogsFromServer after a "200" merge. It is set through
     * setCallLogsListener.
     */
    private var _callLogsListener: CallLogsListener? = null

    /**
     * Coroutine scope for clear, delete and the upload overload without ApiCalls. It is a var, so
     * callers can replace it.
     */
    var scope = GlobalScope

    @JvmStatic
    fun getCallLogsListener(): CallLogsListener? {
        Logger.d(TAG, " #avcall  #callLog  getCallLogsListener")
        return _callLogsListener
    }

    /**
     * Stores the listener here and passes it to CallLogUtils, so both hold the same listener.
     * Passing null clears it in both places.
     */
    @JvmStatic
    fun setCallLogsListener(listener: CallLogsListener?) {
        Logger.d(TAG, " #avcall  #callLog  setCallLogsListener: $listener")
        _callLogsListener = listener
        CallLogUtils.setCallLogsListener(listener)
    }

    /**
     * onCallLogsUpdated is called on the UI thread after each successful "200" download merge.
     */
    interface CallLogsListener {
        fun onCallLogsUpdated()
        fun onCallLogsDeleted(isDeleted: Boolean, callIds: ArrayList<String>)
    }
}
