package com.norroria.flycall.webrtc

import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.annotation.Keep
import com.norroria.TAG
import com.norroria.runOnUiThread
import com.norroria.flycall.call.database.CallLogUtils
import com.norroria.flycall.call.janusvideoroom.JanusClient
import com.norroria.flycall.call.utils.CallNotificationHelper
import com.norroria.flycall.call.utils.CallParticipantUtils
import com.norroria.flycall.call.utils.GroupCallUtils
import com.norroria.flycall.webrtc.api.CallManager
import com.norroria.flycommons.LogMessage
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONException
import org.json.JSONObject
import org.webrtc.VideoTrack

/**
 * A service that keeps the call active for incoming, outgoing, and ongoing calls.
 */
@Keep
open class WebRtcCallService : Service(), RtcListener {
    private var client: JanusClient? = null
    private var callInitiatorUserJid: String? = null
    private var callDirection: String? = null
    /**
     * Default mode until the service is told otherwise.
     */
    private var callMode = "onetoone"
    private var mServiceHandler: Handler? = null
    private var mNotificationManager: NotificationManager? = null
    private var isForegroundNotificationLaunched = false
    private var mChangingConfiguration = false
    private var isOnRoomCreatedCalled = false
    /**
     * Atomic, so the disconnect state can be read from different callbacks without locking.
     */
    private val isDisconnectCalled = AtomicBoolean(false)
    private var unBound = true

    inner class ServiceHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            // The cast relies on onStartCommand always storing the start Intent in obj, so
            // commands are handled one at a time, in arrival order, on this handler's looper.
            val intent = msg.obj as Intent
            handleIntent(intent)
        }
    }

    override fun onRemoteStreamAdded(userJid: String, videoTrack: VideoTrack?) {
        Logger.d(
                TAG,
                " #avcall  onAddRemoteStream() Called user id: $userJid"
        )
        val isRemoteVideoMuted = CallManager.isRemoteVideoMuted(userJid)
        Logger.d(
            TAG,
            " #avcall  onAddRemoteStream() Called isRemoteVideoMuted: $isRemoteVideoMuted userJid:$userJid"
        )
        // Once disconnect has started, late remote tracks get no sink and no REMOTE_VIDEO_ADDED
        // broadcast.
        if (videoTrack != null && !isDisconnectCalled.get()) {
            CallLogger.callLog(
                TAG,
                " #callflow   onRemoteStreamAdded for userJid:$userJid"
            )
            val videoSink = ProxyVideoSink()
            videoTrack.addSink(videoSink)
            val participant = CallParticipantUtils.getRemoteParticipant(userJid)
            participant?.let {
                // The previous sink's target is cleared before it is replaced, so it stops
                // forwarding frames when a track is added again for the same user.
                it.remoteVideoSink?.setTarget(null)
                it.setRemoteVideoSink(videoSink)
            } ?: CallLogger.callLog(
                TAG,
                " #avcall  onAddRemoteStream Call Participant is null: $userJid"
            )

            // Broadcast the action to the fragments
            CallLogger.callLog(
                TAG,
                " #callflow   broadcastCallAction onRemoteStreamAdded for userJid:$userJid"
            )
            // This only clears the muted flag; a muted remote keeps whatever flag it already has.
            if(!isRemoteVideoMuted) {
                CallLogger.callLog(TAG, " #callflow   change remote video muted for userJid:$userJid")
                GroupCallUtils.setRemoteVideoMuted(userJid,false)
            }
            broadcastCallActionMessage(userJid, "REMOTE_VIDEO_ADDED")
        }
    }

    override fun onResumeCall(userJid: String, socketId: String) {
        Logger.v(TAG, " #avcall  onResumeCall: $userJid socketId : $socketId")
        GroupCallUtils.setCallStatus(userJid, "Connected")
        broadcastCallStatus(userJid, "ON_RESUME")
    }

    override fun onRoomCreated(roomId: String) {
        Logger.d(
            TAG,
            " #avcall   #joinCall  onRoomCreated called: $roomId isOnRoomCreatedCalled:$isOnRoomCreatedCalled"
        )
        CallLogger.callLog(
            TAG,
            " #callflow   onRoomCreated called: $roomId isOnRoomCreatedCalled:$isOnRoomCreatedCalled"
        )
        // The room is set up only once per call
        if (!isOnRoomCreatedCalled) {
            // The flag is set before the direction check, so a later onRoomCreated is ignored even
            // when this one came for an incoming call.
            isOnRoomCreatedCalled = true
            if (callDirection == "outgoing_call") {
                CallLogUtils.insertOutgoingCallLog(
                    GroupCallUtils.getUserJidAsString(GroupCallUtils.getCallUsersList()),
                    GroupCallUtils.getGroupId(),
                    GroupCallUtils.getActualCallType(),
                    callMode
                )
                // The call log is inserted first; the calling message and the "Calling..." status
                // are then sent on the UI thread.
                runOnUiThread {
                    CallLogger.callLog(
                        TAG,
                        " #callsametime  outgoing call make done on room created"
                    )
                    sendCallingMessage()
                    GroupCallUtils.setCallStatus(GroupCallUtils.getLocalUserJid(), "Calling...")
                    broadcastCallStatus(GroupCallUtils.getLocalUserJid(), "Calling...")
                }
            } else {
                Logger.e(
                    TAG,
                    " #avcall   #joinCall  Room shouldn't be created for incoming call"
                )
            }
        }
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        Logger.v(
            TAG,
            " #avcall  onStartCommand action:" + intent.getStringExtra("extra_action")
        )
        val serviceHandler = mServiceHandler
        // The handler must already exist before any start command arrives; the !! throws
        // NullPointerException otherwise.
        val msg = serviceHandler!!.obtainMessage()
        msg.arg1 = startId
        msg.obj = intent
        serviceHandler.sendMessage(msg)
        // Not sticky, so a killed service is not recreated with a null Intent, which the non-null
        // intent parameter could not accept.
        return START_NOT_STICKY
    }

    override fun onStatusChanged(userJid: String, callStatus: Int) {
        CallLogger.callTestingLog("Call onStatusChanged id: $userJid CALL_STATUS: $callStatus")
        // Status codes: 0 connecting, 1 connected, 4 disconnected, 3 closed; any other value is
        // ignored.
        when (callStatus) {
            0 -> {
                CallLogger.callLog(
                    TAG,
                    " #callflow  onStatusChanged id: $userJid CONNECTING"
                )
                GroupCallUtils.setCallStatus(userJid, "Connecting")
                broadcastCallStatus(userJid, "Connecting")
            }

            1 -> {
                    CallLogger.callLog(
                        TAG,
                        " #callflow  onStatusChanged id: $userJid CONNECTED"
                    )
                    handleJanusConnected(userJid)
            }

            4 -> {
                CallLogger.callLog(
                    TAG,
                    " #callflow  onStatusChanged:DISCONNECTED for jid: $userJid"
                )
                // Losing the local connection marks the local user as reconnecting, but the
                // reconnecting runnable is posted only if the call had already connected.
                if (userJid == GroupCallUtils.getLocalUserJid()) {
                    GroupCallUtils.setCallStatus(userJid, "Reconnecting")
                    if (GroupCallUtils.isCallConnected()) {
                        mServiceHandler!!.postDelayed(reconnectingRunnable, 100)
                    }
                } else {
                    // Each remote drop is rechecked after 100 ms on the service handler instead of
                    // being marked at once.
                    mServiceHandler!!.postDelayed(
                        { checkAndUpdateUserReconnectingStatus(userJid) },
                        100
                    )
                }
            }

            else -> if (callStatus == 3) {
                CallLogger.callLog(
                    TAG,
                    " #callflow  onStatusChanged id: $userJid CLOSED"
                )
                // Closing is also deferred 100 ms, so it runs after work already queued on the
                // handler.
                mServiceHandler!!.postDelayed({ handleClosed(userJid) }, 100)
            }
        }
    }

    override fun onTimeout(startId: Int) {
        super.onTimeout(startId)
        Logger.d(
            TAG,
            "#startforeground onTimeout Received!!"
        )
    }

    override fun onUnbind(intent: Intent): Boolean {
        unBound = true
        Logger.i(
            TAG,
            " #avcall   Last client unbound from service"
        )
        CallLogger.callTestingLog(
            "SDK---->Unbind called..isNotificationNeeded: " + isNotificationNeeded() +
                    " isCallAttended: " + GroupCallUtils.isCallAttended() +
                    " mChangingConfiguration: " + mChangingConfiguration
        )
        if (isNotificationNeeded()) {
            disableProximityScreenOff()
            // An unanswered incoming call swaps the validation notification for the incoming-call
            // foreground notification, unless the unbind comes from a configuration change on SDK
            // levels below 29.
            if (callDirection == "incoming_call" && !GroupCallUtils.isCallAttended() &&
                (!mChangingConfiguration || Build.VERSION.SDK_INT >= 29)
            ) {
                LogMessage.d(
                    TAG,
                    "#startForeground 7 onUnbind"
                )
                // The notification manager must be set by now; the !! throws otherwise.
                mNotificationManager!!.cancel(CallNotificationHelper.getCallValidationNotificationId())
                handleForegroundPermissionForIncomingCallNotification(false)
            } else if (GroupCallUtils.isCallAttended() || GroupCallUtils.isCallConnected() ||
                callDirection == "outgoing_call"
            ) {
                LogMessage.d(
                    TAG,
                    "#startForeground 2  onUnbind"
                )
                cancelIncomingCallNotification()
                handleStartForeGroundPermissionForCallAnswered()
                // Only the answered, connected or outgoing branch records that a foreground
                // notification was launched.
                isForegroundNotificationLaunched = true
            }
        } else {
            Logger.d(
                TAG,
                " #avcall  is notification needed false"
            )
        }
        // Returning true asks the system to call onRebind when a client binds again.
        return true
    }

    override fun onUserAvailable(jsonObject: JSONObject, roomId: String, socketId: String) {
        CallLogger.callLog(
            TAG,
            " #callflow  onUserAvailable: roomId $roomId socketId : $socketId data: $jsonObject"
        )
        // With call notifications muted and the app in the background, the call is answered as
        // ENGAGED, logged as missed and disconnected without ringing.
        if (CallManager.isCallNotificationMuted() &&
            !CallLifecycleListener.isForeground()
        ) {
            // Drops any pending missed-call timeout so that missed call is not reported a second
            // time.
            mServiceHandler!!.removeCallbacks(missedCallRunnable)
            CallLogger.callLog(
                TAG,
                " #callflow  sending ENGAGED since notifications are muted for calls"
            )
            sendEngageAndCreateMissedCallNotification(
                roomId,
                GroupCallUtils.getCallMetaDataAsString(),
                callInitiatorUserJid,
                GroupCallUtils.getGroupId(),
                GroupCallUtils.getCallUsersList(),
                GroupCallUtils.getCallMode(),
                GroupCallUtils.getCallType(),
                "android"
            )
            CallLogger.callLog(
                TAG,
                " #callflow  disconnectCall called from: onUserAvailable#1"
            )
            disconnectCall(from = "onUserAvailable")
        } else if (canSendEngageDuringTelephonyCall()) {
            CallLogger.callLog(
                TAG,
                " #callflow  sending ENGAGED since user is in telephony call"
            )
            sendEngageAndCreateMissedCallNotification(
                roomId, GroupCallUtils.getCallMetaDataAsString(),
                callInitiatorUserJid, GroupCallUtils.getGroupId(),
                GroupCallUtils.getCallUsersList(),
                GroupCallUtils.getCallMode(),
                GroupCallUtils.getCallType(),
                "android"
            )
            // The incoming notification is cancelled here only when disconnect is already
            // underway.
            if (isDisconnectCalled.get()) {
                cancelIncomingCallNotification()
            }
            disconnectCall(from = "onUserAvailable -canSendEngageDuringTelephonyCall")
        } else if (!GroupCallUtils.isOnGoingVideoCall()
            && !GroupCallUtils.isOnGoingAudioCall()
            && !CallManager.isOnTelephonyCall(this)
            && CallManager.checkWhetherUserInJoinCallClient()
        ) {
            CallLogger.callLog(
                TAG,
                " #callflow  there is no ongoing audio/video/telephony calls"
            )
            // Any earlier timeouts are removed before reposting, so a single 30-second (30000 ms)
            // incoming-call timeout is pending.
            mServiceHandler!!.removeCallbacks(missedCallRunnable)
            mServiceHandler!!.removeCallbacks(incomingCallRunnable)
            mServiceHandler!!.postDelayed(incomingCallRunnable, 30000)
            CallLogger.callLog(
                TAG,
                " #callflow  posting incomingCallRunnable"
            )
            CallLogger.callTestingLog("onUserAvailable sendCallStatusToSocketId RECEIVED triger.")
            // RECEIVED goes to the caller before the room id is stored and ringing starts.
            sendCallStatusToSocketId(
                "RECEIVED", GroupCallUtils.getLocalUserJid(),
                GroupCallUtils.getActualCallType(), roomId
            )
            // new incoming call
            GroupCallUtils.setRoomId(roomId)
            // Ringing and vibration start before setupCall, and the incoming call log is written
            // after it.
            val callAudioManager = CallAudioManager.getInstance(this)

            callAudioManager.startRingTone()
            callAudioManager.vibrateStart(callDirection)
            CallLogger.callTestingLog("onUserAvailable VIA setupCall() initiate.")
            setupCall()
            val callMetaData = GroupCallUtils.getCallMetaDataAsString()
            CallLogUtils.insertIncomingCallLog(
                callInitiatorUserJid,
                GroupCallUtils.getGroupId(), GroupCallUtils.getCallUsersList(),
                GroupCallUtils.getActualCallType(),
                callMode, "android", callMetaData
            )
        } else if (roomId != GroupCallUtils.getRoomId() || (!GroupCallUtils.isOnGoingAudioCall()
                    && !GroupCallUtils.isOnGoingVideoCall() && GroupCallUtils.isCallJoinedViaLink())
        ) {
            // A different room, or a link-joined call with no ongoing audio or video, is answered
            // as ENGAGED; the call is disconnected only when the telephony engage check also
            // holds.
            sendCallStatusToSocketId(
                "ENGAGED", GroupCallUtils.getLocalUserJid(),
                GroupCallUtils.getEngagedCallType(), roomId
            )
            Logger.d(
                TAG,
                " #avcall  second incoming call isOnGoingAudioCall:" + GroupCallUtils.isOnGoingAudioCall()
            )
            Logger.d(
                TAG,
                " #avcall  second incoming call isOnGoingVideoCall:" + GroupCallUtils.isOnGoingVideoCall()
            )
            Logger.d(
                TAG,
                " #avcall  second incoming call isOnTelephonyCall:" + CallManager.isOnTelephonyCall(
                    this
                )
            )
            Logger.d(
                TAG,
                " #avcall  second incoming call isOnJoinCallViaLink:" + CallManager.isOnJoinCallViaLink()
            )
            if (canSendEngageDuringTelephonyCall()) {
                Logger.d(
                    TAG,
                    " #avcall  disconnectCall called from: onUserAvailable#2"
                )
                disconnectCall(from = "onUserAvailable-canSendEngageDuringTelephonyCall")
            }
        } else {
            CallLogger.callLog(
                TAG,
                " #callsametime  room id same:$roomId::getroom id::${GroupCallUtils.getRoomId()} reconnect message"
            )
            LogMessage.e(TAG, "room id same--> on user available")
            // The same room means this device rejoined after a socket change, so the reconnection
            // message is sent and the current mic and video mute state is applied again.
            client!!.run {
                sendSocketReconnectionMessage(
                    GroupCallUtils.getRoomId(), GroupCallUtils.getLocalUserJid(),
                    socketId, GroupCallUtils.getLocalUserOldSocketId(),
                    GroupCallUtils.getActualCallType()
                )
                toggleMic(
                    !GroupCallUtils.isAudioMuted(),
                    GroupCallUtils.getLocalUserJid()
                )
                toggleVideoMute(
                    !GroupCallUtils.isVideoMuted(),
                    GroupCallUtils.getLocalUserJid()
                )
            }
        }

    }

    override fun onUserJoinedViaLink(jsonObject: JSONObject) {
        Logger.d(
            TAG,
            " #avcall  #joinCall onUserJoinedViaLink : $jsonObject"
        )
        Logger.d(
            TAG,
            " #callflow  onUserJoinedViaLink : $jsonObject"
        )
        // Joins via link are ignored until the call connects, unless the link behaves as a meet.
        if (!GroupCallUtils.isCallConnected() && !GroupCallUtils.isCallLinkBehaviourMeet()) {
            Logger.i(
                TAG,
                " #avcall  #joinCall skip onUserJoinedViaLink : $jsonObject"
            )
        } else {
            // getString throws JSONException when "jid" or "room" is missing; nothing in this
            // method catches it.
            val userJid = jsonObject.getString("jid")
            val users = ArrayList<String>()
            users.add(userJid)
            val roomId = jsonObject.getString("room")
            CallLogUtils.updateInviteUserList(roomId, users)
            Logger.d(
                TAG,
                " #callflow  userJid : $userJid"
            )
            Logger.d(
                TAG,
                " #callflow  roomId : $roomId"
            )
            val action = "User_Joined"
            broadcastCallStatus(userJid, action)
        }
    }

    override fun onSocketReconnected(jsonObject: JSONObject) {
        Logger.d(
            TAG,
            " #avcall  onSocketReconnected: $jsonObject"
        )
        // A malformed reconnection payload is logged and otherwise ignored.
        try {
            val fromSocketId = jsonObject.getString("from")
            val payload = jsonObject.getJSONObject("payload")
            val userJid = payload.getString("userJid")
            val oldSocketId = payload.getString("oldSocketId")
            val isUserAvailable = GroupCallUtils.isRemoteUserAvailable(userJid)
            if (isUserAvailable) {
                Logger.i(
                    TAG, String.format(
                        " #avcall  End user socket id changed from: %s to : %s",
                        oldSocketId, fromSocketId
                    )
                )
                // The new socket id is forwarded only for a known remote user who is still
                // eligible for reconnection and while the client is valid.
                if (isValid(client)
                    && GroupCallUtils.getUserAvailableForReconnection(userJid)
                ) {
                    client!!.sendUpdatedCallStatus(oldSocketId, fromSocketId, payload)
                }
            }
        } catch (e: JSONException) {
            Logger.e(
                TAG,
                " #avcall  : ", e
            )
        }
    }
}
