package com.norroria.flycall.webrtc

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.annotation.Keep
import com.norroria.TAG
import com.norroria.runOnUiThread
import com.norroria.flycall.call.database.CallLogUtils
import com.norroria.flycall.call.janusvideoroom.JanusClient
import com.norroria.flycall.call.utils.CallParticipantUtils
import com.norroria.flycall.call.utils.GroupCallUtils
import com.norroria.flycall.webrtc.api.CallManager
import com.norroria.flycall.webrtc.models.SendCallMessageModel
import com.norroria.flycommons.FlyUtils
import com.norroria.flycommons.LogMessage
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

@Keep
class WebRtcCallService : Service(), RtcListener {
    private var isOnHoldMessageNeeded = true
    private var isOnResumeMessageNeeded = false
    private var isOnRoomCreatedCalled = false
    private var callDirection: String? = null
    private var client: JanusClient? = null
    private var callUsers: ArrayList<String> = ArrayList()
    private var callMode: String = "onetoone"

    private val isIncomingCalled = AtomicBoolean(false)
    private var currentIncomingCallRoomId: String = ""

    private var mServiceHandler: Handler? = null

    /**
     * Every message's obj must be an Intent, or the cast throws; intents are handled on this
     * handler's looper.
     */
    inner class ServiceHandler(looper: Looper) : Handler(looper){
        override fun handleMessage(msg: Message) {
            handleIntent(msg.obj as Intent)
        }
    }



    private fun handleAudioCallVideoMuteActions(muteVideo:Boolean, userJid: String) {
        Logger.d(TAG, " #avcall   #callswitch  handleAudioCallVideoMuteActions")
        Logger.d(TAG, " #avcall    #calldebug  handleAudioCallVideoMuteActions: muteVideo:$muteVideo userJid:$userJid isOnVideoCall():${GroupCallUtils.isOnVideoCall}")
        // A video call toggles local video directly; an audio call instead sends a conversion
        // request to the other side.
        if (GroupCallUtils.isOnVideoCall) {
            Logger.d(TAG, " #avcall   #callswitch  handleAudioCallVideoMuteActions isOnVideoCall:true")
            // muteVideo true means video off, so the toggle gets its negation.
            if (isValid(client)) client!!.toggleVideoMute(!muteVideo, userJid)
            if(!muteVideo) {
                client!!.enableVideo()
            } else {
                client!!.disableVideo()
            }
            // If the end caller's video is also muted, that flag is cleared and the call is
            // switched to audio.
            if (CallManager.isRemoteVideoMuted(GroupCallUtils.endCallerJid)) {
                GroupCallUtils.setRemoteVideoMuted(GroupCallUtils.endCallerJid, false)
                changeToAudioCall()
            }
        }
        else{
            Logger.d(TAG, " #avcall   #callswitch  handleAudioCallVideoMuteActions send call conversion request")
            client!!.sendCallConversion(!muteVideo, GroupCallUtils.localUserJid)
        }
    }

    private fun handleCallAgain() {
        // A call-again starts unmuted, and the call-again flag is cleared so it runs once.
        GroupCallUtils.isAudioMuted = false
        GroupCallUtils.setIsCallAgain(false)
        runOnUiThread {
            (CallAudioManager.getInstance(this@WebRtcCallService)).reStart()
            // The proximity screen-off is used only for outgoing audio calls.
            if (GroupCallUtils.callType == "audio" && callDirection == "outgoing_call")
                enableProximityScreenOff()
        }
        if (GroupCallUtils.callType == "audio")
            GroupCallUtils.setIsOnGoingAudioCall(true)
        else if (GroupCallUtils.callType == "video")
            GroupCallUtils.setIsOnGoingVideoCall(true)
        CallLogUtils.insertOutgoingCallLog(
            GroupCallUtils.getUserJidAsString(GroupCallUtils.callUsersList),
            GroupCallUtils.groupId, GroupCallUtils.actualCallType, callMode
        )
        // The previous roomId is still needed by updateCallLogToDisplay, so it is cleared only
        // after that call.
        isOnRoomCreatedCalled = false
        CallLogUtils.updateCallLogToDisplay(GroupCallUtils.roomId)
        GroupCallUtils.roomId = null
        GroupCallUtils.localUserSocketId = ""
        postOutGoingCallRunnable()
        CallLogger.callTestingLog("handleCallAgain called callUsers size : ${callUsers.size}")
        // roomId is null at this point because of the reset above.
        initJanusClient(this, GroupCallUtils.roomId, "outgoing_call", callUsers)
    }

    private fun handleCallMessages(intent: Intent) {
        CallLogger.callTestingLog("Incoming Call Received WebrtcCallService..")
        CallLogger.callLog(TAG, " #callflow  ACTION_MEDIA_CALL_MESSAGE_RECEIVED--->")
        currentUserDetails()
        // Without notification permission the message is dropped before any extra is read.
        if (!CallManager.isNotificationPermissionsGranted) {
            CallLogger.callLog(TAG, " #callflow  handleIntent action:----->Notification Permission Denied")
            return
        }

        // These locals shadow the callDirection, callMode and callUsers fields, so an incoming
        // message never changes the service's own call state.
        val callDirection = intent.getStringExtra("extra_call_direction")
        val userJid = intent.getStringExtra("caller_id") ?: ""
        val roomId = FlyUtils.returnEmptyStringIfNull(intent.getStringExtra("room_id"))
        val groupId = FlyUtils.returnEmptyStringIfNull(intent.getStringExtra("group_id"))
        val callMode = FlyUtils.returnEmptyStringIfNull(intent.getStringExtra("call_mode"))
        val callStatus = intent.getStringExtra("call_status_message")
        val callType = intent.getStringExtra("extra_call_type") ?: ""
        val callUsers = intent.getStringArrayListExtra("call_users") ?: arrayListOf()
        val callMetaData = intent.getStringExtra("meta_data") ?: ""

        CallLogger.callLog(
            TAG, " #callflow  message from intent:\n" +
                "                ************************************\n" +
                "                end user jid:$userJid\n" +
                "                 room id:$roomId\n" +
                "                 user list:${GroupCallUtils.getUserJidAsString(callUsers)}\n" +
                "                 call mode:$callMode\n" +
                "                 call type:$callType\n" +
                "                 Call Direction:$callDirection\n" +
                "                 Call Status:$callStatus\n" +
                "                 isOngoingAudioCall: ${GroupCallUtils.isOnGoingAudioCall}\n" +
                "                 isOnGoingVideoCall: ${GroupCallUtils.isOnGoingVideoCall}\n" +
                "                 extraUsers: $callUsers\n" +
                "                ************************************"
        )
        // Only incoming CALLING and ENDED are handled; any other status, or a CALLING that is not
        // incoming, is ignored.
        when (callStatus) {
            "CALLING" -> {
                    if (callDirection == "incoming_call") {
                        // The foreground notification is started only while no audio or video call
                        // is ongoing.
                        if (!GroupCallUtils.isOnGoingAudioCall && !GroupCallUtils.isOnGoingVideoCall) {
                            LogMessage.d(TAG,"#startForeground 3 ")
                            startForegroundNotificationForCallMessageProcessed(callType) // Starts foreground notification.
                        }
                        // Metadata is handled before handleCallingMessage runs.
                        checkAndHandleCallMetaData(callMetaData) // Checks and handles call metadata.
                        handleCallingMessage(
                            callType,
                            userJid,
                            callStatus,
                            roomId,
                            callMode,
                            callUsers,
                            groupId,
                            callMetaData
                        ) // Handles the calling message.
                    }
                }

            "ENDED" -> handleOnCallEndedMessage(roomId, userJid)
        }
    }

    private fun handleCallStateIdle() {
        Logger.d(TAG, " #avcall  #telephony  CALL_STATE_IDLE")
        // The resume message is sent only when a resume is pending, and the flag is cleared first
        // so it is sent once.
        if(client != null && isOnResumeMessageNeeded){
            isOnResumeMessageNeeded = false
            client!!.sendOnHoldCallMessage(false, GroupCallUtils.isAudioMuted, GroupCallUtils.isVideoMuted, GroupCallUtils.localUserJid)
            CallLogger.callTestingLog(" #callflow  handleCallStateIdle  setupVideoCapture ")
            setupVideoCapture(this, false)
            GroupCallUtils.setCallStatus(GroupCallUtils.localUserJid, "Connected")
            broadcastCallStatus(GroupCallUtils.localUserJid, "ON_RESUME")
        } else {
            Logger.d(TAG, " #avcall  #telephony  Skipping telephony onResume message")
        }
    }

    private fun handleCallStateOffHook() {
        CallLogger.callTestingLog(" #callflow  handleCallStateOffHook() called..")
        Logger.d(TAG, " #avcall  #telephony  CALL_STATE_OFF HOOK")
        if(client != null){
            sendCallOnHoldMessageForAudioFocusChanged()
        } else {
            Logger.d(TAG, " #avcall  #telephony  Skipping telephony onHold message")
        }
    }

    private fun handleCallStateRinging() {
        Logger.d(TAG, " #avcall  #telephony  CALL_STATE_RINGING")
        // A ringing telephony call only clears isOnHoldMessageNeeded; no hold message is sent
        // here.
        isOnHoldMessageNeeded = false
    }

    private fun handleCallTimeOutUserList() {
        Logger.d(TAG, " #avcall  handleCallTimeOutUserList")
        CallLogger.callTestingLog("handleCallTimeOutUserList-->timoutUserListSize : ${CallManager.timeOutUsersList.size} connectedUserListSize : ${GroupCallUtils.callConnectedUsersList.size}")
        if (CallManager.timeOutUsersList.size > 0) {
            // Joined before the removal loop below, so the broadcasts still name the users that
            // timed out.
            val timeOutUsers = CallManager.timeOutUsersList.joinToString(",")
            Logger.d(TAG, " #avcall  handleCallTimeOutUserList timeOutUserId: $timeOutUsers")
            broadcastCallStatus(timeOutUsers, "call timeout")
            for (userId in CallManager.timeOutUsersList) {
                Logger.d(TAG, " #avcall  handleCallTimeOutUserList userId: $userId")
                CallManager.removeTimeoutUser(userId)
            }
            if (callDirection.equals("outgoing_call")) {
                // The call is dropped only when it was attended, never connected, nobody is
                // connected and no timeout entries remain; otherwise only a timeout status is
                // broadcast.
                if(GroupCallUtils.isCallAttended && !GroupCallUtils.isCallConnected && GroupCallUtils.callConnectedUsersList.size ==  0 && CallManager.timeOutUsersList.size == 0) {
                    disconnectCall(false, false, "handleCallTimeOutUserList")
                    broadcastCallActionMessage(GroupCallUtils.localUserJid, "REMOTE_HANGUP")
                } else
                    broadcastCallStatus(timeOutUsers, "Outgoing call timeout")
            } else
                broadcastCallStatus(timeOutUsers, "CALL TIME OUT")
        }
    }

    private fun handleCallingMessage(
        callType: String,
        userJid: String,
        callStatus: String?,
        roomId: String,
        callMode: String,
        userList: ArrayList<String>,
        groupId: String,
        callMetadata: String?
    ) {
        // Call state is read once so that all the checks below see the same values.
        val isOnVideoCall = GroupCallUtils.isOnGoingVideoCall
        val isOnAudioCall = GroupCallUtils.isOnGoingAudioCall
        val isOnTelephonyCall = CallManager.isOnTelephonyCall(this)
        CallLogger.callLog(TAG, " #callflow  handleCallingMessage isOnTelephonyCall: $isOnTelephonyCall ")
        // A new incoming call is taken only with no ongoing audio or video call, no telephony call
        // and checkWhetherUserInJoinCallClient true; anything else is treated as an invite during
        // a busy state.
        if ((!isOnVideoCall && !isOnAudioCall) && !isOnTelephonyCall && CallManager.checkWhetherUserInJoinCallClient()) {
            CallLogger.callLog(
                TAG,
                " #callflow  handleCallingMessage isIncomingCalled: $isIncomingCalled "
            )
            // Only the first CALLING message to get here claims the incoming-call slot; the atomic
            // compare-and-set means exactly one of two racing messages wins, and every later one
            // goes to nextIncomingcallProcessing.
            if (isIncomingCalled.compareAndSet(false, true)) {
                currentIncomingCallRoomId = roomId
                if(GroupCallUtils.isCallJoinedViaLink)
                    handleJoinCallViaLink(userJid,callType,roomId,userList,groupId,callMetadata)
                else {
                    val callModel = SendCallMessageModel().apply {
                        this.userJid = userJid
                        this.callType = callType
                        this.callMode = callMode
                        this.callStatus = callStatus
                        this.roomId = roomId
                        this.userList = userList
                        this.groupId = groupId
                        this.callMetadata = callMetadata
                    }
                    sendIncomingCallMessage(this@WebRtcCallService, callModel)
                }
            } else {
                nextIncomingcallProcessing(callType, userJid, callStatus, roomId, callMode, userList, groupId, callMetadata)
            }
        } else {
            inviteCallProcessing(callType, userJid, callStatus, roomId, callMode, userList, groupId, callMetadata)
        }
    }


    private fun handleClosed(userJid: String) {
        CallLogger.callLog(TAG, " #callflow  handleClosed userJid: $userJid isOneToOneCall: ${GroupCallUtils.isOneToOneCall} callStatus : ${GroupCallUtils.getCallStatus(userJid)} availableCallUsersListSize : ${GroupCallUtils.availableCallUsersList}")
        // In a one-to-one call that is not in meet mode, a close ends the whole call; otherwise
        // only that user is removed. Users already marked Disconnected are skipped either way.
        if (!GroupCallUtils.isCallLinkBehaviourMeet && GroupCallUtils.getCallStatus(userJid) != "Disconnected" && GroupCallUtils.isOneToOneCall)
            onCallDisConnected(userJid)
        else {
            if (GroupCallUtils.getCallStatus(userJid) != "Disconnected") {
                CallLogger.callLog(
                    TAG,
                    " #callflow  removeAttendUser JanusClient.CLOSED case 1 userJid:$userJid",
                    true
                )
                removeAttendUser(userJid)
            }
        }
        // The reconnecting tone is stopped only when the closed connection is the local user's.
        if (userJid == GroupCallUtils.localUserJid) {
            CallAudioManager.getInstance(this).stopReconnectingTone()
        }
        updateDisconnectedUserStatus(userJid)
        // Requires mServiceHandler to be set; cancels any pending reconnect attempt.
        mServiceHandler!!.removeCallbacks(reconnectingRunnable)
    }

    private fun handleEndedCallBeforeCallConnected(tempUserJid: String?) {
        // Connected users other than the one who ended, as a new list, so the shared list is left
        // unchanged.
        val connectedUserList = ArrayList(GroupCallUtils.callConnectedUsersList.filter { it != tempUserJid })
        Logger.i(TAG, " #avcall  connected users: ${connectedUserList.size}")
        CallLogger.callLog(
            TAG,
            " #avcall  received handleEndedCallBeforeCallConnected tempUserJid:$tempUserJid connected users: ${connectedUserList.size} localUserCallStatus: ${GroupCallUtils.getCallStatus(GroupCallUtils.localUserJid)} callerJid: ${GroupCallUtils.callerJid}"
        )
        // If nobody else is connected and the call was never attended, the whole call ends as a
        // remote hangup; otherwise only this user is removed.
        if (connectedUserList.isEmpty() && !GroupCallUtils.isCallAttended) {
            CallLogger.callLog(
                TAG,
                " #avcall  handleEndedCallBeforeCallConnected connected users empty: Remote Hangup"
            )
            sendCallAction(this, "REMOTE_HANGUP")
        } else {
            CallLogger.callLog(
                TAG,
                " #avcall  removeAttendUser handleEndedCallBeforeCallConnected case 3 tempUserJid:$tempUserJid"
            )
            removeAttendUser(tempUserJid)
        }
    }

    /**
     * Only logs; an ENDED message from an unknown user changes no call state.
     */
    private fun handleEndedCallForUnKnownUser(tempUserJid: String, callerDeviceId: String) {
        CallLogger.callTestingLog("received handleEndedCallForUnKnownUser tempUserJid:$tempUserJid")
        val caller = CallParticipantUtils.getRemoteParticipant(tempUserJid)
        if (caller != null)
            Logger.i(TAG,  " #avcall   #joinCall  unknown user send the call ended message" + " actual caller device : ${caller.remoteCallerDevice} temp caller device :$callerDeviceId")
        else
            Logger.e(TAG, " #avcall   #joinCall  remoteParticipant not found jid : $tempUserJid ")
    }

    private fun handleEngage(
        callType: String,
        userJid: String,
        callStatus: String?,
        roomId: String,
        callMode: String,
        userList: ArrayList<String>,
        groupId: String,
        callMetadata: String?
    ) {
        CallLogger.callTestingLog("handle Engage isSignalServerConnected : ${GroupCallUtils.getIsCurrentUserConnectedToSignalServer()} isOngoingCall : ${CallManager.isOnGoingCall} isBackground: ${!CallLifecycleListener.isForeground}")
        // With no signalling-server connection yet, during an ongoing call and in the foreground,
        // the message is re-run after 500 ms and every check starts over.
        if (!GroupCallUtils.getIsCurrentUserConnectedToSignalServer() && CallManager.isOnGoingCall && CallLifecycleListener.isForeground) {
            CallLogger.callLog(TAG, " #callflow  handleCallingMessage with delay!!")
            mServiceHandler!!.postDelayed({
                handleCallingMessage(
                    callType,
                    userJid,
                    callStatus,
                    roomId,
                    callMode,
                    userList,
                    groupId,
                    callMetadata
                )
            }, 500)
        } else {
            // In every other case the caller gets an engaged reply and a missed-call notification
            // is created, with "android" as the device.
            sendEngageAndCreateMissedCallNotification(
                roomId,
                callMetadata,
                userJid,
                groupId,
                userList,
                callMode,
                callType,
                "android"
            )
        }
    }

}
