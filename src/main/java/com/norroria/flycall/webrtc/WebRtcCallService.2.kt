package com.norroria.flycall.webrtc

import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.telephony.TelephonyManager

import androidx.annotation.Keep

import com.norroria.TAG
import com.norroria.runOnUiThread
import com.norroria.flycall.call.janusvideoroom.JanusClient
import com.norroria.flycall.call.utils.CallNotificationHelper
import com.norroria.flycall.call.utils.GroupCallUtils
import com.norroria.flycall.webrtc.api.CallManager
import com.norroria.flycommons.LogMessage
import com.norroria.utils.CallMetaDataUtils

import java.util.concurrent.ConcurrentHashMap

@Keep
class WebRtcCallService : Service(), RtcListener {

    private var mServiceHandler: Handler? = null
    private var mNotificationManager: NotificationManager? = null
    private var telephonyManager: TelephonyManager? = null
    /**
     * Pending attended timers, keyed by user jid, are stored here so they can be removed from the
     * handler later.
     */
    private val attendedCallTimerHashMap = ConcurrentHashMap<String, Runnable>()
    /**
     * Pending invite timers, keyed by user jid, are stored here so they can be removed from the
     * handler later.
     */
    private val inviteTimerHashMap = ConcurrentHashMap<String, Runnable>()

    private var unBound = true

    private var isOnHoldMessageNeeded = true

    private var client: JanusClient? = null

    private var socketId: String? = null

    private var callDirection: String? = null

    /**
     *  Inner class to handle all Service Intents
     *  received in WebRtcCallService's handler thread.
     */
    inner class ServiceHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            // Every message posted to this handler must carry an Intent in obj, or the cast throws
            // ClassCastException on the handler thread.
            handleIntent(msg.obj as Intent)
        }
    }

    private fun answer(callerId: String, roomId: String) {
        CallLogger.callTestingLog("call Answer isForeground : ${CallLifecycleListener.isForeground()} isJanusServerConnect: ${GroupCallUtils.getIsCurrentUserConnectedToJanusServer()}")
        if (isValid(client)) {
            // If the app is in the foreground and already connected to the Janus server, the room
            // is joined directly. Otherwise a new Janus connection is opened first.
            if (CallLifecycleListener.isForeground() && GroupCallUtils.getIsCurrentUserConnectedToJanusServer()) client?.sendCreateOrJoinJanusVideoRoom() else client?.initiateJanusConnection()
            GroupCallUtils.setCallStatus(GroupCallUtils.localUserJid, "Connecting")
            CallLogger.callTestingLog("call Answer ATTENDED payload sent Signal server Via.")
            sendCallStatusToSocketId("ATTENDED", callerId, GroupCallUtils.actualCallType, roomId)
            // The attended timer is posted after ATTENDED is sent. If the call has not connected
            // when it fires, the call is ended.
            postAttendedRunnable(callerId, "answer")
            CallLogger.callLog(TAG, " #callflow  answer() " + "callerId -> " + socketId + " - " + "roomId -> " + roomId + "")
            CallAudioManager.getInstance(this@WebRtcCallService).stopRingTone()
        }
    }

    private fun broadcastCallStatus(jid: String, status: String) {
        // The status broadcast is posted to the UI thread.
        runOnUiThread(CallStatusRunnable(status, jid))
    }

    private fun broadcastMuteEventsMessage(jid: String, event: String) {
        runOnUiThread(MuteEventsRunnable(jid, event))
    }

    private fun broadcastCallActionMessage(jid: String, action: String, type: String = "") {
        runOnUiThread(
            CallActionMessageRunnable(
                action,
                jid,
                type
            )
        )
    }

    private fun canSendEngageDuringTelephonyCall(): Boolean {
        // True only during a telephony call, and only if there is no ongoing audio or video call
        // or the user is joining via link.
        return CallManager.isOnTelephonyCall(this) && ((!GroupCallUtils.isOnGoingAudioCall() && !GroupCallUtils.isOnGoingVideoCall()) || CallManager.isOnJoinCallViaLink())
    }

    private fun cancelAttendedTimer(key: String) {
        CallLogger.callTestingLog("cancelAttendedTimer for Jid:$key attendedCallTimerHashMap:${attendedCallTimerHashMap.size}", true)
        CallLogger.callLog(TAG, " #callflow    cancelAttendedTimer for Jid:$key attendedCallTimerHashMap:${attendedCallTimerHashMap.size}")
        if (attendedCallTimerHashMap.containsKey(key)) {
            CallLogger.callLog(TAG, " #callflow    cancelled for Jid:$key")
            val attendedTimerRunnable = attendedCallTimerHashMap[key]
            // The runnable is removed from the handler before its map entry is dropped.
            // mServiceHandler must already be set, or this throws.
            attendedTimerRunnable?.let { mServiceHandler!!.removeCallbacks(it) }
            attendedCallTimerHashMap.remove(key)
        }
    }

    /**
     * Cancel the single notification that we are dealing with if it exists on the statusbar.
     */
    private fun cancelCallValidationNotification() {
        try {
            // STOP_FOREGROUND_REMOVE needs API 24 and later. Older versions use the boolean
            // overload, and both remove the notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) stopForeground(STOP_FOREGROUND_REMOVE) else stopForeground(
                true
            )
            mNotificationManager!!.cancel(CallNotificationHelper.callValidationNotificationId)
        } catch (e: Exception) {
            LogMessage.e(TAG, "$e")
        }
    }

    /**
     * Stops the foreground notification, clears the incoming call notification and stops vibration
     */
    private fun cancelIncomingCallNotification() {
        CallLogger.callTestingLog("SDK---->cancelIncomingCallNotification called")
        try {
            stopForegroundNotification()
            // Steps run in order inside one try block, so a failure in an earlier step skips
            // vibrationStop and is only logged.
            mNotificationManager!!.cancel(CallNotificationHelper.incomingCallNotificationId)
            CallAudioManager.getInstance(this@WebRtcCallService).vibrationStop()
        } catch (e: Exception) {
            LogMessage.e(TAG, "$e")
            CallLogger.callTestingLog("cancelIncomingCallNotification exception $e", true)
        }
    }

    private fun cancelInvitedTimer(key: String) {
        try {
            CallLogger.callTestingLog("cancelInvitedTimer for Jid:$key cancelInvitedTimerHashMap:${inviteTimerHashMap.size}", true)
            CallLogger.callLog(TAG, " #callflow    cancelInvitedTimer for Jid:$key cancelInvitedTimerHashMap:${inviteTimerHashMap.size}")
            if (inviteTimerHashMap.containsKey(key)) {
                CallLogger.callLog(TAG, " #callflow    cancelled for Jid:$key")
                val inviteTimerRunnable = inviteTimerHashMap[key]
                // The runnable is removed from the handler before its map entry is dropped. Any
                // exception is only logged.
                inviteTimerRunnable?.let { mServiceHandler!!.removeCallbacks(it) }
                inviteTimerHashMap.remove(key)
            }
        } catch (e: Exception) {
            CallLogger.callTestingLog("#cancelInvitedTimer exception $e", true)
        }
    }

    private fun changeToAudioCall() {
        Logger.d(TAG, "#callUI  #avcall   #callswitch  changeToAudioCall")
        GroupCallUtils.setIsOnVideoCall(false)
        GroupCallUtils.setVideoMuted(true)
        GroupCallUtils.setCallType("audio")
        // Route the audio to the earpiece now that the call is an audio call
        runOnUiThread {
            CallLogger.callLog(TAG, " #callflow   #callaudiodevice  changeToAudioCall setDefaultAudioDevice EARPIECE")
            // The audio device switch is posted to the UI thread rather than run on the calling
            // thread.
            CallAudioManager.getInstance(this@WebRtcCallService).setDefaultAudioDevice("Earpiece")
        }
        enableProximityScreenOff()
        broadcastCallActionMessage(GroupCallUtils.localUserJid, "CHANGE_TO_AUDIO_CALL")
    }

    private fun changeVideoConstraints() {
        client?.apply {
            // The +1 counts the local user, so 2 connected remote users give constraints for 3.
            val numberOfUsers: Int = GroupCallUtils.callConnectedUsersList.size + 1
            Logger.d(this@WebRtcCallService.TAG, " #avcall  changeVideoConstraints() for users: $numberOfUsers")
            LogMessage.d("Call_Quality", "changeVideoConstraints() for users: $numberOfUsers")
            changeCaptureFormat(CallManager.videoWidthHeightAdjuster.getVideoWidthConstraint(numberOfUsers), CallManager.videoWidthHeightAdjuster.getVideoHeightConstraint(numberOfUsers))
        }
    }

    private fun checkAndHandleCallMetaData(callMetaData: String?) {
        try {
            LogMessage.d(TAG, "#call checkAndHandleCallMetaData : $callMetaData")
            if (!callMetaData.isNullOrEmpty()) {
                // Backslashes are stripped before parsing. Null or empty metadata leaves the
                // stored metadata unchanged, and parse errors are only printed.
                val replacedMetaData = callMetaData.replace("\\", "")
                val metaDataArray = CallMetaDataUtils.convertMetaDataStringToArray(replacedMetaData)
                GroupCallUtils.setCallMetaData(metaDataArray)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Handles an incoming call received while the user is on the join call preview screen
    private fun checkAndHandleSecondIncomingForJoinCall(roomId: String) {
        // This applies only on the join-via-link preview before the call is joined, and only for a
        // non-empty room id.
        if (CallManager.isOnJoinCallViaLink() && !GroupCallUtils.isCallJoinedViaLink() && roomId.isNotEmpty()) {
            CallLogger.callLog(TAG, " #callflow  initJanusClient received Incoming Call while user is in preview screen!! ")
            handleSecondIncomingCall(roomId)
        }
    }

    private fun checkAndRemoveOutgoingCallRunnable() {
        if (CallManager.isOneToOneCall() && !GroupCallUtils.isCallLinkBehaviourMeet()) {
            Logger.d(TAG, " #avcall  removing outgoing call runnable if its one to one call!!")
            removeOutGoingCallRunnable()
        }
    }

    private fun checkAndSendCallHoldAfterConnection() {
        // If user is on a telephony call, send the call on hold payload
        if (client != null && CallManager.isOnTelephonyCall(this)) {
            CallLogger.callLog(TAG, " #callflow  checkAndSendCallHoldAfterConnection user is on telephony call")
            client!!.sendOnHoldCallMessage(
                true, GroupCallUtils.isAudioMuted(),
                GroupCallUtils.isVideoMuted(),
                GroupCallUtils.localUserJid
            )
            GroupCallUtils.setCallStatus(GroupCallUtils.localUserJid, "Call on hold")
            broadcastCallStatus(GroupCallUtils.localUserJid, "Call on hold")
        }
    }

    private fun checkAndSendOfflineDisconnectMessage(isFileSharing: Boolean) {
        // The offline disconnect payload is inserted only when isFileSharing is true.
        if (isFileSharing)
            insertOfflineCallDisconnectPayload()
    }

    private fun checkAndUpdateCallerStatusBasedOnCallConnectedState() {
        // This applies only to an outgoing call that has not connected yet. In a one-to-one call
        // the local user takes the remote user's status.
        if (callDirection.equals("outgoing_call") && !GroupCallUtils.isCallConnected()) {
            val localUserJid: String? = GroupCallUtils.localUserJid
            val localUserJidStatus: String? = GroupCallUtils.getCallStatus(localUserJid)
            CallLogger.callLog(TAG, " #callflow  checkAndUpdateCallerStatusBasedOnCallConnectedState localUserJid:$localUserJid localUserJidStatus:$localUserJidStatus")
            if(GroupCallUtils.isOneToOneCall()){
                val endUserJid: String? = GroupCallUtils.endCallerJid
                val endUserStatus: String? = GroupCallUtils.getCallStatus(endUserJid)
                GroupCallUtils.setCallStatus(GroupCallUtils.localUserJid, endUserStatus)
                CallLogger.callLog(TAG, " #callflow  checkAndUpdateCallerStatusBasedOnCallConnectedState isOneToOneCall endUserJid:$endUserJid endUserStatus:$endUserStatus")
            }else{
                groupCallerStatusUpdate()
            }
        }
    }

    private fun checkAndUpdateRoomIdForJoinCall(roomId: String) {
        if (CallManager.checkWhetherUserInJoinCallClient()) {
            CallLogger.callLog(TAG, " #callflow  initJanusClient checkAndUpdateRoomIdForJoinCall setRoomId:$roomId")
            GroupCallUtils.roomId = roomId
        }
    }

    private fun checkAndUpdateUserReconnectingStatus(userJid: String) {
        val userCallStatus = GroupCallUtils.getCallStatus(GroupCallUtils.localUserJid)
        CallLogger.callLog(TAG, " #callflow  onStatusChanged: localUserCallStatus for jid: $userCallStatus")
        // Only userJid is marked Reconnecting. The local user's status is read just for logging.
        GroupCallUtils.setCallStatus(userJid, "Reconnecting")
        broadcastCallStatus(userJid, "Reconnecting")
    }

    private fun checkLocalUserIsInGsmCallAndSendHold(userJid: String) {
        val userCallStatus = GroupCallUtils.getCallStatus(userJid)
        val localUserJid: String? = GroupCallUtils.localUserJid
        CallLogger.callLog(TAG, " #callflow  checkAndSendCallHoldAfterConnection  localUserJid:$localUserJid userJid:$userJid userCallStatus:$userCallStatus")
        // Hold is sent only when the status change concerns the local user.
        if (localUserJid == userJid) checkAndSendCallHoldAfterConnection()
    }

    private fun checkRoomIdAndSendEngage(
        extraCallerId: String, extraCallType: String, extraCallId: String,
        extraRoomId: String, extraGroupId: String, userList: ArrayList<String>,
        extraUserId: String, extraMsgId: String
    ) {
        CallLogger.callLog(TAG, " #callflow  #incoming checkRoomIdAndSendEngage extraRoomId:$extraRoomId roomId:${GroupCallUtils.roomId}")
        // A matching room id means the message is a repeat for the current call, so it is ignored.
        // Only a different room triggers the engage handling.
        val isSameRoomId = extraRoomId == GroupCallUtils.roomId
        if (!isSameRoomId) {
            CallLogger.callLog(TAG, " #callflow  checkRoomIdAndSendEngage room id seems different!!")
            handleEngage(extraCallerId, extraCallType, extraCallId, extraRoomId, extraGroupId, userList, extraUserId, extraMsgId)
        } else CallLogger.callLog(TAG, " #callflow  checkRoomIdAndSendEngage received same call message with same room id!")
    }

    /**
     * Closes a connection to the janus client and clears data
     */
    private fun closeClient(message: String, doClose: Boolean = false) {
        CallLogger.callTestingLog("CloseClient Called serverConnectionClose: $doClose logMessage: $message", true)
        // A full close happens when doClose is set or the app is in the background. It also clears
        // socket details, drops the client and stops the service. Otherwise exit() is called and
        // the client instance is kept for reuse.
        if ((client != null && doClose) || (client != null && !CallLifecycleListener.isForeground())) {
            Logger.d(TAG, " #avcall   #callflow  $message")
            client!!.close()
            GroupCallUtils.clearSocketDetails()
            client = null
            stopSelf()
        } else {
            client?.exit()
        }
    }

    private fun createAttendedRunnable(attendedUserJid: String): Runnable {
        return Runnable {
            CallLogger.callTestingLog("createAttendedRunnable executed attendedUserJid: $attendedUserJid isCallConnected: ${GroupCallUtils.isCallConnected()}", true)
            // For the local user, the timer only acts when the call never connected. It then sends
            // the end signal, disconnects and reports a local hangup. If the call is connected,
            // nothing happens.
            if (attendedUserJid == GroupCallUtils.localUserJid) {
                if (!GroupCallUtils.isCallConnected()) {
                    CallLogger.callLog(TAG, " #callflow  disconnectCall called from:attendedUserJid:$attendedUserJid attendedRunnable #1")
                    CallLogger.callTestingLog("-------createAttendedRunnable executed--------")
                    sendSignalEndMessage()
                    disconnectCall(message = "disconnectCall called from:attendedUserJid:$attendedUserJid attendedRunnable #1")
                    broadcastCallActionMessage(GroupCallUtils.localUserJid, "LOCAL_HANGUP")
                }
            } else {
                CallLogger.callTestingLog("-------createAttendedRunnable executed--------isCallConnected: ${GroupCallUtils.isCallConnected()} connectedUserListSize: ${GroupCallUtils.callConnectedUsersList.size}")
                // For a remote user, a connected call with at least one other connected user only
                // drops that user. Otherwise the whole call is disconnected and reported as a
                // remote hangup.
                if (GroupCallUtils.isCallConnected() && GroupCallUtils.callConnectedUsersList.size > 0) {
                    CallLogger.callLog(TAG, " #callflow  removeTimeOutUserAfterAttend attendedUserJid:$attendedUserJid ")
                    removeTimeOutUserAfterAttend(attendedUserJid)
                } else {
                    CallLogger.callLog(TAG, " #callflow  disconnectCall called from:attendedUserJid:$attendedUserJid attendedRunnable #1")
                    disconnectCall(
                        message = "disconnectCall called from:attendedUserJid:$attendedUserJid attendedRunnable #1"
                    )
                    broadcastCallActionMessage(attendedUserJid, "REMOTE_HANGUP")
                }
            }
        }
    }

    private fun createIncomingCallNotification() {
        CallLogger.callTestingLog("createIncomingCallNotification() called")
        // The validation notification is cancelled before the incoming call notification is shown,
        // so both never appear together.
        mNotificationManager!!.cancel(CallNotificationHelper.callValidationNotificationId)
        handleForegroundPermissionForIncomingCallNotification(true)
    }

}
