/*
 * Keeps call history rows in CallLogRoomDatabaseManager up to date as a call is missed, received,
 * placed, connected, attended and ended, keyed by call or room id. Every public method except
 * setCallLogsListener writes nothing when GroupCallUtils.isCallLinkBehaviourMeet returns true.
 * Most update methods read the row by id, change a few fields on it and write it back with
 * updateCallLog. Incoming and outgoing inserts key the row by GroupCallUtils.getRoomId, so the
 * room id must already be set when they are called. Missed-call insert, end time, display and
 * invite updates then tell the single registered listener on the UI thread.
 */
package com.norroria.flycall.call.database

import com.norroria.FlyExtensions
import com.norroria.flycall.call.database.model.CallLog
import com.norroria.flycall.call.utils.GroupCallUtils
import com.norroria.flycall.webrtc.Logger
import com.norroria.flycall.webrtc.api.CallLogManager
import com.norroria.flycall.webrtc.api.CallManager
import com.norroria.flycommons.SharedPreferenceManager

import java.util.ArrayList

object CallLogUtils {
    private val logTag: String = "CallLogUtils"
    /**
     * Only one listener is held; setCallLogsListener replaces it, and while it is null the update
     * notifications are dropped.
     */
    private var callLogsListener: CallLogManager.CallLogsListener? = null

    private fun isCallLinkMeet(): Boolean {
        return GroupCallUtils.isCallLinkBehaviourMeet()
    }

    private fun notifyCallLogsListener() {
        Logger.i(logTag, "#calllog notifyCallLogsListener")
        // The listener is read when the posted block runs on the UI thread, not when it is posted,
        // so a listener swapped in between still receives the callback.
        FlyExtensions.runOnUiThread {
            callLogsListener?.onCallLogsUpdated()
        }
    }

    /**
     * Only updateCallDirection calls this, and it passes the current room id.
     */
    private fun updateConnectedStatus(callId: String?, connectedState: Int) {
        if(isCallLinkMeet()){
            return
        }
        // Every stored time in this object is milliseconds times 1000, so a clock value of 1,500
        // ms is stored as 1,500,000.
        val time = System.currentTimeMillis() * 1000
        CallLogRoomDatabaseManager.updateCallConnectedStatus(
            callId,
            connectedState,
            time
        )
        Logger.i(logTag, "#calllog updateCallConnectedStatus roomId:$callId")
    }

    /**
     * Turns the row for callId into a missed call, updating it if it exists or inserting it
     * otherwise, and notifies the listener in both cases.
     */
    @JvmStatic
    fun insertMissedCallLog(
        callTo: String?,
        callFrom: String?,
        calledUser: ArrayList<String>?,
        callMode: String?,
        callType: String?,
        callId: String,
        platform: String?,
        callMetadata: String? = ""
    ) {
        if (isCallLinkMeet()) {
            return
        }
        Logger.i(logTag, "#calllog insertMissedCallLog")
        Logger.i(logTag, "#calllog insertMissedCallLog endUserJid:$callTo")
        Logger.i(logTag, "#calllog insertMissedCallLog userList:$calledUser")
        Logger.i(logTag, "#calllog insertMissedCallLog callMode:$callMode")
        Logger.i(logTag, "#calllog insertMissedCallLog callType:$callType")
        Logger.i(logTag, "#calllog insertMissedCallLog roomId:$callId")
        Logger.i(logTag, "#calllog insertMissedCallLog callMetadata:$callMetadata")
        val callLogItem = CallLogRoomDatabaseManager.getCallLog(callId)
        if (callLogItem != null) {
            /**Decrements the missed call count when a previously displayed missed call is being changed to the missed call state again**/
            if (callLogItem.callState == 0 && callLogItem.isDisplay) {
                val missedCallCount = SharedPreferenceManager.instance.getInt("missed_call_count")
                SharedPreferenceManager.instance.storeInt("missed_call_count", missedCallCount - 1)
            }
            // These writes overwrite whatever state the row held before, so an attended or
            // outgoing row becomes a visible missed call with a fresh time.
            callLogItem.callState = 0
            callLogItem.callTime = System.currentTimeMillis() * 1000
            callLogItem.isDisplay = true
            CallLogRoomDatabaseManager.updateCallLog(callLogItem)
            Logger.i(logTag, "missed call log updated")
            Logger.i(logTag, "#calllog missed call log updated")
        } else {
            val currentUser =
                CallManager.getCurrentUserId()
            // A new missed row is created closed and displayed. Here currentUser is passed after
            // callTo, whereas insertOutgoingCallLog passes it before callTo.
            CallLogRoomDatabaseManager.insertCallLog(
                CallLog(
                    callId,
                    callFrom,
                    callTo,
                    currentUser,
                    calledUser,
                    ArrayList(),
                    callType,
                    callMode,
                    platform,
                    0,
                    0,
                    System.currentTimeMillis() * 1000,
                    0,
                    "closed",
                    false,
                    true,
                    false,
                    null, null, null, null, false, callMetaData = callMetadata

                )
            )
            Logger.i(logTag, "missed call log inserted")
            Logger.i(logTag, "#calllog missed call log inserted!!")
        }
        notifyCallLogsListener()
    }

    /**
     * Unlike insertMissedCallLog, this keys the row by the current room id rather than by a passed
     * id, and it does not notify the listener.
     */
    @JvmStatic
    fun insertIncomingCallLog(callTo: String?,callFrom: String?,calledUser: ArrayList<String>?,callType: String,callMode: String,platform: String?, callMetadata: String? = "") {
        if (isCallLinkMeet()) {
            return
        }
        Logger.i(logTag, "#calllog insertIncomingCallLog callUsers:$calledUser")
        Logger.i(logTag, "#calllog insertIncomingCallLog endUserJid:$callTo")
        Logger.i(logTag, "#calllog insertIncomingCallLog callMetadata:$callMetadata")
        val groupId = GroupCallUtils.getRoomId()
        val callLogItem = CallLogRoomDatabaseManager.getCallLog(groupId)
        val currentUser = CallManager.getCurrentUserId()
        Logger.i(logTag, "#calllog insertIncomingCallLog callUsers:$calledUser")
        val callLog = CallLog(
            groupId,
            callFrom,
            callTo,
            currentUser,
            calledUser,
            ArrayList(),
            callType,
            callMode,
            platform,
            0,
            0,
            System.currentTimeMillis() * 1000,
            0,
            "open",
            false, false, false, null , null, null, null, false, callMetaData = callMetadata
        )
        Logger.i(logTag, "#calllog insertIncomingCallLog callUsers old:$callLogItem")
        Logger.i(logTag, "#calllog insertIncomingCallLog callUsers new:$callLog")
        if (callLogItem != null) {
            // The existing row's fields are not merged in; the freshly built row, with isDisplay
            // false and an empty second list, is what goes to updateCallLog.
            CallLogRoomDatabaseManager.updateCallLog(callLog)
            Logger.i(logTag, "#calllog Incoming call log updated")
        } else {
            CallLogRoomDatabaseManager.insertCallLog(callLog)
            Logger.i(logTag, "#calllog Incoming call log inserted")
        }
    }

    /**
     * Inserts only when no row exists for the room id. A row that already exists is left
     * untouched, and an error is logged instead.
     */
    @JvmStatic
    fun insertOutgoingCallLog(
        callTo: String?,
        callFrom: String?,
        callType: String?,
        callMode: String?,
        callMetadata: String? = ""
    ) {
        if (isCallLinkMeet()) {
            return
        }
        Logger.i(logTag, "#calllog insertOutgoingCallLog endUserJid:$callTo")
        Logger.i(logTag, "#calllog insertOutgoingCallLog callType:$callType")
        Logger.i(logTag, "#calllog insertOutgoingCallLog callMode:$callMode")
        Logger.i(logTag, "#calllog insertOutgoingCallLog callMetadata:$callMetadata")
        val groupId = GroupCallUtils.getRoomId()
        val callLogItem = CallLogRoomDatabaseManager.getCallLog(groupId)
        if (callLogItem == null) {
            val currentUser =
                CallManager.getCurrentUserId()
            // The platform is fixed to "ANDROID", and the user list comes from
            // GroupCallUtils.getCallUsersList. In the slot where the missed and incoming inserts
            // pass 0, this insert passes 1.
            CallLogRoomDatabaseManager.insertCallLog(
                CallLog(
                    groupId,
                    callFrom,
                    currentUser,
                    callTo,
                    GroupCallUtils.getCallUsersList(),
                    ArrayList(),
                    callType,
                    callMode,
                    "ANDROID",
                    0,
                    0,
                    System.currentTimeMillis() * 1000,
                    1,
                    "open",
                    false,
                    false,
                    false,
                    null, null, null, null, false, callMetaData = callMetadata
                )
            )
            Logger.i(logTag, "#calllog Outgoing call log inserted")
        } else {
            Logger.e(
                logTag,
                "#calllog Outgoing call log insertion skipped for call Id: $groupId"
            )
        }
    }

    @JvmStatic
    fun updateCallDirection(callDirection: String) {
        if (isCallLinkMeet()) {
            return
        }
        // Only the exact string "incoming_call" gives 2; any other value, such as "outgoing_call"
        // or an empty string, gives 1.
        val connectedState = when (callDirection) {
            "incoming_call" -> {
                2
            }
            else -> {
                1
            }
        }
        Logger.i(logTag, "#calllog updateCallDirection callDirection:$callDirection")
        updateConnectedStatus(GroupCallUtils.getRoomId(), connectedState)
    }

    fun setCallLogsListener(listener: CallLogManager.CallLogsListener?) {
        callLogsListener = listener
    }

    /**
     * Marks the row attended with callState 2, whereas a missed row uses 0. It does not notify the
     * listener.
     */
    fun updateAttendStatus(callId: String) {
        Logger.i(logTag, "#calllog updateAttendStatus roomId:$callId")
        if (isCallLinkMeet()) {
            return
        }
        val callLogItem = CallLogRoomDatabaseManager.getCallLog(callId)
        if (callLogItem != null) {
            callLogItem.callState = 2
            CallLogRoomDatabaseManager.updateCallLog(callLogItem)
            Logger.i(logTag, "#calllog updateAttendStatus done!!")
        } else {
            Logger.i(
                logTag,
                "#calllog NO_CALL_LOG_FOUND_WITH_CALL_ID $callId"
            )
        }
    }

    fun updateCallEndTime(callId: String) {
        Logger.i(logTag, "#calllog updateCallEndTime roomId:$callId")
        if (isCallLinkMeet()) {
            return
        }
        val callLogItem = CallLogRoomDatabaseManager.getCallLog(callId)
        if (callLogItem != null) {
            // Besides the end time, the row is made visible and its call type is refreshed from
            // GroupCallUtils. A call type that changed during the call is therefore recorded when
            // the call ends.
            callLogItem.endTime = System.currentTimeMillis() * 1000
            callLogItem.isDisplay = true
            callLogItem.callType = GroupCallUtils.getCallType()
            Logger.i(logTag, "#calllog updateCallEndTime callLog:$callLogItem")
            CallLogRoomDatabaseManager.updateCallLog(callLogItem)
            notifyCallLogsListener()
        } else {
            Logger.i(
                logTag,
                "#calllog NO_CALL_LOG_FOUND_WITH_CALL_ID $callId"
            )
        }
    }

    /**
     * Makes the row visible and sets its isCarbonAnswered flag, then notifies the listener.
     */
    fun updateCallLogToDisplay(callId: String, isCarbonCall: Boolean = false) {
        Logger.i(logTag, "#calllog updateCallLogToDisplay roomId:$callId")
        if (isCallLinkMeet()) {
            return
        }
        val callLogItem = CallLogRoomDatabaseManager.getCallLog(callId)
        if (callLogItem != null) {
            // The flag is overwritten on every call, so calling without isCarbonCall resets a
            // previous true to false.
            callLogItem.isCarbonAnswered = isCarbonCall
            if (!callLogItem.isDisplay) {
                callLogItem.isDisplay = true
            }
            CallLogRoomDatabaseManager.updateCallLog(callLogItem)
            notifyCallLogsListener()
        } else {
            Logger.i(
                logTag,
                "#calllog NO_CALL_LOG_FOUND_WITH_CALL_ID $callId"
            )
        }
    }

    /**
     * The default empty string, like a passed null, replaces any metadata already stored on the
     * row.
     */
    fun updateCallMetaData(callId: String, callMetaData:String?="") {
        Logger.i(logTag, "#calllog updateCallMetaData roomId:$callId")
        if (isCallLinkMeet()) {
            return
        }
        val callLogItem = CallLogRoomDatabaseManager.getCallLog(callId)
        if (callLogItem != null) {
            callLogItem.callMetaData = callMetaData
            CallLogRoomDatabaseManager.updateCallLog(callLogItem)
            Logger.i(logTag, "#calllog updateCallMetaData done!!")
        } else {
            Logger.i(
                logTag,
                "#calllog NO_CALL_LOG_FOUND_WITH_CALL_ID $callId"
            )
        }
    }

    /**
     * Appends invited users to the row's user list and switches its mode to one-to-many. When no
     * row exists, only the final log line runs.
     */
    fun updateInviteUserList(callId: String, inviteUserList: ArrayList<String>?) {
        if (isCallLinkMeet()) {
            return
        }
        Logger.i(
            logTag,
            "#calllog updateInviteUserList roomId:$callId inviteUserList:$inviteUserList"
        )
        val callLogItem = CallLogRoomDatabaseManager.getCallLog(callId)
        if(callLogItem != null) {
            // When inviteUserList is null, the row is still written back and the listener
            // notified, but its user list and callMode stay unchanged.
            if(inviteUserList!=null) {
                val filterUser = ArrayList<String>()
                for (user: String in inviteUserList) {
                    // Only the row's fromUser is filtered out; users already in the list are not
                    // checked. With userList ["a"], fromUser "b" and invitees ["a", "b"], the list
                    // becomes ["a", "a"].
                    if (user != callLogItem.fromUser) {
                        filterUser.add(user)
                    }
                }
                Logger.i(
                    logTag,
                    "#calllog updateInviteUserList filterUser:${filterUser.size}"
                )
                Logger.i(
                    logTag,
                    "#calllog updateInviteUserList userList:${callLogItem.userList}"
                )
                // When userList already exists, the filtered users are added to that list in
                // place. When it is null, the filtered list becomes the user list. The value of
                // the whole expression is not used.
                callLogItem.userList?.let {
                    it.addAll(filterUser)
                    it
                } ?: run {
                    callLogItem.userList = filterUser
                    filterUser
                }
                //Switches the call mode to one-to-many after inviting users
                callLogItem.callMode = "onetomany"
            }
            Logger.i(logTag, "#calllog updateInviteUserList callLogItem:$callLogItem")
            CallLogRoomDatabaseManager.updateCallLog(callLogItem)
            notifyCallLogsListener()
        }
        Logger.i(logTag, "#calllog updateInviteUserList Finished!!")
    }
}
