package com.norroria.flycall.webrtc

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import com.norroria.getTAG
import com.norroria.flycall.call.database.CallLogUtils
import com.norroria.flycall.call.janusvideoroom.JanusClient
import com.norroria.flycall.call.utils.CallNotificationHelper
import com.norroria.flycall.call.utils.CallParticipantUtils
import com.norroria.flycall.call.utils.GroupCallUtils
import com.norroria.flycall.webrtc.api.CallManager
import com.norroria.flycommons.FlyUtils
import com.norroria.flycommons.LogMessage
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONException
import org.json.JSONObject

/**
 * Kept through code shrinking so the service class survives under its name. It is open so it can
 * be subclassed.
 */
@Keep
open class WebRtcCallService constructor() : Service(), RtcListener {

    private var callDirection: String? = null
    private var callDuration: String? = null
    private var callInitiatorUserJid: String? = null
    private var client: JanusClient? = null
    private var isForegroundNotificationLaunched = false
    /**
     * Set by disconnectCall and read by handleRemoteHangUp.
     */
    private val isDisconnectCalled = AtomicBoolean(false)
    /**
     * Set whenever a client is built or an incoming call is joined, and reset only before a server
     * pre-connect.
     */
    private var callInstancesInitiated = AtomicBoolean(false)
    /**
     * Starts as "onetoone" and becomes "onetomany" once invited users arrive. It feeds the
     * ongoing-call notification.
     */
    private var callMode = "onetoone"
    private var callUsers = ArrayList<String>()

    /** -------------------------------Message Socket Methods ----------------------------------**/

    private fun handleSocketEndedMessage(jsonObject: JSONObject, room: String?) {
        // Handles an "ended" socket message from one participant device. A missing payload,
        // callerDevice or userJid makes org.json throw JSONException, which is logged, and the
        // message is then ignored.
        Logger.d(getTAG(this), " #avcall   #joinCall  handleSocketEndedMessage received room:${room}")
        CallLogger.callTestingLog("handleSocketEndedMessage received room:${room}")
        try {
            val payload = jsonObject.getJSONObject("payload")
            val removeDevice = payload.getString("callerDevice")
            val removeUser = payload.getString("userJid")
            Logger.d(getTAG(this), " #avcall   #joinCall  handleSocketEndedMessage room:${room}")
            // Cancelled before the room check, so a pending attended timer for this user stops
            // even when the message names another room.
            cancelAttendedTimer(removeUser)
            if (room == GroupCallUtils.getRoomId()) {
                GroupCallUtils.removeUserFromInvitedUserList(removeUser)
                cancelInvitedTimer(removeUser)
                // If caller ends call before call connected
                if(GroupCallUtils.getCallerJid() == removeUser
                    && !GroupCallUtils.isCallConnected()){
                    // If the caller leaves before the call connects, the whole call is over.
                    // Per-user removal and remote hang-up handling are skipped.
                    handleEndedCallBeforeCallConnected(removeUser)
                    return
                }
                // Local user or no remote hang up available for this device: handle as unknown user
                if (GroupCallUtils.getLocalUserJid() == removeUser
                    || !GroupCallUtils.isRemoteHangUpAvailable(removeUser, removeDevice)) {
                    handleEndedCallForUnKnownUser(removeUser, removeDevice)
                } else {
                    // Check one toone call (other than call link behaviour this will call)
                    if (!GroupCallUtils.isCallLinkBehaviourMeet() && GroupCallUtils.isOneToOneCall()) {
                        Logger.d(getTAG(this), " #avcall   #joinCall  having only one user : hence the call Remote Hangup")
                        Logger.d(getTAG(this), " #avcall   #joinCall  " + removeUser + ":is remote user available::" + GroupCallUtils.getAvailableCallUsersList().contains(removeUser))
                        CallLogger.callTestingLog("having only one user : hence the call Remote Hangup")
                        sendActionRemoteHangup(removeUser)
                    } else {
                        removeAttendUserCallStatusChecking(removeUser)
                    }
                }
            }
        } catch (e: JSONException) {
            Logger.e(getTAG(this), e)
        }
    }

    private fun handleSocketAttendMessage(jsonObject: JSONObject) {
        try {
            CallLogger.callTestingLog("handleSocketAttendMessage called--->data: $jsonObject")
            val payload = jsonObject.getJSONObject("payload")
            val callerDevice = payload.getString("callerDevice")
            val userJid = payload.getString("userJid")
            // The answering device is recorded before any status changes for this user.
            GroupCallUtils.setRemoteCallerDevice(userJid, callerDevice)
            GroupCallUtils.setCallStatus(userJid, "Connecting")
            postAttendedRunnable(userJid, "handleSocketAttendMessage")
            // In a one-to-one call, answering stops the outgoing-call runnable, and both sides
            // show Connecting.
            if (CallManager.isOneToOneCall()) {
                removeOutGoingCallRunnable()
                GroupCallUtils.setIsCallAttended(true)
                GroupCallUtils.setCallStatus(GroupCallUtils.getLocalUserJid(), "Connecting")
                broadcastCallStatus(userJid, "Connecting")
            }
            // Outgoing calls of any mode also stop the caller tone.
            if (callDirection == "outgoing_call") {
                CallAudioManager.getInstance(this@WebRtcCallService).stopCallerTone()
                GroupCallUtils.setIsCallAttended(true)
                GroupCallUtils.setCallStatus(GroupCallUtils.getLocalUserJid(), "Connecting")
            }
        } catch (e: JSONException) {
            Logger.e(getTAG(this), " #avcall  : $e")
        }
    }

    private fun handleSocketBusyMessage(jsonObject: JSONObject) {
        try {
            val payload = jsonObject.getJSONObject("payload")
            val removeUser = payload.getString("userJid")
            // Meet or group calls broadcast to the call view. A one-to-one call goes straight to
            // the registered call event listener.
            if (GroupCallUtils.isCallLinkBehaviourMeet() || !GroupCallUtils.isOneToOneCall()) {
                //if call link behaviour is meet or if its group call
                broadcastCallActionMessage(removeUser, "REMOTE_BUSY")
            } else {
                //if call link behaviour is not meet and if its one to one call(not an group call)
                sendCallAction(this, "REMOTE_BUSY", removeUser)
            }
            // After the notification, the user leaves the invited list, their timer stops, they
            // are marked disconnected, and the end caller may revert to ringing.
            GroupCallUtils.removeUserFromInvitedUserList(removeUser)
            cancelInvitedTimer(removeUser)
            updateDisconnectedUserStatus(removeUser)
            checkAndUpdateCallerStatusBasedOnCallConnectedState()
        } catch (e: JSONException) {
            Logger.e(getTAG(this), " #avcall  : $e")
        }
    }

    private fun handleSocketEngagedMessage(jsonObject: JSONObject) {
        try {
            val from = jsonObject.getString("from")
            val room = jsonObject.getString("room")
            val payload = jsonObject.getJSONObject("payload")
            val removeUser = payload.getString("userJid")
            val callType = payload.getString("callType")
            val callerDevice = payload.getString("callerDevice")
            CallLogger.callTestingLog("handleSocketEngagedMessage jsonObject: $jsonObject")
            CallLogger.callLog(getTAG(this), " #callflow   handleSocketEngagedMessage $jsonObject")
            // Engaged messages for a different room are dropped before any status is touched. A
            // late reply from an earlier call therefore cannot mark users of the current call as
            // disconnected.
            if (GroupCallUtils.getRoomId() != room) {
                CallLogger.callTestingLog("skip processing engaged room: $room user: $removeUser")
                Logger.i(
                    getTAG(this),
                    java.lang.String.format(" #avcall  skip processing engaged from room: %s user: %s", room, removeUser)
                )
                return
            }
            Logger.i(
                getTAG(this),
                java.lang.String.format(" #avcall  Engaged from :%s Cal type : %s CallerDevice : %s", from, callType, callerDevice)
            )
            updateDisconnectedUserStatus(removeUser)
            CallLogger.callTestingLog("handleSocketEngagedMessage received AvailableCallUsersListSize : ${GroupCallUtils.getAvailableCallUsersList().size}")
            if (!GroupCallUtils.isCallLinkBehaviourMeet()) {
                // Outside meet behaviour, the call ends when no available users remain and the
                // engaged user is not still invited. The check must stay ahead of the invited-list
                // removal below. Otherwise a user who is still being invited could no longer keep
                // the call alive.
                if (GroupCallUtils.getAvailableCallUsersList().size < 1 && !GroupCallUtils.getInvitedUsersList()
                        .contains(removeUser)){
                    sendSignalEndMessage()
                    disconnectCall(reason = "disconnectCall called from: handleSocketEngagedMessage #1")
                    CallLogger.callLog(getTAG(this), " #callflow  disconnectCall called from: handleSocketEngagedMessage #1")
                }
            }
            checkAndUpdateCallerStatusBasedOnCallConnectedState()
            GroupCallUtils.removeUserFromInvitedUserList(removeUser)
            cancelInvitedTimer(removeUser)
            broadcastCallActionMessage(removeUser, "REMOTE_ENGAGED")
        } catch (e: JSONException) {
            Logger.e(getTAG(this), " #avcall  : $e")
        }
    }

    /** -----------------------------ServiceReceiverMethods---------------------------------------**/

    private fun handleReceivedInviteUsers(intent: Intent) {
        CallLogger.callTestingLog("handleReceivedInviteUsers received..")
        // Invited users turn the call into one-to-many, which is the mode the ongoing-call
        // notification then uses.
        callMode = "onetomany"
        val roomId = FlyUtils.returnEmptyStringIfNull(intent.getStringExtra("room_id"))
        // A missing extra is treated as an empty invite list.
        val inviteUsers = intent.getStringArrayListExtra("call_invite_users") ?: ArrayList()
        CallParticipantUtils.addParticipants(
            inviteUsers,
            GroupCallUtils.getActualCallType() == "video",
            CallManager.getCurrentUserId()
        )
        CallLogger.callLog(getTAG(this), " #callflow  " + "handleReceivedInviteUsers extraInviteUsers:$inviteUsers")
        GroupCallUtils.setInvitedUsersList(inviteUsers, true)
        broadcastCallActionMessage(GroupCallUtils.getLocalUserJid(), "INVITE_USERS")
        postInviteUsersRunnable(inviteUsers)
        CallLogUtils.updateInviteUserList(roomId, inviteUsers)
    }

    private fun handleRemoteHangUp() {
        Logger.d(getTAG(this), " #avcall  #disconnect ACTION_REMOTE_HANGUP")
        // A missed-call notification is raised only when the call never connected, the recorded
        // caller matches callInitiatorUserJid, and no disconnect has started. The saved audio mode
        // is restored first. The disconnect itself always follows.
        if (!GroupCallUtils.isCallConnected() && GroupCallUtils.getCallerJid() == callInitiatorUserJid && !isDisconnectCalled.get()){
            CallAudioManager.getInstance(this@WebRtcCallService).setSavedAudioMode()
            createMissedCallNotification(
                callInitiatorUserJid, GroupCallUtils.getGroupId(), GroupCallUtils.getCallUsersList(),
                GroupCallUtils.getCallMode(), GroupCallUtils.getCallType(), GroupCallUtils.getRoomId(), "android",
                GroupCallUtils.getCallMetaDataAsString()
            )
        }
        CallLogger.callTestingLog("disconnectCall called from: handleRemoteHangUp #1", true)
        disconnectCall(reason = "handleRemoteHangUp")
        CallLogger.callLog(getTAG(this), " #callflow  disconnectCall called from: handleRemoteHangUp #1")
        broadcastCallActionMessage(GroupCallUtils.getLocalUserJid(), "REMOTE_HANGUP")
        CallManager.setIsIncomingCallProcessing(false)
    }

    private fun handleSecondIncomingCall(roomId: String?) {
        CallLogger.callLog(getTAG(this), " #callflow  second incoming call received room id::$roomId createAndJoinRoom")
        // client must already be initialised; a null client throws here.
        client!!.createAndJoinRoom(roomId, CallManager.getCurrentUserId())
    }

    private fun handleServerConnectionActions(action: String?) {
        try {
            CallLogger.callLog(getTAG(this), " #makeconnection   handleServerConnectionAction  action:$action")
            when (action) {
                "ACTION_MAKE_SERVER_CONNECTION" -> {
                    CallLogger.callTestingLog("initCallServerConnection---MAKE_SERVER_CONNECTION")
                    CallLogger.callLog(getTAG(this), " #makeconnection   handleServerConnectionAction  isOnGoingVideoCall():${GroupCallUtils.isOnGoingVideoCall()}")
                    CallLogger.callLog(getTAG(this), " #makeconnection   handleServerConnectionAction  isOnGoingAudioCall():${GroupCallUtils.isOnGoingAudioCall()}")
                    CallLogger.callLog(getTAG(this), " #makeconnection   handleServerConnectionAction  isOnJoinCallViaLink():${CallManager.isOnJoinCallViaLink()}")
                    // The server connection is pre-warmed only with no call in progress. The flag
                    // is reset here, and initJanusClient sets it back to true before building the
                    // client with an empty socket address, outgoing direction, no callees and the
                    // mic on.
                    if (!CallManager.isOnGoingCall()) {
                        CallLogger.callLog(getTAG(this), " #makeconnection   MAKE_SERVER_CONNECTION")
                        CallLogger.callTestingLog("initCallServerConnection---MAKE_SERVER_CONNECTION START--")
                        callInstancesInitiated.set(false)
                        initJanusClient(this, "", "outgoing_call", ArrayList(), true)
                    }
                }

                "ACTION_CLOSE_SERVER_CONNECTION" -> {
                    CallLogger.callTestingLog(
                        "ACTION_CLOSE_SERVER_CONNECTION received " +
                                "isOnGoingCall: ${CallManager.isOnGoingCall()} " +
                                "isIncomingCallPayloadReceived: ${CallManager.isIncomingCallPayloadReceived()}"
                    )
                    // Closing is refused while a call is ongoing or an incoming call payload has
                    // arrived, so a call being set up is not torn down. The order is: clear call
                    // data, close the client, unbind, then stop.
                    if(!(CallManager.isOnGoingCall() || CallManager.isIncomingCallPayloadReceived())){
                        CallLogger.callLog(getTAG(this), " #makeconnection   CLOSE_SERVER_CONNECTION")
                        CallLogger.callTestingLog("CLOSE_SERVER_CONNECTION RECEIVED.")
                        GroupCallUtils.clearCallData()
                        // closeClient only acts when CallManager reports a loss state. Otherwise
                        // this step does nothing, even with force set to true.
                        closeClient(reason = "CLOSE_SERVER_CONNECTION", force = true)
                        CallManager.unbindCallService()
                        stopSelf()
                    }
                }
            }
        } catch (e: Exception) {
            Logger.e(getTAG(this), " #avcall  : ${e}")
        }
    }

    private fun handleStartForeGroundPermissionForCallAnswered() {
        try {
            LogMessage.d(getTAG(this), "#startForeground_initiated_isForeground " + CallLifecycleListener.isForeground)
            // On API 34 and above, with the app not in the foreground, and on API 29 and above
            // generally, the service type is passed to startForeground. That three-argument
            // overload only exists from API 29, so older versions use the two-argument form. Any
            // exception is logged and swallowed, and isForegroundNotificationLaunched then keeps
            // its previous value.
            if (!CallLifecycleListener.isForeground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                LogMessage.d(getTAG(this), "#startForeground  handleStartForeGroundPermissionForCallAnswered app background")
                // A missing call duration is shown as an empty string.
                startForeground(
                    CallNotificationHelper.getOngoingCallNotificationId(),
                    CallNotificationHelper.getOngoingCallNotification(
                        this, GroupCallUtils.getCallType(), GroupCallUtils.getCallDirection(), callMode,
                        callDuration ?: "", callUsers
                    ),
                    getForeGroundServiceType()
                )
                isForegroundNotificationLaunched = true
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                LogMessage.d(getTAG(this), "#startForeground  handleStartForeGroundPermissionForCallAnswered")
                startForeground(
                    CallNotificationHelper.getOngoingCallNotificationId(),
                    CallNotificationHelper.getOngoingCallNotification(
                        this, GroupCallUtils.getCallType(), GroupCallUtils.getCallDirection(), callMode,
                        callDuration ?: "", callUsers
                    ),
                    getForeGroundServiceType()
                )
                isForegroundNotificationLaunched = true
            } else {
                startForeground(
                    CallNotificationHelper.getOngoingCallNotificationId(),
                    CallNotificationHelper.getOngoingCallNotification(
                        this, GroupCallUtils.getCallType(), GroupCallUtils.getCallDirection(), callMode,
                        callDuration ?: "", callUsers
                    )
                )
                isForegroundNotificationLaunched = true
            }
        } catch (exception: java.lang.Exception) {
            LogMessage.e(getTAG(this), "#startForeground exception while trying to start foreground handleStartForeGroundPermissionForCallAnswered \n ${exception.localizedMessage}")
            CallLogger.callTestingLog("#startForeground exception while trying to start foreground handleStartForeGroundPermissionForCallAnswered \n ${exception.localizedMessage}", true)
        }
    }

    private fun handleOtherCallActions(action: String?, intent: Intent) {
        try {
            when (action) {
                "SWITCH_CAMERA" -> {
                    // Commands are ignored while the client is missing or not connected to the
                    // server.
                    if (isValid(client)) {
                        client!!.switchCamera()
                    }
                }

                "SET_MUTE_AUDIO" -> {
                    // The extra means "mute", so it is inverted into the enabled flag that
                    // toggleMic receives. A missing extra counts as not muted.
                    val muteAudio = intent.getBooleanExtra("extra_boolean_value", false)
                    if (isValid(client)) {
                        client!!.toggleMic(!muteAudio, GroupCallUtils.getLocalUserJid())
                    }
                }

                "SET_MUTE_VIDEO" -> {
                    val muteVideo = intent.getBooleanExtra("extra_boolean_value", false)
                    val userJid = intent.getStringExtra("caller_id") ?: ""
                    Logger.d(getTAG(this), " #avcall    #calldebug  muteVideo: ${muteVideo}")
                    Logger.d(getTAG(this), " #avcall    #calldebug  isCallLinkBehaviourMeet: ${GroupCallUtils.isCallLinkBehaviourMeet()}")
                    Logger.d(getTAG(this), " #avcall    #calldebug  isOneToOneCall: ${GroupCallUtils.isOneToOneCall()}")
                    if (!GroupCallUtils.isCallLinkBehaviourMeet() && GroupCallUtils.isOneToOneCall()) {
                        handleOneToOneCallVideoMuteActions(muteVideo, userJid)
                    } else {
                        handleGroupCallVideoMuteActions(muteVideo, userJid)
                    }
                }

                else -> handleVideoRequestActions(action,intent)
            }
        } catch (e: java.lang.Exception) {
            Logger.e(getTAG(this), " #avcall  : $e")
        }
    }

    private fun handleOneToOneCallVideoMuteActions(muteVideo: Boolean, userJid: String) {
        Logger.d(getTAG(this), "#callUI  #avcall   #callswitch  handleOneToOneCallVideoMuteActions getCallType():${GroupCallUtils.getCallType()}")
        Logger.d(getTAG(this), " #avcall    #calldebug  handleOneToOneCallVideoMuteActions: muteVideo:${muteVideo} userJid:${userJid} getCallType():${GroupCallUtils.getCallType()}")
        // In an audio call, video toggles are acted on only after the call connects; before that
        // they are ignored.
        if (GroupCallUtils.getCallType() == "video") {
            handleVideoCallVideoMuteActions(muteVideo, userJid)
        } else if (GroupCallUtils.isCallConnected()) {
            handleAudioCallVideoMuteActions(muteVideo, userJid)
        }
    }

    private fun handleVideoCallVideoMuteActions(localMuteVideo: Boolean, userJid: String) {
        Logger.d(getTAG(this), "#callUI  #avcall   #callswitch  handleVideoCallVideoMuteActions muteVideo:${localMuteVideo} userJid:${userJid}")
        if (isValid(client)) {
            client!!.toggleVideoMute(!localMuteVideo, userJid)
        }
        // toggle video
        if (!localMuteVideo) {
            client!!.enableVideo()
        } else {
            client!!.disableVideo()
        }
        //audio call conversion action
        if (CallManager.isRemoteVideoMuted(GroupCallUtils.getEndCallerJid())) {
            changeToAudioCall()
            client!!.sendCallConversion(!localMuteVideo, GroupCallUtils.getLocalUserJid())
        }
    }

    private fun handleAudioCallVideoMuteActions(muteVideo: Boolean, userJid: String) {
        Logger.d(getTAG(this), " "+"#callUI  #avcall   #callswitch  handleAudioCallVideoMuteActions getCallType():${GroupCallUtils.getCallType()}")
        Logger.d(getTAG(this), " #avcall    #calldebug  handleAudioCallVideoMuteActions: muteVideo:${muteVideo} userJid:${userJid} getCallType():${GroupCallUtils.getCallType()}")
        if (muteVideo) {
            if (isValid(client)) {
                muteLocalVideo(muteVideo)
                /**
                 * Send the Local Video Muted status to BusinessChat Server
                 */
                client?.sendVideoMuteStatus(
                    muteVideo, GroupCallUtils.getLocalUserJid(),
                    CallParticipantUtils.getParticipantMuteStatus(SendReceive.Receive),
                    CallParticipantUtils.getParticipantMuteStatus(SendReceive.Send)
                )
            }
        } else {
            // While the call view is visible, turning video on becomes a request to the remote
            // side rather than a direct local change. Otherwise local video is turned on
            // immediately and the status is reported.
            if (CallManager.isCurrentActivityCallView()) {
                // send a local video mute broadcast only if the call view activity is visible.
                requestRemoteVideo()
            } else {
                // directly unmute the local video only if the call view activity is not visible.
                if (isValid(client)) {
                    muteLocalVideo(false)
                    /**
                     * Send the Local Video Muted status to BusinessChat Server
                     */
                    client?.sendVideoMuteStatus(
                        muteVideo, GroupCallUtils.getLocalUserJid(),
                        CallParticipantUtils.getParticipantMuteStatus(SendReceive.Receive),
                        CallParticipantUtils.getParticipantMuteStatus(SendReceive.Send)
                    )
                }
            }
        }
    }

    private fun handleGroupCallVideoMuteActions(localMuteVideo: Boolean, userJid: String) {
        Logger.d(getTAG(this), "#callUI  #avcall   #callswitch  handleGroupCallVideoMuteActions getCallType():${GroupCallUtils.getCallType()} muteVideo:${localMuteVideo} userJid:${userJid}")
        val webrtcCallType = GroupCallUtils.getCallType()
        // Only video-type calls react here; a video toggle in an audio-type group call is ignored.
        if (webrtcCallType == CallConstants.VIDEO_CALL) {
            /**
             * Video Audio call Conversation update here
             * Rules
             * If Local User audio and incoming user video - Call will Convert to Audio for both parties
             * If Local User video and incoming uses audio - Call will Convert to Audio on local Party
             * If Local User video and incoming uses video - Call will Convert to Audio for both parties
             */
            if (CallManager.isRemoteVideoMuted(GroupCallUtils.getCallerJid()) && !localMuteVideo) {
                // Conversion to an audio call happens only outside meet behaviour and when the
                // first current call entry is not incoming. get(0) needs at least one entry in
                // that list.
                if (!GroupCallUtils.isCallLinkBehaviourMeet() && !CallManager.getCurrentCallsData().get(0).incoming){
                    GroupCallUtils.setCallType(CallConstants.AUDIO_CALL)
                    GroupCallUtils.setActualCallType(CallConstants.AUDIO_CALL)
                    // The participant list is taken before the conversion events are posted, and
                    // it is what the CallConversion event carries.
                    val participantUserIdList: java.util.ArrayList<String> = GroupCallUtils.getAvailableCallUsersList()
                    EventBus.getDefault()
                        .post(CallAction(CallConstants.CALL_ACTION, WebrtcCallActionType.CALL_ACTION_VIDEO_CALL_TO_AUDIO_CALL))
                    changeToAudioCall()
                    EventBus.getDefault().post(
                        CallConversion(
                            participantUserIdList,
                            CallConversionType.CALL_CONVERSION_VIDEO_TO_VOICE,
                            GroupCallUtils.getCurrentUserRoomId(),
                            true
                        )
                    )
                }
                if(localMuteVideo) {
                    CallLogger.callLog(getTAG(this@WebRtcCallService),"Mute Caller Video, message posted from WebRtcCallService; Broadcast action");
                    broadcastCallViewUpdate(CallConstants.VIDEO_PAUSED_CALLBACK)
                }else {
                    CallLogger.callLog(getTAG(this@WebRtcCallService),"Unmute Caller Video; Broadcast action ");
                    broadcastCallViewUpdate(CallConstants.VIDEO_RESUMED_CALLBACK)
                }
                muteLocalVideo(localMuteVideo)
            } else {
                if(CallManager.isRemoteVideoMuted(GroupCallUtils.getCallerJid()) && localMuteVideo) {
                    broadcastCallViewUpdate(CallConstants.VIDEO_PAUSED_CALLBACK)
                    muteLocalVideo(localMuteVideo)
                }else{
                    broadcastCallViewUpdate(CallConstants.VIDEO_RESUMED_CALLBACK)
                    muteLocalVideo(false)
                }
            }
            /**
             * Send the Local Video Muted status to BusinessChat Server
             */
            client!!.sendVideoMuteStatus(
                localMuteVideo, userJid, CallParticipantUtils.getParticipantMuteStatus(SendReceive.Receive),
                CallParticipantUtils.getParticipantMuteStatus(SendReceive.Send)
            )
        }

    }

    private fun handleVideoRequestActions(action: String?, intent: Intent) {
        when (action) {
            CallConstants.ACTION_ACCEPT_INCOMING_VIDEO_CALL -> {
                if (CallManager.getCurrentCallsData().isNotEmpty()) {
                    // Only calls that are not yet connected are joined, so accepting again does
                    // not rejoin connected calls. A video accept clears both local mute flags.
                    val currentCallsData = CallManager.getCurrentCallsDataNotConnected()
                    for (data in currentCallsData) {
                        data.isLocalVideoStreamMuted = false
                        data.isLocalAudioStreamMuted = false
                        if (GroupCallUtils.isCallLinkBehaviourMeet()) {
                            if (isValid(client)) {
                                /**
                                 * join available users
                                 */
                                callInstancesInitiated.set(true)
                                client?.constraintsForIncomingCall(
                                    false,
                                    data.callerDeviceId,
                                    data.userJid,
                                    data.roomID,
                                    true
                                )
                            }
                        } else {
                            if (isValid(client)) {
                                /**
                                 * join available users
                                 */
                                callInstancesInitiated.set(true)
                                // Adding this boolean check to prevent having multiple room objects
                                if (!client!!.isCurrentRoomExistWithTheRoomID(data.roomID)) {
                                    client?.constraintsForIncomingCall(
                                        false,
                                        data.callerDeviceId,
                                        data.userJid,
                                        data.roomID,
                                        false
                                    )
                                } else {
                                    CallLogger.callTestingLog("Room Already Exist")
                                }
                            }
                        }
                    }
                }
            }

            CallConstants.ACTION_ACCEPT_INCOMING_AUDIO_CALL -> {
                if (CallManager.getCurrentCallsData().isNotEmpty()) {
                    for (data in CallManager.getCurrentCallsDataNotConnected()) {
                        // An audio accept marks local video muted and the call as voice, and
                        // leaves the audio mute flag as it was.
                        data.isLocalVideoStreamMuted = true
                        data.setIsVoiceCall(true)
                        if (!GroupCallUtils.isCallLinkBehaviourMeet()) {
                            if (isValid(client)) {
                                /**
                                 * join available users
                                 */
                                callInstancesInitiated.set(true)
                                client?.constraintsForIncomingCall(
                                    false,
                                    data.callerDeviceId,
                                    data.userJid,
                                    data.roomID,
                                    false
                                )
                            }
                        } else {
                            if (isValid(client)) {
                                /**
                                 * join available users
                                 */
                                callInstancesInitiated.set(true)
                                client?.constraintsForIncomingCall(
                                    false,
                                    data.callerDeviceId,
                                    data.userJid,
                                    data.roomID,
                                    true
                                )
                            }
                        }
                    }
                }
            }

            CallConstants.ACTION_REMOTE_CONVERT_VIDEO_TO_AUDIO -> {
                // A missing caller id becomes an empty string. Local video is paused and muted,
                // then the call is converted before the muted status is sent. client must be
                // non-null.
                val userJid = intent.getStringExtra(CallConstants.EXTRA_CALLER_ID) ?: ""
                broadcastCallViewUpdate(CallConstants.VIDEO_PAUSED_CALLBACK)
                muteLocalVideo(true)
                changeToAudioCall()
                EventBus.getDefault()
                    .post(
                        CallAction(
                            CallConstants.CALL_ACTION,
                            WebrtcCallActionType.CALL_ACTION_VIDEO_CALL_TO_AUDIO_CALL
                        )
                    )
                client!!.sendVideoMuteStatus(
                    true,
                    userJid,
                    CallParticipantUtils.getParticipantMuteStatus(SendReceive.Receive),
                    CallParticipantUtils.getParticipantMuteStatus(SendReceive.Send)
                )
            }

            CallConstants.ACTION_ON_CALL_VIDEO -> {
                requestSenderResumesVideo()
            }
        }
    }

    /** --------------------------------Utility Methods--------------------------------------------**/

    private fun initJanusClient(
        rtcListener: RtcListener,
        wss: String?,
        callDirection: String,
        calleeXMPPList: ArrayList<String>,
        isEnableMic: Boolean
    ) {
        callInstancesInitiated.set(true)
        val ixvoDorBaseUrl = CallManager.getCallFeatureConfig().getBaseUrl()
        // Client choice: a base URL containing this host selects SecureChatJSSIPClient. Otherwise
        // a non-empty ICE server list selects JanusClient, and anything else falls back to the
        // client that also receives wss. All three are stored in the JanusClient? field.
        if (ixvoDorBaseUrl.contains("call-server.example")) {
            CallLogger.callLog(getTAG(this), " #callchat   secure connection janus ixvodorBaseURL: $ixvoDorBaseUrl")
            client = SecureChatJSSIPClient(rtcListener, this, callDirection, calleeXMPPList, isEnableMic)
        } else if(CallManager.getICEServerList().isNotEmpty()) {
            CallLogger.callLog(getTAG(this), " #callchat   default janus ixvodorBaseURL: $ixvoDorBaseUrl")
            client = JanusClient(rtcListener, this, callDirection, calleeXMPPList, isEnableMic)
        } else {
            CallLogger.callLog(getTAG(this), " #callchat   Acme janus ixvodorBaseURL: $ixvoDorBaseUrl")
            client = ContusJanusClient(
                rtcListener,
                this,
                wss,
                callDirection,
                calleeXMPPList,
                isEnableMic
            )
        }
    }

    /**
     * call this method if you would like to remove the notification and socket connection.
     */
    fun disconnectCall(notificationCleanup: Boolean = true, forceCleanUp: Boolean = false, reason: String="") {
        // Notifications and lifecycle state are cleared right away, but the heavier cleanup runs
        // exactly once. With forceCleanUp it runs immediately, and the deferred runnable then
        // skips it. Otherwise it runs only inside the end-call runnable. In both cases the service
        // leaves the foreground and stops itself.
        Logger.d(getTAG(this), " #avcall  #createroom disconnectCall reason ${reason}")
        CallNotificationHelper.removeIncomingCallNotification()
        CallNotificationHelper.removeOngoingCallNotification()
        CallLifecycleListener.release()
        CallAudioManager.setIsInVideoCall(false)
        CallLogger.callTestingLog("disconnectCall called  notificationCleanup:${notificationCleanup} forceCleanUp:${forceCleanUp} reason:${reason}")
        // This flag is what keeps handleRemoteHangUp from posting a missed-call notification once
        // teardown has begun. lazySet gives an ordered write that other threads may see slightly
        // later than a plain set would make it visible.
        isDisconnectCalled.lazySet(true)
        var isCleanupCompleted = false
        if(forceCleanUp){
            cleanup(notificationCleanup, true)
            isCleanupCompleted = true
        }
        postEndCallRunnable {
            if((!forceCleanUp)&&!isCleanupCompleted)cleanup(notificationCleanup, true)
        }
        stopForeground(true)
        stopSelf()
    }

    /**
     * This method is to close the ongoing client and updating the call activity UI as user got reConnected.
     * */
    private fun closeClient(reason: String, force: Boolean) {
        try {
            CallLogger.callTestingLog("$reason closeClient force:$force")
            CallLogger.callLog(
                getTAG(this),
                " #avcall $reason ${CallManager.isOnLoss()}"
            )
            // The reconnection broadcast goes out whenever a loss is flagged. The client, the peer
            // connection factory and the loss flag are reset only when the client is valid.
            // isPreConnect is true without an ongoing call, otherwise null.
            if (CallManager.isOnLoss()) {
                broadcastCallAction(CallConstants.ACTION_USER_RE_CONNECTED)
                if (isValid(client)) {
                    val isPreConnect = if (CallManager.isOnGoingCall().not()) true else null
                    client?.disconnect(force, isPreConnect)
                    WebRtcFactory.getInstance().peerConnectionFactory = null
                    CallManager.setIsOnLoss(false)
                }
            }
        } catch (e: Exception) {
            Logger.e(getTAG(this), " $e")
        }

    }

    private fun broadcastCallViewUpdate(action: String) {
        LogMessage.d(getTAG(this), "#callStatusUpdate broadcastCallViewUpdate posted action:$action")
        broadcastCallAction(action)
    }

    //local user only send this video resume request
    private fun requestRemoteVideo() {
        CallLogger.callLog(getTAG(this), " #multivideo   requestRemoteVideo")
        if(isValid(client)){
            CallLogger.callLog(getTAG(this), " #multivideo   client valid requestRemoteVideo")
            // Each pause request carries a freshly generated message id.
            val messageId = MessageUtils.generateUUIDForMessage()
            client?.requestSenderPauseVideo(messageId)
        }
    }

    //remote user only send this video resume request
    private fun requestSenderResumesVideo() {
        if(isValid(client)){
            client?.requestSenderResumesVideo()
        }
    }

    private fun muteLocalVideo(muteVideo: Boolean) {
        CallLogger.callLog(getTAG(this), "#callUI  #avcall  muteLocalVideo muteVideo:$muteVideo")
        if (isValid(client)) {
            CallLogger.callLog(getTAG(this), " #localvideo   muteLocalVideo  muteVideo:$muteVideo")
            client?.toggleVideoMute(muteVideo, "")
            // The local video status is recorded only when the toggle actually reached a valid
            // client.
            CallManager.setLocalVideoStatus(muteVideo)
        }
    }

    /**
     * This means non-null and connected to the server. Most actions are skipped without notice
     * when it fails.
     */
    private fun isValid(client: JanusClient?): Boolean {
        return client != null && client.isServerConnected()
    }

    private fun handleEndedCallBeforeCallConnected(removeUser: String?) {
        if (!GroupCallUtils.isCallLinkBehaviourMeet()) {
            // Outside meet behaviour, the local side ends the call: status ENDED, saved audio mode
            // restored, end signal sent, disconnect, incoming processing cleared, then the remote
            // hang-up is broadcast. Under meet behaviour only the departing user is removed.
            GroupCallUtils.setCallStatus(CallManager.getMyUserJid(), CallState.CallStatusENDED)
            broadcastCallStatus(CallManager.getMyUserJid(), CallState.CallStatusENDED)
            CallAudioManager.getInstance(this).setSavedAudioMode()
            sendSignalEndMessage()
            disconnectCall(reason = "disconnectCall called from: handleEndedCallBeforeCallConnected #1")
            CallLogger.callLog(getTAG(this), " #callflow  disconnectCall called from: handleEndedCallBeforeCallConnected #1")
            CallManager.setIsIncomingCallProcessing(false)
            broadcastCallActionMessage(removeUser, CallConstants.REMOTE_HANGUP)
        } else {
            removeAttendUserCallStatusChecking(removeUser)
        }
    }

    private fun updateDisconnectedUserStatus(removeUser: String?) {
        //update user status to disconnected
        if (!(GroupCallUtils.isOneToOneCall() &&
                    GroupCallUtils.getCallStatus(removeUser).equals(CallState.CallStatusREJECTED, true))) {
            GroupCallUtils.updateCallStatus(removeUser, CallConstants.DISCONNECTED)
        }
    }

    private fun checkAndUpdateCallerStatusBasedOnCallConnectedState() {
        // The end caller goes back to RINGING when their connection state is not connected and the
        // caller jid has been called.
        if (!GroupCallUtils.getRemoteUsers(GroupCallUtils.getEndCallerJid()).equals(CallConnectionState.STATE_CONNECTED) &&
            GroupCallUtils.isCallerJidCalled()
        ) {
            GroupCallUtils.updateCallStatus(GroupCallUtils.getEndCallerJid(), CallState.CallStatusRINGING)
        }
    }

    companion object {
        const val TAG = "WebRtcCallService"

        fun sendCallAction(context: Context, callEndAction: String, userJid: String) {
            val roomId = GroupCallUtils.getRoomId()
            CallLogger.callLog(getTAG(this), "#callui CallService #actionIssue sent CallAction notifyNewCallRinging invoked")
            CallLogger.callLog(getTAG(this), "#callui  #newCallFlow  notifyNewCallRinging:action:$callEndAction senderUserJid:$userJid")
            var eventListener: EventListener? = null
            // The listener is used only for these context types. Any other context drops the
            // action silently, as does the case where no listener is registered. The room id comes
            // from GroupCallUtils, not from the caller.
            if (context is AppCompatActivity || context is Service || context is IncomingCallForegroundService || context is NewCallHelperReceiver) {
                if(FlyCore.getCallEventListener() != null){
                    eventListener = FlyCore.getCallEventListener()
                }
            }
            eventListener?.onCallAction(callEndAction, CurrentCallAction(roomId, callEndAction, userJid))
        }
    }

}
