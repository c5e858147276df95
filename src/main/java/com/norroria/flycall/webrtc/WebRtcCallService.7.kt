package com.norroria.flycall.webrtc

import android.Manifest
import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.PowerManager
import androidx.annotation.Keep
import com.norroria.FlyExtensions
import com.norroria.flycall.call.database.CallLogUtils
import com.norroria.flycall.call.janusvideoroom.JanusClient
import com.norroria.flycall.call.utils.GroupCallUtils
import com.norroria.flycall.webrtc.api.CallManager
import com.norroria.flycall.webrtc.models.SendCallMessageModel
import com.norroria.flydatabase.FlyDatabaseManager
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import org.webrtc.EglBase

@Keep
open class WebRtcCallService : Service(), RtcListener {
    private var client: JanusClient? = null
    /**
     * Once set, incomingCallStatusChecking neither re-posts the incoming notification nor sends a
     * local hangup.
     */
    private val isDisconnectCalled = AtomicBoolean(false)

    private var callDirection: String? = null

    private var mServiceHandler: Handler? = null
    /**
     * Guards initiateCallInstances. It is set when a client is built for a non-meeting call, and
     * otherwise claimed by compareAndSet, so the setup runs at most once while the flag stays
     * true.
     */
    private var callInstancesInitiated = AtomicBoolean(false)
    /**
     * Keyed by user jid. A present key means a 30 s runnable for that jid is already posted, so a
     * second one is not posted.
     */
    private val attendedCallTimerHashMap = ConcurrentHashMap<String, Runnable>()
    private val inviteTimerHashMap = ConcurrentHashMap<String, Runnable>()
    /**
     * Room of the incoming call already in progress. A new incoming call with the same room id is
     * treated as a duplicate and ignored.
     */
    private var currentIncomingCallRoomId = ""
    private var mWakeLock: PowerManager.WakeLock? = null
    /**
     * Every message posted to this handler must carry an Intent in obj, or the cast throws.
     * handleIntent runs on this handler's looper thread.
     */
    inner class ServiceHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            handleIntent(msg.obj as Intent)
        }
    }

    private fun handleVideoRequestActions(action: String?, intent: Intent) {
        try {
            when (action) {
                ServiceActions.CALL_REQUEST_RESPONSE.name -> {
                    CallAudioManager.getInstance(this).stopIncomingRequestTone()
                    val isNeedToResponse =
                        intent.getBooleanExtra("extra_boolean_value", false)
                    if (isValid(client)) {
                        if (isNeedToResponse) {
                            client!!.enableVideo()
                            client!!.sendCallConversionResponse(true,GroupCallUtils.localUserJid)
                            // Proximity screen-off is only used for audio calls (see
                            // onCallConnected), so it is turned off when the call switches to
                            // video.
                            disableProximityScreenOff()
                            Logger.v(FlyExtensions.getTAG(this), " #avcall   #callswitch   #joinCall  CALL_REQUEST_RESPONSE send Video UnMute: " + GroupCallUtils.localUserJid)
                            client!!.toggleVideoMute(true, GroupCallUtils.localUserJid)
                        } else {
                            client!!.disableVideo()
                            client!!.sendCallConversionResponse(false,GroupCallUtils.localUserJid)
                        }
                    }
                }
                ServiceActions.SET_VIDEO_CAPTURE.name -> {
                    val stopVideo =
                        intent.getBooleanExtra("extra_boolean_value", false)
                    if (isValid(client)) {

                            CallLogger.callTestingLog(" #callflow  handleVideoRequestAction valid client  stopVideo: $stopVideo" )
                        if (stopVideo) {
                            client!!.disableVideo()
                        } else if(GroupCallUtils.isCallConnected &&
                            !GroupCallUtils.isVideoMuted && !GroupCallUtils.isCallOnHold) {
                            client!!.sendVideoStatus(false, GroupCallUtils.localUserJid)
                        }
                    }
                }
                else -> {
                    // Actions that are not about video fall through to the server connection
                    // handling.
                    handleServerConnectionActions(action)
                }
            }
        }catch (e:Exception) {
          Logger.e(FlyExtensions.getTAG(this), " #avcall  : $e")
        }
    }

    private fun hangupOutgoingCall() {
        // Peers get ENDED before local teardown and before the LOCAL_HANGUP broadcast.
        sendCallStatusToSocketId("ENDED", GroupCallUtils.localUserJid, GroupCallUtils.actualCallType, GroupCallUtils.roomId)
        disconnectCall(false, reason = "hangupOutgoingCall")
        broadcastCallActionMessage(GroupCallUtils.localUserJid,
            ServiceActions.LOCAL_HANGUP.name)
    }

    private fun incomingCallStatusChecking() {
        // Audio calls need RECORD_AUDIO, and video calls need RECORD_AUDIO and CAMERA. Any other
        // call type falls through to the local hangup branch.
        if(!isDisconnectCalled.get() && (((GroupCallUtils.callType == "audio") && FlyExtensions.isPermissionAllowed(this, Manifest.permission.RECORD_AUDIO))
            || ((GroupCallUtils.callType == "video") && FlyExtensions.isPermissionAllowed(this, Manifest.permission.RECORD_AUDIO)
                    && FlyExtensions.isPermissionAllowed(this, Manifest.permission.CAMERA)))
        ) {
            // The notification is cancelled before it is created, so only one incoming
            // notification is shown.
            cancelIncomingCallNotification()
            createIncomingCallNotification()
        }else if(!isDisconnectCalled.get()){
            CallLogger.callTestingLog("Call Permission is not enabled so Incoming call going on Local hangup callType: " + GroupCallUtils.callType, true)
            // A call lacking the needed permission is hung up locally instead of ringing.
            sendCallAction(this, ServiceActions.LOCAL_HANGUP.name)
        }
    }

    private fun initJanusClient(
        webRtcCallService: RtcListener?,
        roomId: String,
        callDirection: String,
        userList: ArrayList<String>,
        isStartMeeting: Boolean = false
    ) {
        CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  initJanusClient with roomId: $roomId client: ${isValid(client)}")
        CallLogger.callTestingLog("initJanusClient with roomId: $roomId client: ${isValid(client)}")
        // Four cases. With no client, build one. With a client but no call setup yet, set it up
        // and update call info. If setup is done and the call is incoming, treat it as a second
        // incoming call. If the call was joined via a link, only reconnect to Janus if not
        // connected.
        if (client == null) {
            CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  initJanusClient isCallJoinedViaLink(): ${GroupCallUtils.isCallJoinedViaLink} ")
            checkAndUpdateRoomIdForJoinCall(roomId)
            // A start-meeting request skips the call setup and leaves the flag false, so a later
            // normal call still runs it through the compareAndSet branch below.
            if (!isStartMeeting) {
                callInstancesInitiated.set(true)
                initiateCallInstances()
            }
            CallLogger.callTestingLog("Client Connection initialization CurrentUserJid: " + CallManager.getCurrentUserId())
            client = JanusClient(
                applicationContext, webRtcCallService,
                CallManager.getSignalServerUrl(),
                CallManager.getJanusWebSocketServerUrl(), callDirection, roomId,
                PeerConnectionParameters.getDefaultParameters(),
                CallManager.getIceServers(), CallManager.getCurrentUserId(), userList,mServiceHandler!!)
            checkAndHandleSecondIncomingForJoinCall(roomId)
        } else if (!isStartMeeting && callInstancesInitiated.compareAndSet(false, true)) {
            CallLogger.callTestingLog("Janus Client Already Intialized..")
            CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  client is not null setRoomId: $roomId ")
            CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  client is getIsCurrentUserConnectedToSignalServer: ${GroupCallUtils.getIsCurrentUserConnectedToSignalServer()} ")
            CallLogger.callLog(
                FlyExtensions.getTAG(this)," #callflow  client is not null getIsCurrentUserConnectedToJanusServer: ${GroupCallUtils.getIsCurrentUserConnectedToJanusServer()} ")


                // The room id is stored before updateCallInfo so both hold the same value.
                GroupCallUtils.roomId = roomId
            initiateCallInstances()
            client!!.updateCallInfo(
                callDirection, roomId,
                userList,(GroupCallUtils.callType == "video"))
        }
        else if(callDirection == "incoming_call") {
            CallLogger.callTestingLog("Second Incoming Call Checking..")
            CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  initJanusClient client is not null and we seem to have second call!!")
            handleSecondIncomingCall(roomId)      }
        else if(client != null && CallManager.isOnJoinCallViaLink())  {
            CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  initJanusClient client  janus isOnJoinCallViaLink:" + CallManager.isOnJoinCallViaLink())
            if (!GroupCallUtils.getIsCurrentUserConnectedToJanusServer()) {
                CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  initJanusClient client is not null janus not connected")
                client?.initiateJanusConnection()
            }
        }
    }

    private fun initiateCallInstances() {
        FlyExtensions.runOnUiThread {
            Logger.d(FlyExtensions.getTAG(this), " #avcall   #joinCall  init() -- initiateCallInstances ")
            GroupCallUtils.setIsAddUsersToTheCall(false)
            GroupCallUtils.resetClosedCounts()
            setupCameraAvailabilityListener()
            setupCallAudioManager()
            registerTelephonyCallListener()
            setupMediaSession()
            // One root EglBase is created and then reused by later calls.
            if (CallManager.getRootEglBase() == null) {
                CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  initiateCallInstances setRootEglBase EglBase")
                CallManager.setRootEglBase(EglBase.create())
            }
        }
    }

    private fun insertOfflineCallBusyPayload() {
        CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  insertOfflineCallBusyPayload socketid::"+ GroupCallUtils.localUserSocketId+"::roomid::" + GroupCallUtils.roomId+"::calltype::" + GroupCallUtils.actualCallType+"::getlocaluserjid:" + GroupCallUtils.localUserJid)
        // The busy payload is always stored. The disconnect payload below is only stored while
        // offline.
        FlyDatabaseManager.OFFLINE_ACTION.insertOfflineCallPayload(
            GroupCallUtils.localUserSocketId,
            GroupCallUtils.roomId,
            GroupCallUtils.actualCallType,
            GroupCallUtils.localUserJid,
            "com.contus.call.busy"
        )
    }

    private fun insertOfflineCallDisconnectPayload() {
        if (!FlyExtensions.isInternetAvailable(this)) {
            CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  socketid::"+ GroupCallUtils.localUserSocketId+"::roomid::" + GroupCallUtils.roomId+"::calltype::" + GroupCallUtils.actualCallType+"::getlocaluserjid:" + GroupCallUtils.localUserJid)
            FlyDatabaseManager.OFFLINE_ACTION.insertOfflineCallPayload(
                GroupCallUtils.localUserSocketId,
                GroupCallUtils.roomId,
                GroupCallUtils.actualCallType,
                GroupCallUtils.localUserJid,
                "com.contus.call.disconnect"
            )
        }
    }

    private fun isValid(client: JanusClient?): Boolean {
        return if (client != null)
            true
        else {
            Logger.e(FlyExtensions.getTAG(this), " #avcall  Janus client is null")
            false
        }
    }

    private fun isNotificationNeeded(): Boolean {
        return GroupCallUtils.isOnGoingVideoCall || GroupCallUtils.isOnGoingAudioCall
    }

    private fun inviteCallProcessing(
        callType: String,
        userJid: String,
        callStatus: String,
        incomingRoomId: String,
        callMode: String,
        userList: ArrayList<String>,
        groupId: String,
        callMetadata: String
    ) {
        val localUserRoomId = GroupCallUtils.roomId
        CallLogger.callTestingLog("inviteCallProcessing currentCallRoomId: $localUserRoomId incomingCallRoomId: $incomingRoomId")
        // An invite for the current room is forwarded as an invite message. An invite for any
        // other room gets an engaged reply.
        if (incomingRoomId == GroupCallUtils.roomId) {
            CallLogger.callLog(
                FlyExtensions.getTAG(this),
                " #callflow  received invite while processing call with  currentCallRoomId:${localUserRoomId}"
                        + " extraRoomId:$incomingRoomId"
            )
            val sendCallMessageModel = SendCallMessageModel()
            sendCallMessageModel.userJid = userJid
            sendCallMessageModel.callType = callType
            sendCallMessageModel.callMode = callMode
            sendCallMessageModel.callStatus = callStatus
            sendCallMessageModel.roomId = incomingRoomId
            sendCallMessageModel.userList = userList
            sendCallMessageModel.groupId = groupId
            sendCallMessageModel.callMetadata = callMetadata
            sendInviteCallMessage(this, sendCallMessageModel)
        } else {
            CallLogger.callLog(
                FlyExtensions.getTAG(this),
                " #callflow  user is in another call currentCallRoomId:${localUserRoomId}" +
                        " extraRoomId:$incomingRoomId"
            )
            handleEngage(
                callType, userJid, callStatus, incomingRoomId, callMode,
                userList, groupId, callMetadata
            )

        }
    }

    private fun nextIncomingcallProcessing(
        callType: String,
        userJid: String,
        callStatus: String,
        incomingRoomId: String,
        callMode: String,
        userList: ArrayList<String>,
        groupId: String,
        callMetadata: String
    ) {
        CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  isIncomingCalled is already set currentIncomingCallRoomId:$currentIncomingCallRoomId")
        // A different room while an incoming call is already set gets an engaged reply. The same
        // room is a repeat and is only logged.
        if (currentIncomingCallRoomId != incomingRoomId) {
            CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  isIncomingCalled is already set!! send engage!!")
            checkRoomIdAndSendEngage(
                callType, userJid, callStatus, incomingRoomId, callMode,
                userList, groupId, callMetadata
            )

        } else {
            CallLogger.callLog(
                FlyExtensions.getTAG(this), " #callflow  isIncomingCalled is already set!! same callid $incomingRoomId" +
                        " currentIncomingCallRoomId:${currentIncomingCallRoomId}"
            )
        }
    }

    private fun onCallConnected(userJid: String) {
        CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  Call connected userJid:$userJid")
        // Only for audio calls, and only when no wake lock is held, so repeated connect events do
        // not acquire it again.
        if (GroupCallUtils.callType == "audio" && null == mWakeLock) {
            FlyExtensions.runOnUiThread {
                enableProximityScreenOff()
            }
        }
        // The call timer is not started for meet-style link calls.
        if (!GroupCallUtils.isCallLinkBehaviourMeet)
            startTimer()
        CallAudioManager.getInstance(this).enableCallMode()
        // The call direction is written to the call log only on the first connection.
        // callDirection must be non-null by then.
        if (!GroupCallUtils.isCallConnected) {
            CallLogUtils.updateCallDirection(callDirection!!)
        }
        GroupCallUtils.setIsCallConnected(true)
        val connectingCallStatus = GroupCallUtils.getCallStatus(userJid)
        // A peer that is on hold keeps "Call on hold" instead of being marked Connected.
        if (connectingCallStatus == "Call on hold") {
            Logger.i(
                FlyExtensions.getTAG(this), " #avcall  setCallStatus() jid:$userJid, " +
                        "CallStatus: Call on hold2"
            )
            GroupCallUtils.setCallStatus(userJid, "Call on hold")
            broadcastCallStatus(userJid, "Call on hold")
        } else {
            GroupCallUtils.setCallStatus(userJid, "Connected")
            broadcastCallStatus(userJid, "Connected")

            //I have joined first and someone connected
            if (GroupCallUtils.localUserConnectedFirst) {
                // If the local user joined first and is still "Connecting", the first remote
                // connection also marks the local user Connected.
                if (GroupCallUtils.getCallStatus(GroupCallUtils.localUserJid) == "Connecting") {
                    CallLogger.callLog(
                        FlyExtensions.getTAG(this),
                        " #callflow  Call connected local userJid:$userJid"
                    )
                    GroupCallUtils.setCallStatus(
                        GroupCallUtils.localUserJid,
                        "Connected"
                    )
                    broadcastCallStatus(
                        GroupCallUtils.localUserJid,
                        "Connected"
                    )
                }
            }
        }

        checkAndSendCallHoldAfterConnection()
        if (callDirection == "incoming_call") {


        } else if (callDirection == "outgoing_call") {
            CallAudioManager.getInstance(this).stopCallerTone()
            // The outgoing-call runnable is only removed when the handler exists.
            mServiceHandler?.let {
                checkAndRemoveOutgoingCallRunnable()
            }
        }
    }

    private fun onCallDisConnected(userJid: String) {
        CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  disconnectCall called from: onCallDisConnected #1")
        // Teardown runs before the peer's status is changed and broadcast.
        disconnectCall(reason = "onCallDisConnected")
        updateDisconnectedUserStatus(userJid)
        broadcastCallStatus(userJid, "Disconnected")

    }



    private fun postAttendedRunnable(attendedUserJid:String, startFrom:String = ""){
        CallLogger.callTestingLog("postAttendedRunnable startfrom : "+startFrom + " attendedUserJid: "+attendedUserJid + " hashmapContains: "+attendedCallTimerHashMap.containsKey(attendedUserJid), true)
        // An empty jid posts nothing.
        if(attendedUserJid.isNotEmpty()) {
            if (!attendedCallTimerHashMap.containsKey(attendedUserJid)) {
                val attendedRunnable = createAttendedRunnable(attendedUserJid)
                CallLogger.callLog(
                    FlyExtensions.getTAG(this),
                    " #callflow   post attendedRunnable for Jid: $attendedUserJid"
                )
                // After 30000 ms (30 s) the runnable runs unless it was removed from the handler
                // first.
                mServiceHandler!!.postDelayed(attendedRunnable, 30000)
                attendedCallTimerHashMap[attendedUserJid] = attendedRunnable
            } else {
                CallLogger.callTestingLog(" already posted attendedRunnable for Jid: $attendedUserJid")
                CallLogger.callLog(
                    FlyExtensions.getTAG(this),
                    " #callflow    already posted attendedRunnable for Jid: $attendedUserJid"
                )
            }

        }
    }

    private fun postInviteUsersRunnable(invitedUserList: List<String>){
        CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow   postInviteUsersRunnable called-->invitedUserList size-->"+invitedUserList.size+" ")
        // Each invited jid gets its own 30 s timer. Jids that already have a pending timer are
        // skipped, and an empty list posts nothing.
        if(invitedUserList.isNotEmpty()) {
            for (invitedUserJid in invitedUserList) {
                if(!inviteTimerHashMap.containsKey(invitedUserJid)) {
                    val inviteUsersRunnable = createInvitedRunnable(invitedUserJid)
                    CallLogger.callLog(
                        FlyExtensions.getTAG(this),
                        " #callflow   post inviteUsers for Jid: $invitedUserJid"
                    )
                    mServiceHandler!!.postDelayed(inviteUsersRunnable, 30000)
                    inviteTimerHashMap[invitedUserJid] = inviteUsersRunnable
                }else {
                    CallLogger.callLog(
                        FlyExtensions.getTAG(this),
                        " #callflow   already posted invitedRunnable for Jid: $invitedUserJid"
                    ) }

            }
        }
    }

}
