package com.norroria.flycall.webrtc

import android.Manifest
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.PowerManager
import android.support.v4.media.session.MediaSessionCompat
import androidx.annotation.Keep
import com.norroria.R
import com.norroria.TAG
import com.norroria.isPermissionAllowed
import com.norroria.runOnUiThread
import com.norroria.api.contacts.ContactManager
import com.norroria.api.contacts.ProfileDetails
import com.norroria.flycall.call.database.CallLogRoomDatabaseManager
import com.norroria.flycall.call.database.CallLogUtils
import com.norroria.flycall.call.database.model.CallLog
import com.norroria.flycall.call.utils.GroupCallUtils
import com.norroria.flycall.webrtc.api.CallManager
import com.norroria.flycommons.LogMessage
import com.norroria.utils.CallMetaDataUtils
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

@Keep
open class WebRtcCallService  : Service(), RtcListener {

    private var mServiceHandler: Handler? = null

    private var powerManager: PowerManager? = null

    private var mWakeLock: PowerManager.WakeLock? = null

    private var mediaSession: MediaSessionCompat? = null

    private var callInstancesInitiated = AtomicBoolean(false)

    /**
     * Keyed by invited user jid. An entry is removed when that user's invite times out.
     */
    private val inviteTimerHashMap = ConcurrentHashMap<String, Runnable>()

    private val FOREGROUND_SERVICE_TYPE_ALLOWED_SINCE_Q_ONLY_MEDIA_PLAY_BACK_SERVICE: Int
    private val FOREGROUND_SERVICE_TYPE_ALLOWED_SINCE_Q_ONLY_REMOTE_MESSAGING_SERVICE: Int
    private val FOREGROUND_SERVICE_TYPE_ALLOWED_SINCE_Q: Int
    private val FOREGROUND_SERVICE_TYPE_ALLOWED_SINCE_Q_ONLY_MICROPHONE: Int
    private val FOREGROUND_SERVICE_TYPE_ALLOWED_SINCE_Q_ONLY_MICROPHONE_CAMERA: Int
    private val FOREGROUND_SERVICE_TYPE_ALLOWED_SINCE_Q_ONLY_MICROPHONE_CONNECTED_DEVICE: Int

    inner class ServiceHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            // Each posted message must carry an Intent in obj, or the cast throws.
            handleIntent(msg.obj as Intent)
        }
    }

    private var callDirection: String? = null

    private val isIncomingCalled = AtomicBoolean(false)
    private var isOnRoomCreatedCalled: Boolean = false
    private var currentIncomingCallRoomId : String = ""

    private fun createInvitedRunnable(invitedUserJid: String) = object : Runnable {
        override fun run() {
            // Outside meet-link calls, if nobody has connected yet, the whole call ends when an
            // invite times out. Otherwise only this invited user is dropped and the call goes on.
            if (!GroupCallUtils.isCallLinkBehaviourMeet && (!GroupCallUtils.isCallConnected() || GroupCallUtils.callConnectedUsersList.size == 0)) {
                CallLogger.callLog(this@WebRtcCallService.TAG," #callflow  disconnectCall called from: inviteCallRunnable #1")
                CallLogger.callTestingLog("disconnectCall called from: inviteCallRunnable #1")
                disconnectCall()
                broadcastCallActionMessage(GroupCallUtils.localUserJid,
                    "REMOTE_HANGUP")
            } else {
                CallLogger.callLog(this@WebRtcCallService.TAG," #callflow   CALL_TIME_OUT called from inviteCallRunnable #4--invitedUserJid:$invitedUserJid")
                CallLogger.callTestingLog("CALL_TIME_OUT called from inviteCallRunnable #4--invitedUserJid:$invitedUserJid")
                broadcastCallStatus(invitedUserJid, "call timeout")
                broadcastCallStatus(invitedUserJid, "Invite call timeout")
                CallManager.removeTimeoutUser(invitedUserJid)
                GroupCallUtils.removeUserFromInvitedUserList(invitedUserJid)
                inviteTimerHashMap.remove(invitedUserJid)
            }

            // Once no invite timeouts are pending, both invited lists are reset to null.
            if (CallManager.inviteTimeOutUsersList.size == 0){
                CallLogger.callLog(this@WebRtcCallService.TAG," #callflow  reset invited user list")
                GroupCallUtils.setInvitedUsersList(null)
                GroupCallUtils.setOutgoingInvitedUsersList(null)
            }

        }
    }

    private fun createMissedCallNotification(userJid: String?, userName: String?, missedCallUsers: ArrayList<String>, groupName : String? , callType: String?,roomId : String?,additionalInfo : String?, metaData: String? = "") {
        try {
            Logger.d(TAG," #avcall  #callflow createMissedCallNotification missedCallMetaData:$metaData")
            // A null userJid is compared as "", and a missed call from the local user is ignored.
            if (userJid?:"" == CallManager.currentUserId) return

            // A null roomId throws here. The catch below swallows it, so no call log is written
            // and no listener is notified.
            val callLog: CallLog? = CallLogRoomDatabaseManager.getCallLog(roomId!!)
            // A log already marked for display means this missed call was handled before, so no
            // second notification is raised.
            if (callLog != null && callLog.isDisplay) {
                Logger.i(TAG," #avcall  call log no need to show push::room id->$roomId")
                CallLogger.callLog(TAG, " #avcall  call log no need to show push::room id->$roomId")
                return
            }
            CallLogger.callLog(TAG, " #avcall  insertMissedCallLog room id->$roomId userJid: $userJid callType: $callType ")

            // A null metaData gives null metadata to the listener. The default "" is still passed
            // to the converter.
            val missedCallMetaData = if(metaData != null){
                CallMetaDataUtils.convertMetaDataStringToArray(metaData)
            } else null

            CallLogUtils.insertMissedCallLog(userJid ?: "", userName, missedCallUsers, groupName, callType,roomId,additionalInfo, metaData)

            // The first argument is true when missedCallUsers holds fewer than two entries, i.e.
            // zero or one user.
            CallManager.missedCallListener?.onMissedCall(missedCallUsers.size < 2, userJid ?: "", userName, callType!!, missedCallUsers, missedCallMetaData)
            CallLogger.callTestingLog(" missed call notification posted")

        } catch (e: Exception) {
            Logger.v(TAG, e.toString())
        }
    }
    private fun createNotificationForIncomingCallInBackgroundState() {
        // Only incoming calls on API 29 and above get this check.
        if (callDirection == "incoming_call") {
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                    // The foreground state is checked again after 1000 ms. The notification is
                    // posted only if the app is still in the background then.
                    Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                        override fun run() {
                            LogMessage.e(this@WebRtcCallService.TAG, " #avcall  create notification for incoming call in BackgroundState::${!(CallLifecycleListener.isForeground)}")
                            if (!CallLifecycleListener.isForeground) {
                                LogMessage.d(this@WebRtcCallService.TAG, "#startForeground 6 ")
                                createIncomingCallNotification()
                            }
                        }
                    }, 1000)
                }
            }
        }
    }

    /**
     * Not yet connected maps to media playback. Once connected, the type depends on whether
     * bluetooth permissions are granted. Without the needed call permissions it falls back to
     * remote messaging.
     */
    private fun getForeGroundServiceType(): Int {
        Logger.d(TAG," #avcall   #startforeground getForeGroundServiceType!!")
        when {
            // The audio branch is tested before the video branch, so if both flags are set the
            // audio types win.
            GroupCallUtils.isOnGoingAudioCall && CallManager.isAudioCallPermissionsGranted(false) -> {
                Logger.d(TAG," #avcall   #startforeground isOnGoingAudioCall isBluetoothPermissionsGranted: ${CallManager.isBluetoothPermissionsGranted}")
                return if (!GroupCallUtils.isCallConnected()) {
                    FOREGROUND_SERVICE_TYPE_ALLOWED_SINCE_Q_ONLY_MEDIA_PLAY_BACK_SERVICE
                } else if (CallManager.isBluetoothPermissionsGranted) {
                    FOREGROUND_SERVICE_TYPE_ALLOWED_SINCE_Q_ONLY_MICROPHONE_CONNECTED_DEVICE
                } else {
                    FOREGROUND_SERVICE_TYPE_ALLOWED_SINCE_Q_ONLY_MICROPHONE
                }
            }
            GroupCallUtils.isOnGoingVideoCall && CallManager.isVideoCallPermissionsGranted(false) -> {
                Logger.d(TAG," #avcall   #startforeground isOnGoingVideoCall isBluetoothPermissionsGranted: ${CallManager.isBluetoothPermissionsGranted}")
                return if (!GroupCallUtils.isCallConnected()) {
                    FOREGROUND_SERVICE_TYPE_ALLOWED_SINCE_Q_ONLY_MEDIA_PLAY_BACK_SERVICE
                }else if (CallManager.isBluetoothPermissionsGranted) {
                    FOREGROUND_SERVICE_TYPE_ALLOWED_SINCE_Q
                }else {
                    FOREGROUND_SERVICE_TYPE_ALLOWED_SINCE_Q_ONLY_MICROPHONE_CAMERA
                }
            }
            else -> {
                Logger.d(TAG," #avcall   #startforeground getForeGroundServiceType FOREGROUND_SERVICE_TYPE_ALLOWED_SINCE_Q_ONLY_REMOTE_MESSAGING_SERVICE")
                return FOREGROUND_SERVICE_TYPE_ALLOWED_SINCE_Q_ONLY_REMOTE_MESSAGING_SERVICE
            }
        }
    }

    private val isDisconnectCalled = AtomicBoolean(false)

    private fun disconnectCall(updateCallLogToDisplay: Boolean = false, checkOfflineDisconnect: Boolean = true, disconnectComingFrom : String = "") {
        CallLogger.callTestingLog("disconnectCall() called...isDisconnectCalled: $isDisconnectCalled disconnectComingFrom: $disconnectComingFrom",true)
        // Only the first call that flips the flag from false to true runs the teardown. Any later
        // call only writes the log line above.
        if (isDisconnectCalled.compareAndSet(false, true)) {
            CallLogger.callLog(TAG," #callsametime  disconnect call progress-->")
            // Raised for the length of the teardown and lowered just before the success action
            // message is sent.
            CallManager.setIsCallDisconnectingInProgress(true)
            CallManager.setIsOutgoingCallPayloadSent(false)
            CallManager.setIsIncomingCallPayloadReceived(false)
            CallManager.outgoingCallMakeStatus = false
            checkAndSendOfflineDisconnectMessage(checkOfflineDisconnect)
            Logger.d(TAG," #avcall   #joinCall  disconnectCall() called")
            Logger.d(TAG," #avcall  #disconnect disconnectCall start")
            mediaSession?.e()
            isOnRoomCreatedCalled = false
            isIncomingCalled.set(false)
            currentIncomingCallRoomId = ""
            // Tone and audio calls are posted to the UI thread. The disconnected tone is skipped
            // when the call is being placed again.
            runOnUiThread {
                CallAudioManager.getInstance(this@WebRtcCallService).stopCallerTone()
                CallAudioManager.getInstance(this@WebRtcCallService).stopRingTone()
                if (!GroupCallUtils.getIsCallAgain()) {
                    CallAudioManager.getInstance(this@WebRtcCallService).playDisconnectedTone()
                }
                CallAudioManager.getInstance(this@WebRtcCallService).stop()
            }
            // A connected call gets its end time written. A call that never connected only has its
            // display flag updated.
            if (GroupCallUtils.isCallConnected()) {
                CallLogUtils.updateCallEndTime(GroupCallUtils.roomId)
            } else {
                CallLogger.callLog(TAG," #avcall  disconnectCall updateCallLogToDisplay call log not connected!! ")
                CallLogUtils.updateCallLogToDisplay(GroupCallUtils.roomId, updateCallLogToDisplay)
            }
            // This reads callLinkBehaviour before it may be blanked further down for calls not
            // joined via link.
            GroupCallUtils.clearCallData(GroupCallUtils.callLinkBehaviour)
            unRegisterTelephonyCallListener()
            unRegisterCameraAvailabilityListener()
            closeClient("disconnectCall() client close called!!")
            // These throw if mServiceHandler is still null, which would abort the rest of the
            // teardown.
            mServiceHandler!!.removeCallbacks(reconnectingRunnable)
            mServiceHandler!!.removeCallbacks(updateTimerThread)
            mServiceHandler!!.removeCallbacks(missedCallRunnable)
            mServiceHandler!!.removeCallbacks(incomingCallRunnable)
            mServiceHandler!!.removeCallbacks(outgoingCallRunnable)
            mServiceHandler!!.removeCallbacks(inviteCallRunnable)
            mServiceHandler!!.removeCallbacks(cameraAvailabilityRunnable)
            removeAttendedRunnable()
            removeInvitedRunnable()
            // Calls joined via link keep their video sinks and link behaviour.
            if(!CallManager.isOnJoinCallViaLink()){
                Logger.d(TAG," #avcall   #joinCall  not join call clear target view and local proxy video sink!!")
                GroupCallUtils.callLinkBehaviour = ""
                CallManager.clearTargetViewForVideoSinks()
                CallManager.clearLocalProxyVideoSink()
            }
            CallManager.unbindCallService()
            disableProximityScreenOff()
            // Cleared so the next call can initialise its call instances again.
            callInstancesInitiated.set(false)
            CallAudioManager.getInstance(this).vibrationStop()

            cancelIncomingCallNotification()

            CallManager.setIsCallDisconnectingInProgress(false)

            CallManager.sendCallActionMessage(com.norroria.getString(R.string.fly_info_action_disconnect_call_success), true, 100500, false)
            Logger.d(TAG, " #avcall  #disconnect #callflow disconnectCall done")
        }
    }

    // PROXIMITY_SCREEN_OFF
    private fun enableProximityScreenOff() {
        // At most one wake lock is held at a time.
        if (mWakeLock == null) {
            Logger.d(TAG," #avcall  PROXIMITY_SCREEN_OFF_WAKE_LOCK acquired")
            @Suppress("DEPRECATION")
            mWakeLock = powerManager!!.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "com.norroria:turn_off_screen_tag")
            // 10 * 60 * 1000 = 600000 ms, so the lock lets go by itself after ten minutes even if
            // it is never released.
            mWakeLock!!.acquire(10 * 60 * 1000L /*10 minutes*/)
        }
    }

    private fun disableProximityScreenOff() {
        mWakeLock?.run {
            // The field is cleared only when a held lock is released here.
            if (mWakeLock!!.isHeld) {
                mWakeLock!!.release()
                mWakeLock = null
                Logger.d(TAG," #avcall  PROXIMITY_SCREEN_OFF_WAKE_LOCK released")
            }
        }
    }

    private fun currentUserDetails() {
        try {
            val myProfileData: ProfileDetails = ContactManager.getMyProfileData()
            CallLogger.callTestingLog("#currentUserDetails-->userJid: ${myProfileData.jid}---utelMobileNumber: ${myProfileData.mobileNumber}---name: ${myProfileData.name}---nickname: ${myProfileData.nickName}", false)
        } catch (exception: Exception) {
            CallLogger.callTestingLog("#currentUserDetails exception--$exception", true)
        }
    }

    // The local user shows "Ringing" as soon as any available user is ringing.
    private fun groupCallerStatusUpdate() {
        val availableCallUsersList = GroupCallUtils.availableCallUsersList
        var localUserStatus = "Calling..."
        // An empty list leaves the local status at "Calling...".
        if (availableCallUsersList.size > 0) {
            for (userJid in availableCallUsersList) {
                val userStatus = GroupCallUtils.getCallStatus(userJid)
                CallLogger.callLog(TAG," #callflow  checkAndUpdateCallerStatusBasedOnCallConnectedState  userJid:$userJid userStatus:$userStatus" )
                if (userStatus == "Ringing") {
                    localUserStatus = "Ringing"
                    break
                }

            }
        }
        CallLogger.callLog(TAG," #callflow  checkAndUpdateCallerStatusBasedOnCallConnectedState  setting local user status:$localUserStatus ")
        GroupCallUtils.setCallStatus(GroupCallUtils.localUserJid, localUserStatus)
    }


    private fun handleAnswerCall() {

        CallLogger.callTestingLog("handleAnswerCall called..")

        // && binds tighter than ||. Audio needs only RECORD_AUDIO, while video needs RECORD_AUDIO
        // and CAMERA. Without them the answer is silently ignored.
        if ((GroupCallUtils.callType == "audio" && isPermissionAllowed(Manifest.permission.RECORD_AUDIO)) ||
                GroupCallUtils.callType == "video" && isPermissionAllowed(Manifest.permission.RECORD_AUDIO) && isPermissionAllowed(Manifest.permission.CAMERA)
        ) {
            CallLogger.callLog(TAG," #callflow  handleAnswerCall ")
            GroupCallUtils.setIsCallAttended(true)
            CallLogUtils.updateAttendStatus(GroupCallUtils.roomId)
            answer(GroupCallUtils.localUserJid, GroupCallUtils.roomId)
            // Meet-link calls count as connected right after answering.
            if (GroupCallUtils.isCallLinkBehaviourMeet) {
                GroupCallUtils.setIsCallConnected(true)
            }
            cancelIncomingCallNotification()
        }
    }
}
