package com.norroria.flycall.webrtc

import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.annotation.Keep
import com.norroria.FlyExtensions
import com.norroria.flycall.call.database.CallLogUtils
import com.norroria.flycall.call.janusvideoroom.JanusClient
import com.norroria.flycall.call.utils.CallMediaManager
import com.norroria.flycall.call.utils.CallNotificationHelper
import com.norroria.flycall.call.utils.CallParticipantUtils
import com.norroria.flycall.call.utils.GroupCallUtils
import com.norroria.flycall.webrtc.api.CallManager
import com.norroria.flycommons.FlyUtils
import com.norroria.flycommons.LogMessage
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

@Keep
open class WebRtcCallService : Service(), RtcListener {

    /**
     * Every message posted to this handler must carry an Intent in obj; any other payload fails
     * the cast with ClassCastException.
     */
    inner class ServiceHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            handleIntent(msg.obj as Intent)
        }
    }

    private var mServiceHandler: Handler? = null
    private var client: JanusClient? = null
    private var callDirection: String? = null
    private var callMode: String = "onetoone"
    private var callInitiatorUserJid: String? = null
    private var callUsers: ArrayList<String> = ArrayList()
    private var groupId: String? = null
    private val isDisconnectCalled = AtomicBoolean(false)

    private val foregroundServiceType = 0

    /**
     * Puts the service in the foreground with the incoming-call notification. Failures are logged
     * and swallowed, so the service keeps running without foreground status.
     */
    private fun handleForegroundPermissionForIncomingCallNotification(
        isVideoCall: Boolean,
    ) {
        try {
            LogMessage.d(
                FlyExtensions.getTAG(this),
                "#startForeground handleForegroundPermissionForIncomingCallNotification isForeground: ${!CallLifecycleListener.isForeground}"
            )

            // This branch only applies on API 34+ when the app is not in the foreground and the
            // call is a video call. Every other case on API 29+ goes to the next branch.
            if(!CallLifecycleListener.isForeground &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && isVideoCall){
                LogMessage.d(FlyExtensions.getTAG(this), "#startForeground handleForegroundPermissionForIncomingCallNotification UPSIDE_DOWN_CAKE background state")
                startForeground(
                    CallNotificationHelper.getIncomingCallNotificationId(),
                    CallNotificationHelper.getIncomingCallNotification(this, GroupCallUtils.callType, isVideoCall, callUsers),
                    foregroundServiceType
                )
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                LogMessage.d(FlyExtensions.getTAG(this), "#startForeground  handleForegroundPermissionForIncomingCallNotification")
                startForeground(
                    CallNotificationHelper.getIncomingCallNotificationId(),
                    CallNotificationHelper.getIncomingCallNotification(this, GroupCallUtils.callType, isVideoCall, callUsers),
                    foregroundServiceType
                )
            } else {
                startForeground(
                    CallNotificationHelper.getIncomingCallNotificationId(),
                    CallNotificationHelper.getIncomingCallNotification(this, GroupCallUtils.callType, isVideoCall, callUsers)
                )
            }
        } catch (e: Exception) {
            LogMessage.e(FlyExtensions.getTAG(this), "#startForeground Exception while trying to start foreground handleForegroundPermissionForIncomingCallNotification!! \n ${e.localizedMessage} \n ${e.message}")
        }
    }

    private fun handleGroupCallVideoMuteActions(isVideoMuted: Boolean, callerJid: String) {
        Logger.d(FlyExtensions.getTAG(this),"#callUI   #avcall   #callswitch  handleGroupCallVideoMuteActions muteVideo:$isVideoMuted")
        if (isVideoMuted) {
            if (isValid(client))
                client!!.toggleVideoMute(false, callerJid)
            client!!.disableVideo()
            enableProximityScreenOff()
        } else {
            // When video is unmuted, remote peers are told only once the first camera frame
            // arrives. The listener then removes itself, so it fires at most once.
            CallMediaManager.getInstance().addCameraFrameListener(object : CallMediaManager.OnCameraFirstFrameListener {
                override fun onCameraFirstFrameAvailable() {
                    Logger.d(FlyExtensions.getTAG(this), " #avcall   #video  onCameraFirstFrameAvailable")
                    if (isValid(client))
                        client!!.toggleVideoMute(true, callerJid)
                    CallMediaManager.getInstance().removeCameraFrameListener(this)
                }
            })
            // The default audio device switch to speaker is posted to the UI thread. It can
            // therefore run after enableVideo below.
            FlyExtensions.runOnUiThread {
                CallLogger.callLog(FlyExtensions.getTAG(this)," #callflow   #callaudiodevice  handleGroupCallVideoMuteActions setDefaultAudioDevice SPEAKER_PHONE")
                CallAudioManager.getInstance(this).setDefaultAudioDevice("Speaker Phone")
            }
            client!!.enableVideo()
            disableProximityScreenOff()
        }
    }


    private fun handleIntent(intent: Intent) {
        val action = intent.getStringExtra("extra_action")
        Logger.d(FlyExtensions.getTAG(this), " #avcall   handleIntent action:$action")
        CallLogger.callTestingLog("handleIntent action:$action")
        when (action) {
            "CALL_AGAIN" -> {
                handleCallAgain()
            }
            "REMOTE_HANGUP" -> {
                handleRemoteHangUp()
            }
            "SHOW_CALL_UI" -> {
                // A missing extra becomes "" here. For call_mode that also replaces the "onetoone"
                // default.
                val callType = intent.getStringExtra("extra_call_type") ?: ""
                Logger.d(FlyExtensions.getTAG(this)," #avcall  call type assigned: $callType")
                callMode = intent.getStringExtra("call_mode") ?: ""
                Logger.d(FlyExtensions.getTAG(this)," #avcall  call mode assigned: $callMode")
                callDirection = intent.getStringExtra("extra_call_direction")
                callInitiatorUserJid =
                    FlyUtils.returnEmptyStringIfNull(
                        intent.getStringExtra(
                            "caller_id"
                        )
                    )
                val callId =
                    FlyUtils.returnEmptyStringIfNull(intent.getStringExtra("room_id"))
                groupId =
                    FlyUtils.returnEmptyStringIfNull(intent.getStringExtra("group_id"))
                // The call_users extra is required. If it is absent, this throws
                // NullPointerException.
                callUsers = intent.getStringArrayListExtra("call_users")!!
                GroupCallUtils.callDirection = callDirection
                GroupCallUtils.setCallType(callType)
                GroupCallUtils.actualCallType = callType
                GroupCallUtils.callMode = callMode
                // Audio calls start with video muted; every other type starts unmuted.
                GroupCallUtils.setVideoMuted(callType == "audio")
                if (callDirection == "incoming_call") {
                    checkAndHandleCallMetaData(intent.getStringExtra("meta_data"))
                    // For incoming calls the initiator goes first in the user list. Outgoing calls
                    // append the local user at the end instead.
                    callUsers.add(0, callInitiatorUserJid!!)
                    GroupCallUtils.callerJid = callInitiatorUserJid
                    GroupCallUtils.groupId = groupId
                    // Delays are in milliseconds. The missed-call runnable fires after 20 s and
                    // the incoming-call runnable after 30 s, unless they are removed first.
                    mServiceHandler!!.postDelayed(
                        missedCallRunnable,
                        20000L
                    )
                    mServiceHandler!!.postDelayed(
                        incomingCallRunnable,
                        30000L
                    )
                    initJanusClient(this, callId, callDirection!!, callUsers)
                } else {
                    GroupCallUtils.callerJid = GroupCallUtils.localUserJid
                    callUsers.add(GroupCallUtils.localUserJid)
                    postOutGoingCallRunnable()
                    initJanusClient(this, callId, callDirection!!, callUsers)
                    setupCall()
                }
                // Reset only after the new call is set up, so a later disconnect for this call is
                // not treated as already done.
                isDisconnectCalled.set(false)
            }

            "ANSWER_CALL" -> {
                CallLogger.callTestingLog("ACTION_ANSWER_CALL Received handleIntent isCallAlreadyAttended: ${GroupCallUtils.isCallAttended}")
                // Duplicate answers are ignored. The early return also skips showCallOnFlutter at
                // the end of handleIntent.
                if (GroupCallUtils.isCallAttended)
                    return
                handleAnswerCall()
                showIncomingCallUI()
            }
            "LOCAL_HANGUP" -> {
                // ENDED is only sent while online, but the local disconnect always runs.
                if (FlyExtensions.isInternetAvailable(this)) {
                    sendCallStatusToSocketId(
                        "ENDED",
                        GroupCallUtils.getLocalUserJid(),
                        GroupCallUtils.getActualCallType(),
                        GroupCallUtils.getRoomId()
                    )
                }
                disconnectCall(reason = "ACTION_LOCAL_HANGUP")
                CallLogger.callLog(FlyExtensions.getTAG(this)," #callflow  disconnectCall called from: ACTION_LOCAL_HANGUP #1")
                broadcastCallActionMessage(
                    GroupCallUtils.localUserJid,
                    "LOCAL_HANGUP"
                )
            }

            "PERMISSION_DENIED" -> {
                // A denied permission is reported to the other side as BUSY.
                sendCallStatusToSocketId(
                    "BUSY",
                    GroupCallUtils.getLocalUserJid(),
                    GroupCallUtils.getActualCallType(),
                    GroupCallUtils.getRoomId()
                )
                disconnectCall(reason = "ACTION_PERMISSION_DENIED")
                CallLogger.callLog(FlyExtensions.getTAG(this)," #callflow  disconnectCall called from: ACTION_PERMISSION_DENIED #1")
                broadcastCallActionMessage(
                    GroupCallUtils.localUserJid,
                    "PERMISSION_DENIED"
                )
            }
            "DENY_CALL" -> {
                sendCallStatusToSocketId(
                    "BUSY",
                    GroupCallUtils.getLocalUserJid(),
                    GroupCallUtils.getActualCallType(),
                    GroupCallUtils.getRoomId()
                )
                // Unlike the other hang-up paths, a denied call passes isCleanDeviceCall = false.
                disconnectCall(isCleanDeviceCall = false, reason = "ACTION_DENY_CALL")
                CallLogger.callLog(FlyExtensions.getTAG(this)," #callflow  disconnectCall called from: ACTION_DENY_CALL #1")
                broadcastCallActionMessage(GroupCallUtils.localUserJid, "DENY_CALL")
            }
            "REMOTE_BUSY" -> {
                // Remote busy is acted on only in one-to-one calls. In a group call this action
                // does nothing.
                if (CallManager.isOneToOneCall()) {
                    val userJid = FlyUtils.returnEmptyStringIfNull(
                        intent.getStringExtra(
                            "caller_id"
                        )
                    )
                    // The busy tone starts before the disconnect.
                    CallAudioManager.getInstance(this).playBusyTone()
                    disconnectCall(reason = "ACTION_REMOTE_BUSY")
                    broadcastCallActionMessage(userJid, "REMOTE_BUSY")
                    CallLogger.callLog(FlyExtensions.getTAG(this)," #callflow  disconnectCall called from: ACTION_REMOTE_BUSY #1")

                }
            }
            "INVITE_USERS" -> {
                handleInviteUsers()
            }

            "INVITE_USERS_SUCCESS" -> {
                handleInviteUsersSuccess()
            }

            "hangup_out_going_call_process_incoming_call" -> {
                CallLogger.callLog(FlyExtensions.getTAG(this)," #callsametime  disconnectCall called from: HANGUP_OUT_GOING_CALL_PROCESS_INCOMING_CALL")
                LogMessage.e(FlyExtensions.getTAG(this), "hangup---> OUT_GOING_CALL_HANGUP")
                // The outgoing call is torn down before the pending incoming call is processed.
                hangupOutgoingCall()
                processIncomingCall(this)
            }
            "CANCEL_CALL_AGAIN" -> {
                CallLogger.callTestingLog("ACTION_CANCEL_CALL_AGAIN Received---->isIncomingCallReceived : ${CallManager.isIncomingCallPayloadReceived()}")

                // If an incoming call payload has already arrived, the cancel is ignored. The
                // return also skips showCallOnFlutter.
                if (CallManager.isIncomingCallPayloadReceived())
                    return
                disconnectCall(reason = "ACTION_CANCEL_CALL_AGAIN")
                CallLogger.callLog(FlyExtensions.getTAG(this)," #callflow  disconnectCall called from: ACTION_CANCEL_CALL_AGAIN #1")
            }
            "MEDIA_CALL_MESSAGE_RECEIVED" -> {
                handleCallMessages(intent)
            }
            "ACTION_START_VIDEO_CAPTURE" -> {
                if (isValid(client)) {
                    CallLogger.callTestingLog("ACTION_START_VIDEO_CAPTURE startVideoCapture")
                    client!!.startVideoCapture()
                }
            }
            "ACTION_INVITE_CALL_MESSAGE_RECEIVED" -> {
                handleReceivedInviteUsers(intent)
            }
            else -> {
                handleOtherCallActions(action, intent)
            }
        }
        // Runs after every handled action except the two early returns above.
        showCallOnFlutter(action)
    }

    private fun handleInviteUsers() {
        // Inviting users turns any call into a one-to-many call.
        callMode = "onetomany"
        CallParticipantUtils.addParticipants(
            GroupCallUtils.getOutgoingInvitedUsersList(),
            GroupCallUtils.getActualCallType() == "video",
            CallManager.getCurrentUserId()
        )
        sendGroupCallMessage("INVITEUSERS")
        broadcastCallActionMessage(
            GroupCallUtils.localUserJid,
            "INVITE_USERS"
        )
    }

    private fun handleInviteUsersSuccess() {
        CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  handleInviteUsersSuccess")
        // Once connected, only the invited users get their own timeout. Before that, the
        // outgoing-call timeout is removed and posted again, so only one copy stays pending.
        if (GroupCallUtils.isCallConnected) {
            CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  handleInviteUsersSuccess posting inviteCallRunnable outgoingInvitedUserList--->size::${GroupCallUtils.outgoingInvitedUsersList.size}")
            postInviteUsersRunnable(GroupCallUtils.getOutgoingInvitedUsersList())
        } else {
            mServiceHandler!!.removeCallbacks(outgoingCallRunnable)
            CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  handleInviteUsersSuccess posting outgoingCallRunnable")
            postOutGoingCallRunnable()
        }
    }

    private fun handleJanusConnected(remoteUserJid: String) {
        val localStatus = CallManager.getCallStatus(remoteUserJid)
        CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  handleJanusConnected id: $remoteUserJid localStatusUserJid:$localStatus")

        // Timers are cancelled before the reconnecting check, so they stop even when the method
        // returns early.
        cancelAttendedTimer(remoteUserJid)
        cancelInvitedTimer(remoteUserJid)

        // A remote user still marked Reconnecting gets no status update here. Only the timers
        // above are cancelled.
        if (remoteUserJid != GroupCallUtils.localUserJid) {
            if (localStatus.equals("Reconnecting")) {
                CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  userJid $remoteUserJid is in reconnecting state!!")
                return
            }
        }
        CallLogger.callTestingLog("handleJanusConnected called userJid: $remoteUserJid localUserJid : ${GroupCallUtils.localUserJid}")
        // The local user's own connection ends the reconnecting tone and vibration. A remote
        // connection instead adjusts the video constraints.
        if (remoteUserJid == GroupCallUtils.localUserJid) {
            mServiceHandler!!.removeCallbacks(reconnectingRunnable)
            CallAudioManager.getInstance(this).stopReconnectingTone()
            CallAudioManager.getInstance(this).vibrationStop()
        } else {
            changeVideoConstraints()
        }
        mServiceHandler!!.removeCallbacks(reconnectingRunnable)
        CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  handleJanusConnected id: $remoteUserJid ")

        // The first connection from someone other than the current user goes through
        // onCallConnected. Later ones broadcast Reconnected for the current user and Connected for
        // others.
        if (!GroupCallUtils.isCallConnected && remoteUserJid != CallManager.getCurrentUserId()) {
            onCallConnected(remoteUserJid)
        } else {
            checkLocalUserIsInGsmCallAndSendHold(remoteUserJid)
            setCallStatus(remoteUserJid)
            if (GroupCallUtils.isCallConnected) {
                if (remoteUserJid == CallManager.getCurrentUserId()) {
                    broadcastCallStatus(remoteUserJid, "Reconnected")
                } else {
                    broadcastCallStatus(remoteUserJid, "Connected")
                }
                if (GroupCallUtils.isCallLinkBehaviourMeet) {
                    cancelCallValidationNotification()
                }
            }
        }
    }

    private fun handleOnCallEndedMessage(_roomId: String, callerJid: String) {
        // End messages for another room or another caller are ignored.
        if (GroupCallUtils.roomId == _roomId && GroupCallUtils.callerJid == callerJid) {
            Logger.d(FlyExtensions.getTAG(this), " #avcall   handleOnCallEndedMessage called")
            updateDisconnectedUserStatus(callerJid)
            // The reconnecting runnable is cancelled only when nobody is still reconnecting.
            if (GroupCallUtils.reconnectingUsersList.isEmpty()) {
                mServiceHandler!!.removeCallbacks(reconnectingRunnable)
            }
            sendCallAction(this@WebRtcCallService, "REMOTE_HANGUP")
        }
    }

    /**
     * Joining by link is set up as an incoming one-to-many call and answered at once, so no
     * missed-call or incoming-call timers are posted.
     */
    private fun handleJoinCallViaLink(
        callerId: String,
        callType: String,
        callId: String,
        callUsers: ArrayList<String>,
        groupId: String,
        callMetadata: String?
    ) {
        Logger.d(FlyExtensions.getTAG(this), " #avcall   #joinCall  handleJoinCallViaLink With roomId:$callId ")
        this.callInitiatorUserJid = callerId
        // The passed list is stored, not copied, so the add below also changes the caller's list.
        this.callUsers = callUsers
        this.callDirection = "incoming_call"
        this.callMode = "onetomany"
        GroupCallUtils.callDirection = callDirection!!
        GroupCallUtils.setCallType(callType)
        GroupCallUtils.actualCallType = callType
        GroupCallUtils.callMode = callMode
        GroupCallUtils.setVideoMuted(callType == "audio")
        GroupCallUtils.callerJid = callInitiatorUserJid
        GroupCallUtils.groupId = groupId
        GroupCallUtils.localUserSocketId = ""
        // Here the initiator is appended at the end, unlike the index-0 insert for incoming calls
        // in handleIntent.
        this.callUsers.add(callInitiatorUserJid!!)
        checkAndHandleCallMetaData(callMetadata)
        initJanusClient(this, callId, callDirection!!, this.callUsers)
        // The call log entry is written after the Janus client is initialised and before the call
        // is answered.
        CallLogUtils.insertIncomingCallLog(
            callInitiatorUserJid,
            GroupCallUtils.groupId,
            GroupCallUtils.callUsersList,
            GroupCallUtils.actualCallType,
            this.callMode,
            "android",
            GroupCallUtils.callMetaDataAsString
        )
        handleAnswerCall()
        isDisconnectCalled.set(false)
    }

}
