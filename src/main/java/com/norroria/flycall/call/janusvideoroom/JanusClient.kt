/*
 * Runs one call for the local user by joining a Socket.IO signalling room through MessagingClient
 * and a Janus video room through JanusWebSocketClient, with the WebRTC publisher and subscriber
 * connections held in PeerConnectionClient. Signalling events come in through messageListener, and
 * Janus and peer events through the interface overrides. Both end as updates in GroupCallUtils and
 * CallParticipantUtils and as callbacks on rtcListener. The room id that Janus reports in
 * onRoomCreated is the one the signalling socket then joins, so roomId and isSocketIdCreated
 * sequence the two connections. Runnables posted on handler watch publisher and subscriber ICE,
 * time out reconnection and restore bitrate after slow links.
 */
package com.norroria.flycall.call.janusvideoroom

import android.Manifest
import android.content.Context
import android.os.Handler
import com.norroria.FlyExtensions
import com.norroria.FlyExtensions.TAG
import com.norroria.R
import com.norroria.flycall.call.utils.CallEventsManager
import com.norroria.flycall.call.utils.CallMediaManager
import com.norroria.flycall.call.utils.CallParticipantUtils
import com.norroria.flycall.call.utils.GroupCallUtils
import com.norroria.flycall.call.utils.SlowLinkResolutionUtils
import com.norroria.flycall.webrtc.CallAudioStatsChecking
import com.norroria.flycall.webrtc.CallLifecycleListener
import com.norroria.flycall.webrtc.CallLogger
import com.norroria.flycall.webrtc.Logger
import com.norroria.flycall.webrtc.MessagingClient
import com.norroria.flycall.webrtc.PeerConnectionParameters
import com.norroria.flycall.webrtc.RtcListener
import com.norroria.flycall.webrtc.api.CallManager
import com.norroria.flycall.webrtc.api.ConnectionQuality
import com.norroria.flycommons.Error
import com.norroria.flycommons.LogMessage
import com.norroria.utils.CallMetaDataUtils
import java.math.BigInteger
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONException
import org.json.JSONObject
import org.webrtc.AudioTrack
import org.webrtc.CameraVideoCapturer
import org.webrtc.IceCandidate
import org.webrtc.PeerConnection
import org.webrtc.RTCStatsReport
import org.webrtc.SessionDescription
import org.webrtc.VideoTrack

/**
 * The listener methods are called back by JanusWebSocketClient, PeerConnectionClient and
 * CallMediaManager, and the signalling ones by MessagingClient. The constructor fixes the server
 * URLs, the ICE servers and the handler that all delayed work is posted to. callDirection,
 * janusRoomId and callUsers can later be replaced by updateCallInfo.
 */
class JanusClient(
    appContext: Context, listener: RtcListener?, private val socketIOUrl: String,
    janusWebSocketUrl: String, private var callDirection: String, private var janusRoomId: String,
    private val peerConnectionParameters: PeerConnectionParameters,
    private val iceServers: List<PeerConnection.IceServer>, private val currentUserJid: String,
    private var callUsers: List<String>, private val handler: Handler
) :
    PeerConnectionEvents, JanusRTCEventsListener {
    /**
     * Signalling-socket id that the server returned with this client's room create or join
     * response. exitFromRoom sends it back, and it is recorded for the local user through
     * updateRoomUsersInfo.
     */
    private var callSocketId: String? = null
    /**
     * Set when the signalling socket reports its id, and cleared by onRoomCreated once it has used
     * the id to join. For an outgoing call, the join happens from whichever of the socket id and
     * the Janus room id arrives second.
     */
    private var isSocketIdCreated = false
    /**
     * Room id this client treats as its own. Create or join responses for a different room are
     * passed to onUserAvailable instead of being adopted, and reconnecting or disconnected events
     * for other rooms are ignored. While null or empty, any room in a response is accepted.
     */
    private var roomId: String? = null
    /**
     * Current step down the slow-link resolution ladder, starting at 0. Each slow-link burst adds
     * one, up to the last index of SlowLinkResolutionUtils.getSlowLinkResolutions(), and
     * increasedBitrateRunnable takes off one step every slowLinkRetryDelay. Steps 0, 1 and 2 are
     * reported as GOOD, AVERAGE and POOR quality.
     */
    private var slowLinkResolutionType: Int = 0
    /**
     * Local slow-link events in the current burst. onSlowLink counts an event into the same burst
     * only when it arrives within 5000 ms of lastSlowLinkTime; otherwise it restarts the count at
     * 1.
     */
    private var slowLinkCount: Int = 0
    /**
     * Wall-clock milliseconds of the last local slow-link event. close resets it to 0, so the next
     * event always starts a fresh burst.
     */
    private var lastSlowLinkTime: Long = 0
    /**
     * Becomes true when this client answers in sendCallAttendedMessage, or when handleCreated
     * accepts a room created for it. While it is false, BUSY and ENDED messages naming the local
     * jid go to the onCarbon callbacks instead of the normal ones. It is also passed to
     * updateRoomUsersInfo for every peer.
     */
    private var isAttendedSent:  Boolean = false
    private var peerConnectionClient: PeerConnectionClient? = null
    private var messagingClient: MessagingClient? = null
    private var callMediaManager: CallMediaManager? = null
    /**
     * Bitrate last sent to Janus for the publisher handle. It starts at the configured maximum and
     * is overwritten by every slow-link step down and every recovery step up.
     */
    private var publisherBitrate = CallManager.getMaxVideoBitrate()
    /**
     * Two local slow-link events within 5000 ms of each other lower the resolution one step.
     */
    private val slowLinkCountThreshold = 2
    /**
     * Milliseconds between recovery steps, ten seconds.
     */
    private val slowLinkRetryDelay = 10000L

    /**
     * Climbs back one resolution step per run. It lowers slowLinkResolutionType, reconfigures the
     * publisher for the new step, reports the quality and then reposts itself through
     * increasePublisherBitrate. For example, from step 2 it reaches step 1 at 10 s and step 0 at
     * 20 s; the run at 30 s finds step 0 and stops. While the local user is Reconnecting, a run
     * does nothing and does not repost, so the climb waits for onSlowLink to schedule it again.
     */
    private val increasedBitrateRunnable  = object : Runnable{
        override fun run() {
            if(slowLinkResolutionType>0) {
                val isUserReconnecting =
                    GroupCallUtils.getCallStatus(GroupCallUtils.getLocalUserJid()).equals("Reconnecting", false)
                if (!isUserReconnecting) {
                    slowLinkResolutionType -= 1
                    sendConfigureRequestBasedOnCurrentResolution()
                    updateQualityForIncreasedBitRate()
                    increasePublisherBitrate()
                }
            }
        }

    }

    /**
     * Set when Janus reports a publisher join while a PeerConnectionClient already exists. close
     * and exit reset it.
     */
    private var isPublisherRejoining = false
    private var context : Context = appContext
    private var rtcListener: RtcListener? = listener
    /**
     * Created once per JanusClient from the constructor arguments. Its event listener is this
     * object, registered at the end of init and cleared in close.
     */
    private var janusWebSocketClient: JanusWebSocketClient = JanusWebSocketClient(janusWebSocketUrl, callDirection, janusRoomId, currentUserJid, handler)

    /**
     * Posted by onUserLeft when the local user drops out of a connected call. It is cancelled when
     * the publisher handle's ICE connects again, or by close and exit. If it fires first, the call
     * is failed through rtcListener.onError with the reconnection-timeout text.
     */
    private val reconnectionTimeOutRunnable: Runnable = object : Runnable {
        override fun run() {
            CallLogger.callTestingLog("ReconnectionTimeOutRunnable executed", true)
            Logger.i(
                this@JanusClient.TAG,
                " #avcall   #reconnection   #Janus  ReconnectionTimeOutRunnable executed"
            )
            CallLogger.callLog(
                this@JanusClient.TAG,
                " #callflow   ReconnectionTimeOutRunnable executed!!"
            )
            rtcListener?.onError(FlyExtensions.getString(R.string.fly_error_reconnection_timeout))
        }
    }

    /**
     * CallManager gives the timeout in seconds, so for example 30 becomes 30000 ms for
     * postDelayed. The value is read once, when the client is constructed.
     */
    private val reconnectionTimeOut: Int =
        CallManager.getReconnectionTimeOut() * 1000

    /**
     * Grace period of 15 s that a new publisher or subscriber connection gets to reach ICE
     * CONNECTED before its watchdog acts. Used by postPublisherRunnable and
     * startSubscriberRunnable.
     */
    private val subscriberDelay = 15000L

    /**
     * Pending subscriber watchdogs keyed by Janus feed id. A repeated feed notice replaces the old
     * timer, and onIceConnected can cancel the right one through the handle's feed id.
     */
    private val subscriberRunnableMap: ConcurrentHashMap<String, Runnable> = ConcurrentHashMap()
    /**
     * Registers a remote jid as a participant the first time one of its media tracks arrives, so
     * media from a user never announced by signalling still gets a participant entry. The video
     * flag follows the actual call type.
     */
    private fun addRemoteUserIfAbsent(displayName: String) {
        CallLogger.callLog(
            TAG,
            " #callflow   checkAndAddUserIfNotPresent  userJid:$displayName"
        )
        if (CallParticipantUtils.getRemoteParticipant(displayName) == null) {
            CallLogger.callLog(
                TAG,
                " #callflow   Adding user  userJid:$displayName"
            )
            CallParticipantUtils.addParticipants(listOf(displayName),
                GroupCallUtils.getActualCallType() == "video", CallManager.getCurrentUserId())
        }
    }

    /**
     * Joins the signalling room at once if the socket is already connected. Otherwise it opens the
     * socket and leaves the join to onSocketIdEvent, which joins only when GroupCallUtils already
     * holds a room id.
     */
    private fun createOrJoinRoomOnSignal() {
        if(GroupCallUtils.getIsCurrentUserConnectedToSignalServer()) {
            createAndJoinRoom(GroupCallUtils.getRoomId(), CallManager.getCurrentUserId())
        } else {
            connectToSocketIOServer()
        }

    }


    /**
     * Passes a new capture size to CallMediaManager, with fps defaulting to the configured call
     * fps. The slow-link and network-quality paths call it with sizes taken from
     * SlowLinkResolutionUtils.
     */
    fun changeCaptureFormat(height: Int, width: Int, fps: Int = peerConnectionParameters.videoFps) {
        Logger.d(TAG, " #avcall   #joinCall   #Signal  changeCaptureFormat() ")
        callMediaManager?.changeCaptureFormat(height, width, fps)
    }

    /**
     * Used for outgoing calls. If the Janus websocket is already open, it creates the publisher
     * handle directly; otherwise it opens the websocket first.
     */
    private fun checkAndInitiateHandle() {
        CallLogger.callLog(
            TAG, " #callflow  checkAndInitiateOrCreateHandle"
        )
        if (GroupCallUtils.getIsCurrentUserConnectedToJanusServer()) {
            sendCreateOrJoinJanusVideoRoom()
        } else {
            initiateJanusConnection()
        }
    }

    /**
     * Posts one recovery run, but only when the resolution is already lowered. onSlowLink calls it
     * before raising the step, so an event that takes the step from 0 to 1 schedules no recovery
     * of its own.
     */
    private fun scheduleBitrateIncrease() {
        if (slowLinkResolutionType > 0) {
            handler.postDelayed(increasedBitrateRunnable, slowLinkRetryDelay)
        }
    }

    /**
     * Hands a stats report to CallAudioStatsChecking and reacts only to verdicts for the handle
     * that the local user publishes. Any exception raised while starting the check is logged and
     * dropped.
     */
    private fun checkNetworkQuality(report: RTCStatsReport, handleId: BigInteger) {
        try {
            val display = janusWebSocketClient.getDisplay(handleId)
            CallAudioStatsChecking.onStatsChecking(report, handleId, display, object : CallAudioStatsChecking.NetworkQualityCallback {
                override fun onNetworkQualityEvaluated(
                    handleId: BigInteger,
                    currentNetworkState: CallAudioStatsChecking.NetworkState
                ) {
                    if (janusWebSocketClient.getDisplay(handleId)!= CallManager.getCurrentUserId()) return

                    // A verdict is applied only if it differs from the state stored in
                    // lastNetworkStateMap for that handle and no earlier change is still settling.
                    // A handle with no entry reads as null, so its first verdict always differs
                    // and is applied. The stored state changes only when a verdict is applied.
                    if (currentNetworkState != peerConnectionClient?.lastNetworkStateMap!![handleId] && !isNetworkStateUpdating) {
                        handleNetworkStateChange(handleId, currentNetworkState)
                        peerConnectionClient?.lastNetworkStateMap!![handleId] = currentNetworkState
                    }
                }

            })
        }catch (e:Exception){
            CallLogger.callTestingLog("callAudioStatsChecking--->#audio #state Error $e", true)
        }
    }

    /**
     * Watchdog posted when the publisher handle is requested. If after 15 s the publisher
     * connection exists but its ICE state is not CONNECTED, both connections are rebuilt through
     * closeConnectionForIceRestart. A missing publisher connection leads to no action, and
     * onIceConnected removes the runnable once the publisher connects.
     */
    private val publisherRunnable = Runnable {
        //to check the status of publisher after a particular interval
        CallLogger.callLog(TAG, " #callflow  Publisher Runnable Executed")
        val publisherConnection =
            peerConnectionClient?.peerConnectionMap?.get(janusWebSocketClient.publisherHandleId)
        publisherConnection?.let {
            if (it.currentIceConnectionState != PeerConnection.IceConnectionState.CONNECTED) {
                closeConnectionForIceRestart()
            }
        }
    }

    /**
     * Set for networkStateDelay (10 s) after each applied network-state change. During that time
     * checkNetworkQuality ignores further verdicts, so bitrate and capture size do not change on
     * every stats report.
     */
    private var isNetworkStateUpdating = false
    private val networkStateDelay = 10000L
    /**
     * Entry point for all signalling-socket events. Each callback logs and delegates to a
     * JanusClient handler. connectToSocketIOServer and updateCallInfo register this listener.
     */
    private val messageListener = object : MessagingClient.MessageListener {
        // The server created a fresh room for this socket instead of joining an existing one.
        override fun onCreatedListener(jsonObject: JSONObject) {
            CallLogger.callTestingLog("Socket onCreatedListener Received jsonObject: $jsonObject")
            handleCreated(jsonObject)
        }

        // onJoinedListener reports another participant entering this socket's room. onJoinListener
        // below is this socket's own join response, carrying the peer list.
        override fun onJoinedListener(jsonObject: JSONObject) {
            CallLogger.callTestingLog("Socket onJoinedListener Received jsonObject: $jsonObject")
            handleJoined(jsonObject)
        }

        override fun onJoinListener(jsonObject: JSONObject) {
            CallLogger.callTestingLog("Socket onJoinListener Received jsonObject: $jsonObject")
            handleJoin(jsonObject)
        }

        override fun onExit(jsonObject: JSONObject) {
            CallLogger.callTestingLog("Socket Socket onExit Received jsonObject: $jsonObject", true)
            handleExit(jsonObject)
        }

        override fun onSubscribed(data: JSONObject) {
            CallLogger.callTestingLog("Socket Socket onSubscribed Received jsonObject: $data", true)
            throw IllegalStateException("onSubscribed shouldn't be called in call")
        }

        // For calls joined via a link, the caller also gets a typed join failure: errorCode maps
        // to MAX_USERS_REACHED or CALL_ENDED_ALREADY, and any other code to INTERNAL_SERVER_ERROR.
        // Every failure then reaches rtcListener.onError. A payload without errorCode makes getInt
        // throw JSONException on the link path.
        override fun onFailure(data: JSONObject) {
            CallLogger.callTestingLog("Socket onFailure Received jsonObject: $data", true)
            Logger.d(TAG, " #avcall   #joinCall   #Signal   #makeconnection  onFailure: $data")
            CallLogger.callLog(TAG, " #callflow   onFailure: $data")
            if (GroupCallUtils.isCallJoinedViaLink()) {
                when (data.getInt("errorCode")) {
                    Error.MAX_USERS_REACHED.code -> CallEventsManager.sendJoinCallFailure(Error.MAX_USERS_REACHED)
                    Error.CALL_ENDED_ALREADY.code -> CallEventsManager.sendJoinCallFailure(Error.CALL_ENDED_ALREADY)
                    else -> CallEventsManager.sendJoinCallFailure(Error.INTERNAL_SERVER_ERROR)
                }
            }
            rtcListener?.onError("onFailure: $data")
        }

        // Another participant's socket dropped. handleUserDisconnected decides whether that closes
        // the user.
        override fun onDisconnected(data: JSONObject) {
            CallLogger.callTestingLog("Socket -Socket onDisconnected Received jsonObject: $data", true)
            Logger.d(TAG, " #avcall   #joinCall   #websocket  onDisconnected: $data")
            handleUserDisconnected(data)
        }

        override fun onReconnecting(data: JSONObject) {
            CallLogger.callTestingLog(
                "Socket -Socket Socket onReconnecting Received jsonObject: $data", true
            )
            Logger.d(TAG, " #avcall   #joinCall   #websocket  onReconnecting: $data")
            handleUserReconnecting(data)
        }

        // The local signalling socket failed. handleSocketError either starts full reconnection or
        // aborts the call.
        override fun onSocketError(data: JSONObject) {
            CallLogger.callTestingLog("Socket onSocketError Received jsonObject: $data", true)
            Logger.d(TAG, " #avcall   #joinCall   #websocket  onSocketError: $data")
            Logger.d(TAG, " #reconnection  onSocketError signal socket failed!!")
            handleSocketError()
        }

        override fun onMessageReceived(jsonObject: JSONObject) {
            CallLogger.callTestingLog("Socket onMessageReceived :$jsonObject")
            handleMessage(jsonObject)
        }

        // Fires on every connection or reconnection of the signalling socket. The previous local
        // socket id is saved as the old id before the new one is stored. If a room id is already
        // stored, the room is joined right away; otherwise the join waits for onRoomCreated, which
        // checks isSocketIdCreated.
        override fun onSocketIdEvent(socketId: String) {
            val localUserSocketId = GroupCallUtils.getLocalUserSocketId()
            val currentRoomId = GroupCallUtils.getRoomId()
            CallLogger.callTestingLog("onSocketIdEvent Listener Received socketID: $socketId currentRoomId: $currentRoomId")
            CallLogger.callLog(TAG, " #callflow  ***Signal Socket connected!!***")
            GroupCallUtils.setUserConnectedToSignalServer(true)
            CallLogger.callLog(TAG, " #callflow   onSocketIdEvent: $socketId localUserSocketId:$localUserSocketId currentRoomId:$currentRoomId")
            GroupCallUtils.setLocalUserOldSocketId(localUserSocketId)
            GroupCallUtils.setLocalUserSocketId(socketId)
            isSocketIdCreated = true
            if (currentRoomId != "") {
                createAndJoinRoom(GroupCallUtils.getRoomId(), CallManager.getCurrentUserId())
            }

        }

        // Dispatches a signalling message on its type field. from and type are required, and a
        // missing one ends handling with a logged JSONException. room and payload are optional.
        // The payload-based types (AUDIO_MUTE, CALL_STATUS, VIDEO_MUTE, VIDEO_STATUS and the two
        // conversion types) are skipped when payload is absent. Unknown types are only logged.
        fun handleMessage(jsonObject: JSONObject) {
            try {
                val from = jsonObject.getString("from")
                val type = jsonObject.getString("type")
                val room = jsonObject.optString("room")
                val payload = jsonObject.optJSONObject("payload")
                CallLogger.callLog(TAG, " #callflow   handleMessage received message: \n $jsonObject \n")
                CallLogger.callTestingLog("Socket handleMessage Payload Type :$type")
                when (type) {
                    "RECEIVED" -> {
                        rtcListener?.onCallAcknowledged(jsonObject)
                    }

                    "ATTENDED" -> {
                        handleAttended(jsonObject)
                    }

                    "exit" -> {
                        handleExit(jsonObject)
                    }

                    "BUSY" -> {
                        handleBusy(jsonObject)
                    }

                    "SOCKET_RECONNECT" -> {
                        rtcListener?.onSocketReconnected(jsonObject)
                    }

                    "ENDED" -> {
                        handleCallEnded(jsonObject, room)
                    }

                    "AUDIO_MUTE" -> {
                        payload?.let {
                            handleAudioMute(it)
                        }
                    }

                    "ENGAGED" -> {
                        rtcListener?.onCallEngaged(jsonObject)
                    }

                    "CALL_STATUS" -> {
                        payload?.let {
                            handleCallStatusEvent(from, it)
                        }
                    }

                    "VIDEO_MUTE" -> {
                        payload?.let {
                            handleVideoMute(it)
                        }
                    }

                    "VIDEO_STATUS" -> {
                        payload?.let {
                            handleVideoStatus(it)
                        }
                    }

                    "CALL_CONVERSION" -> {
                        payload?.let {
                            handleCallConversionRequest(it)
                        }
                    }

                    "CALL_CONVERSION_RESPONSE" -> {
                        payload?.let {
                            handleCallConversionRequestResponse(it)
                        }
                    }

                    else -> {
                        Logger.e(TAG, " #avcall   #joinCall   #websocket  Unknown socketIO event type: $type")
                    }
                }
            } catch (e: JSONException) {
                Logger.e(TAG, " #avcall   #joinCall   #websocket  : $e")
            }
        }
    }

    /**
     * Chooses which connections to open from app state and call direction. In the foreground, the
     * Janus websocket opens at once, and so does the signalling socket unless this is a join via
     * link. In the background, an outgoing call opens only Janus, and signalling follows from
     * onRoomCreated. An incoming call in the background opens only signalling.
     */
    init {
        CallLogger.callTestingLog("JanusInit process start...App Foreground: ${CallLifecycleListener.isForeground()} callDirection: $callDirection")
        CallLogger.callLog(
            TAG, " #callflow  JanusInit App Foreground: ${CallLifecycleListener.isForeground()}"
        )
        if (CallLifecycleListener.isForeground()) {
            CallLogger.callLog(
                TAG,
                " #makeconnection  JanusInit foregroundConnectionEnabled initiateJanusConnection"
            )
            initiateJanusConnection()
            if (!CallManager.isOnJoinCallViaLink() && !GroupCallUtils.isCallJoinedViaLink()) {
                CallLogger.callLog(
                    TAG,
                    " #makeconnection  JanusInit foregroundConnectionEnabled connectToSocketIOServer"
                )
                connectToSocketIOServer()
            }
        } else {
            if (this.callDirection == "outgoing_call") {
                CallLogger.callLog(
                    TAG,
                    " #callflow  JanusInit initiateJanusConnection for OUTGOING_CALL"
                )
                initiateJanusConnection()
            } else if (this.callDirection == "incoming_call") {
                CallLogger.callTestingLog("JanusInit process start...INCOMING CALL BACKGROUND isJoinCallClient: ${CallManager.checkWhetherUserInJoinCallClient()}")
                // In the join-call client, the Janus room id passed in becomes roomId. From then
                // on, only signalling responses for that room are adopted as this call's own.
                if(CallManager.checkWhetherUserInJoinCallClient()){
                    roomId = janusRoomId
                }
                CallLogger.callLog(
                    TAG,
                    " #callflow  JanusInit connectToSocketIOServer for INCOMING_CALL"
                )
                connectToSocketIOServer()
            }
            // For the join-call client in the background, this block adds participants,
            // initialises the media manager and starts the local preview, which updateCallInfo
            // does otherwise. callMediaManager has to be set before onPublisherJoined dereferences
            // it.
            if(CallManager.checkWhetherUserInJoinCallClient()) {
                CallParticipantUtils.addParticipants(
                    this@JanusClient.callUsers,
                    peerConnectionParameters.isVideoCall,
                    this@JanusClient.currentUserJid
                )
                callMediaManager = CallMediaManager.getInstance()
                CallLogger.callLog(TAG, " #callflow  JanusInit callMediaManager init")
                callMediaManager!!.init(peerConnectionParameters)
                CallLogger.callTestingLog("InJoinCallClient startVideoCapture")
                startVideoCapture()
            }
        }
        janusWebSocketClient.setJanusRTCEventsListener(this)
    }

    /**
     * A BUSY naming the local jid before this client has answered goes to onCarbonCallBusy; every
     * other BUSY goes to onCallBusy. A payload without userJid is logged and dropped.
     */
    private fun handleBusy(jsonObject: JSONObject) {
        try {
            Logger.v(TAG, " #avcall   #joinCall   #Signal  handleBusy: $jsonObject ")
            CallLogger.callLog(TAG, " #callflow  handleBusy: $jsonObject ")
            val payload = jsonObject.getJSONObject("payload")
            val userJid = payload.getString("userJid")
            Logger.d(TAG, " #avcall  handleBusy: $jsonObject")
            if(!isAttendedSent && userJid == currentUserJid){
                rtcListener?.onCarbonCallBusy(jsonObject)
            } else {
                rtcListener?.onCallBusy(jsonObject)
            }
        } catch (e: JSONException) {
            Logger.e(TAG, " #avcall  : $e")
        }
    }

    /**
     * Both isMute and userJid must be present. If either is missing, nothing is reported and the
     * JSONException is logged.
     */
    private fun handleAudioMute(data: JSONObject) {
        Logger.d(TAG, " #avcall   #joinCall   #Signal  handleAudioMute Audio mute Command")
        CallLogger.callLog(TAG, " #callflow  handleAudioMute \ndata: $data")
        try {
            val isMuted = data.getBoolean("isMute")
            val userJid = data.getString("userJid")
            if (isMuted) {
                rtcListener?.onAudioMuted(userJid)
            } else {
                rtcListener?.onAudioUnMuted(userJid)
            }
        } catch (e: JSONException) {
            Logger.e(TAG, " #avcall   #joinCall   #websocket  : $e")
        }
    }

    private fun handleVideoMute(data: JSONObject) {

        Logger.d(TAG, " #avcall   #joinCall   #Signal  handleVideoMute Video mute Command")
        CallLogger.callLog(TAG, " #callflow  handleVideoMute \ndata: $data")
        try {
            val isMuted = data.getBoolean("isMute")
            val userJid = data.getString("userJid")
            if (isMuted) {
                rtcListener?.onVideoMuted(userJid)
            } else {
                rtcListener?.onVideoUnMuted(userJid)
            }
        } catch (e: JSONException) {
            Logger.e(TAG, " #avcall   #joinCall   #websocket  : $e")
        }
    }

    /**
     * Pause is a separate state from video mute and has its own callbacks. isPause true reports
     * paused, false reports resumed.
     */
    private fun handleVideoStatus(data: JSONObject) {

        Logger.d(TAG, " #avcall   #joinCall   #Signal  handleVideoStatus Video status Command")
        CallLogger.callLog(TAG, " #callflow  handleVideoStatus Video status Command \ndata: $data")
        try {
            val isPaused = data.getBoolean("isPause")
            val userJid = data.getString("userJid")
            if (isPaused) {
                rtcListener?.onVideoPaused(userJid)
            } else {
                rtcListener?.onVideoResumed(userJid)
            }
        } catch (e: JSONException) {
            Logger.e(TAG, " #avcall   #joinCall   #websocket  : $e")
        }
    }

    /**
     * isRequest true is userJid asking to switch the call to video; false withdraws that request.
     */
    private fun handleCallConversionRequest(data: JSONObject) {
        Logger.d(TAG, " #avcall   #joinCall   #Signal  handleCallConversionRequest")
        CallLogger.callLog(TAG, " #callflow  handleCallConversionRequest  \ndata: $data")
        try {
            val isRequest = data.getBoolean("isRequest")
            val userJid = data.getString("userJid")
            if (isRequest) {
                rtcListener?.onCallConversionRequest(userJid)
            } else {
                rtcListener?.onCallConversionCancelRequest(userJid)
            }
        } catch (e: JSONException) {
            Logger.e(TAG, " #avcall   #joinCall   #websocket  : $e")
        }
    }

    /**
     * The response carries its accept flag under the isRequest key. On rejection, the local video
     * source is stopped before the listener is told; this path dereferences callMediaManager, so
     * it must be initialised.
     */
    private fun handleCallConversionRequestResponse(data: JSONObject) {
        Logger.d(TAG, " #avcall   #joinCall   #Signal   #calldebug  handleCallConversionRequestResponse \ndata: $data")
        CallLogger.callLog(TAG, " #callflow  handleCallConversionRequestResponse  \ndata: $data")
        try {
            val isAccept = data.getBoolean("isRequest")
            val userJid = data.getString("userJid")
            if (isAccept) {
                rtcListener?.onCallConversionAcceptResponse(userJid)
            } else {
                callMediaManager!!.stopVideoSource()

                rtcListener?.onCallConversionRejectResponse(userJid)
            }
        } catch (e: JSONException) {
            Logger.e(TAG, " #avcall   #joinCall   #websocket  : $e")
        }
    }

    /**
     * An ATTENDED naming the local jid on a call not joined via link goes to onCarbonCallAnswered.
     * Any other ATTENDED reports the sender as answered and removes it from the reconnecting list.
     */
    private fun handleAttended(jsonObject: JSONObject){
        try {
            CallLogger.callTestingLog("handleAttended processing data : $jsonObject")
            val mPayload = jsonObject.getJSONObject("payload")
            val userJid = mPayload.getString("userJid")
            CallLogger.callTestingLog("handleAttended processing userJId : $userJid")
            Logger.d(TAG, " #avcall   #joinCall   #Signal  handleAttended: $jsonObject")
            CallLogger.callLog(TAG, " #callflow  handleAttended: $jsonObject ")
            if(userJid == currentUserJid && !GroupCallUtils.isCallJoinedViaLink()){
                rtcListener?.onCarbonCallAnswered(jsonObject)
            }else {
                rtcListener?.onCallAnswered(jsonObject)
                removeUserFromReconnectingUserList(userJid)
            }
        } catch (e: JSONException) {
            Logger.e(TAG, " #avcall  : $e")
        }
    }

    /**
     * Marks the exiting user CLOSED only when its status is neither Connected nor Disconnected and
     * no one in the call is connected. An example is a user still at Calling... before anyone has
     * connected. Other exits are left to the ICE and leave callbacks, and the exit of a user who is
     * no participant (as after the local user left the room, which clears them) changes nothing.
     * Any exception, including a missing jid or room, is only logged.
     */
    private fun handleExit(jsonObject: JSONObject) {
        Logger.d(TAG, " #avcall   #joinCall   #websocket  exit: $jsonObject old roomId: \n${GroupCallUtils.getRoomId()}")
        CallLogger.callTestingLog("handleExit exit: $jsonObject old roomId: ${GroupCallUtils.getRoomId()}")
        try {
            val exitUserJid = jsonObject.getString("jid")
            val exitRoomId = jsonObject.getString("room")
            val user_callStatus = CallManager.getCallStatus(exitUserJid)
            val connectedUserListsize = GroupCallUtils.getCallConnectedUsersList().size
            CallLogger.callTestingLog("handleExit exituser_callStatus: $user_callStatus exitUserJid: $exitUserJid roomId : $exitRoomId connectedusersListSize  $connectedUserListsize isOneToOnecall : ${GroupCallUtils.isOneToOneCall()}")
            if((user_callStatus != "Connected" && user_callStatus != "Disconnected") && GroupCallUtils.getCallConnectedUsersList().isEmpty()
                && CallParticipantUtils.getRemoteParticipant(exitUserJid) != null){
                CallLogger.callTestingLog("onStatusChanged called handleExit with CLOSED Status")
                rtcListener?.onStatusChanged(exitUserJid, CLOSED)
            }

        } catch (e: Exception) {
            CallLogger.callTestingLog("#socket exit exception $e")
        }
    }

    /**
     * Routes the same way as handleBusy. It then removes the user from the reconnecting list and
     * closes that user's first peer connection found by getPeerConnectionForUser, if there is one.
     */
    private fun handleCallEnded(jsonObject: JSONObject, room: String) {
        Logger.v(TAG, " #avcall   #joinCall   #Signal  received handleCallEnded: $jsonObject room: $room")
        CallLogger.callLog(TAG, " #callflow  received handleCallEnded:  $jsonObject room: $room ")
        try {
            val mPayload = jsonObject.getJSONObject("payload")
            val callEndedUserJid = mPayload.getString("userJid")
            if(!isAttendedSent && callEndedUserJid == currentUserJid) {
                rtcListener?.onCarbonCallEnded(jsonObject, room)
            } else {
                rtcListener?.onCallEnded(jsonObject, room)
            }
            removeUserFromReconnectingUserList(callEndedUserJid)
            getPeerConnectionForUser(callEndedUserJid)?.close()
        } catch (e: JSONException) {
            Logger.e(TAG, " #avcall   #joinCall   #websocket  : $e")
        }
    }

    /**
     * isHold true means userJid put the call on hold. from, the message sender, is passed along
     * with it.
     */
    private fun handleCallStatusEvent(from: String, data: JSONObject) {
        try {
            val isOnHold = data.getBoolean("isHold")
            val userJid = data.getString("userJid")
            CallLogger.callLog(TAG, " #callflow  handleCallStatusEvent isHold:$isOnHold userJid:$userJid \ndata: $data")
            if (isOnHold) {
                Logger.d(TAG, " #avcall   #joinCall   #websocket  OnHold call Command")
                rtcListener?.onHoldCall(userJid, from)
            } else {
                Logger.d(TAG, " #avcall   #joinCall   #websocket  Resume call Command")
                rtcListener?.onResumeCall(userJid, from)
            }
        } catch (e: JSONException) {
            Logger.e(TAG, " #avcall   #joinCall   #websocket  : $e")
        }
    }

    /**
     * onRoomCreated is notified with the roomId held before the response is read. For an incoming
     * call without meet-link behaviour, a created room ends the call through onCallDestroyed.
     * Otherwise the client counts as attended, and the response is checked against roomId.
     */
    private fun handleCreated(jsonObject: JSONObject) {
        CallLogger.callTestingLog("Socket handleCreated Room Created Received jsonObject: $jsonObject roomId: $roomId callDirection: $callDirection")
        Logger.d(TAG, " #avcall   #joinCall   #Signal  Room Created  $jsonObject isCallLinkBehaviourMeet:${GroupCallUtils.isCallLinkBehaviourMeet()} roomId: $roomId")
        CallLogger.callLog(TAG, " #callflow   Room Created : roomId: $roomId  \n$jsonObject \n")
        roomId?.let { rtcListener?.onRoomCreated(it) }
        if (callDirection != "outgoing_call" && !GroupCallUtils.isCallLinkBehaviourMeet()) {
            CallLogger.callTestingLog("Socket handleCreated Call Destroy Trigered: $jsonObject", true)
            rtcListener?.onCallDestroyed()
        } else {
            isAttendedSent = true
            try {
                checkAndHandleBasedOnRoomId(jsonObject)
            } catch (e: JSONException) {
                Logger.e(TAG,  " #avcall  : $e")
            }

        }
    }

    /**
     * Only a remote user in the current room is marked reconnecting. Events for other rooms or for
     * the local jid are logged and ignored.
     */
    private fun handleUserReconnecting(jsonObject: JSONObject) {
        CallLogger.callLog(TAG, " #callflow   handleUserReconnecting:  $jsonObject \n")
        val reconnectingRoomId = jsonObject.getString("room")
        val reConnectingUserJid = jsonObject.getString("jid")
        CallLogger.callLog(TAG, " #callflow   handleUserReconnecting received for reConnectingUserJid: $reConnectingUserJid  room $reconnectingRoomId!!")
        CallLogger.callTestingLog("Socket handleUserReconnecting reConnectingUserJid: $reConnectingUserJid  roomId: $reconnectingRoomId")
        if (reconnectingRoomId == roomId && reConnectingUserJid != GroupCallUtils.getLocalUserJid()) {
            checkAndBroadcastCallStatusForReconnectedUser(reConnectingUserJid, "Reconnecting")
        } else {
            CallLogger.callLog(TAG, " #callflow   handleUserReconnecting received for wrong room $reConnectingUserJid!!")
            CallLogger.callTestingLog("Socket handleUserReconnecting received for wrong room $reConnectingUserJid")
        }
    }

    private fun removeUserFromReconnectingUserList(userJid: String) {
        CallLogger.callLog(TAG, " #callflow  removeUserFromReconnectingUserList: ATTENDED userJid:$userJid")
        GroupCallUtils.removeUserFromReconnectingUserList(userJid)
    }

    /**
     * Records every Janus handle whose display is userJid in the peer client's reconnection map.
     * Later subscriber JSEPs for those handles are then ignored by onSubscriberHandleRemoteJsep,
     * and onLeaving removes the entries again.
     */
    private fun addUserHandleIdToReconnectionList(userJid: String) {
        val peerConnectionMap = peerConnectionClient?.peerConnectionMap
        if (peerConnectionMap != null) {
            for ((userHandleId, janusConnection) in peerConnectionMap) {
                if (janusWebSocketClient.getDisplay(janusConnection.handleId) == userJid) {
                    CallLogger.callLog(TAG, " #callflow  addUserHandleIdToReconnectionList: userJid:$userJid userHandleId:$userHandleId")
                    peerConnectionClient?.addHandleIdToReconnectionMap(userHandleId, userJid)
                }
            }
        }
    }

    /**
     * Keeps the reconnecting list free of duplicates.
     */
    private fun addUserToReconnectingUserList(userJid: String) {
        if (!GroupCallUtils.isUserInReconnectingList(userJid)) {
            CallLogger.callLog(TAG, " #callflow  addUserToReconnectingUserList: RECONNECTING userJid:$userJid")
            GroupCallUtils.addUserToReconnectingUserList(userJid)
        }
    }

    /**
     * Acts only on a jid that is not yet a participant. It adds the jid, applies the server mute
     * flags and announces it through onUserJoinedViaLink with a small object holding jid and room.
     */
    private fun checkAndAddJoinedUser(userJid: String, isAudioMute: Boolean, isVideoMute: Boolean, joinedRoomId: String) {
        if (CallParticipantUtils.getRemoteParticipant(userJid) == null) {
            CallLogger.callLog(TAG, " #callflow   handleJoin:  addJoinedUser userJid:$userJid isVideoMute:$isVideoMute\n")
            val joinedUserData = JSONObject()
            joinedUserData.put("jid", userJid)
            joinedUserData.put("room", joinedRoomId)
            addJoinedUser(userJid, !isVideoMute)
            updateMuteStatus(userJid, isAudioMute, isVideoMute)
            rtcListener?.onUserJoinedViaLink(joinedUserData)
        }
    }

    /**
     * Applies a peer status from the signalling server. Reconnecting, for a remote user, sets
     * DISCONNECTED, adds the user to the reconnecting list and marks its handles; the local jid is
     * ignored. ATTENDED, empty, Connected, RECEIVED and HOLD, in any case, all end with the user
     * leaving the reconnecting list. First, RECEIVED sends a ringing acknowledgement, HOLD sets
     * Call on hold, and the others turn a Reconnecting status into Reconnected. Any other status
     * is ignored.
     */
    private fun checkAndBroadcastCallStatusForReconnectedUser(userJid: String, status: String) {
        CallLogger.callTestingLog("Socket checkAndBroadcastCallStatusForReconnectedUser called status: $status userJid: $userJid")
        Logger.d(TAG, " #avcall   #joinCall   #websocket  checkAndBroadcastCallStatusForReconnectedUser:  userJid:$userJid status:$status")
        if (status.equals("Reconnecting", true)) {
            if (!userJid.equals(GroupCallUtils.getLocalUserJid(), false)) {
                CallLogger.callTestingLog("Socket checkAndBroadcastCallStatusForReconnectedUser handleJoinBasedOnPeers: RECONNECTING userJid:$userJid")
                CallLogger.callLog(TAG, " #callflow  handleJoinBasedOnPeers: RECONNECTING userJid:$userJid")
                rtcListener?.onStatusChanged(userJid, DISCONNECTED)
                addUserToReconnectingUserList(userJid)
                addUserHandleIdToReconnectionList(userJid)
            }
        } else if (status.equals("ATTENDED", true) || status == "" || status.equals("Connected", true)
            || status.equals("RECEIVED", true) || status.equals("HOLD", true)) {
            CallLogger.callLog(TAG, " #callflow  checkAndBroadcastCallStatusForReconnectedUser userJid:$userJid status from signal:$status")
            CallLogger.callTestingLog("Socket checkAndBroadcastCallStatusForReconnectedUser ATTENDED userJid:$userJid")
            if (status.equals("RECEIVED", true)) {
                CallLogger.callLog(TAG, " #callflow  checkAndBroadcastCallStatusForReconnectedUser: RECEIVED  userJid:$userJid")
                createAndSendRingingPayload(userJid)
            } else if (status.equals("HOLD", true)) {
                CallLogger.callLog(TAG, " #callflow  checkAndBroadcastCallStatusForReconnectedUser: ON_HOLD  userJid:$userJid")
                GroupCallUtils.setCallStatus(userJid, "Call on hold")
            } else if (GroupCallUtils.getCallStatus(userJid).equals("Reconnecting", true)) {
                CallLogger.callLog(TAG, " #callflow  checkAndBroadcastCallStatusForReconnectedUser: RECONNECTING local userJid:$userJid")
                CallLogger.callTestingLog("Socket checkAndBroadcastCallStatusForReconnectedUser RECONNECTED userJid:$userJid")
                GroupCallUtils.setCallStatus(userJid, "Reconnected")
            }
            removeUserFromReconnectingUserList(userJid)
        }
    }

    /**
     * A create response for a room other than a known roomId is not adopted; if it lists peers,
     * onUserAvailable gets it with that room and socket id. Otherwise the socket id, room and room
     * link are taken from it, with the stored link kept under meet-link behaviour. callSocketId is
     * non-null from this point, so the !! below holds. A missing id, room or roomLink throws
     * JSONException, which handleCreated logs.
     */
    private fun checkAndHandleBasedOnRoomId(jsonObject: JSONObject) {
        Logger.d(TAG, " #avcall   #joinCall   #Signal  checkAndHandleBasedOnRoomId: roomId: $roomId \n data: $jsonObject ")
        if (!roomId.isNullOrEmpty() && roomId != jsonObject.getString("room")) {
            val peersArray = jsonObject.optJSONArray("peers")
            if (peersArray != null && peersArray.length() > 0) {
                CallLogger.callTestingLog("Socket handleCreated onUserAvailable Trigered jsonObject: $jsonObject roomId: $roomId callDirection: $callDirection peersArray: $peersArray")
                rtcListener?.onUserAvailable(jsonObject, jsonObject.getString("room"), jsonObject.getString("id"))
            }
        } else {
            callSocketId = jsonObject.getString("id")
            roomId = jsonObject.getString("room")
            val roomLink = jsonObject.getString("roomLink")
            if (!GroupCallUtils.isCallLinkBehaviourMeet()) {
                GroupCallUtils.setCallLink(roomLink)
            } else {
                Logger.d(TAG, " #avcall   #joinCall   #Signal  roomLink when trying to create janus roomLink: $roomLink storedRoomLink: ${GroupCallUtils.getCallLink()} ")
            }
            CallParticipantUtils.updateRoomUsersInfo(currentUserJid, callSocketId!!, "android", "", false)
            rtcListener?.onRoomCreated(roomId!!)
            handleCreatedBasedOnPeers(jsonObject)
        }
    }

    /**
     * Uses the same room test as checkAndHandleBasedOnRoomId, but for join responses. On a match
     * it also merges server metadata and reports the room as created only on outgoing calls. It
     * then processes the peers through handleJoinBasedOnPeers.
     */
    private fun checkAndHandleJoinBasedOnRoomId(jsonObject: JSONObject) {
        CallLogger.callTestingLog("Socket checkAndHandleJoinBasedOnRoomId called roomId: $roomId : $jsonObject")
        Logger.d(TAG, " #avcall   #joinCall   #Signal  checkAndHandleJoinBasedOnRoomId roomId: $roomId : $jsonObject callDirection: $callDirection")
        if (!roomId.isNullOrEmpty() && roomId != jsonObject.getString("room")) {
            CallLogger.callTestingLog("Socket checkAndHandleJoinBasedOnRoomId roomId validation FAILED.. roomId: $roomId : $jsonObject")
            Logger.d(TAG, " #avcall   #joinCall   #Signal  checkAndHandleJoinBasedOnRoomId different roomId!!  isCallJoinedViaLink: ${GroupCallUtils.isCallJoinedViaLink()}")
            val peersArray = jsonObject.optJSONArray("peers")
            if (peersArray != null && peersArray.length() > 0) {
                CallLogger.callTestingLog("checkAndHandleJoinBasedOnRoomId onUserAvailable triger..")
                rtcListener?.onUserAvailable(jsonObject, jsonObject.getString("room"), jsonObject.getString("id"))
            }
        } else {
            CallLogger.callTestingLog("Socket checkAndHandleJoinBasedOnRoomId roomId validation Success coming inside.. roomId: $roomId : $jsonObject")
            callSocketId = jsonObject.getString("id")
            roomId = jsonObject.getString("room")
            val roomLink = jsonObject.getString("roomLink")
            if (!GroupCallUtils.isCallLinkBehaviourMeet()) {
                GroupCallUtils.setCallLink(roomLink)
            } else {
                Logger.d(TAG, " #avcall   #joinCall   #Signal  roomLink when trying to join janus roomLink: $roomLink storedRoomLink: ${GroupCallUtils.getCallLink()} ")
            }
            updateCallMetaData(jsonObject)
            if (callDirection == "outgoing_call") {
                rtcListener?.onRoomCreated(roomId.toString())
            }
            handleJoinBasedOnPeers(jsonObject)
        }
    }

    /**
     * Server metadata is accepted only when no call metadata is stored and GroupCallUtils does not
     * report valid metadata. Existing metadata is therefore kept.
     */
    private fun updateCallMetaData(jsonObject: JSONObject) {
        val isMetaDataPresent = jsonObject.has("metadata")
        CallLogger.callLog(TAG, " #callflow   isMetaDataPresent from response: $isMetaDataPresent ")
        if (isMetaDataPresent) {
            val metaData = jsonObject.getString("metadata")
            val callMetaData = GroupCallUtils.getCallMetaData()
            val isMetaDataEmpty = callMetaData == null || callMetaData.isEmpty()
            val isValidMetaData = GroupCallUtils.isValidMetaData()
            CallLogger.callLog(TAG, " #callflow   isMetaDataAvailable: $isMetaDataEmpty ")
            CallLogger.callLog(TAG, " #callflow   isValidMetaData: $isValidMetaData ")
            CallLogger.callLog(TAG, " #callflow   metaDataFromServer: $metaData ")
            if (isMetaDataEmpty && !isValidMetaData) {
                val callMetaDataArray = CallMetaDataUtils.convertMetaDataStringToArray(metaData)
                CallLogger.callLog(TAG, " #callflow  set callMetaDataArray: $callMetaDataArray \n")
                GroupCallUtils.setCallMetaData(callMetaDataArray)
            }
        }
    }

    /**
     * Ringing is reported only while the local user is the caller, the call is not yet attended
     * and the peer status is RECEIVED.
     */
    private fun checkAndUpdateRinging(status: String, userJid: String) {
        CallLogger.callLog(TAG, " #callflow  checkAndUpdateRinging: status: $status userJid:$userJid")
        CallLogger.callTestingLog("Socket checkAndUpdateRinging Called userJid:$userJid")
        val isOutgoingCall = callDirection == "outgoing_call"
        val isCallNotAttended = !GroupCallUtils.isCallAttended()
        val isEndUserCallStatusReceived = status == "RECEIVED"
        CallLogger.callLog(TAG, " #callflow  checkAndUpdateRinging: status: $status userJid:$userJid isCallAttended:$isCallNotAttended isEndUserCallStatusReceived:$isEndUserCallStatusReceived ")
        CallLogger.callTestingLog("Socket checkAndUpdateRinging checkAndUpdateRinging: status: $status userJid:$userJid isCallAttended:$isCallNotAttended isEndUserCallStatusReceived:$isEndUserCallStatusReceived ")
        if (isOutgoingCall && isCallNotAttended && isEndUserCallStatusReceived) {
            createAndSendRingingPayload(userJid)
        }
    }

    /**
     * Builds a minimal acknowledgement holding payload.userJid and callerDevice and passes it to
     * onCallAcknowledged. It stands in for a RECEIVED message for a peer whose ringing status was
     * read from the room's peer list.
     */
    private fun createAndSendRingingPayload(userJid: String) {
        CallLogger.callLog(TAG, " #callflow  createAndSendRingingPayload  userJid: $userJid")
        val ringingData = JSONObject()
        val payload = JSONObject()
        payload.put("userJid", userJid)
        payload.put("callerDevice", "")
        ringingData.put("payload", payload)
        rtcListener?.onCallAcknowledged(ringingData)
        CallLogger.callTestingLog("Socket checkAndUpdateRinging RINGING STATUS UPDATED userJid:$userJid")
    }

    /**
     * The room was just created by this socket. It reports join success where that applies, then
     * records each listed peer's socket id and status; peers get no other handling here.
     */
    private fun handleCreatedBasedOnPeers(jsonObject: JSONObject) {
        CallLogger.callTestingLog("handleCreatedBasedOnPeers called socketId: $callSocketId")
        Logger.d(TAG, " #avcall   #joinCall   #Signal  janus client handleCreatedBasedOnPeers: roomId: $roomId \n $jsonObject")
        val peersArray = jsonObject.optJSONArray("peers")
        notifyJoinRoomSuccess()
        if (peersArray != null && peersArray.length() > 0) {
            for (i in 0 until peersArray.length()) {
                val peer = peersArray.getJSONObject(i)
                val otherSocketId = peer.getString("id")
                val otherJid = peer.getString("jid")
                val status = peer.getString("status")
                CallParticipantUtils.updateRoomUsersInfo(otherJid, otherSocketId, "", status, false)
            }
        }
    }

    /**
     * A JSON error during the room checks ends processing of this join response and is logged.
     */
    private fun handleJoin(jsonObject: JSONObject) {
        CallLogger.callTestingLog("Socket handleJoin joined data: $jsonObject")
        Logger.d(TAG, " #avcall   #joinCall   #Signal  handleJoin: $jsonObject")
        CallLogger.callLog(TAG, " #callflow  Joined: roomId: $roomId \n $jsonObject \n")
        try {
            checkAndHandleJoinBasedOnRoomId(jsonObject)
        } catch (e: JSONException) {
            Logger.e(TAG, " #avcall  : $e")
        }
    }

    /**
     * Processes the peer list of a join response. Each peer is added if new, gets its socket id,
     * status, mute flags, reconnect and ringing handling and display name, and is removed from the
     * call users list. Jids left in that list were expected but are absent. For example, users [A,
     * B, C] with peers [A, B] leaves C, which is closed unless still Calling.... Ordinary calls
     * then raise onUserAvailable; link joins report join success.
     */
    private fun handleJoinBasedOnPeers(jsonObject: JSONObject) {
        Logger.d(TAG, " #avcall   #joinCall   #Signal  handleJoinBasedOnPeers: $jsonObject")
        CallLogger.callLog(TAG, " #callflow  handleJoinBasedOnPeers: $jsonObject")
        val peersArray = jsonObject.optJSONArray("peers")
        CallLogger.callTestingLog("handleJoinBasedOnPeers: $jsonObject peersArray size : ${peersArray?.length()}")
        if (peersArray != null && peersArray.length() > 0) {
            val callUsersList = GroupCallUtils.getCallUsersList()
            for (i in 0 until peersArray.length()) {
                val peer = peersArray.getJSONObject(i)
                val socketId = peer.getString("id")
                val userJid = peer.getString("jid")
                val status = peer.getString("status")
                val isAudioMute = peer.optBoolean("isAudioMute")
                val isVideoMute = peer.optBoolean("isVideoMute")
                val peerRoomId = jsonObject.getString("room")
                val isIncomingCall = callDirection == "incoming_call"
                val isCallLinkBehaviourMeet = GroupCallUtils.isCallLinkBehaviourMeet()
                // The local jid as the only peer, on an incoming call that is not connected and
                // has no meet-link behaviour, means no one else is in the room. The call is
                // destroyed and the loop ends, but the code after the loop still runs.
                if (userJid == GroupCallUtils.getLocalUserJid() && (peersArray.length() == 1 && isIncomingCall
                            && !isCallLinkBehaviourMeet && !GroupCallUtils.isCallConnected())) {
                    CallLogger.callLog(TAG, " #callflow  looks like caller left call!!")
                    rtcListener?.onCallDestroyed()
                    break
                }
                checkAndAddJoinedUser(userJid, isAudioMute, isVideoMute, peerRoomId)
                CallParticipantUtils.updateRoomUsersInfo(userJid, socketId, "", status, isAttendedSent)
                updateMuteStatus(userJid, isAudioMute, isVideoMute)
                checkAndBroadcastCallStatusForReconnectedUser(userJid, status)
                checkAndUpdateRinging(status, userJid)
                // userDetails.displayName is required. A peer without it throws JSONException up
                // to handleJoin, which logs it, and later peers in the list are not processed.
                val userName = peer.getJSONObject("userDetails").getString("displayName")
                GroupCallUtils.putUserName(userJid, userName)
                callUsersList.remove(userJid)
            }
            handleTimeOutAndRemovedUserFromRoomBasedOnCallStatus(callUsersList)
            if (!GroupCallUtils.isCallJoinedViaLink()) {
                CallLogger.callTestingLog("handleJoinBasedOnPeers via onUserAvailable triger..")
                rtcListener?.onUserAvailable(jsonObject, roomId!!, callSocketId!!)
                return
            }
            notifyJoinRoomSuccess()
            return
        }
        CallLogger.callLog(TAG, " #callflow  handleJoinBasedOnPeers empty!!: $jsonObject")
        notifyJoinRoomSuccess()
    }

    /**
     * Success is reported only for calls joined via a link or links with meet behaviour, both to
     * the listener and through CallEventsManager.
     */
    private fun notifyJoinRoomSuccess() {
        Logger.d(TAG, " #avcall   #joinCall   #Signal  user joined room success!!")
        if (GroupCallUtils.isCallJoinedViaLink() || GroupCallUtils.getCallLinkBehaviour() == "meet") {
            Logger.d(TAG, " #avcall   #joinCall   #Signal  handleJoinBasedOnPeers: seems like meet behaviour call link and no users available!!")
            rtcListener?.onJoinRoomSuccess()
            CallEventsManager.sendJoinCallSuccess()
        }
    }

    /**
     * Another participant joined the room this socket is in. A join by link registers the user and
     * announces it through onUserJoinedViaLink. Every join applies the server mute flags, records
     * the socket id and status, and runs the reconnect and ringing checks. id, jid, status,
     * joinMode and userDetails.displayName are required; if one is missing, handling ends with a
     * logged error.
     */
    private fun handleJoined(jsonObject: JSONObject) {
        CallLogger.callTestingLog("Socket handleJoined called jsonObject: $jsonObject")
        Logger.d(TAG, " #avcall   #joinCall   #Signal  user joined data: \n$jsonObject")
        CallLogger.callLog(TAG, " #callflow   Other User Joined Room:  $jsonObject \n")
        try {
            val fromId = jsonObject.getString("id")
            val otherJid = jsonObject.getString("jid")
            val status = jsonObject.getString("status")
            val joinMode = jsonObject.getString("joinMode")
            val userName = jsonObject.getJSONObject("userDetails").getString("displayName")
            GroupCallUtils.putUserName(otherJid, userName)
            Logger.i(TAG, " #avcall   #joinCall  joinMode: $joinMode")
            CallLogger.callLog(TAG, " #callflow   Other User Joined Room userId:  $otherJid roomId: $roomId")
            val isAudioMute = jsonObject.optBoolean("isAudioMute")
            val isVideoMute = jsonObject.optBoolean("isVideoMute")
            if (joinMode == "link") {
                addJoinedUser(otherJid, !isVideoMute)
                updateMuteStatus(otherJid, isAudioMute, isVideoMute)
                rtcListener?.onUserJoinedViaLink(jsonObject)
            } else {
                updateMuteStatus(otherJid, isAudioMute, isVideoMute)
            }
            CallParticipantUtils.updateRoomUsersInfo(otherJid, fromId, "", status, false)
            checkAndBroadcastCallStatusForReconnectedUser(otherJid, status)
            checkAndUpdateRinging(status, otherJid)
        } catch (e: JSONException) {
            Logger.e(TAG, " #avcall  : $e")
        }
    }

    /**
     * With a call in progress, a socket error starts the reconnection path. Before the call has
     * connected, it reports a call error with the fixed code 100620 and closes the socket. A call
     * that is connected but not ongoing gets no action.
     */
    private fun handleSocketError() {
        CallLogger.callLog(TAG, " #callflow   handleSocketError isOnGoingCall:${CallManager.isOnGoingCall()}")
        Logger.d(TAG, " #reconnection  handleSocketError isCallConnected: ${CallManager.isCallConnected()}")
        CallLogger.callTestingLog("Socket handleSocketError Called isOnGoingCall:${CallManager.isOnGoingCall()} isCallConnected: ${CallManager.isCallConnected()}")
        if (CallManager.isOnGoingCall()) {
            CallLogger.callLog(TAG, " #callflow   handleSocketError onGoingCall start reconnection!!")
            Logger.d(TAG, " #reconnection  handleSocketError onGoingCall start reconnection!!")
            startReconnection()
        } else if (!CallManager.isCallConnected()) {
            CallLogger.callLog(TAG, " #callflow   sendCallActionMessage with ErrorCode: 100620")
            CallLogger.callTestingLog("Socket handleSocketError Called sendCallActionMessage with ErrorCode: 100620", true)
            CallManager.sendCallActionMessage(
                FlyExtensions.getString(R.string.fly_info_action_make_call_error_process_call), false, 100620, true
            )
            messagingClient?.closeSocketConnectionOnError()
        }
    }

    /**
     * Closes each expected user missing from the room unless its status is still Calling..., so
     * users who are still being rung stay.
     */
    private fun handleTimeOutAndRemovedUserFromRoomBasedOnCallStatus(participantList: ArrayList<String>) {
        CallLogger.callTestingLog("handleTimeOutAndRemovedUserFromRoomBasedOnCallStatus: participantList size : ${participantList.size}")
        if (participantList.size > 0) {
            for (userJid in participantList) {
                CallLogger.callLog(TAG, " #avcall   #joinCall   #Signal   #callflow  removing disconnected User during call join via link:$userJid \$")
                val callStatus = CallManager.getCallStatus(userJid)
                CallLogger.callLog(TAG, " #avcall   #joinCall   #Signal   #callflow   disconnected User $callStatus")
                CallLogger.callTestingLog("disconnected Userjid : $userJid UserStatus: $callStatus")
                if (callStatus != "Calling...") {
                    rtcListener?.onStatusChanged(userJid, CLOSED)
                }
            }
        }
    }

    /**
     * A socket drop for another user is applied only in the current room, and only while that user
     * is Reconnecting, Disconnected, Connecting or Reconnected, in any case. The user then leaves
     * the reconnecting list, its handles are marked so late JSEPs are ignored, and it becomes
     * CLOSED. Drops for users in other states, or in other rooms, are logged as stale.
     */
    private fun handleUserDisconnected(jsonObject: JSONObject) {
        CallLogger.callLog(TAG, " #callflow   handleUserDisconnected:  $jsonObject \n")
        val disconnectedRoomId = jsonObject.getString("room")
        val disconnectedUserJid = jsonObject.getString("jid")
        val currentUserStatus = GroupCallUtils.getCallStatus(disconnectedUserJid)
        CallLogger.callTestingLog("Socket -Socket handleUserDisconnected called disconnectedUserJid: $disconnectedUserJid  currentUserStatus:$currentUserStatus roomId:  $disconnectedRoomId")
        CallLogger.callLog(TAG, " #callflow   handleUserDisconnected received for disconnectedUserJid: $disconnectedUserJid  currentUserStatus:$currentUserStatus room $disconnectedRoomId !!")
        Logger.d(TAG, " #avcall  handleClosed userJid:$disconnectedUserJid currentUserStatus: $currentUserStatus")
        if (disconnectedRoomId == roomId && (currentUserStatus.equals("Reconnecting", true)
                    || currentUserStatus.equals("Disconnected", true) || currentUserStatus.equals("Connecting", true)
                    || currentUserStatus.equals("Reconnected", true))) {
            removeUserFromReconnectingUserList(disconnectedUserJid)
            addUserHandleIdToReconnectionList(disconnectedUserJid)
            CallLogger.callTestingLog("Socket handleUserDisconnected CLOSED status triger..")
            rtcListener?.onStatusChanged(disconnectedUserJid, CLOSED)
        } else {
            CallLogger.callTestingLog("Socket  handleUserDisconnected received for old handleID $disconnectedUserJid!!")
            CallLogger.callLog(TAG, " #callflow   handleUserDisconnected received for old handleID $disconnectedUserJid!!")
        }
    }

    /**
     * Once the call was attended or connected, and unless the local status is already
     * Reconnecting, the local user is reported DISCONNECTED through onUserLeft. In a connected
     * call, that also arms the reconnection timeout.
     */
    private fun postLocalUserDisconnected() {
        val callStatus = GroupCallUtils.getCallStatus(GroupCallUtils.getLocalUserJid())
        if ((GroupCallUtils.isCallAttended() || GroupCallUtils.isCallConnected())
            && !callStatus.equals("Reconnecting", true)) {
            CallLogger.callLog(TAG, " #callflow  posting signal disconnected for local user with call status: $callStatus")
            Logger.d(TAG, " #reconnection  posting signal disconnected for local user with call status: $callStatus")
            onUserLeft(CallManager.getCurrentUserId(), DISCONNECTED)
        }
    }

    /**
     * Cancels and forgets the subscriber watchdog for the feed behind this handle once its ICE
     * connects. The feed id comes from the Janus client; handles without one are skipped.
     */
    private fun removeSubscriberRunnable(
        userJid: String,
        janusConnection: JanusConnection
    ) {
        CallLogger.callLog(TAG, " #callflow  checkAndRemoveSubscriberRunnable userJid:$userJid")
        if (janusWebSocketClient.getFeedIdForGivenHandleId(janusConnection.handleId)?.isNotEmpty() == true) {
            val feedId = janusWebSocketClient.getFeedIdForGivenHandleId(janusConnection.handleId)
            if (!feedId.isNullOrEmpty() && subscriberRunnableMap.containsKey(feedId)) {
                CallLogger.callLog(
                    TAG,
                    " #callflow  onIceConnected : $userJid removing subscriber runnable with feed it $feedId"
                )
                val subscriberRunnable = subscriberRunnableMap[feedId]
                subscriberRunnable?.let { runnable -> handler.removeCallbacks(runnable) }
                subscriberRunnableMap.remove(feedId)
            }
        }
    }

    /**
     * First, Janus and the peers are closed and Janus is flagged as reconnecting, so the next
     * createAndJoinRoom reopens it. Then the local user is reported disconnected. The
     * reconnection-state flag is set last; it makes onIceConnected and onIceDisconnected skip
     * status changes until createAndJoinRoom clears it.
     */
    private fun startReconnection() {
        CallLogger.callTestingLog("checkAndStartReconnection called")
        CallLogger.callLog(TAG, " #callflow   checkAndStartReconnection")
        closeForReconnection()
        postLocalUserDisconnected()
        GroupCallUtils.setLocalUserInReconnectionState(true)
    }

    /**
     * Rebuilds both connections from scratch. The signalling socket is closed, Janus and the peers
     * are torn down, and a new socket is opened. Its onSocketIdEvent rejoins the stored room
     * through createAndJoinRoom, which sees the Janus reconnecting flag and reopens Janus.
     */
    private fun closeConnectionForIceRestart() {
        CallLogger.callLog(TAG, " #callflow  closeConnectionForIceRestart")
        messagingClient?.close()
        startReconnection()
        connectToSocketIOServer()
    }

    /**
     * Clearing the Janus-connected flag makes checkAndInitiateHandle open a new websocket instead
     * of reusing the closed one.
     */
    private fun closeForReconnection() {
        janusWebSocketClient.closeJanusWebsocketToHandleReconnection()
        peerConnectionClient?.close()
        GroupCallUtils.setUserConnectedToJanusServer(false)
        janusWebSocketClient.setJanusWebSocketReconnecting()
    }

    /**
     * Takes the MessagingClient for the signalling URL, registers messageListener on it and
     * connects. The room join follows from onSocketIdEvent.
     */
    private fun connectToSocketIOServer() {
        CallLogger.callTestingLog("connectToSocketIOServer called..")
        Logger.d(TAG, " #avcall   #joinCall   #Signal  connectToSocketIOServer: ")
        CallLogger.callLog(TAG, " #callflow  connectToSocketIOServer")
        messagingClient = MessagingClient.getInstance(socketIOUrl)
        messagingClient!!.setMessageListener(messageListener)
        messagingClient!!.connect()
    }

    /**
     * Counts the Janus handles whose display is userJid. More than one means the user has an old
     * handle and a rejoined one; for example, handles 11 and 42 both showing A give 2. The ICE and
     * leave callbacks then ignore the event as coming from an old handle. Returns 0 when there is
     * no peer connection client.
     */
    private fun getJanusConnectionCount(userJid: String): Int {
        var count = 0
        peerConnectionClient?.let{
            for (handleId in it.peerConnectionMap.keys) {
                if (janusWebSocketClient.getDisplay(handleId) == userJid) {
                    count++
                }
            }
            Logger.d(TAG, " #avcall   #joinCall   #websocket  getJanusConnectionCount jid: $userJid count: $count")
        }
        return count
    }

    /**
     * Returns the peer connection of the first handle, in map iteration order, whose display is
     * userJid, or null.
     */
    private fun getPeerConnectionForUser(userJid: String): PeerConnection? {
        var peerConnection: PeerConnection? = null
        peerConnectionClient?.let {
            for (handleId in it.peerConnectionMap.keys) {
                if (janusWebSocketClient.getDisplay(handleId) == userJid) {
                    peerConnection = it.peerConnectionMap[handleId]?.peerConnection
                    break
                }
            }
        }
        return peerConnection
    }

    /**
     * Creates the publisher's peer connection and an offer for it. The offer comes back through
     * onLocalDescription and is sent to Janus. Exceptions are logged.
     */
    private fun offerPeerConnection(handleId: BigInteger) {
        try {
            CallLogger.callTestingLog("offerPeerConnection Called RoomId:$roomId handleId: $handleId")
            Logger.i(TAG, " #avcall   #joinCall   #websocket  offerPeerConnection handleId: $handleId")
            CallLogger.callLog(TAG, " #callflow  offerPeerConnection handleId: $handleId")
            peerConnectionClient?.createPeerConnection(handleId)
            peerConnectionClient?.createOffer(handleId, false)
        } catch (e: Exception) {
            CallLogger.callTestingLog("offerPeerConnection Exception $e", true)
            Logger.e(TAG, " #avcall   #joinCall   #websocket  offerPeerConnection exception::$e")
            CallLogger.callLog(TAG, " #callflow  offerPeerConnection exception::$e")
        }
    }

    /**
     * Applies a new network verdict for the local publisher handle. Janus gets the bitrate the
     * peer connection client gives for the state; capture size and reported quality are then
     * adapted. Further verdicts are held off for 10 s through isNetworkStateUpdating. States other
     * than POOR, NORMAL and GOOD send no bitrate but still go through
     * updateResolutionForNetworkState.
     */
    private fun handleNetworkStateChange(handleId: BigInteger, newNetworkState: CallAudioStatsChecking.NetworkState) {
        val currentBitrate = peerConnectionClient
        when (newNetworkState) {
            CallAudioStatsChecking.NetworkState.POOR -> {
                val newBitrate = currentBitrate?.getBitrateFromNetworkState(CallAudioStatsChecking.NetworkState.POOR)
                janusWebSocketClient.sendRealTimeConfigureRequest(handleId, newBitrate!!, newNetworkState)
            }
            CallAudioStatsChecking.NetworkState.NORMAL -> {
                val newBitrate = currentBitrate?.getBitrateFromNetworkState(CallAudioStatsChecking.NetworkState.NORMAL)
                janusWebSocketClient.sendRealTimeConfigureRequest(handleId, newBitrate!!, newNetworkState)
            }
            CallAudioStatsChecking.NetworkState.GOOD -> {
                val newBitrate = currentBitrate?.getBitrateFromNetworkState(CallAudioStatsChecking.NetworkState.GOOD)
                janusWebSocketClient.sendRealTimeConfigureRequest(handleId, newBitrate!!, newNetworkState)
            }
            else -> {
            }
        }

        updateResolutionForNetworkState(handleId, newNetworkState)

        isNetworkStateUpdating = true
        handler.postDelayed(object : Runnable {
            override fun run() {
                isNetworkStateUpdating = false
            }
        }, networkStateDelay)
    }

    /**
     * Reposts the recovery runnable. Its next run checks the step again, so the chain stops at
     * step 0.
     */
    private fun increasePublisherBitrate(){
        CallLogger.callLog(TAG,
            " #callflow  increasedPublisherBitrate currentSlowLinkResolutionType:$slowLinkResolutionType"
        )
        handler.postDelayed(increasedBitrateRunnable, slowLinkRetryDelay)
    }

/**
 * Arms a 15 s watchdog for a newly announced feed. When it fires and the feed still exists, a
 * subscriber connection that exists but is not ICE CONNECTED gets a fresh subscriber handle; a
 * missing connection is only logged. An earlier pending watchdog for the same feed is cancelled
 * first, so only the latest one runs.
 */
private fun startSubscriberRunnable(feedId: String, display: String) {

    val subscriberRunnableForFeedId = Runnable {
        if (janusWebSocketClient.isFeedIdPresent(feedId)) {
            try {
                val subscriberHandlesMap = janusWebSocketClient.getJanusHandleId(feedId)
                val subscriberConnection =
                    peerConnectionClient?.peerConnectionMap?.get(subscriberHandlesMap?.handleId)
                CallLogger.callLog(TAG,
                    " #callflow  startSubscriberRunnable executed for user with feedId:$feedId display:$display"
                )
                CallLogger.callLog(TAG,
                    " #callflow  user subscriber handleId:${subscriberHandlesMap?.handleId} display:$display"
                )
                CallLogger.callLog(TAG,
                    " #callflow  subscriberJanusConnection currentIceConnectionState:${subscriberConnection?.currentIceConnectionState} display:$display"
                )
                // Check if the subscriber connection is in the "CONNECTED" state
                if (subscriberConnection != null && subscriberConnection.currentIceConnectionState != PeerConnection.IceConnectionState.CONNECTED) {
                    janusWebSocketClient.createHandleForSubscriber(feedId, display)
                } else {
                    CallLogger.callLog(TAG,
                        " #callflow   subscriberRunnable with janus connection empty feedId:$feedId display:$display"
                    )
                }
            } catch (e: Exception) {
                Logger.e(TAG, "exception while startSubscriberRunnable")
            }
        } else {
            CallLogger.callLog(TAG,
                " #callflow   feedId:$feedId display:$display seems to be removed!!"
            )
        }
    }

    if (subscriberRunnableMap.containsKey(feedId)) {
        val runnable = subscriberRunnableMap[feedId]
        runnable?.let { handler.removeCallbacks(it) }
    }
    subscriberRunnableMap[feedId] = subscriberRunnableForFeedId
    handler.postDelayed(subscriberRunnableForFeedId, subscriberDelay)
}
    /**
     * Acts only for the local user's handle. GOOD and NORMAL map to steps 0 and 1 of the downward
     * ladder, bounded by the size limits for the connected users plus the local one; three
     * connected users, for example, use the limits for 4. Any other state uses fixed resolution
     * step 2. Capture then follows, and quality is reported as GOOD, AVERAGE or POOR.
     * slowLinkResolutionType is not changed.
     */
    private fun updateResolutionForNetworkState(handleId: BigInteger, newNetworkState: CallAudioStatsChecking.NetworkState) {
        val newSlowLinkResolutionType: Int
        val userJid = janusWebSocketClient.getDisplay(handleId)
        if (userJid == CallManager.getCurrentUserId()) {
            CallLogger.callTestingLog("sendRealTimeConfigureRequest---> setLocalUserCurrentResolution localuserJid : $userJid newNetworkState:$newNetworkState")

            if (newNetworkState == CallAudioStatsChecking.NetworkState.GOOD || newNetworkState == CallAudioStatsChecking.NetworkState.NORMAL) {
                newSlowLinkResolutionType = if (newNetworkState == CallAudioStatsChecking.NetworkState.GOOD) {
                    0
                } else {
                    1
                }
                SlowLinkResolutionUtils.getDownwardSlowLink(
                    newSlowLinkResolutionType,
                    CallManager.getVideoWidthHeightAdjuster().getVideoWidthConstraint(CallManager.getCallConnectedUsersList().size + 1),
                    CallManager.getVideoWidthHeightAdjuster().getVideoHeightConstraint(CallManager.getCallConnectedUsersList().size + 1)
                ).apply {
                    CallLogger.callQualityLog("callAudioStatsChecking---> changeCaptureFormat : height : ${this.height} width: ${this.width} fps: ${this.fps} newNetworkState: $newNetworkState")
                    changeCaptureFormat(this.height, this.width, this.fps)
                }
            } else {
                SlowLinkResolutionUtils.getSlowLinkResolution(2).apply {
                    CallLogger.callQualityLog("callAudioStatsChecking---> changeCaptureFormat : height : ${this.height} width: ${this.width} fps: ${this.fps} newNetworkState: $newNetworkState")
                    changeCaptureFormat(this.height, this.width, this.fps)
                }
            }
            when (newNetworkState) {
                CallAudioStatsChecking.NetworkState.GOOD -> {
                    rtcListener?.onCallQualityChanged(
                        currentUserJid,
                        ConnectionQuality.GOOD
                    )
                }

                CallAudioStatsChecking.NetworkState.NORMAL -> {
                    rtcListener?.onCallQualityChanged(
                        currentUserJid,
                        ConnectionQuality.AVERAGE
                    )
                }

                CallAudioStatsChecking.NetworkState.POOR -> {
                    rtcListener?.onCallQualityChanged(
                        currentUserJid,
                        ConnectionQuality.POOR
                    )
                }

                else -> {
                }
            }
        }
    }

    /**
     * Arms the publisher watchdog for 15 s. onIceConnected removes it when the publisher handle
     * connects.
     */
    private fun postPublisherRunnable() {
        CallLogger.callLog(TAG,
            " #callflow  posting publisherRunnable"
        )
        handler.postDelayed(publisherRunnable, subscriberDelay)
    }

    private fun removePublisherRunnable() {
        CallLogger.callLog(TAG,
            " #callflow  removing publisherRunnable"
        )
        handler.removeCallbacks(publisherRunnable)
    }

    /**
     * Reports the step just reached after a step down: 0, 1 and 2 map to GOOD, AVERAGE and POOR.
     * Deeper steps are only logged, so the last reported quality stays.
     */
    private fun updateQualityForDecreasedBitRate() {
        CallLogger.callLog(TAG,
            " #callflow  updateCallQualityChangedForDecreasedBitRate currentSlowLinkResolutionType:$slowLinkResolutionType"
        )
        Logger.d(TAG,
            " #avcall   #joinCall  $ #Janus   #reconnection   #callconnectionquality  updateCallQualityChangedForDecreasedBitRate currentSlowLinkResolutionType:$slowLinkResolutionType"
        )
        when (slowLinkResolutionType) {
            0 -> rtcListener?.onCallQualityChanged(currentUserJid, ConnectionQuality.GOOD)
            1 -> rtcListener?.onCallQualityChanged(currentUserJid, ConnectionQuality.AVERAGE)
            2 -> rtcListener?.onCallQualityChanged(currentUserJid, ConnectionQuality.POOR)
            else ->  Logger.d(
                            TAG,
                            " #avcall   #joinCall  $ #Janus   #reconnection   #callconnectionquality  updateCallQualityChangedForDecreasedBitRate currentSlowLinkResolutionType:$slowLinkResolutionType increased levels"
                        )
        }
    }
    /**
     * Uses the same mapping after a recovery step up. Since the step only falls here, the last
     * report of a full climb is GOOD at step 0.
     */
    private fun updateQualityForIncreasedBitRate() {
        CallLogger.callLog(TAG,
            " #callflow  updateCallQualityForIncreasedBitRate currentSlowLinkResolutionType:$slowLinkResolutionType"
        )
        Logger.d(TAG,
            " #avcall   #joinCall  $ #Janus   #reconnection   #callconnectionquality  updateCallQualityForIncreasedBitRate currentSlowLinkResolutionType:$slowLinkResolutionType"
        )
        when(slowLinkResolutionType) {
            0 -> rtcListener?.onCallQualityChanged(currentUserJid, ConnectionQuality.GOOD)
            1 -> rtcListener?.onCallQualityChanged(currentUserJid, ConnectionQuality.AVERAGE)
            2 -> rtcListener?.onCallQualityChanged(currentUserJid, ConnectionQuality.POOR)
            else -> Logger.d(
                            TAG,
                            " #avcall   #joinCall  $ #Janus   #reconnection   #callconnectionquality  updateCallQualityForIncreasedBitRate currentSlowLinkResolutionType:$slowLinkResolutionType increased levels"
                        )
        }
    }

    /**
     * Reconciles server mute flags with what CallManager records for a remote user, firing
     * callbacks only for differences. For example, server audio muted while CallManager says
     * unmuted gives onAudioMuted, and no video callback if the video flags agree. The local jid,
     * an empty jid and a cleared listener are ignored.
     */
    private fun updateMuteStatus(
        newUserJid: String,
        audioMuted: Boolean,
        videoMuted: Boolean
    ) {
        Logger.i( TAG, " #avcall   #joinCall   #Signal  updateMuteStatus from server for : $newUserJid isAudioMute:$audioMuted isVideoMute:$videoMuted")
        if (rtcListener != null && newUserJid.isNotEmpty() && newUserJid != currentUserJid) {
            val isRemoteVideoMuted = CallManager.isRemoteVideoMuted(newUserJid)
            CallLogger.callLog(TAG, " #callflow  updateMuteStatus from server for : $newUserJid isAudioMute:$audioMuted isVideoMute:$videoMuted isRemoteVideoMuted:$isRemoteVideoMuted")
            val isRemoteAudioMuted = CallManager.isRemoteAudioMuted(newUserJid)
            if (audioMuted != isRemoteAudioMuted) {
                if (audioMuted) {
                    rtcListener?.onAudioMuted(newUserJid)
                } else {
                    rtcListener?.onAudioUnMuted(newUserJid)
                }
            }

            if (videoMuted != isRemoteVideoMuted) {
                CallLogger.callLog(TAG, " #callflow  updated video mute status")

                if (videoMuted) {
                    rtcListener?.onVideoMuted(newUserJid)
                } else {
                    rtcListener?.onVideoUnMuted(newUserJid)
                }
            }
        }
    }

    /**
     * Adds one participant with the given video flag, on behalf of the local user.
     */
    fun addJoinedUser(joinedUser: String, isVideoEnabled: Boolean) {
        Logger.v(TAG, " #avcall   #joinCall   #Signal  addJoinedUser: $joinedUser isVideoCall:$isVideoEnabled")
        CallParticipantUtils.addParticipants(listOf(joinedUser), isVideoEnabled, currentUserJid)
    }
    /**
     * Final teardown. It leaves the signalling and Janus rooms and closes the socket and peers,
     * plus media unless joining via link. It resets the slow-link state, cancels the reconnection
     * and recovery runnables, then detaches and closes the Janus client. Finally it clears
     * participants and the subscriber watchdog map and drops rtcListener, so later events reach no
     * app callback.
     */
    fun close() {
        CallLogger.callTestingLog("Close all socket connections!! AND Janus Connection..Process Start..")
        CallLogger.callLog(TAG, " #callflow  close all socket connections!!")
        Logger.d(TAG, " #avcall   #makeconnection  #disconnect close socket")
        // The exit is sent while the socket is still open, before close.
        messagingClient?.exitFromRoom(roomId, callSocketId, CallManager.getCurrentUserId())
        messagingClient?.close()
        try {
            peerConnectionClient?.close()
        } catch (e: Exception) {
            LogMessage.e(TAG, "Exception while closing peer connection!!")
            CallLogger.callTestingLog("Exception while closing peer connection!! $e", true)
        }
        if (!CallManager.isOnJoinCallViaLink()) {
            Logger.d(TAG, " #avcall   #joinCall   #Janus  not on join call!!")
            callMediaManager?.close()
        }
        janusWebSocketClient.leaveRoom()
        lastSlowLinkTime = 0
        slowLinkCount = 0
        slowLinkResolutionType = 0
        handler.removeCallbacks(reconnectionTimeOutRunnable)
        handler.removeCallbacks(increasedBitrateRunnable)
        janusWebSocketClient.setJanusRTCEventsListener(null)
        janusWebSocketClient.close()
        isPublisherRejoining = false
        peerConnectionClient = null
        CallParticipantUtils.clearData()
        rtcListener = null
        subscriberRunnableMap.clear()
    }

    /**
     * Asks the signalling server to create or join the room, advertising audio while local video
     * is muted and video otherwise. It clears the local reconnection state so ICE events update
     * statuses again. If Janus was torn down for reconnection, it is reopened here, so both
     * connections resume from this call.
     */
    fun createAndJoinRoom(roomId: String, userJid: String) {
        CallLogger.callTestingLog("createAndJoinRoom called signal server roomId: $roomId isJanusReconnecting: ${janusWebSocketClient.isJanusWebSocketReconnecting()}")
        CallLogger.callLog(TAG, " #callsametime  create and join room-->")
        Logger.i( TAG, " #avcall   #joinCall   #Janus  createAndJoinRoom roomId : $roomId userJid:$userJid ")
        CallLogger.callLog( TAG, " #callflow  createAndJoinRoom for signal server with roomId : $roomId userJid:$userJid isJanusWebSocketReconnecting: ${janusWebSocketClient.isJanusWebSocketReconnecting()}")
        val type = if(GroupCallUtils.isVideoMuted()) "audio" else "video"
        messagingClient?.createAndJoinRoom(roomId, userJid, type)
        GroupCallUtils.setLocalUserInReconnectionState(false)
        if(janusWebSocketClient.isJanusWebSocketReconnecting()){
            CallLogger.callLog(TAG, " #callflow  Janus websocket also in reconnection state so lets connect it!!")
            initiateJanusConnection()
        }
    }

    /**
     * Turns off both local tracks; callMediaManager must already be initialised.
     */
    fun disableAudioVideoTrack(){
        callMediaManager!!.setAudioEnabled(false)
        callMediaManager!!.setVideoEnabled(false)
    }

    /**
     * Removes the local video track from the publisher handle's connection only.
     */
    fun disableVideo() {
        Logger.d(TAG, "#callUI  #avcall   #joinCall   #websocket   #callswitch  disableVideo")
        CallLogger.callTestingLog(" #callflow  disableVideo ")
        peerConnectionClient?.removeVideoTrack(janusWebSocketClient.publisherHandleId)
    }

    /**
     * Re-enables only the tracks that are not muted, so a muted microphone stays off.
     */
    fun enableAudioVideoTrack(audioMute: Boolean, videoMute : Boolean){
        if (!audioMute)
            callMediaManager!!.setAudioEnabled(true)

        if (!videoMute)
            callMediaManager!!.setVideoEnabled(true)
    }

    /**
     * Adds the local video track back on the publisher handle.
     */
    fun enableVideo() {
        Logger.d(TAG, "#callUI  #avcall   #joinCall   #websocket   #callswitch   #calldebug  enableVideo")
        Logger.d(TAG, "#callUI  #avcall   #joinCall   #websocket   #callswitch   #calldebug  add video track for local user using publisher handleId ${janusWebSocketClient.publisherHandleId}")

        peerConnectionClient?.addVideoTrack(janusWebSocketClient.publisherHandleId)
    }
    /**
     * Leaves the room on both servers and releases peers and, unless joining via link, media.
     * Unlike close, it keeps the signalling socket, the Janus client and its listener, the
     * slow-link counters and rtcListener.
     */
    fun exit() {
        CallLogger.callLog(TAG, " #callflow  #exit room")
        Logger.d(TAG, " #avcall   #callflow  #exit room")
        CallLogger.callTestingLog("#exit room : $roomId userJid : ${CallManager.getCurrentUserId()}")
        messagingClient?.exitFromRoom(roomId, callSocketId, CallManager.getCurrentUserId())
        janusWebSocketClient.leaveRoom()
        handler.removeCallbacks(reconnectionTimeOutRunnable)
        handler.removeCallbacks(increasedBitrateRunnable)
        try {
            peerConnectionClient?.close()
            if (!CallManager.isOnJoinCallViaLink()) {
                Logger.d(TAG, " #avcall   #joinCall   #Janus  not on join call!!")
                callMediaManager?.close()
            }
        } catch (e: Exception) {
            LogMessage.e(TAG, "Exception while closing client ${e.localizedMessage}")
        }
        peerConnectionClient = null
        CallLogger.callLog(TAG, " #callflow  peerConnectionClient reset!!")
        CallLogger.callTestingLog("#exit room peerConnectionClient reset!!")
        isPublisherRejoining = false
        CallParticipantUtils.clearData()
    }

    /**
     * Network came back, so both connections are rebuilt through closeConnectionForIceRestart.
     */
    fun handleNetworkReconnected() {
        CallLogger.callLog(TAG, " #callflow  handleNetworkReconnected")
        closeConnectionForIceRestart()
    }

    fun initiateJanusConnection() {
        Logger.i(TAG, " #avcall   #joinCall   #websocket  initiateJanusConnection ")
        CallLogger.callLog( TAG, " #callflow  initiate Janus WebSocket Connection")
        CallLogger.callTestingLog("initiate Janus WebSocket Connection")
        janusWebSocketClient.initConnection()
    }
    /**
     * Trickles each local candidate to Janus on its handle. A null candidate marks the end of
     * gathering and is sent as the completion message.
     */
    override fun onIceCandidate(candidate: IceCandidate?, handleId: BigInteger) {
        Logger.v(TAG, " #avcall   #joinCall   #websocket  onIceCandidate size: $candidate handleId:$handleId")
        Logger.d(TAG, " #JanusDebugSocket  #JANUS CANDIDATE_GATHERED: Handle ID :$handleId display:${janusWebSocketClient.getDisplay(handleId)} candidate: $candidate")
        CallLogger.callTestingLog("SDK--onIceCandidate received candidate: $candidate handleId: $handleId")
        if (candidate != null) {
            janusWebSocketClient.sendIceCandidate(handleId, candidate)
        } else {
            janusWebSocketClient.sendIceCandidateComplete(handleId)
        }
    }

    override fun onIceCandidatesRemoved(candidates: Array<IceCandidate>) {
        Logger.v(TAG, " #avcall   #joinCall   #websocket  onIceCandidatesRemoved size: ${candidates.size}")
        CallLogger.callTestingLog("SDK----onIceCandidatesRemoved size: ${candidates.size}")
    }

    /**
     * Runs under the object lock, as onLeaving does. The count is taken before the handle is
     * removed, so a user with only this handle counts 1. If another handle remains, the close is
     * from an old one and is ignored; otherwise only the local user is marked CLOSED. The handle
     * is then removed from the Janus client and the peer map either way.
     */
    @Synchronized
    override fun onIceClosed(connection: JanusConnection) {
        try {
            val userJid =
                janusWebSocketClient.getDisplay(connection.handleId)
            CallLogger.callTestingLog("SDK----onIceConnectionChange--- onIceClosed : $userJid JanusConnection Count : ${getJanusConnectionCount(userJid)} LocalUserJId: ${GroupCallUtils.getLocalUserJid()}")
            Logger.i(TAG, " #avcall   #joinCall   #websocket   #reconnection  onIceClosed : $userJid")
            CallLogger.callLog(TAG, " #callflow    onIceClosed : $userJid for handle:${connection.handleId}")
            if (getJanusConnectionCount(userJid) > 1) {
                CallLogger.callLog(TAG, " #callflow   skipping onIceClosed since $userJid is rejoined")
                Logger.i(TAG, " #avcall   #joinCall   #websocket   #reconnection  skipping onIceClosed since $userJid is rejoined")
            } else {
                if (userJid == GroupCallUtils.getLocalUserJid()){
                    rtcListener?.onStatusChanged(userJid, CLOSED)
                }
            }
            CallLogger.callLog(TAG, " #callflow    onIceClosed removeJanusHandle userJid: $userJid for handle:${connection.handleId}")
            janusWebSocketClient.removeJanusHandle(connection.handleId)
            peerConnectionClient?.peerConnectionMap?.remove(connection.handleId)
        } catch (e: NullPointerException) {
            LogMessage.e( TAG, "onIceClosed Exception $e")
        } catch (e: Exception) {
            Logger.e( TAG, "onIceClosed Exception $e")
        }
    }

    /**
     * Enables stats events for the handle with the value 5000. A publisher connect cancels the
     * reconnection timeout and the publisher watchdog, and any subscriber watchdog for the
     * handle's feed is cancelled. CONNECTED is then reported unless the local user is reconnecting
     * or the user is in the reconnecting list.
     */
    override fun onIceConnected(connection: JanusConnection) {
        val userJid = janusWebSocketClient.getDisplay(connection.handleId)
        peerConnectionClient?.enableStatsEvents(true, 5000, connection.handleId)
        CallLogger.callTestingLog("onIceConnected-->: $userJid JanusConnection Count : "+getJanusConnectionCount(userJid))
        Logger.i(TAG, " #avcall   #joinCall   #websocket   #reconnection  onIceConnected : $userJid")
        Logger.d(TAG, " #JanusDebugSocket  #JANUS ICE_CONNECTED: Handle ID :${connection.handleId}  display:$userJid")
        val isLocalUserInReconnectingState = GroupCallUtils.getLocalUserInReconnectionState()
        CallLogger.callLog(TAG, " #callflow  onIceConnected : $userJid isLocalUserInReconnectingState:$isLocalUserInReconnectingState")
        if (connection.handleId == janusWebSocketClient.publisherHandleId) {
            Logger.d(TAG, " #reconnection  removing reconnectionTimeOutRunnable ")
            CallLogger.callTestingLog("---------removing ReconnectionTimeOutRunnable executed----------------->")
            handler.removeCallbacks(reconnectionTimeOutRunnable)
            removePublisherRunnable()
        }
        removeSubscriberRunnable(userJid, connection)
        if (isLocalUserInReconnectingState) {
            CallLogger.callLog(TAG, " #callflow  skipping onIceConnected since $userJid removing old connection")
            CallLogger.callTestingLog("onIceConnected--> skipping onIceConnected since $userJid removing old connection")
        } else {
            CallLogger.callTestingLog("onIceConnected--> userJid: $userJid isReconnectingListAvailable: ${GroupCallUtils.isUserInReconnectingList(userJid)}")
            if(!GroupCallUtils.isUserInReconnectingList(userJid)) {
                CallLogger.callTestingLog("onIceConnected--> onStatusChanged updated to CONNECTED")
                rtcListener?.onStatusChanged(userJid, CONNECTED)
            }
        }

    }

    /**
     * Changes no state. It only logs whether the disconnect is skipped, because the user has
     * another handle or is reconnecting, or concerns the local user.
     */
    override fun onIceDisconnected(connection: JanusConnection) {
        val userJid = janusWebSocketClient.getDisplay(connection.handleId)
        CallLogger.callTestingLog("SDK----onIceConnectionChange--- onIceDisconnected : $userJid JanusConnection Count : "+getJanusConnectionCount(userJid))
        val isLocalUserInReconnectingState = GroupCallUtils.getLocalUserInReconnectionState()
        Logger.d(TAG, " #JanusDebugSocket  #JANUS ICE_DISCONNECTED: Handle ID :${connection.handleId} display:$userJid")
        Logger.i(TAG, " #avcall   #joinCall   #websocket   #reconnection  onIceDisconnected: $userJid clientStat:$isLocalUserInReconnectingState")
        CallLogger.callLog(TAG, " #callflow  onIceDisconnected: $userJid clientStat:$isLocalUserInReconnectingState")
        if (getJanusConnectionCount(userJid) > 1 || isLocalUserInReconnectingState) {
            CallLogger.callLog(TAG, " #callflow   skipping onIceDisconnected since $userJid removing old connection $isLocalUserInReconnectingState")
            Logger.i(TAG, " #avcall   #joinCall   #websocket   #reconnection  skipping onIceDisconnected since $userJid is rejoined")
        } else {
            if(userJid == GroupCallUtils.getLocalUserJid()) {
                CallLogger.callLog(TAG, " #callflow   current user $userJid received disconnect!!")
            }
        }
    }

    /**
     * Changes no state. It only logs the failure, and the publisher's jid when the user has a
     * single handle.
     */
    override fun onIceFailed(connection: JanusConnection) {
        val userJid =
            janusWebSocketClient.getDisplay(connection.handleId)
        CallLogger.callTestingLog("SDK----onIceConnectionChange--- onIceFailed : $userJid JanusConnection Count : "+getJanusConnectionCount(userJid))
        Logger.i(TAG, " #avcall   #joinCall   #websocket   #reconnection  onIceFailed for jid: $userJid")
        CallLogger.callLog(TAG, " #callflow  onIceFailed for jid: $userJid")
        Logger.d(TAG, " #JanusDebugSocket  #JANUS ICE_FAILED: Handle ID :${connection.handleId} display:$userJid")

        if (getJanusConnectionCount(userJid) > 1) {
            Logger.i(TAG, " #avcall   #joinCall   #websocket   #reconnection  skipping onIceFailed since $userJid is rejoined")
        } else {
            val publisherUserJid = janusWebSocketClient.getDisplay(janusWebSocketClient.publisherHandleId)
            Logger.i(TAG, " #avcall   #joinCall   #websocket   #reconnection  onIceFailed for publisherjid: $publisherUserJid")
        }

    }

    /**
     * Janus reports a handle leaving. During an ongoing audio or video call, the handle's peer
     * connection is closed. If the close succeeded and the user has no other handle, the user
     * leaves the reconnecting list and becomes CLOSED. In an ongoing call the handle also leaves
     * the reconnection map, and outside one nothing is changed.
     */
    @Synchronized
    override fun onLeaving(handleId: BigInteger) {
        try {
            CallLogger.callTestingLog("onLeaving handleId: $handleId isOngoingAudioCall : ${GroupCallUtils.isOnGoingAudioCall()} isOngoingVideoCall : ${GroupCallUtils.isOnGoingVideoCall()}")
            Logger.d(TAG, " #avcall   #joinCall  $ #Janus  onLeaving handleId: $handleId")
            CallLogger.callLog(TAG, " #callflow  onLeaving: $handleId")
            if(GroupCallUtils.isOnGoingAudioCall() || GroupCallUtils.isOnGoingVideoCall()){
                val userJid = janusWebSocketClient.getDisplay(handleId)
                if (peerConnectionClient?.closePeerConnection(handleId) == true) {
                    Logger.d(TAG, " #avcall   #joinCall   #Janus  closed PeerConnection for: $userJid with handleId:$handleId")
                    CallLogger.callLog(TAG, " #callflow  closed PeerConnection for: $userJid with handleId:$handleId")
                    CallLogger.callLog(TAG, " #callflow  getJanusConnectionCount: ${getJanusConnectionCount(userJid)}")
                    CallLogger.callTestingLog("closed PeerConnection for: $userJid with handleId:$handleId")
                    if (getJanusConnectionCount(userJid) > 1) {
                        CallLogger.callLog(TAG, " #callflow  skipping leaving event for userJid: $userJid")
                    } else {
                        CallLogger.callLog(TAG, " #callflow  onLeaving changing userJid:$userJid to close")
                        CallLogger.callTestingLog("onLeaving changing userJid:$userJid to close")
                        GroupCallUtils.removeUserFromReconnectingUserList(userJid)
                        rtcListener?.onStatusChanged(userJid, CLOSED)
                    }
                } else {
                    CallLogger.callLog(TAG, " #callflow  PeerConnection seems to be already closed or removed")
                    CallLogger.callTestingLog("onLeaving handleId: PeerConnection seems to be already closed or removed", true)
                }
                peerConnectionClient?.removeHandleIdFromReconnectionMap(handleId)
            } else {
                Logger.i(TAG, " #avcall   #joinCall   #Janus  Call seems to be already ended")
                CallLogger.callTestingLog("onLeaving handleId: Call seems to be already ended", true)
            }
        } catch (e: NullPointerException) {
            LogMessage.e(TAG, "onLeaving Exception $e")
            CallLogger.callTestingLog("onLeaving handleId: NullPointerException $e", true)
        } catch (e: Exception) {
            LogMessage.e(TAG, "onLeaving Exception $e")
            CallLogger.callTestingLog("onLeaving handleId: Exception $e", true)
        }
    }


    /**
     * Offers come only from the publisher and answers only for subscribers, so the SDP type
     * selects which Janus message carries it.
     */
    override fun onLocalDescription(sdp: SessionDescription, handleId: BigInteger) {
        Logger.d(TAG, " #avcall   #joinCall   #websocket  onLocalDescription : ${sdp.type} handleId:$handleId")
        CallLogger.callTestingLog("SDK--onLocalDescription Listener received : ${sdp.type} handleId:$handleId")
        if (sdp.type == SessionDescription.Type.OFFER) {
            janusWebSocketClient.sendOfferForPublisher(handleId, sdp)
        } else {
            janusWebSocketClient.sendAnswerForSubscriber(handleId, sdp)
        }
    }

    override fun onLocalVideoTrack(videoTrack: VideoTrack) {
        CallLogger.callTestingLog("SDK---JanusClient onLocalVideoTrack() received")
        Logger.d(TAG, " #avcall   #joinCall   #websocket  onLocalVideoTrack: ${videoTrack.id()}")
        CallLogger.callLog(TAG, " #callflow  onLocalVideoTrack: ${videoTrack.id()} ")
        Logger.d(TAG, " #JanusDebugSocket OWN PEER VIDEO ADDED")
        rtcListener?.onLocalStream(videoTrack)
    }

    /**
     * Each closed peer connection increments a counter in GroupCallUtils.
     */
    override fun onPeerConnectionClosed() {
        Logger.d( TAG, " #avcall   #joinCall   #websocket  onPeerConnectionClosed")
        GroupCallUtils.incrementClosedCount()
    }

    override fun onPeerConnectionError(description: String) {
        Logger.d( TAG, " #avcall   #joinCall   #websocket  onPeerConnectionError: $description")
    }

    /**
     * Stats reports go to checkNetworkQuality, which adapts the publisher only for the local
     * user's handle.
     */
    override fun onPeerConnectionStatsReady(reports: RTCStatsReport, handleId: BigInteger) {
        Logger.d( TAG, " #avcall   #joinCall   #websocket  onPeerConnectionStatsReady")
        CallLogger.callTestingLog("onPeerConnectionStatsReady getStats task execute userjid:  ${janusWebSocketClient.getDisplay(handleId)}")

        checkNetworkQuality(reports,handleId)
    }

    /**
     * Janus accepted the publisher. If a PeerConnectionClient already exists this is a rejoin, so
     * the old connections are closed and the Janus client is told. A new PeerConnectionClient is
     * built only once the media manager's factory is ready; the local tracks then follow the
     * stored mute flags, and the offer is created. callMediaManager must be set beforehand, by
     * updateCallInfo or init.
     */
    override fun onPublisherJoined(handleId: BigInteger) {
        CallLogger.callTestingLog("onPublisherJoined Listener Received RoomId:$roomId handleId: $handleId")
        Logger.d( TAG, " #avcall   #joinCall   #websocket  onPublisherJoined: $handleId")
        CallLogger.callLog(TAG, " #callflow  onPublisherJoined: $handleId")
        if (this.peerConnectionClient != null) {
            CallLogger.callTestingLog("onPublisherJoined Rejoining RoomId:$roomId handleId: $handleId")
            CallLogger.callLog(TAG, " #callflow  onPublisherJoined: $handleId rejoining")
            isPublisherRejoining = true
            janusWebSocketClient.setPublisherRejoinedStatus(true)
            peerConnectionClient?.closeOnRejoin()
        }
        CallLogger.callTestingLog("onPublisherJoined Listener Received setPeerConnectionFactoryEvents process start")
        callMediaManager!!.setPeerConnectionFactoryEvents(object :
            PeerConnectionFactoryEvents {
            override fun peerConnectionFactoryReady() {
                CallLogger.callTestingLog("peerConnectionFactoryReady RECEIVED RoomId:$roomId handleId: $handleId")
                peerConnectionClient = PeerConnectionClient(
                    peerConnectionParameters,
                    iceServers,
                    this@JanusClient,
                    callMediaManager
                )

                callMediaManager!!.setAudioEnabled(!GroupCallUtils.isAudioMuted())
                callMediaManager!!.setVideoEnabled(!GroupCallUtils.isVideoMuted())

                offerPeerConnection(handleId)

            }
        })
    }

    /**
     * Janus answered the publisher's offer. The jsep type and sdp become the remote description
     * for that handle.
     */
    override fun onPublisherRemoteJsep(handleId: BigInteger, jsep: JSONObject) {
        CallLogger.callTestingLog("onPublisherRemoteJsep Listener Received roomid: $roomId")
        Logger.d(TAG, " #avcall   #joinCall  $ #Janus   #reconnection  onPublisherRemoteJsep : $handleId")
        val type =
            SessionDescription.Type.fromCanonicalForm(jsep.optString("type"))
        val description = SessionDescription(type, jsep.optString("sdp"))
        CallLogger.callLog(TAG, " #callflow  onPublisherRemoteJsep received for handleId : $handleId")
        peerConnectionClient?.setRemoteDescription(handleId, description)
    }

    /**
     * Remote audio that arrives while the call is on hold is disabled at once.
     * sendOnHoldCallMessage handles tracks that existed when the hold began.
     */
    override fun onRemoteAudioTrackAdded(
        connection: JanusConnection,
        audioTrack: AudioTrack
    ) {
        val userJid = janusWebSocketClient.getDisplay(connection.handleId)
        CallLogger.callTestingLog("SDK---onRemoteAudioTrackAdded userJId: $userJid")
        Logger.d(TAG, " #avcall   #joinCall   #websocket  onRemoteAudioStreamAdded: $userJid")
        CallLogger.callLog(TAG, " #callflow  onRemoteAudioStreamAdded: $userJid ")
        Logger.d(TAG, " #JanusDebugSocket JANUS STREAM_ADDED  audio Handle ID :$connection.handleId  userJid: $userJid")
        addRemoteUserIfAbsent(userJid)
        if(GroupCallUtils.isCallOnHold()) {
            audioTrack.setEnabled(false)
        }
    }

    /**
     * A candidate object with a completed key marks the end of the sender's candidates and is only
     * logged. Otherwise candidate, sdpMid and sdpMLineIndex build an IceCandidate for the sender's
     * connection; a missing field is logged.
     */
    override fun onRemoteIceCandidateReceived(sender: BigInteger, candidate: JSONObject) {
        CallLogger.callLog(TAG, " #callflow  onRemoteIceCandidateReceived: sender:$sender candidate:$candidate")
        Logger.d(TAG, " #JanusDebugSocket   SUBSCRIBER TRICKLE_RECEIVED ID :  onRemoteIceCandidateReceived: sender:$sender displayName:${janusWebSocketClient.getDisplay(sender)} candidate:$candidate ")
        try {
            if (!candidate.has("completed")) {
                val sdp = candidate.getString("candidate")
                val sdpMid = candidate.getString("sdpMid")
                val sdpMLineIndex = candidate.getInt("sdpMLineIndex")
                val iceCandidate = IceCandidate(sdpMid, sdpMLineIndex, sdp)
                peerConnectionClient?.addRemoteIceCandidate(iceCandidate, sender)
            } else {
                CallLogger.callLog(TAG, " #callflow  onRemoteIceCandidateReceived: received completed sender:$sender candidate:$candidate")
                Logger.d(TAG, " #JanusDebugSocket   SUBSCRIBER TRICKLE_COMPLETED ID sender:$sender displayName:${janusWebSocketClient.getDisplay(sender)}")
            }
        } catch (e: JSONException) {
            Logger.d(TAG, "onRemoteIceCandidateReceived exception!!")
            e.printStackTrace()
        }
    }

    /**
     * Registers the sender if needed and hands its video track to the app.
     */
    override fun onRemoteVideoTrackAdded(
        connection: JanusConnection,
        videoTrack: VideoTrack
    ) {
        val userJid = janusWebSocketClient.getDisplay(connection.handleId)
        CallLogger.callTestingLog("SDK---onRemoteVideoTrackAdded userJId: $userJid")
        Logger.d(TAG, " #avcall   #joinCall   #websocket  onRemoteVideoStreamAdded: $userJid")
        CallLogger.callLog(TAG, " #callflow  onRemoteVideoStreamAdded: $userJid ")
        Logger.d(TAG, " #JanusDebugSocket JANUS STREAM_ADDED  video Handle ID :$connection.handleId  userJid: $userJid")
        addRemoteUserIfAbsent(userJid)

        rtcListener?.onRemoteStreamAdded(userJid, videoTrack)
    }

    /**
     * Janus created or joined the video room, and its id becomes the call's room id here and in
     * GroupCallUtils. For an outgoing call, signalling follows. If the socket id already arrived
     * and the socket is connected, the room is joined now and isSocketIdCreated is cleared.
     * Otherwise the socket is connected, and onSocketIdEvent joins using the id just stored.
     */
    override fun onRoomCreated(roomId: String, handleId: BigInteger) {
        CallLogger.callTestingLog("onRoomCreated JanusClient Method called roomId: $roomId isSocketIdCreated: $isSocketIdCreated isSocketConnected: ${GroupCallUtils.getIsCurrentUserConnectedToSignalServer()}")
        Logger.d(TAG, " #avcall   #joinCall   #Janus  onRoomCreated: $roomId handleId: $handleId")
        CallLogger.callLog(TAG, " #callflow  onRoomCreated on Janus with :$roomId handleId:$handleId")
        this.roomId = roomId
        CallLogger.callLog(TAG, " #callflow  onRoomCreated setRoomId:$roomId handleId:$handleId")
        GroupCallUtils.setRoomId(roomId)
        if (callDirection == "outgoing_call") {
            if (isSocketIdCreated && GroupCallUtils.getIsCurrentUserConnectedToSignalServer()) {
                isSocketIdCreated = false
                createAndJoinRoom(GroupCallUtils.getRoomId(), CallManager.getCurrentUserId())
            } else {
                connectToSocketIOServer()
            }
        }
    }
    /**
     * Steps the local publisher down one resolution after two slow links on its own handle within
     * 5000 ms. For example, events at 0 and 3000 ms give counts 1 and 2, so step 0 becomes 1.
     * Bitrate and size then come from the downward ladder, Janus is reconfigured, the count resets
     * and AVERAGE is reported. Slow links for other users are ignored.
     */
    override fun onSlowLink(sender: BigInteger, currentBitrate: Int) {

        LogMessage.d("Slow_link", "onSlowLink received sender: $sender currentBitrate: $currentBitrate")
        val publisherUserJid = janusWebSocketClient.getDisplay(sender)

        if (publisherUserJid == CallManager.getCurrentUserId()) {
            LogMessage.d("Slow_link", "slow link received from own jid")
            // For example, a previous event at 10000 ms and this one at 14000 ms differ by 4000,
            // within 5000, so the count rises. An event at 16000 ms after one at 10000 ms restarts
            // the count at 1.
            slowLinkCount = if (System.currentTimeMillis() - lastSlowLinkTime <= 5000) slowLinkCount + 1 else 1
            lastSlowLinkTime = System.currentTimeMillis()

            val callName = CallManager.getCallNameHelper()?.getDisplayName(publisherUserJid)

            CallLogger.callLog(TAG, " #callflow  Got slow_link for user: $callName jid: $publisherUserJid ")
            Logger.i(TAG, " #avcall   #joinCall   #websocket   #slowlink   #callconnectionquality  Got slow_link for user: $callName jid: $publisherUserJid currentBitrate: $currentBitrate count: $slowLinkCount")
            // Cancelling first means each slow link pushes the next recovery run to 10 s after the
            // latest event, if a recovery is scheduled at all.
            handler.removeCallbacks(increasedBitrateRunnable)
            scheduleBitrateIncrease()
            LogMessage.d("Slow_link", "publisherSlowLinkCount : $slowLinkCount slowLinkCountThreshold: $slowLinkCountThreshold currentSlowLinkResolutionType: $slowLinkResolutionType")
            if (slowLinkCount >= slowLinkCountThreshold) {
                // Keeps the step inside the ladder: with N resolutions, the deepest step is N - 1,
                // and at that step further bursts change nothing.
                if (slowLinkResolutionType < SlowLinkResolutionUtils.getSlowLinkResolutions().size - 1) {
                    slowLinkResolutionType += 1
                    SlowLinkResolutionUtils.getDownwardSlowLink(
                        slowLinkResolutionType,
                        CallManager.getVideoWidthHeightAdjuster().getVideoWidthConstraint(CallManager.getCallConnectedUsersList().size + 1),
                        CallManager.getVideoWidthHeightAdjuster().getVideoHeightConstraint(CallManager.getCallConnectedUsersList().size + 1)
                    ).apply {
                    Logger.i(
                        TAG,
                        " #avcall   #joinCall   #websocket   #slowlink   #callconnectionquality  decreasePublisherBitrate executed bitrate: ${this.bitrate}, height: ${this.height}, width: ${this.width}, fps: ${this.fps}"
                    )
                    CallLogger.callLog(
                        TAG,
                        " #callflow  decreasePublisherBitrate  executed bitrate: ${this.bitrate}, height: ${this.height}, width: ${this.width}, fps: ${this.fps}"
                        )
                    LogMessage.d(
                        "Slow_link",
                        "decreasePublisherBitrate  executed bitrate: ${this.bitrate}, height: ${this.height}, width: ${this.width}, fps: ${this.fps}"
                    )
                    // Reset so the next step down needs another two events within the window.
                    slowLinkCount = 0 // Reset the count
                    publisherBitrate = this.bitrate
                    janusWebSocketClient.sendConfigureRequest(
                            sender,
                            publisherBitrate
                    )
                    changeCaptureFormat(this.height, this.width, this.fps)
                }
                    updateQualityForDecreasedBitRate()
                }
            }
        }
    }

    override fun onSpeaking(userJid: String, volume: Double) {
        rtcListener?.onUserSpeaking(userJid, volume)
    }

    /**
     * The volume is not forwarded for a stop.
     */
    override fun onStoppedSpeaking(userJid: String, volume: Double) {
        rtcListener?.onUserStoppedSpeaking(userJid)
    }

    /**
     * A remote offer for a subscriber handle that was marked during a user's reconnection or
     * disconnection is ignored. Any other offer is handed to the peer connection client for that
     * handle. Parse or processing exceptions are printed.
     */
    override fun onSubscriberHandleRemoteJsep(
        handleId: BigInteger,
        jsep: JSONObject
    ) {
        Logger.d(TAG, " #avcall   #joinCall  $ #Janus   #reconnection  subscriberHandleRemoteJsep: $handleId")
        try {
            CallLogger.callLog(TAG, " #callflow  onSubscriberHandleRemoteJsep  handleId: $handleId")
            val type =
                SessionDescription.Type.fromCanonicalForm(jsep.optString("type"))
            val description = SessionDescription(type, jsep.optString("sdp"))
            if(peerConnectionClient != null && peerConnectionClient?.reconnectionHandleIdHashMap != null && peerConnectionClient!!.reconnectionHandleIdHashMap!!.containsKey(handleId)) {
                CallLogger.callLog(TAG, " #callflow  subscriberHandleRemoteJsep received for existing : $handleId")
            } else {
                peerConnectionClient?.processSubscriberHandleRemoteJsep(
                    handleId,
                    description
                )
            }
        } catch (e: Exception) {
            Logger.d(
                TAG,
                " #avcall   #joinCall  $ #Janus   #reconnection  exception while handling subscriberHandleRemoteJsep: $handleId"
            )
            e.printStackTrace()
        }
    }

    /**
     * Each feed that Janus announces gets a subscriber watchdog.
     */
    override fun onSubscriberReceived(feedId: String, display: String) {
        startSubscriberRunnable(feedId,display)
    }

    /**
     * Forwards the status to the app. For the local user, bitrate recovery is stopped. In a
     * connected call, the reconnection timeout is also armed and the reconnection flag set; the
     * publisher's ICE reconnecting cancels the timeout, otherwise it fails the call.
     */
    override fun onUserLeft(userJid: String, status: Int) {
        CallLogger.callLog(TAG, " #callflow  onUserLeft: $userJid")
        rtcListener?.onStatusChanged(userJid, status)
        if(userJid == GroupCallUtils.getLocalUserJid()) {
                handler.removeCallbacks(increasedBitrateRunnable)
                if (CallManager.isCallConnected()) {
                    CallLogger.callTestingLog("ReconnectionTimeOutRunnable executed STARE RECONNECTION_TIMEOUT: ${reconnectionTimeOut.toLong()}", true)
                    handler.postDelayed(reconnectionTimeOutRunnable, reconnectionTimeOut.toLong())
                    GroupCallUtils.setLocalUserInReconnectionState(true)
                }

        }
    }

    /**
     * No such room is not treated as a call error; any other room error goes to onError.
     */
    override fun onVideoRoomError(message: String) {
        Logger.e(TAG, " #avcall   #joinCall   #Janus  onVideoRoomError: $message")
        CallLogger.callLog(TAG," #callflow  onVideoRoomError: $message")
        if(message == "No such room"){
            Logger.i(TAG, " #avcall   #joinCall   #Janus  skipping onVideoRoomError: $message")
        } else {
            rtcListener?.onError(message)
        }
    }

    /**
     * Marks the call as answered by this client before the server is told. From then on, BUSY and
     * ENDED for the local jid use the normal callbacks.
     */
    fun sendCallAttendedMessage(roomId : String, userJid : String, callType : String) {
        Logger.i(TAG, " #avcall   #joinCall   #Signal  sendCallAttendedMessage roomId : $roomId userJid:$userJid ")
        CallLogger.callLog(TAG, " #callflow  sendCallAttendedMessage roomId : $roomId userJid:$userJid")
        isAttendedSent = true
        messagingClient?.sendCallAttendedMessage(roomId, userJid, callType)
    }

    fun sendCallBusyMessage(roomId: String, userJid: String, callType: String) {
        Logger.i(TAG, " #avcall   #joinCall   #Signal  sendCallBusyMessage roomId : $roomId userJid:$userJid ")
        CallLogger.callLog(TAG, " #callflow  sendCallBusyMessage roomId : $roomId userJid:$userJid ")
        messagingClient?.sendCallBusyMessage(roomId, userJid, callType)
    }

    /**
     * Requesting video turns on local video, flags an outgoing request and sends it, then records
     * local video as muted in GroupCallUtils. Cancelling turns video off, clears the flag and
     * sends the cancel message.
     */
    fun sendCallConversion(isVideoUpgradeRequest: Boolean, userJid: String) {
        Logger.d(TAG, " #avcall   #joinCall   #Signal   #callswitch   #calldebug  sendCallConversion: enable: $isVideoUpgradeRequest jid: $userJid")
        callMediaManager?.setVideoEnabled(isVideoUpgradeRequest)
        if(isVideoUpgradeRequest){
            GroupCallUtils.setOutgoingConversionRequest(true)
            messagingClient?.sendCallConversionMessage(roomId, userJid)
            GroupCallUtils.setVideoMuted(true)
            Logger.d(TAG, " #avcall   #joinCall   #Signal   #callswitch   #calldebug  setVideoMuted for local user")
        } else {
            GroupCallUtils.setOutgoingConversionRequest(false)
            messagingClient?.sendCallConversionCancelMessage(roomId, userJid)
        }
    }

    /**
     * Local video is enabled exactly when the switch is accepted, then the matching response goes
     * out; callMediaManager must be initialised.
     */
    fun sendCallConversionResponse(isAccepted: Boolean, userJid: String) {
        Logger.d(TAG, " #avcall   #joinCall   #Signal   #callswitch  sendCallConversionResponse: enable: $isAccepted jid: $userJid")
        callMediaManager!!.setVideoEnabled(isAccepted)
        if(isAccepted){
            messagingClient?.sendCallConversionAcceptResponseMessage(roomId, userJid)
        } else {
            messagingClient?.sendCallConversionRejectResponseMessage(roomId, userJid)
        }
    }

    fun sendCallEndedMessage(roomId: String, userJid: String, callType: String) {
        Logger.i(TAG, " #avcall   #joinCall   #Signal  sendCallEndedMessage roomId : $roomId userJid:$userJid ")
        CallLogger.callLog(TAG, " #callflow  sendCallEndedMessage roomId : $roomId userJid:$userJid ")
        messagingClient?.sendCallEndedMessage(roomId, userJid, callType)
    }

    /**
     * Reports this client as engaged, then leaves the room using the callSocketId from this
     * client's own join.
     */
    fun sendCallEngagedMessage(roomId: String, userJid: String, callType: String) {
        CallLogger.callLog(TAG, " #callflow  sendCallEngagedMessage roomId : $roomId userJid:$userJid ")
        Logger.i(TAG, " #avcall   #joinCall   #Signal  sendCallEngagedMessage roomId : $roomId userJid:$userJid ")
        messagingClient?.sendCallEngagedMessage(roomId, userJid, callType)
        messagingClient?.exitFromRoom(roomId, callSocketId, CallManager.getCurrentUserId())
    }
    fun sendCallReceivedMessage(roomId: String, userJid: String, callType: String) {
        Logger.i(TAG, " #avcall   #joinCall   #Signal  sendCallReceivedMessage roomId : $roomId userJid:$userJid ")
        CallLogger.callLog(TAG, " #callflow  sendCallReceivedMessage roomId : $roomId userJid:$userJid ")
        messagingClient?.sendCallReceivedMessage(roomId, userJid, callType)
    }

    /**
     * Applies the upward ladder entry for the current step, bounded by the limits for the
     * connected users plus the local one. publisherBitrate is replaced, Janus gets a configure
     * request on the publisher handle, and capture is resized. increasedBitrateRunnable calls this
     * right after lowering the step.
     */
    fun sendConfigureRequestBasedOnCurrentResolution() {
        Logger.d(TAG, " #avcall   #video   #joinCall   #callconnectionquality  sendConfigureRequestBasedOnCurrentResolution currentSlowLinkResolutionType: $slowLinkResolutionType")
        SlowLinkResolutionUtils.getUpwardSlowLink(slowLinkResolutionType, CallManager.getVideoWidthHeightAdjuster().getVideoWidthConstraint(CallManager.getCallConnectedUsersList().size + 1), CallManager.getVideoWidthHeightAdjuster().getVideoHeightConstraint(CallManager.getCallConnectedUsersList().size + 1)).apply {
            publisherBitrate = this.bitrate
            janusWebSocketClient.sendConfigureRequest(
                janusWebSocketClient.publisherHandleId, publisherBitrate
            )
            changeCaptureFormat(this.height, this.width, this.fps)
            Logger.i(TAG, " #avcall   #slowlink   #callconnectionquality  increasePublisherBitrateRunnable executed bitrate: ${this.bitrate}, height: ${this.height}, width: ${this.width}, fps: ${this.fps}")
        }
    }
    /**
     * The publisher watchdog is armed before the handle is requested, so a publish that never
     * connects is restarted after 15 s.
     */
    fun sendCreateOrJoinJanusVideoRoom() {
        Logger.i(TAG, " #avcall   #joinCall   #websocket  sendCreateOrJoinJanusVideoRoom ")
        CallLogger.callTestingLog("call Answer--createHandleForPublisher() process start")
        postPublisherRunnable()
        janusWebSocketClient.createHandleForPublisher()
    }

    fun sendLastConnectionState(roomId: String, userJid: String, callType: String, toUser: String) {
        Logger.i(TAG, " #avcall   #joinCall   #Signal  sendLastConnectionState roomId : $roomId userJid:$userJid ")
        CallLogger.callLog(TAG, " #callflow  sendLastConnectionState roomId : $roomId userJid:$userJid ")
        messagingClient?.sendLastConnectionState(roomId,userJid, callType, toUser)
    }

    /**
     * Does nothing without a signalling client. Hold sets the flag, notifies the room, and
     * disables local audio, local video and every remote track. Resume clears the flag and
     * notifies, then re-enables only the local tracks the caller marks unmuted, and the remote
     * tracks when a peer client exists. Exceptions are logged.
     */
    fun sendOnHoldCallMessage(
        isOnHold: Boolean,
        isAudioMuted: Boolean,
        isVideoMuted: Boolean,
        userJid: String
    ) {
        Logger.d(TAG, " #avcall   #joinCall   #Janus  sendOnHoldCallMessage isOnHold: $isOnHold audioMuted:$isAudioMuted videMuted:$isVideoMuted userJid: $userJid")
        CallLogger.callLog(TAG, " #callflow  sendOnHoldCallMessage isOnHold: $isOnHold audioMuted:$isAudioMuted videMuted:$isVideoMuted userJid: $userJid")
        CallLogger.callTestingLog("sendOnHoldCallMessage isOnHold: $isOnHold audioMuted:$isAudioMuted videMuted:$isVideoMuted userJid: $userJid")
        try {
            if (messagingClient != null) {
                if (isOnHold) {
                    GroupCallUtils.setCallOnHold(true)
                    messagingClient?.sendOnCallHoldMessage(roomId, userJid)
                    callMediaManager!!.setAudioEnabled(false)
                    callMediaManager!!.setVideoEnabled(false)
                    peerConnectionClient?.peerConnectionMap?.let {
                        callMediaManager!!.setRemoteTracksEnabled(false, it)
                    }
                } else {
                    GroupCallUtils.setCallOnHold(false)
                    messagingClient?.sendOnCallResumeMessage(roomId, userJid)
                    if(!isAudioMuted)
                    {
                        callMediaManager!!.setAudioEnabled(true)
                    }

                    if(!isVideoMuted)
                    {
                        callMediaManager!!.setVideoEnabled(true)
                    }
                    val client = peerConnectionClient
                    if (client != null) {
                        client.peerConnectionMap?.let {
                            callMediaManager!!.setRemoteTracksEnabled(true, it)
                        }
                    } else {
                        LogMessage.e(TAG,"peer connection client null when setting remote track")
                        CallLogger.callTestingLog("peer connection client null when setting remote track", true)
                    }
                }
            }
        } catch (e: Exception) {
            Logger.e(TAG, e.message)
        }
    }
    fun sendSocketReconnectionMessage(roomId: String, userJid: String, mCallId: String?, mServerId: String?, callType: String) {
        Logger.i(TAG, " #avcall   #joinCall   #Signal  sendSocketReconnectionMessage roomId : $roomId userJid:$userJid ")
        CallLogger.callLog(TAG, " #callflow  sendSocketReconnectionMessage roomId : $roomId userJid:$userJid ")
        messagingClient?.sendSocketReconnectionMessage(roomId,userJid, mCallId, mServerId, callType)
    }

    fun sendUpdatedCallStatus(oldSocketId: String, updatedSocketId: String, payload: JSONObject?) {
        Logger.d(TAG, " #avcall  sendUpdatedCallStatus oldSocketId: $oldSocketId updatedSocketId: $updatedSocketId payload: $payload")
    }

    /**
     * The room is told first, then the local video source is stopped or started. This acts on the
     * source, while toggleVideoMute acts on the enabled flag.
     */
    fun sendVideoStatus(isPaused:  Boolean, userJid: String) {
        Logger.d(TAG, " #avcall   #joinCall   #Signal  toggleVideoPause: isPaused: $isPaused jid: $userJid")
        messagingClient?.sendVideoStatusMessage(roomId, userJid, isPaused)
        if (isPaused) {
            callMediaManager?.stopVideoSource()
        } else {
            callMediaManager?.startVideoSource()
        }
    }

    /**
     * The room is told that the local video is paused; messageId names the request in the log.
     */
    fun requestSenderPauseVideo(messageId: String) {
        Logger.d(TAG, " #avcall  requestSenderPauseVideo messageId: $messageId")
        sendVideoStatus(true, GroupCallUtils.getLocalUserJid())
    }

    fun requestSenderResumesVideo() = sendVideoStatus(false, GroupCallUtils.getLocalUserJid())

    /**
     * Runs only for video calls with the camera permission granted; it starts capture and hands
     * the local track to the app as its local stream. An audio call, a missing permission or a
     * null track is only logged, and exceptions are printed.
     */
    fun startVideoCapture() {
        try {
            if (callMediaManager?.isVideoCallEnabled == true) {
                if (FlyExtensions.isPermissionAllowed(context, Manifest.permission.CAMERA)) {
                    CallLogger.callLog(TAG, " #callflow  startVideoCapture VideoCallEnabled")
                    CallLogger.callLog(TAG, " #callflow  startVideoCapture()")
                    val localVideoTrack = callMediaManager!!.startAndGetLocalVideoTrack()
                    if (localVideoTrack != null) {
                        CallLogger.callLog(TAG, " #callflow  startVideoCapture localVideoTrack $localVideoTrack")

                        rtcListener?.onLocalStream(localVideoTrack)
                    } else {
                        CallLogger.callLog(TAG, " #callflow  startVideoCapture localVideoTrack seems null!!")
                    }
                } else {
                    CallLogger.callLog(
                        TAG,
                        " #callflow  startVideoCapture() camera permission is not available"
                    )
                }
            } else {
                CallLogger.callLog(
                    TAG,
                    " #callflow  startVideoCapture() looks like audio call!!"
                )
            }
        } catch (e: Exception) {
            CallLogger.callLog(
                TAG,
                " #callflow  exception while trying to startVideoCapture()"
            )
            e.printStackTrace()
        }
    }

    /**
     * Both callbacks report through onCameraSwitchDone, true on success and false on error. Which
     * camera is now active is not passed on.
     */
    fun switchCamera() {
        Logger.d(TAG, " #avcall   #joinCall   #Signal  switchCamera")
        callMediaManager?.switchCamera(object : CameraVideoCapturer.CameraSwitchHandler {
            override fun onCameraSwitchDone(isFrontCamera: Boolean) {
                rtcListener?.onCameraSwitchDone(true)
            }
            override fun onCameraSwitchError(errorDescription: String?) {
                rtcListener?.onCameraSwitchDone(false)
            }
        })
    }

    /**
     * Local audio is switched first, then the room gets a mute or unmute message for userJid.
     */
    fun toggleMic(enabled: Boolean, userJid: String) {
        Logger.d(TAG, " #avcall   #joinCall   #Signal  toggleMic enabled: $enabled userJid: $userJid")
        CallLogger.callLog(TAG, " #callflow  sendLastConnectionState roomId : $roomId userJid:$userJid ")
        callMediaManager?.setAudioEnabled(enabled)
        if (!enabled) {
            messagingClient?.sendAudioMuteMessage(roomId, userJid)
        } else {
            messagingClient?.sendAudioUnMuteMessage(roomId, userJid)
        }
    }

    /**
     * Local video is switched first, then the room gets a video mute or unmute message for
     * userJid.
     */
    fun toggleVideoMute(enabled: Boolean, userJid: String) {
        Logger.d(TAG, " #avcall   #joinCall   #Signal   #calldebug  toggleVideoMute enabled: $enabled userJid: $userJid")

        callMediaManager?.setVideoEnabled(enabled)
        if (!enabled) {
            messagingClient?.sendVideoMuteMessage(roomId, userJid)
        } else {
            messagingClient?.sendVideoUnMuteMessage(roomId, userJid)
        }
    }

    /**
     * Starts the actual call on an existing client. Direction, room id, users and video flag
     * replace the constructor values and are passed to the Janus client. Outgoing calls begin
     * publisher handle creation. Incoming calls adopt the room id. A join via link opens a new
     * signalling socket; otherwise the existing one is reused and the room joined. Finally,
     * participants are added, media initialised and capture started.
     */
    fun updateCallInfo(callDirection: String, roomId: String, callUsers: ArrayList<String>, isVideCall: Boolean) {
        Logger.i(TAG, " #avcall   #joinCall   #websocket  updateCallInfo roomId : $roomId callDirection:$callDirection ")
        CallLogger.callTestingLog("updateCallInfo roomId : $roomId callDirection:$callDirection")
        this.callDirection = callDirection
        this.janusRoomId = roomId
        this.callUsers = callUsers
        this.peerConnectionParameters.setVideoCall(isVideCall)
        janusWebSocketClient.updateCallInfo(callDirection, roomId)
        if (callDirection == "outgoing_call") {
            checkAndInitiateHandle()
        } else if (callDirection == "incoming_call") {
            this.roomId = roomId
            if(CallManager.checkWhetherUserJoinedFromJoinViaLink()){
                CallLogger.callLog(TAG, " #callflow  updateCallInfo messagingClient setting!!")
                connectToSocketIOServer()
            } else {
                CallLogger.callLog(TAG, " #callflow  updateCallInfo messageListener!!")
                // messagingClient must already exist here, normally from the
                // connectToSocketIOServer call made in init.
                messagingClient!!.setMessageListener(messageListener)
                CallLogger.callTestingLog("Incoming Call JoinRoom Process start..")
                createOrJoinRoomOnSignal()
            }
        }
        CallParticipantUtils.addParticipants(this@JanusClient.callUsers, this@JanusClient.peerConnectionParameters.isVideoCall, this@JanusClient.currentUserJid)
        CallLogger.callLog(TAG, " #callflow  updateCallInfo callMediaManager init")
        callMediaManager = CallMediaManager.getInstance()
        callMediaManager!!.init(peerConnectionParameters)

        CallLogger.callTestingLog("Update CallInfo startVideoCapture")
        startVideoCapture()
    }


    /**
     * CONNECTED, CLOSED and DISCONNECTED are the status codes this class passes to
     * rtcListener.onStatusChanged.
     */
    companion object {
        const val TAG = "JanusClient"
        const val CONNECTING = 0 // Webrtc connecting state.
        const val CONNECTED = 1 // Webrtc connected state.
        const val CLOSED = 3 // Webrtc closed state.
        const val DISCONNECTED = 4 // User is disconnected.
    }
}
