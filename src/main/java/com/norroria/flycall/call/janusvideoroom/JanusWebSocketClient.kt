/*
 * Keeps one Janus video-room signalling session alive over an OkHttp WebSocket and passes its
 * events to a JanusRTCEventsListener. initConnection opens the socket and onOpen calls
 * createSession. A successful session starts the keep-alive loop and may attach the publisher
 * handle, whose success then creates or joins the room. Requests that expect a reply are stored in
 * transactions by id; onMessageReceived sends replies to those callbacks and plugin events to the
 * JanusHandle found by sender id. Socket failures drive a reconnection path gated by
 * isReconnecting and bounded by retryCount.
 */
package com.norroria.flycall.call.janusvideoroom

import android.os.Handler
import android.text.TextUtils
import com.norroria.FlyExtensions
import com.norroria.R
import com.norroria.flycall.call.utils.GroupCallUtils
import com.norroria.flycall.webrtc.CallAudioStatsChecking
import com.norroria.flycall.webrtc.CallLifecycleListener
import com.norroria.flycall.webrtc.CallLogger
import com.norroria.flycall.webrtc.Logger
import com.norroria.flycall.webrtc.api.CallManager
import com.norroria.flycommons.Constants
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.Prefs
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.math.BigInteger
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.properties.Delegates
import okio.ByteString
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.webrtc.IceCandidate
import org.webrtc.SessionDescription

/**
 * Holds mutable per-call state: updateCallInfo replaces callDirection and roomId, and a non-meet
 * room creation also overwrites roomId with the server's id. mHandler runs the keep-alive and
 * reconnection runnables, while WebSocketListener callbacks arrive on OkHttp's own threads.
 */
internal class JanusWebSocketClient(
    private val janusWebSocketUrl: String,
    private var callDirection: String,
    private var roomId: String,
    private val display: String,
    private val mHandler: Handler
) {
    companion object {
        /**
         * Close code and reason sent by close(); closeJanusWebsocketToHandleReconnection uses the
         * same code with its own reason.
         */
        private const val SOCKET_CONNECTION_CLEAN_UP_CODE = 1001
        private const val SOCKET_CONNECTION_CLEAN_UP_REASON = "not needed"
        /**
         * Delay in milliseconds between keep-alive requests, so one is sent every 15 seconds while
         * the loop runs.
         */
        private const val JANUS_KEEP_ALIVE_INTERVAL = 15000L
    }

    /**
     * Null until initConnection and again after close(). While it is null, sendToWebSocketServer
     * drops every request and onFailure skips its reconnection steps.
     */
    private var mWebSocket: WebSocket? = null
    /**
     * checkAndStartReconnectionToJanus sets this with getAndSet, so only one caller at a time
     * starts initConnection. It is cleared on socket open, on failure just before retrying, and
     * when the publisher joins the room.
     */
    private var isReconnecting: AtomicBoolean = AtomicBoolean(false)
    /**
     * Set from outside through setPublisherRejoinedStatus. The next publishers list seen by
     * createSubscribers (when empty) or handleLeftUsers (when not empty) consumes it and sets it
     * back to false.
     */
    private var publisherRejoined = false
    private var janusRTCEventsListener: JanusRTCEventsListener? = null
    /**
     * Pending requests keyed by transaction id. onMessageReceived runs the callback for a matching
     * success, error or created reply and then removes the entry; replies whose id is not in the
     * map are ignored.
     */
    private val transactions = ConcurrentHashMap<String, JanusTransaction>()
    /**
     * Every attached handle, publisher and subscribers alike, keyed by Janus handle id so events
     * can be routed by their sender field. Entries leave only through removeJanusHandle.
     */
    private val handles = ConcurrentHashMap<BigInteger, JanusHandle>()
    /**
     * Janus handle id of the local publisher, zero until the publisher attach succeeds.
     * sendLeaveRoom, sendDestroyRoom and the talking-event fallback all use it.
     */
    internal var publisherHandleId = BigInteger.ZERO
    /**
     * Janus session id, zero until createSession succeeds. Every session-scoped request reads it
     * at send time, so later requests and the keep-alive loop pick up a recreated session.
     */
    private var mSessionId: BigInteger by Delegates.observable(BigInteger.ZERO) { _, oldValue, newValue ->
    }
    /**
     * Counts reconnection attempts. Once it reaches 1, checkAndHandleJanusConnection stops further
     * attempts unless a call is ongoing. close() resets it, and so does a remote subscriber's real
     * leave.
     */
    private var retryCount: Int = 0
    /**
     * Subscriber handles keyed by the remote publisher's feed id. Leaving and talking events name
     * a feed rather than a handle, so they are resolved through this map.
     */
    private val feedIdHandles = ConcurrentHashMap<String, JanusHandle>()

    /**
     * False until the first onOpen. Later opens count as reconnections and also cancel any pending
     * reconnectRunnable.
     */
    private var isCreateSessionCalled: Boolean = false

    /**
     * Re-posts itself after each run, forming a loop every JANUS_KEEP_ALIVE_INTERVAL until
     * removeCallbacks stops it in onFailure, close() or closeJanusWebsocketToHandleReconnection.
     * The createSession success callback starts it.
     */
    private val keepAliveRunnable = object : Runnable {
        override fun run() {
            // Reads the session id on each run, so after a session is recreated the keep-alive
            // carries the new id.
            sendToWebSocketServer(Janus.keepAlive(getSessionId()))
            mHandler.postDelayed(this, JANUS_KEEP_ALIVE_INTERVAL)
        }
    }

    /**
     * Reconnection step run on mHandler. It first lets checkAndHandleJanusConnection abort when
     * retries are used up outside a call. Then, if the signal server is reported as not connected,
     * it clears isReconnecting and calls checkAndStartReconnectionToJanus.
     */
    private val reconnectRunnable = object : Runnable {
        override fun run() {
            Logger.v(FlyExtensions.getTAG(this@JanusWebSocketClient), " #avcall  Janus Reconnection executed")
            CallLogger.callLog(
                FlyExtensions.getTAG(this@JanusWebSocketClient),
                " #callflow  Janus Reconnection  getIsCurrentUserConnectedToSignalServer:${GroupCallUtils.getIsCurrentUserConnectedToSignalServer()}!!"
            )
            // True means retries are exhausted with no ongoing call; checkAndHandleJanusConnection
            // has then already removed this runnable from mHandler, and the run stops here.
            val isFailureNeedToNotified: Boolean = checkAndHandleJanusConnection()
            if (isFailureNeedToNotified) {
                if (!CallManager.isOnJoinCallViaLink())
                    CallLogger.callLog(FlyExtensions.getTAG(this@JanusWebSocketClient), " #callflow  Janus  closing Reconnection!!")
                return
            }
            CallLogger.callLog(
                FlyExtensions.getTAG(this@JanusWebSocketClient),
                " #callflow  signal server:${GroupCallUtils.getIsCurrentUserConnectedToSignalServer()} JanusSocket:${GroupCallUtils.getIsCurrentUserConnectedToJanusServer()}"
            )
            if (GroupCallUtils.getIsCurrentUserConnectedToSignalServer().not()) {
                CallLogger.callLog(
                    FlyExtensions.getTAG(this@JanusWebSocketClient),
                    " #callflow  signal server not connected start reconnection to janus!!"
                )
                // isReconnecting is cleared first because checkAndStartReconnectionToJanus
                // proceeds only when getAndSet(true) finds it false.
                resetReconnecting()
                checkAndStartReconnectionToJanus()
            }
        }

    }

    /**
     * Socket callbacks from OkHttp. Text frames go to onMessageReceived, while open and failure
     * drive the session and reconnection state.
     */
    private val webSocketListener = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            CallLogger.callTestingLog("Janus onOpen Received..")
            Logger.d(
                FlyExtensions.getTAG(this), " #avcall   #Janus   #websocket   #joinCall   #makeconnection  onOpen isCreateSessionCalled: $isCreateSessionCalled"
            )
            CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  Janus Websocket Connected isCreateSessionCalled: $isCreateSessionCalled")
            Logger.d(FlyExtensions.getTAG(this), "$ #JanusDebugSocket  #JANUS Connected ")
            CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  ***Janus Websocket connected!!***")
            // Both branches call createSession on every open. The flag only separates the first
            // connection from a reconnection, and a reconnection also cancels a pending
            // reconnectRunnable.
            if (!isCreateSessionCalled) {
                isCreateSessionCalled = true
                createSession()
            } else {
                CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  recreate session and rejoin the same room!!")
                mHandler.removeCallbacks(reconnectRunnable)
                CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  Janus Websocket recreate session and rejoin in the same room")
                createSession()
            }
            // A successful open ends the reconnection round, so the next failure may start another
            // one. The shared GroupCallUtils flags then mark the user as connected to Janus and
            // not reconnecting.
            resetReconnecting()
            GroupCallUtils.setUserConnectedToJanusServer(true)
            GroupCallUtils.setLocalUserInReconnectionState(false)
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            Logger.e(FlyExtensions.getTAG(this), " #avcall   #websocket   #joinCall   #Janus  onClosing")
            CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  Janus Websocket onClosing")
            Logger.d(FlyExtensions.getTAG(this), " #JanusDebugSocket  Closing Janus websocket")
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            Logger.e(
                FlyExtensions.getTAG(this), " #avcall   #websocket   #joinCall   #Janus   #makeconnection  onClosed"
            )
            CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  Janus Websocket onClosed")
            Logger.d(FlyExtensions.getTAG(this), "$ #JanusDebugSocket  #JANUS Disconnected ")
            // Only counts the close; this callback starts no reconnection.
            GroupCallUtils.incrementClosedCount()
        }

        // Failure path: stops the keep-alive loop, may tell the listener the local user dropped,
        // and tries a reconnection. It then marks the user as disconnected from Janus and in the
        // reconnecting state.
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            Logger.e(
                FlyExtensions.getTAG(this), " #avcall   #websocket   #joinCall   #Janus   #makeconnection  onFailure: $t"
            )
            LogMessage.e("Call_Quality", "Janus onFailure Received....")
            CallLogger.callTestingLog("Janus Websocket onFailure: $t mWebSocket: $mWebSocket", true)
            CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  Janus Websocket onFailure: $t")
            CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  ***Janus Websocket failed!!***")
            Logger.d(FlyExtensions.getTAG(this), " #JanusDebugSocket  Janus websocket failed")
            CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  janus websocket onFailure $isReconnecting retryCount:$retryCount")
            Logger.d(FlyExtensions.getTAG(this), " #reconnection  janus websocket onFailure $isReconnecting retryCount:$retryCount")
            // Skipped once close() has cleared mWebSocket, so a failure reported after a
            // deliberate close does not start a reconnection.
            if (mWebSocket != null) {
                mHandler.removeCallbacks(keepAliveRunnable)
                // isReconnecting is cleared so the following checkAndStartReconnectionToJanus can
                // claim it with getAndSet.
                resetReconnecting()
                // The local-user disconnect is posted only while signalling is still up.
                // checkAndStartReconnectionToJanus needs the same condition to open a new socket.
                if (GroupCallUtils.getIsCurrentUserConnectedToSignalServer())
                    postJanusDisconnectedForLocalUser()
                checkAndStartReconnectionToJanus()
            }
            // Runs even when mWebSocket is null, so the shared flags reflect the failure in every
            // case.
            GroupCallUtils.setUserConnectedToJanusServer(false)
            GroupCallUtils.setLocalUserInReconnectionState(true)
        }

        // Binary frames are ignored; only JSON text frames are handled.
        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {}
        override fun onMessage(webSocket: WebSocket, text: String) = onMessageReceived(text)
    }

    /**
     * Normalises a remote display id to this client's domain. An id that already contains the
     * domain is returned unchanged, an id with '@' keeps its local part, and an id without '@'
     * gets the domain appended.
     */
    private fun validatePublisherDisplayId(publisherDisplayId: String): String {
        try {
            CallLogger.callTestingLog("PublisherDisplayIdValidation displayId: ${publisherDisplayId} currentDisplayId : $display domainName : ${Constants.getDomain()}")
            if (!publisherDisplayId.contains(Constants.getDomain())) {
                // Example with domain D: user1@other becomes user1@D, user1 becomes user1@D, and
                // user1@D is returned as is. Only the part before the first '@' is kept.
                return if (publisherDisplayId.contains("@")) {
                    val before = publisherDisplayId.split("@")[0]
                    CallLogger.callTestingLog("PublisherDisplayIdValidation after-split Id : ${before}")
                    "${before}@${Constants.getDomain()}"
                } else "${publisherDisplayId}@${Constants.getDomain()}"
            }
        } catch (e: Exception) {
            CallLogger.callTestingLog("PublisherDisplayIdValidation #exception $e", true)
        }
        // Ids that already contain the domain, and ids whose handling raised an exception, come
        // back unchanged.
        return publisherDisplayId
    }

    /**
     * Only writer of mSessionId; the createSession success callback calls it.
     */
    private fun setSessionId(integer: BigInteger) {
        mSessionId = integer
    }

    private fun getSessionId(): BigInteger = mSessionId

    /**
     * Returns true, and cancels any pending reconnectRunnable, when at least one retry has been
     * made and no call is ongoing. It returns false on the first attempt or during an ongoing
     * call, so reconnection may go ahead. Example: retryCount 1 with no ongoing call gives true;
     * retryCount 0 gives false whatever the call state.
     */
    private fun checkAndHandleJanusConnection(): Boolean {
        CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow   checkAndHandleJanusConnection retryCount:$retryCount")
        if (retryCount >= 1) {
            if (CallManager.isOnGoingCall()) {
                CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow   looks like reconnection during ongoing call")
                return false
            } else if (!CallManager.isOnGoingCall()) {
                CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow   janus server connection problem without call")
                mHandler.removeCallbacks(reconnectRunnable)
                return true
            }
        }
        return false
    }

    /**
     * Trickle messages without a candidate object are dropped; others go to the listener with the
     * sender handle id.
     */
    private fun handleRemoteIceCandidate(handleId: BigInteger, candidate: JSONObject?) {
        if (candidate != null) {
            janusRTCEventsListener?.onRemoteIceCandidateReceived(handleId, candidate)
        }
    }

    /**
     * Tells the listener the local user left, with code 4. This happens only once the call was
     * attended or connected and the local user's status is not already Reconnecting, so a user
     * already shown as reconnecting is not reported again.
     */
    private fun postJanusDisconnectedForLocalUser() {
        val userStatus = GroupCallUtils.getCallStatus(GroupCallUtils.getLocalUserJid())
        if (GroupCallUtils.isCallAttended() || GroupCallUtils.isCallConnected()) {
            if (!userStatus.equals("Reconnecting", true)) {
                CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  posting janus disconnected for local user")
                Logger.d(FlyExtensions.getTAG(this), " #reconnection  posting janus disconnected for local user")
                janusRTCEventsListener?.onUserLeft(CallManager.getCurrentUserId(), 4)
            }
        }
    }

    /**
     * Chooses between leaving the room and leaving plus destroying it. The room is destroyed when
     * at most two handles remain and either a meet-link call has no available users or a regular
     * call has fewer than two.
     */
    private fun checkAndSendDestroyRequest() {
        val isAvailableUserSizeZeroInMeet = when (GroupCallUtils.getAvailableCallUsersList().size < 1) {
            true -> true
            else -> false
        }
        val isAvailableUserSizeOneInCall = when (GroupCallUtils.getAvailableCallUsersList().size < 2) {
            true -> true
            else -> false
        }
        val isCallLinkBehaviourMeet = GroupCallUtils.isCallLinkBehaviourMeet()
        val isHandlesAvailableLessThanTwo = when (handles.size <= 2) {
            true -> true
            else -> false
        }
        CallLogger.callLog(
            FlyExtensions.getTAG(this), " #callflow  checkAndSendDestroyRequest isHandlesAvailableLessThanTwo:$isHandlesAvailableLessThanTwo isCallLinkBehaviourMeet:$isCallLinkBehaviourMeet isAvailableUserSizeZeroInMeet:$isAvailableUserSizeZeroInMeet isAvailableUserSizeOneInCall:$isAvailableUserSizeOneInCall"
        )
        // Example: a regular call with one available user and handles for the publisher and one
        // subscriber (size 2) sends leave, then destroy. With three handles it only leaves. Both
        // requests use publisherHandleId and the current session id.
        if ((isHandlesAvailableLessThanTwo && isCallLinkBehaviourMeet && isAvailableUserSizeZeroInMeet) || (isHandlesAvailableLessThanTwo && !isCallLinkBehaviourMeet && isAvailableUserSizeOneInCall)) {
            // Last user in the room: leave and destroy the room
            sendLeaveRoom()
            sendDestroyRoom()
        } else {
            sendLeaveRoom()
        }
    }

    /**
     * Starts one reconnection attempt. It returns at once if retries are exhausted outside a call.
     * Otherwise it opens a new socket only when this caller wins isReconnecting and the signal
     * server is connected, then counts the attempt.
     */
    private fun checkAndStartReconnectionToJanus() {
        CallLogger.callTestingLog("checkAndStartReconnectionToJanus called", true)
        CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  checkAndStartReconnectionToJanus $isReconnecting")
        if (checkAndHandleJanusConnection())
            return
        if (isReconnecting.getAndSet(true).not() && GroupCallUtils.getIsCurrentUserConnectedToSignalServer()) {
            CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  posting reconnection runnable to reconnect to janus!!")
            Logger.d(FlyExtensions.getTAG(this), " #reconnection  posting reconnection runnable to reconnect to janus!!")
            CallLogger.callTestingLog("RECONNECT posting reconnection runnable to reconnect to janus!!", true)
            initConnection()
            // Counted after initConnection returns. The socket opens asynchronously, and onOpen
            // later resets isReconnecting.
            retryCount++
        }
    }

    /**
     * Sends the create-session request. On success it stores the session id, starts the keep-alive
     * loop and, depending on call direction and state, attaches the publisher handle. On error the
     * reply is only logged.
     */
    private fun createSession() {
        CallLogger.callTestingLog("Create Janus Session Start.")
        Logger.d(FlyExtensions.getTAG(this), " #avcall   #joinCall   #Janus  creating janus session")
        Logger.d(FlyExtensions.getTAG(this), "$ #JanusDebugSocket  createSession")
        CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  creating janus session calldirection: $callDirection")
        val transaction = JanusTransaction(Janus.getRandomString())
        transaction.transactionCallback = object : TransactionCallback {
            override fun onSuccess(jo: JSONObject) {
                // The session id is read from data.id of the success reply.
                setSessionId(BigInteger(jo.optJSONObject("data").optString("id")))
                Logger.d(FlyExtensions.getTAG(this), " #avcall   #joinCall   #Janus  SESSION ID------${getSessionId()}")
                Logger.d(FlyExtensions.getTAG(this), "$ #JanusDebugSocket  #JANUS Session Created ID : ${getSessionId()}")
                // Starts the keep-alive loop for this session; onFailure and both close methods
                // remove it.
                mHandler.post(keepAliveRunnable)
                CallLogger.callTestingLog("New Session Created : " + getSessionId().toString() + " callDirection: $callDirection isOngoingCall: ${CallManager.isOnGoingCall()} isCallAttended: ${GroupCallUtils.isCallAttended()} iscallConnected: ${GroupCallUtils.isCallConnected()} AppForeground: ${CallLifecycleListener.isForeground()}")

                // Plain string comparisons against the direction set at construction or by
                // updateCallInfo.
                val isCallDirectionIncoming = callDirection.equals("incoming_call")
                val isCallDirectionOutgoing = callDirection.equals("outgoing_call")
                val isOngoingCall = CallManager.isOnGoingCall()
                val isCallConnected = GroupCallUtils.isCallConnected()
                // True when the app is not in the foreground, since the foreground flag is
                // negated.
                val isAppInForeground = CallLifecycleListener.isForeground().not()
                CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  createSession isCallDirectionIncoming: $isCallDirectionIncoming")
                CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  createSession isCallDirectionOutgoing: $isCallDirectionOutgoing")
                CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  createSession isOngoingCall: $isOngoingCall")
                CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  createSession isCallConnected: $isCallConnected")
                CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  createSession isAppInForeground: $isAppInForeground")

                // Incoming calls attach the publisher only once the call is attended, so an
                // unanswered incoming call keeps just the session and needs a later
                // createHandleForPublisher call. Any other direction attaches when the outgoing
                // call is ongoing, the call is connected, or the app is in the background.
                // Example: outgoing_call with an ongoing call attaches.
                if (isCallDirectionIncoming) {
                    CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow   janus session Incoming Call")
                    if (GroupCallUtils.isCallAttended())
                        createHandleForPublisher()
                } else if ((isCallDirectionOutgoing && isOngoingCall) || isCallConnected || isAppInForeground) {
                    createHandleForPublisher()
                }
            }

            override fun onError(jo: JSONObject) {
                CallLogger.callTestingLog("createSession onError JO: $jo", true)
                Logger.d(FlyExtensions.getTAG(this), " #avcall   #joinCall   #Janus  createSession onError JO: $jo")
                Logger.d(FlyExtensions.getTAG(this), "$ #JanusDebugSocket  created session with error!!")
                reportError(jo)
            }
        }
        // The transaction is registered before the request is sent. The reply can arrive on the
        // socket thread right away, and an id not yet in the map would be ignored.
        transactions[transaction.getId()] = transaction
        sendToWebSocketServer(Janus.createSession(transaction.getId()))
    }

    /**
     * Handles the publishers list and JSEP carried by any video-room event on a handle. Each
     * listed publisher is announced to the listener and given a subscriber handle. An empty list
     * after a rejoin reports the local user as left. A JSEP in the event goes to the handle's own
     * onRemoteJsep.
     */
    private fun createSubscribers(data: JSONObject, event: JSONObject, handle: JanusHandle) {
        val publishers = data.optJSONArray("publishers")
        if (publishers != null && publishers.length() > 0) {
            Logger.d(FlyExtensions.getTAG(this), " #JanusDebugSocket  PUBLISHERS NAME : $publishers")
            CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  createSubscribers with publisher: \n:$data ")
            CallLogger.callTestingLog("createSubscribers with publisher: $data")
            // In call-again state the whole event is skipped, and this early return also skips the
            // JSEP step below.
            if (GroupCallUtils.getIsCallAgain()) {
                Logger.i(FlyExtensions.getTAG(this), " #avcall  skip processing publishers")
                CallLogger.callTestingLog("createSubscribers skip processing publishers : $data", true)
                return
            }
            // Each entry's id is the remote feed id and its display is the user id. The listener
            // hears of every entry, even ones that createHandleForSubscriber then skips.
            for (i in 0..(publishers.length() - 1)) {
                val publisher = publishers.optJSONObject(i)
                val feedId = (publisher.optString("id"))// Feed Id of publisher who Joines
                val display = publisher.optString("display")// Feed name of publisher who Joines
                // The listener must already be set through setJanusRTCEventsListener, or the !!
                // throws.
                janusRTCEventsListener!!.onSubscriberReceived(feedId, display)
                createHandleForSubscriber(feedId, display)
            }
            // After subscribing to the listed publishers, compares them with known feeds in case
            // this list follows a rejoin.
            handleLeftUsers(publishers)
        } else if (publisherRejoined && publishers != null) {
            CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  createSubscribers publishers: empty so send disconnect \ndata:$data")
            CallLogger.callTestingLog("CreateSubscribers publishers: empty so send disconnect!! onUserLeft triger userId: ${CallManager.getCurrentUserId()}", true)
            publisherRejoined = false
            if (CallManager.isCallConnected())
                janusRTCEventsListener!!.onUserLeft(CallManager.getCurrentUserId(), 4)
        }
        // The JSEP is routed through the handle's events: the publisher handle forwards it via
        // onPublisherRemoteJsep, and subscriber handles via onSubscriberHandleRemoteJsep.
        val jsep: JSONObject? = event.optJSONObject("jsep")
        if (jsep != null) {
            CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  createSubscribers with JSEP: \n:$data ")
            CallLogger.callLog(
                FlyExtensions.getTAG(this),
                " #callflow  createSubscribers onRemoteJsep handleId:${handle.getHandleId()}  display:${handle.getDisplay()} jsep: \n$jsep"
            )
            handle.handleEvents!!.onRemoteJsep(handle, jsep)
        }
    }

    /**
     * Looks up the handle named by the message's sender field. It logs and returns null when the
     * handle is unknown, and onMessageReceived then ignores the event.
     */
    private fun getHandleForSender(json: JSONObject): JanusHandle? {
        val handleId = BigInteger(json.optString("sender"))
        val handle = handles[handleId]
        if (handle == null) {
            Logger.e(FlyExtensions.getTAG(this), " #avcall  missing handle for sender: $handleId")
        }
        return handle
    }

    /**
     * Create-room error handling. A meet-link call assumes the room exists and joins it as
     * publisher. Otherwise a call-action error with errorCode is sent, but only when
     * sendCallActionResponse is true. createHandleForPublisher leaves that flag false, so for it a
     * non-meet error ends here.
     */
    private fun handleErrorSendCreateRoom(janusHandle: JanusHandle, sendCallActionResponse: Boolean, errorCode: Int) {
        CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  handleErrorSendCreateRoom: ${janusHandle.getHandleId()}", true)
        if (GroupCallUtils.isCallLinkBehaviourMeet()) {
            CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  room seems to be created already $roomId so join!!")
            sendJoinRoomAsPublisher(janusHandle.getHandleId())
        } else {
            if (sendCallActionResponse)
                CallManager.sendCallActionMessage(FlyExtensions.getString(R.string.fly_info_action_make_call_error_process_call), false, errorCode, true)
        }
    }

    /**
     * After a rejoin, drops feedIdHandles entries whose feed id no longer appears in the
     * publishers array. In group calls the stale entry is removed, and the status checks only pick
     * which line is logged. One-to-one calls keep their entries.
     */
    private fun handleLeftUsers(array: JSONArray) {
        try {
            CallLogger.callTestingLog("createSubscribers handleLeftUsers checking publisher Array: $array isRejoinedPublisher: $publisherRejoined")
            if (publisherRejoined) {
                publisherRejoined = false
                Logger.i(FlyExtensions.getTAG(this), " #avcall  Publisher_Rejoined_Left_User_Checking")
                // Removing from a ConcurrentHashMap while iterating it does not throw, so entries
                // can be dropped inside the loop.
                for ((key, value) in feedIdHandles) {
                    // getFeedId() must be set, which holds for handles built by
                    // createHandleForSubscriber.
                    if (!isFeedIdInPublisherArray(array, value.getFeedId()!!)) {
                        if (!GroupCallUtils.isOneToOneCall()) {
                            val userStatus = GroupCallUtils.getCallStatus(getDisplay(value.getHandleId()))
                            val isUserInReconnectingOrConnectedState = when {
                                userStatus.equals("Reconnecting", true) -> true
                                userStatus.equals("Connected", true) -> true
                                userStatus.equals("Ringing", true) -> true
                                userStatus.equals("ATTENDED", true) -> true
                                else -> false
                            }
                            CallLogger.callLog(
                                FlyExtensions.getTAG(this),
                                " #callflow  handleLeftUsers publisher: ${getDisplay(value.getHandleId())} isUserInReconnectingOrConnectedState:$isUserInReconnectingOrConnectedState userStatus:$userStatus"
                            )
                            if (GroupCallUtils.isUserInReconnectingList(display).not() && isUserInReconnectingOrConnectedState.not()) {
                                CallLogger.callTestingLog("SDK------ createSubscribers handleLeftUsers received CLOSED triggered..publisher: ${getDisplay(value.getHandleId())}", true)
                            } else CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  skip handleLeftUsers for reconnecting publisher: ${getDisplay(value.getHandleId())}")
                            feedIdHandles.remove(value.getFeedId())
                        }
                    }
                }
            }
        } catch (e: Exception) {
            LogMessage.e(FlyExtensions.getTAG(this), "$e")
        }
    }

    /**
     * Send a request for unsubscribing from a publisher.
     * @param handle The handle that was attached as a subscriber for that publisher.
     */
    internal fun handleSubscriberOnLeaving(handle: JanusHandle) {
        Logger.i(
            FlyExtensions.getTAG(this),
            " #avcall   #Janus  handleSubscriberOnLeaving : " + handle.getDisplay()
        )
        CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  handleSubscriberOnLeaving: ${handle.getDisplay()} handle:${handle.getHandleId()}")
        // Detaches the subscriber handle from the session. On success the listener is told by
        // handle id and the feed entry is dropped, while the handles map entry stays until
        // removeJanusHandle. An error reply is only logged.
        val transaction = JanusTransaction(Janus.getRandomString())
        transaction.transactionCallback = object : TransactionCallback {
            override fun onSuccess(jo: JSONObject) {
                CallLogger.callTestingLog("SDK------handleSubscriberOnLeaving onSuccess: ${handle.getDisplay()} handle:${handle.getHandleId()}")
                CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  handleSubscriberOnLeaving onSuccess: ${handle.getDisplay()} handle:${handle.getHandleId()}")
                janusRTCEventsListener?.onLeaving(handle.getHandleId())
                feedIdHandles.remove(handle.getFeedId())
            }

            override fun onError(jo: JSONObject) {
                reportError(jo)
            }
        }
        transactions[transaction.getId()] = transaction
        sendToWebSocketServer(Janus.detach(transaction.getId(), getSessionId(), handle.getHandleId()))
    }

    /**
     * Handle a received message.
     * @param message The message.
     */
    private fun onMessageReceived(message: String) {
        try {
            // Dispatches on the top-level janus field. success and error replies complete their
            // transaction, trickle carries a remote ICE candidate, and event carries video-room
            // plugin data for a handle; other types are only logged. Only JSONException is caught
            // here.
            val json = JSONObject(message)
            val janus = json.optString("janus")
            when (janus) {
                "keepalive" -> Logger.i(
                    FlyExtensions.getTAG(this), " #avcall  Got a keepalive event on session ${getSessionId()}"
                )
                "ack" -> Logger.v(FlyExtensions.getTAG(this), " #avcall  Just an ack")
                "success" -> {
                    val transactionId = json.optString("transaction")
                    // The callback runs before the entry is removed; an unknown id makes both
                    // steps no-ops.
                    transactions[transactionId]?.transactionCallback?.onSuccess(json)
                    transactions.remove(transactionId)
                }
                "error" -> {
                    val transactionId = json.optString("transaction")
                    transactions[transactionId]?.transactionCallback?.onError(json)
                    transactions.remove(transactionId)
                }
                "hangup" -> {
                    // Hangup and slowlink messages are only logged with their sender and session;
                    // no state changes.
                    val sender = BigInteger(json.optString("sender"))
                    val session_id = BigInteger(json.optString("session_id"))
                    val reason = json.optString("reason")
                    Logger.i(
                        FlyExtensions.getTAG(this),
                        " #avcall   #websocket   #joinCall  Hangup received from: $sender reason: $reason sessionId: $session_id"
                    )
                }
                "slowlink" -> {
                    val sender = BigInteger(json.optString("sender"))
                    val session_id = BigInteger(json.optString("session_id"))
                    val userJid = getDisplay(sender)
                    Logger.v(
                        FlyExtensions.getTAG(this),
                        " #avcall   #websocket   #joinCall  Got janus slowlink from $userJid on session $session_id"
                    )
                }
                "media" -> Logger.i(FlyExtensions.getTAG(this), " #avcall  Got a media event on session ${getSessionId()}")
                "timeout" -> Logger.i(FlyExtensions.getTAG(this), " #avcall  Timeout on session ${getSessionId()}")
                "detached" -> Logger.i(FlyExtensions.getTAG(this), " #avcall  Got a detached event on session ${getSessionId()}")
                "webrtcup" -> Logger.i(FlyExtensions.getTAG(this), " #avcall  Got a webrtcup event on session ${getSessionId()}")
                "server_info" -> Logger.i(FlyExtensions.getTAG(this), " #avcall  Got a server_info event on session ${getSessionId()}")
                "trickle" -> {
                    Logger.i(FlyExtensions.getTAG(this), " #avcall  Got a trickle event!!")
                    // The sender field names the handle the candidate belongs to.
                    handleRemoteIceCandidate(BigInteger(json.optString("sender")), json.optJSONObject("candidate"))
                }
                // A handle-specific event has been received
                "event" -> {
                    // Events for unknown handles are dropped. For a known handle the videoroom
                    // type is handled first. createSubscribers then runs for every event type, so
                    // publishers lists and JSEPs are processed whatever the type.
                    val handle = getHandleForSender(json)
                    if (handle != null) {
                        val pluginData = json.optJSONObject("plugindata")!!
                        val data = pluginData.optJSONObject("data")
                        when (data.optString("videoroom")) {
                            "created" -> {
                                val transactionId = json.optString("transaction")
                                // Room-created replies that arrive as events complete the
                                // create-room transaction here; this branch expects the
                                // transaction to still be registered.
                                transactions[transactionId]!!.transactionCallback?.onSuccess(json)
                                transactions.remove(transactionId)
                            }
                            "joined" -> handle.handleEvents!!.onJoined(handle)

                            // An event related to the handling of publishers for the Publisher
                            "event" -> publishersHandleEvents(data)

                            // A publisher from the room is talking
                            "talking" -> {
                                // Talking events name a feed id. An unknown feed falls back to the
                                // local publisher's display, so the local user's own talking
                                // events resolve to it.
                                val userJid = feedIdHandles[data.optString("id")]?.getDisplay()
                                    ?: getDisplay(publisherHandleId)
                                // optDouble yields NaN when the audio level is missing.
                                val talkingValue = data.optDouble("audio-level-dBov-avg")
                                janusRTCEventsListener?.onSpeaking(userJid, talkingValue)
                            }

                            // A publisher from the room stopped talking
                            "stopped-talking" -> {
                                val userJid = feedIdHandles[data.optString("id")]?.getDisplay()
                                    ?: getDisplay(publisherHandleId)
                                val talkingValue = data.optDouble("audio-level-dBov-avg")
                                janusRTCEventsListener?.onStoppedSpeaking(userJid, talkingValue)
                            }

                            "slow_link" -> LogMessage.d("slow_link", "Slow_link received from janus  jid: ${getDisplay(BigInteger(json.optString("sender")))} CurrentUserJid: ${Prefs.getUserJID()}")

                        }
                        // Publishers and JSEP carried by the event, if any
                        createSubscribers(data, json, handle)
                    }
                }
                else -> Logger.e(FlyExtensions.getTAG(this), " #avcall  Unknown message/event:  $janus")
            }
        } catch (e: JSONException) {
            Logger.e(FlyExtensions.getTAG(this), e)
        }
    }

    /**
     * A leaving field names the feed that left. Its subscriber handle's onLeaving starts the leave
     * handling; an unknown feed is only logged.
     */
    private fun publishersHandleEvents(data: JSONObject) {
        val publisherLeaving = data.optString("leaving")
        if (!TextUtils.isEmpty(publisherLeaving)) {
            CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  publishersHandleEvents: leaving:$publisherLeaving \n$data")
            val publisher = feedIdHandles[publisherLeaving]
            if (publisher != null && publisher.getHandleId() != null) {
                CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  publishersHandleEvents onLeaving handleId: ${publisher.getHandleId()}")
                publisher.handleEvents?.onLeaving(publisher)
            } else {
                CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  publishersHandleEvents onLeaving handleId seems null!! ${publisher?.getHandleId()} for data \n$data")
            }
        }
    }

    /**
     * Log a Janus transaction error.
     * @param obj The error message.
     */
    fun reportError(obj: JSONObject) {
        // Only logs; each caller decides any recovery.
        Logger.e(FlyExtensions.getTAG(this), " #avcall   #joinCall   #Janus  Janus transaction error: $obj")
        CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  reportError \n$obj", true)
    }

    /**
     * Lets the next checkAndStartReconnectionToJanus win getAndSet and start a new attempt.
     */
    private fun resetReconnecting() {
        isReconnecting.set(false)
    }

    /**
     * Send a request to delete a room.
     */
    private fun sendDestroyRoom() {
        Logger.i(
            FlyExtensions.getTAG(this),
            " #avcall   #Janus  sendDestroyRoom: $roomId"
        )
        CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  sendDestroyRoom: $roomId")
        // Sent with a fresh transaction id that is never registered, so its reply matches no
        // callback and is ignored.
        sendToWebSocketServer(JanusVideoRoom.destroyRoom(Janus.getRandomString(), getSessionId(), publisherHandleId, roomId))
    }

    /**
     * Send a request to join the room as a subscriber.
     * @param handle The subscriber handle.
     */
    internal fun joinRoomAsSubscriber(handle: JanusHandle) {
        Logger.i(
            FlyExtensions.getTAG(this),
            " #avcall   #Janus  joinRoomAsSubscriber: ${handle.getDisplay()}"
        )
        CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  joinRoomAsSubscriber: ${handle.getDisplay()} handle:${handle.getHandleId()}")
        Logger.d(FlyExtensions.getTAG(this), "$ #JanusDebugSocket  sendJoinRoomAsSubscriber joinRoomAsSubscriber: ${handle.getDisplay()}")
        val handleId = handle.getHandleId()
        val feedId = handle.getFeedId()
        // Subscribes using the handle's feed id, which createHandleForSubscriber sets before
        // calling this. The reply comes back as an event for this handle.
        val data = JanusVideoRoom.joinRoomAsSubscriber(getSessionId(), handleId, roomId, feedId!!)
        sendToWebSocketServer(data)
    }

    /**
     * Send a request to create a room.
     * @param janusHandle The handle.
     * @param roomName The name of the room.
     * @param roomSecret The secret of the room.
     */
    fun sendCreateRoom(janusHandle: JanusHandle, roomName: String?, roomSecret: String?, sendCallActionResponse: Boolean = false, createRoomErrorCode: Int = 0) {
        CallLogger.callTestingLog("sendCreateRoom called..")
        CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  creating janus room")
        // Creates a room for the given handle. For a regular call, the server's room id replaces
        // roomId, the listener gets onRoomCreated and the handle joins as publisher. For a meet
        // link the handle joins when the reply signals an existing room or meet behaviour still
        // holds. On error, handleErrorSendCreateRoom decides between joining and reporting.
        val transaction = JanusTransaction(Janus.getRandomString())
        transaction.transactionCallback = object : TransactionCallback {
            override fun onSuccess(jo: JSONObject) {
                CallLogger.callTestingLog("Room Created Successfully handleId: ----${janusHandle.getHandleId()}")
                CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow   create janus room success with handleId ----${janusHandle.getHandleId()}", false)
                Logger.i(FlyExtensions.getTAG(this), " #avcall   #joinCall   janus room created success")
                val data = jo.optJSONObject("plugindata").optJSONObject("data")
                if (!GroupCallUtils.isCallLinkBehaviourMeet()) {
                    // Only regular calls take the room id from the reply; meet links keep the
                    // roomId they were given.
                    roomId = (data.optString("room"))!!
                    val permanent = data.optBoolean("permanent")
                    CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow   janus Room created success with permanent : $permanent id: $roomId ")
                    CallLogger.callTestingLog("Janus Room created success with permanent : $permanent roomId: $roomId")
                    Logger.d(FlyExtensions.getTAG(this), " #JanusDebugSocket  #JANUS Room Created Success ROOM ID:" + roomId)
                    janusRTCEventsListener!!.onRoomCreated(roomId, janusHandle.getHandleId())
                    sendJoinRoomAsPublisher(janusHandle.getHandleId())
                } else {
                    try {
                        val errorCode: String? = data.optString("error_code")
                        val errorMsg = data.optString("error").contains("already exists")

                        Logger.i(FlyExtensions.getTAG(this), " #avcall   #joinCall  onSuccess janus Room created errorCode : $errorCode errorMsg: $errorMsg ")
                        Logger.d(FlyExtensions.getTAG(this), "$ #JanusDebugSocket  janus room created success with error code:$errorCode")
                        // This branch is reached only when meet behaviour was true, so the join is
                        // sent whenever it still is, whatever the error fields hold.
                        if (errorCode == "427" || errorMsg || GroupCallUtils.isCallLinkBehaviourMeet()) {
                            CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  onSuccess sendJoinRoomAsPublisher ")
                            sendJoinRoomAsPublisher(janusHandle.getHandleId())
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onError(jo: JSONObject) {
                CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  janus room create failure!! \n$jo", true)
                Logger.d(FlyExtensions.getTAG(this), "$ #JanusDebugSocket  janus room created with error!!")
                reportError(jo)
                handleErrorSendCreateRoom(janusHandle, sendCallActionResponse, createRoomErrorCode)
            }
        }
        transactions[transaction.getId()] = transaction
        // sendCallActionResponse and the error code are passed on to the sender too, so a missing
        // socket also produces the call-action error when one is requested.
        sendToWebSocketServer(JanusVideoRoom.createRoom(transaction.getId(), getSessionId(), janusHandle.getHandleId(), roomName, roomSecret), sendCallActionResponse, createRoomErrorCode)
    }

    /**
     * Send a request to leave the room.
     */
    private fun sendLeaveRoom() {
        Logger.i(
            FlyExtensions.getTAG(this),
            " #avcall   #Janus  leaving from room: $roomId"
        )
        CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  leaving from room: $roomId")
        // Leaves with the publisher handle and no registered transaction, so its reply is ignored.
        val data = JanusVideoRoom.leaveFromRoom(getSessionId(), publisherHandleId)
        sendToWebSocketServer(data)
    }

    /**
     * @param obj The JSONObject to write to the WebSocket connection.
     */
    private fun sendToWebSocketServer(obj: JSONObject, sendCallActionResponse: Boolean = false, errorCode: Int = 0) {
        Logger.v(
            FlyExtensions.getTAG(this),
            " #avcall   #websocket   #Janus   #joinCall  sendToWebSocketServer: $obj"
        )
        // A null socket drops the request without telling the caller. The call-action error is
        // sent only if sendCallActionResponse is true.
        if (mWebSocket != null) {
            CallLogger.callTestingLog("Websocket Request Sent---" + obj)
            mWebSocket!!.send(obj.toString())
        } else {
            Logger.e(
                FlyExtensions.getTAG(this),
                " #avcall   #websocket   #Janus   #joinCall  sendToWebSocketServer: webSocket not initialized yet"
            )
            if (sendCallActionResponse)
                CallManager.sendCallActionMessage(FlyExtensions.getString(R.string.fly_info_action_make_call_error_process_call), false, errorCode, true)
        }
    }

    /**
     * Text match on the serialised array rather than a parse: feed id 12 matches an entry written
     * as "id":"12", and the closing quote keeps 123 from matching it.
     */
    private fun isFeedIdInPublisherArray(array: JSONArray, feedId: String): Boolean {
        return array.toString().contains(""""id":"$feedId"""")
    }

    /**
     * Cleaning up the WebSocket connection.
     */
    fun close() {
        // Stops both timers first so neither runs against the closed socket.
        mHandler.removeCallbacks(keepAliveRunnable)
        mHandler.removeCallbacks(reconnectRunnable)
        mWebSocket?.close(SOCKET_CONNECTION_CLEAN_UP_CODE, SOCKET_CONNECTION_CLEAN_UP_REASON)
        // Clearing the reference turns later sends into no-ops and keeps onFailure from
        // reconnecting.
        mWebSocket = null
        // Resetting retryCount gives a later initConnection a full retry allowance.
        retryCount = 0
        CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  close janus webSocket connection")
        CallLogger.callTestingLog("closed janus webSocket connection", true)
        Logger.d(FlyExtensions.getTAG(this), " #avcall   #websocket   #Janus   #makeconnection  closed janus webSocket connection")
    }

    /**
     * Closes the socket for a reconnection. Unlike close(), it keeps mWebSocket, retryCount and
     * any pending reconnect runnable, and stops only the keep-alive loop.
     */
    fun closeJanusWebsocketToHandleReconnection() {
        Logger.d(FlyExtensions.getTAG(this), " #reconnection  closeJanusWebsocketToHandleReconnection")
        mHandler.removeCallbacks(keepAliveRunnable)
        mWebSocket?.close(SOCKET_CONNECTION_CLEAN_UP_CODE, "closing for reconnection")
    }

    /**
     * Attaches the video-room plugin as the local publisher. On success the handle gets the local
     * display, becomes publisherHandleId and is stored in handles. The room is then created for
     * meet links or when roomId is empty, and joined directly otherwise. Needs a session first,
     * since the attach uses getSessionId().
     */
    fun createHandleForPublisher() {
        CallLogger.callTestingLog("createHandleForPublisher called..")
        Logger.i(FlyExtensions.getTAG(this), " #avcall   #joinCall   #Janus  createHandleForPublisher")
        CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow   createHandleForPublisher")
        // Clears the local reconnecting state before the new attach.
        GroupCallUtils.setLocalUserInReconnectionState(false)
        val transaction = JanusTransaction(Janus.getRandomString())
        transaction.transactionCallback = object : TransactionCallback {
            override fun onSuccess(jo: JSONObject) {
                Logger.d(FlyExtensions.getTAG(JanusWebSocketClient@this), " #avcall   #joinCall   #Janus  created handle for publisher " + jo)
                // The handle id comes from data.id of the attach reply.
                val handle = JanusHandle(jo.optJSONObject("data").optString("id").toBigInteger())
                handle.handleEvents = object : JanusHandleEvents {
                    override fun onJoined(handle: JanusHandle) {
                        Logger.i(FlyExtensions.getTAG(JanusWebSocketClient@this), " #avcall  Successfully joined room: " + roomId + " as publisher now publish the stream")
                        CallLogger.callLog(FlyExtensions.getTAG(JanusWebSocketClient@this), " #callflow   Successfully joined room: $roomId as publisher")
                        CallLogger.callTestingLog("Janus Start Publishing..")
                        CallLogger.callLog(FlyExtensions.getTAG(JanusWebSocketClient@this), " #callflow  resetReconnecting Janus")
                        // Joining ends a reconnection round, so isReconnecting is cleared here as
                        // well as in onOpen.
                        resetReconnecting()
                        janusRTCEventsListener!!.onPublisherJoined(handle.getHandleId())
                        Logger.d(FlyExtensions.getTAG(JanusWebSocketClient@this), "$ #JanusDebugSocket  sends join request")
                        // In standby state the call-status check is skipped, though the listener
                        // has already been told the publisher joined.
                        if (GroupCallUtils.isCallStandByState())
                            return

                        // Start checking the call status while the call is not connected yet
                        if (GroupCallUtils.isUserInCall() && GroupCallUtils.isCallEnded().not() && GroupCallUtils.isCallConnected().not())
                            janusRTCEventsListener?.onCheckCallStatusTimer()
                    }

                    override fun onLeaving(handle: JanusHandle) {
                        Logger.i(FlyExtensions.getTAG(JanusWebSocketClient@this), " #avcall  ${handle.getHandleId()} left the room user is ${handle.getDisplay()}")
                        CallLogger.callLog(FlyExtensions.getTAG(JanusWebSocketClient@this), " #callflow  ${handle.getHandleId()} left the room user is ${handle.getDisplay()}")
                        // The publisher handle's leaving is handled as a detach through
                        // handleSubscriberOnLeaving.
                        handleSubscriberOnLeaving(handle)
                    }

                    override fun onRemoteJsep(handle: JanusHandle, jsep: JSONObject) {
                        Logger.v(FlyExtensions.getTAG(JanusWebSocketClient@this), " #avcall  Answering a publisher " + handle.getDisplay() + "..")
                        CallLogger.callLog(FlyExtensions.getTAG(JanusWebSocketClient@this), " #callflow  Answering a publisher  " + handle.getDisplay() + "..")
                        CallLogger.callLog(FlyExtensions.getTAG(JanusWebSocketClient@this), " #callflow  onRemoteJsep publisher  userid:${handle.getDisplay()} with jsep: $jsep")
                        CallLogger.callTestingLog("JANUS Publisher Handle for answer: " + handle.getDisplay())
                        janusRTCEventsListener!!.onPublisherRemoteJsep(handle.getHandleId(), jsep)
                    }
                }
                Logger.d(FlyExtensions.getTAG(JanusWebSocketClient@this), " #Janus   AddUserRole Display: " + display)
                handle.setDisplay(display)
                // publisherHandleId is set before the room request, so sendLeaveRoom and
                // sendDestroyRoom target this handle.
                publisherHandleId = handle.getHandleId()
                handles[handle.getHandleId()] = handle
                if (GroupCallUtils.isCallLinkBehaviourMeet() || roomId.isEmpty()) {
                    // A meet link, or an outgoing call that has no room yet, first creates the
                    // room. An existing meet room then falls through to a join.
                    sendCreateRoom(handle, roomId, null, createRoomErrorCode = 100611)
                } else {
                    sendJoinRoomAsPublisher(handle.getHandleId())
                }
            }

            override fun onError(jo: JSONObject) {
                Logger.d(FlyExtensions.getTAG(JanusWebSocketClient@this), " #avcall   #joinCall   #Janus  handle created failure" + jo)
                reportError(jo)
            }
        }
        transactions[transaction.getId()] = transaction
        CallLogger.callTestingLog("createHandleForPublisher Request start Websocket..")
        // The attach passes true and 100611, so a missing socket triggers the call-action error
        // with that code.
        sendToWebSocketServer(Janus.attachToVideoRoomPlugin(transaction.getId(), getSessionId()), true, 100611)
    }

    /**
     * Create a handle for Subscriber.
     * @param feedId In Janus, this is the ID of the publisher.
     * @param displayid The display name of the publisher.
     */
    fun createHandleForSubscriber(feedId: String, displayid: String) {
        // Builds a subscriber for a remote publisher's feed. The display id is normalised, and the
        // local user and users in the reconnecting list are skipped. Otherwise a plugin attach is
        // sent, and its success stores the handle under its feed id and joins it as subscriber.
        var userJid = displayid
        CallLogger.callLog(
                FlyExtensions.getTAG(this),
                " #callflow  createHandleForSubscriber userJid $userJid roomId:" + this.roomId + " feedId:" + feedId,
                false
        )
        CallLogger.callTestingLog("SDK------ createHandleForSubscriber: janus-->incomingDisplayID: $userJid roomId:$roomId currentDisplayId : $display")
        userJid = validatePublisherDisplayId(userJid)
        CallLogger.callTestingLog("SDK------ createHandleForSubscriber after validation-------------->display : ${userJid} roomId:$roomId")
        // Compared after normalisation, so the local user is recognised even when the server
        // reports the id under another domain.
        if (userJid == display) {
            Logger.i(FlyExtensions.getTAG(this), " #avcall  skip createHandleForSubscriber for own publisher: $userJid")
            CallLogger.callTestingLog("SDK------ Skip createHandleForSubscriber for own publisher: $userJid", true)
            return
        }

        // A user in the reconnecting list gets no new subscriber handle here.
        if (GroupCallUtils.isUserInReconnectingList(userJid)) {
            CallLogger.callTestingLog("SDK------ Skip createHandleForSubscriber isUserInReconnectingList available for own publisher: $userJid", true)
            CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  skip createHandleForSubscriber for reconnecting publisher: $userJid")
            return
        }
        Logger.d(FlyExtensions.getTAG(this), " #JanusDebugSocket   SUBSCRIBER Handle Created ID : feedId $feedId  display:$userJid")
        val transaction = JanusTransaction(Janus.getRandomString())
        transaction.transactionCallback = object : TransactionCallback {
            override fun onSuccess(jo: JSONObject) {
                val handle = JanusHandle(BigInteger(jo.optJSONObject("data").optString("id")))
                // Feed id and display are set before the handle is stored: joinRoomAsSubscriber
                // needs the feed id, and later events read the display.
                handle.setFeedId(feedId)
                handle.setDisplay(userJid)
                Logger.i(FlyExtensions.getTAG(JanusWebSocketClient@this), " #avcall  Successfully created handle for $userJid as a Subscriber")
                CallLogger.callLog(FlyExtensions.getTAG(JanusWebSocketClient@this), " #callflow  onSuccess create handle for Subscriber: $userJid id : ${handle.getHandleId()}")
                handle.handleEvents = object : JanusHandleEvents {
                    override fun onJoined(handle: JanusHandle) {
                        Logger.i(FlyExtensions.getTAG(JanusWebSocketClient@this), " #avcall  Successfully joined room: $roomId as Subscriber now start receiving the stream with handleid :" + handle.getHandleId())
                        CallLogger.callTestingLog("JANUS Subscriber Successfully joined room: $roomId")
                        CallLogger.callLog(FlyExtensions.getTAG(JanusWebSocketClient@this), " #callflow  Successfully joined room: $roomId as Subscriber " + handle.getDisplay() + " id: ${handle.getHandleId()}")
                    }

                    override fun onLeaving(handle: JanusHandle) {
                        Logger.i(
                                FlyExtensions.getTAG(JanusWebSocketClient@this),
                                " #avcall  ${handle.getHandleId()} left the room as subscriber on display: ${handle.getDisplay()}"
                        )
                        CallLogger.callLog(
                                FlyExtensions.getTAG(JanusWebSocketClient@this),
                                " #callflow  ${handle.getHandleId()} left the room as subscriber  user is ${handle.getDisplay()}"
                        )
                        CallLogger.callTestingLog(
                                "onLeaving Call ID-- ${handle.getHandleId()} this left the room as subscriber  user is ${handle.getDisplay()} iscallEnded: ${GroupCallUtils.isCallEnded()}"
                        )
                        // A subscriber whose display equals the local user's JID, ignoring case,
                        // reports the current user as left.
                        if (handle.getDisplay().equals(Prefs.getUserJID(), true)) {
                            janusRTCEventsListener?.onUserLeft(CallManager.getCurrentUserId(), 4)
                        } else {
                            val userStatus = GroupCallUtils.getCallStatus(getDisplay(handle.getHandleId()))
                            CallLogger.callTestingLog("SDK------onLeaving call left from publisher: $userStatus")
                            val isUserJidInReconnectingList = GroupCallUtils.isUserInReconnectingList(handle.getDisplay())
                            // Status Reconnecting, ATTENDED or Connected, or presence in the
                            // reconnecting list, counts as a temporary drop and posts no leave.
                            val isCallReconnecting = when {
                                userStatus.equals("Reconnecting", true) -> true
                                userStatus.equals("ATTENDED", true) -> true
                                userStatus.equals("Connected", true) -> true
                                isUserJidInReconnectingList -> true
                                else -> false
                            }
                            CallLogger.callLog(FlyExtensions.getTAG(JanusWebSocketClient@this), " #callflow  onLeaving isCallReconnecting:$isCallReconnecting isUserJidInReconnectingList:$isUserJidInReconnectingList publisher: ${getDisplay(handle.getHandleId())} userStatus:$userStatus ${GroupCallUtils.getReconnectingUsersList().size}")
                            // A real leave while the call runs: the listener is told, retryCount
                            // is cleared, and checkAndSendDestroyRequest sends a leave, plus a
                            // destroy if few users remain.
                            if (isCallReconnecting.not() && GroupCallUtils.isCallEnded().not()) {
                                janusRTCEventsListener?.onUserLeft(handle.getDisplay(), 4)
                                //clear retry count for socket reconnection
                                retryCount = 0
                                checkAndSendDestroyRequest()
                            } else {
                                CallLogger.callLog(FlyExtensions.getTAG(JanusWebSocketClient@this), " #callflow  Reconnecting ${handle.getDisplay()} already available so not posting disconnect update!!")
                            }
                        }
                    }

                    override fun onRemoteJsep(handle: JanusHandle, jsep: JSONObject) {
                        Logger.d(
                                FlyExtensions.getTAG(JanusWebSocketClient@this),
                                " #JanusDebugSocket  PostProcessing Remote JSEP"
                        )
                        CallLogger.callLog(FlyExtensions.getTAG(JanusWebSocketClient@this), " #callflow  ${handle.getHandleId()} onRemoteJsep from subscriber  ${handle.getDisplay()}:" + jsep)
                        Logger.v(FlyExtensions.getTAG(JanusWebSocketClient@this), " #avcall  Answering a publisher " + handle.getDisplay() + " ..")
                        // The remote user is added as a call participant once, before the listener
                        // gets the JSEP.
                        if (!GroupCallUtils.isCallParticipant(handle.getDisplay()))
                            GroupCallUtils.addCallParticipant(handle.getDisplay())
                        janusRTCEventsListener!!.onSubscriberHandleRemoteJsep(handle.getHandleId(), jsep)
                    }
                }
                // feedIdHandles is filled before the join request is sent; handles is filled after
                // it.
                feedIdHandles[feedId] = handle
                joinRoomAsSubscriber(handle)
                handles[handle.getHandleId()] = handle
            }

            override fun onError(jo: JSONObject) {
                Logger.d(FlyExtensions.getTAG(JanusWebSocketClient@this), " #avcall   #joinCall   #Janus  error on creating handle for subscriber on id" + jo)
                Logger.d(FlyExtensions.getTAG(JanusWebSocketClient@this), "$ #JanusDebugSocket  success joined room  request as Subscriber")
                reportError(jo)
            }
        }
        transactions[transaction.getId()] = transaction
        CallLogger.callTestingLog("SDK------ createHandleForSubscriber Request Sent sessionId: ${getSessionId()}")
        sendToWebSocketServer(Janus.attachToVideoRoomPlugin(transaction.getId(), getSessionId()))
    }

    /**
     * Get the display of a handle.
     * @param handleId The handle.
     * @return Display.
     */
    fun getDisplay(handleId: BigInteger): String {
        val display = handles[handleId]?.getDisplay() ?: ""
        Logger.v(FlyExtensions.getTAG(this), " #avcall   #Janus  getDisplay for handleId : $handleId display: $display")
        return display
    }

    /**
     * Reverse lookup by scanning feedIdHandles. It returns the last matching feed id in iteration
     * order, or null.
     */
    fun getFeedIdForGivenHandleId(handleId: BigInteger): String? {
        var feedIdForHandle: String? = null
        for ((key, value) in feedIdHandles) {
            if (value.getHandleId() == handleId) feedIdForHandle = key
        }
        return feedIdForHandle
    }

    /**
     * Returns the subscriber JanusHandle for the feed id, or null when none exists.
     */
    fun getJanusHandleId(userFeedId: String): JanusHandle? {
        return if (feedIdHandles.containsKey(userFeedId)) feedIdHandles[userFeedId] else null
    }

    fun getPublisherHandleId(): BigInteger {
        return publisherHandleId
    }

    /**
     * Builds a fresh OkHttpClient and opens a new WebSocket on every call, replacing mWebSocket.
     * newWebSocket returns at once, and the outcome arrives in webSocketListener.
     */
    fun initConnection() {
        CallLogger.callTestingLog("Janus initConnection start.")
        Logger.i(FlyExtensions.getTAG(this), " #avcall   #websocket   #joinCall   #Janus  initConnection")
        CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  initConnection to Janus Server retryCOunt:$retryCount")

        Logger.d(FlyExtensions.getTAG(this), "$ #Janus  Janus websocket start connection")
        // Sixty-second connect, read and write timeouts; the interceptor adds the subprotocol
        // header to the upgrade request.
        val client = OkHttpClient.Builder()
            .addInterceptor(object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    // Janus expects its websocket subprotocol
                    val request = chain.request().newBuilder()
                        .header("Sec-WebSocket-Protocol", "janus-protocol")
                        .build()
                    return chain.proceed(request)
                }
            })
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60,TimeUnit.SECONDS)
            .build()

        CallLogger.callTestingLog("Janus initConnection janusWebSocketUrl: $janusWebSocketUrl")
        // Replacing mWebSocket here does not close a previous socket.
        mWebSocket = client.newWebSocket(
            Request.Builder().url(janusWebSocketUrl).build(), webSocketListener
        )
        CallLogger.callTestingLog("Janus initConnection Request sent success.")
    }

    /**
     * Check if there is already a Subscriber handle with that id.
     * @param userFeedId In Janus, this is the ID of the publisher.
     * @return Is present.
     */
    fun isFeedIdPresent(userFeedId: String) = feedIdHandles.containsKey(userFeedId)

    fun isJanusWebSocketReconnecting(): Boolean = isReconnecting.get()

    /**
     * Leaving the room goes through the same destroy decision as a remote user's leave.
     */
    fun leaveRoom() {
        CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  leaveRoom handlesAvailable: ${handles.size} getAvailableCallUsersList: ${GroupCallUtils.getAvailableCallUsersList().size}")
        checkAndSendDestroyRequest()
    }

    /**
     * Only forgets the handle locally; no detach is sent.
     */
    fun removeJanusHandle(handleId: BigInteger) {
        Logger.i(FlyExtensions.getTAG(this), " #avcall   #Janus  remove handle for: ${getDisplay(handleId)}")
        CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  remove handle for: ${getDisplay(handleId)}")
        handles.remove(handleId)
    }

    /**
     * Both arguments must be non-null. The answer is sent on the subscriber handle with the
     * current session id.
     */
    fun sendAnswerForSubscriber(handleId: BigInteger?, description: SessionDescription?) {
        Logger.d(FlyExtensions.getTAG(this), "$ #JanusDebugSocket  sendAnswerForSubscriber: handleId $handleId sdp:$description")
        val sessionId = getSessionId()
        val data = JanusVideoRoom.createAnswerForSubscriber(sessionId, handleId!!, description!!)
        sendToWebSocketServer(data)
    }

    /**
     * Send a configure request with a new bitrate.
     * @param handleId The handle.
     * @param newBitrate The Bitrate of Call.
     */
    fun sendConfigureRequest(handleId: BigInteger, newBitrate: Int) {
        Logger.d(FlyExtensions.getTAG(this), " #avcall   #slowlink   #Janus  sendConfigureRequest() newBitrate :$newBitrate")
        CallLogger.callTestingLog("sendConfigureRequest---> newBitrate :$newBitrate userJId: ${getDisplay(handleId)} mSessionId: ${getSessionId()}")
        LogMessage.d("Slow_link", "Send from Janus newBitrate :$newBitrate userJId: ${getDisplay(handleId)} mSessionId: ${getSessionId()}")

        // Builds a bitrate configure message for the handle. No transaction is registered, so its
        // reply is ignored.
        val data = JanusVideoRoom.configureBitrate(getSessionId(), handleId, newBitrate)
        sendToWebSocketServer(data)
    }

    /**
     * Send an ice candidate to Janus.
     * @param handleId The handle.
     * @param candidate The ice candidate.
     */
    fun sendIceCandidate(handleId: BigInteger?, candidate: IceCandidate?) {
        Logger.d(FlyExtensions.getTAG(this), "$ #JanusDebugSocket  sendIceCandidate: handleId $handleId  iceCandidate:$candidate")
        val sessionId = getSessionId()
        val data = Janus.trickleIceCandidate(sessionId, handleId!!, candidate!!)
        sendToWebSocketServer(data)
    }

    /**
     * Build the trickle completed message for the handle.
     * @param handleId the handle.
     */
    fun sendIceCandidateComplete(handleId: BigInteger?) {
        Janus.trickleIceCandidateComplete(getSessionId(), handleId!!)
    }

    /**
     * Send a request to join the room as a publisher.
     * @param handleId The handle.
     */
    fun sendJoinRoomAsPublisher(handleId: BigInteger, sendCallActionResponse: Boolean = false, errorCode: Int = 0) {
        Logger.i(FlyExtensions.getTAG(this), " #avcall   #joinCall   #Janus  sendJoinRoomAsPublisher: janus $display roomId:$roomId")
        CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  sendJoinRoomAsPublisher: janus $display roomId:$roomId", false)
        Logger.d(FlyExtensions.getTAG(this), "$ #JanusDebugSocket  sendJoinRoomAsPublisher: janus $display roomId:$roomId\"")
        // Joins roomId with the local display id, so roomId must already be set, either given or
        // taken from room creation.
        val data = JanusVideoRoom.joinRoomAsPublisher(getSessionId(), handleId, roomId, display)
        sendToWebSocketServer(data, sendCallActionResponse, errorCode)
    }

    /**
     * Send the publisher's offer SDP to the room.
     * @param handleId The handle.
     * @param description The description of SDP.
     */
    fun sendOfferForPublisher(handleId: BigInteger?, description: SessionDescription?) {
        Logger.d(FlyExtensions.getTAG(this), " #JanusDebugSocket  sendOfferForPublisher: handleId " + handleId + " sdp:" + description)
        val sessionId = getSessionId()
        // Publishes the local offer on the publisher handle with the current session id; both
        // arguments must be non-null.
        val data = JanusVideoRoom.publishMediaToRoom(sessionId, handleId!!, description!!)
        sendToWebSocketServer(data)
    }

    //Changing call quality based on network quality
    fun sendRealTimeConfigureRequest(handleId: BigInteger, newBitrate: Int, networkState: CallAudioStatsChecking.NetworkState) {
        Logger.d(FlyExtensions.getTAG(this), " #avcall   #slowlink   #Janus  sendConfigureRequest() newBitrate :$newBitrate")
        CallLogger.callTestingLog("sendRealTimeConfigureRequest---> newBitrate :$newBitrate userJId: ${getDisplay(handleId)} mSessionId: ${getSessionId()} networkState: $networkState")
        // Sends the same configure message as sendConfigureRequest; networkState is only logged.
        val data = JanusVideoRoom.configureBitrate(getSessionId(), handleId, newBitrate)
        sendToWebSocketServer(data)
    }

    fun setJanusRTCEventsListener(listener: JanusRTCEventsListener?) {
        janusRTCEventsListener = listener
    }

    /**
     * Marks a reconnection as in progress, so checkAndStartReconnectionToJanus starts no other
     * until the flag is reset.
     */
    internal fun setJanusWebSocketReconnecting() = isReconnecting.set(true)

    fun setPublisherRejoinedStatus(isRejoined: Boolean) {
        publisherRejoined = isRejoined
    }

    /**
     * Call before the session is created: createSession's success reads callDirection, and later
     * room requests read roomId.
     */
    fun updateCallInfo(callDirection: String, roomId: String) {
        this.callDirection = callDirection
        this.roomId = roomId
    }
}
