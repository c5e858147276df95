/*
 * Holds one Socket.IO connection to the call signalling server as a process-wide singleton. The
 * library's own reconnection is switched off and a timer-driven retry takes its place. Callers get
 * the instance through getInstance(host), register handlers with updateEventListeners, then call
 * connect; the emitting methods build JSON payloads and send them on named events. On connect,
 * queued engage actions from the database are flushed and any pending retry is cancelled. On a
 * disconnect that is not part of web login, reconnect schedules a single connect attempt after
 * 2000 ms, and close shuts everything down and clears the singleton.
 */
package com.norroria.flycall.webrtc

import com.norroria.FlyExtensions
import com.norroria.flycall.call.utils.GroupCallUtils
import com.norroria.flycall.webrtc.api.CallManager
import com.norroria.flycall.webrtc.api.WebRtcUtils
import com.norroria.flycommons.LogMessage
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.service.OfflineActionServiceHandler
import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter

import java.net.URISyntaxException
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONException
import org.json.JSONObject
import org.webrtc.Logging

/**
 * Built only through getInstance, so the host passed to a later getInstance(host) is ignored while
 * an instance exists.
 */
class SocketIOClient private constructor(host: String) {

    /**
     * Stays null when the host fails to parse in init; most methods dereference it with !!, while
     * isConnected, disconnect and connectAfterWebLogin check for null first.
     */
    private var client: Socket? = null
    /**
     * The most recently scheduled retry, kept so cancelReconnect can cancel it before it fires.
     */
    private var reconnectionTask: TimerTask? = null

    /**
     * Set by disconnect and cleared by connectAfterWebLogin; while true, onDisconnect does not
     * schedule a retry, so a deliberate disconnect stays down.
     */
    private var isWebLoginProcess = false
    private val reconnectionDelay: Long = 2000

    /**
     * getAndSet in reconnect lets only one retry be pending at a time; the flag is cleared when
     * the task runs or by cancelReconnect.
     */
    private var isReconnecting = AtomicBoolean(false)

    /**
     * Set by close and never cleared on this instance, so reconnect does nothing afterwards.
     */
    private var isClosed: Boolean = false

    /**
     * Runs the retry tasks on its own thread; close cancels it, and a cancelled Timer cannot
     * schedule again, which isClosed keeps reconnect from trying.
     */
    val timer = Timer()

    init {
        Logger.d(FlyExtensions.getTAG(this)," #avcall    #Signal   #makeconnection  init()")
        try
        {
            val option = IO.Options()
            // With the built-in reconnection off, reconnect() is the only retry path.
            option.reconnection = false
            client = IO.socket(host,option)

        }
        catch(e: URISyntaxException)
        {
            Logging.e(FlyExtensions.getTAG(this), e.toString())
        }
    }

    /**
     * Reads the stored engage offline actions, rebuilds each payload from its saved fields, sends
     * it as an ENGAGED message and deletes that entry right after its send call returns; an empty
     * list sends nothing.
     */
    private fun emitUnSentEngagePayload() {
        val engagePayload = FlyDatabaseManager.OFFLINE_ACTION.getOfflineActionByActionType("com.contus.call.engage")
        LogMessage.e(FlyExtensions.getTAG(this), "ENGAGE PAYLOAD LIST-->$engagePayload")
        CallLogger.callLog(FlyExtensions.getTAG(this)," #callsametime  ENGAGE PAYLOAD LIST-->$engagePayload")
        if (engagePayload.isNotEmpty()) {
            CallLogger.callLog(FlyExtensions.getTAG(this)," #callsametime  ENGAGE PAYLOAD available")
            engagePayload.forEach {
                val messageId = it.getJSONObjectData("id", String::class.java)
                val roomId = it.getJSONObjectData("room_id", String::class.java)
                val callType = it.getJSONObjectData("callType", String::class.java)
                val userJid = it.getJSONObjectData("userJid", String::class.java)
                val payloadData = JSONObject()
                payloadData.put("callType", callType)
                payloadData.put("userJid", userJid)
                // The device marker is fixed for every replayed payload.
                payloadData.put("callerDevice", "android")
                sendEngageMessage(roomId, "ENGAGED", payloadData, messageId)
                FlyDatabaseManager.OFFLINE_ACTION.deleteOfflineActionEntry(it)
            }
        }
    }

    /**
     * Uses the same envelope as sendMessage (from, type, room, payload), with a null messageId
     * sent as an empty from; any exception, including a null client, is caught and logged.
     */
    private fun sendEngageMessage(roomId : String,type : String,payload : JSONObject,messageId : String?) {
        val content = JSONObject()
        try {
            LogMessage.e(FlyExtensions.getTAG(OfflineActionServiceHandler.Companion),"room-->$roomId::type-->$type::payload-->$payload::from-->$messageId")
            if (messageId == null) {
                content.put("from", "")
            } else {
                content.put("from", messageId)
            }
            content.put("type", type)
            content.put("room", roomId)
            content.put("payload", payload)
            client!!.emit(MESSAGE_EVENT, content)
            CallLogger.callLog(FlyExtensions.getTAG(this)," #callsametime  Sent ENGAGE PAYLOAD in onConnected Socket")
        }
        catch (ex: Exception) {
            Logging.e(FlyExtensions.getTAG(OfflineActionServiceHandler.Companion),ex.toString())
        }
    }

    /**
     * Flushes queued engage payloads first, then clears the retry state so a later disconnect can
     * schedule a new attempt.
     */
    private val onConnect = Emitter.Listener {
        Logger.d(FlyExtensions.getTAG(this)," #avcall   #Signal  Socket onConnect")
        CallLogger.callLog(FlyExtensions.getTAG(this)," #callflow  Signal Socket onConnected")
        CallLogger.callTestingLog("Socket Connected Successfuly..")
        emitUnSentEngagePayload()
        cancelReconnect()
    }

    /**
     * Needs a non-null client. Removes the handler listeners by event name, disconnects and closes
     * the socket, then clears the singleton so the next getInstance(host) builds a fresh client.
     */
    fun close() {
        Logger.d(FlyExtensions.getTAG(this)," #avcall    #Signal  close")
        isClosed = true
        timer.cancel()
        client!!.off(ID_EVENT)
        client!!.off(MESSAGE_EVENT)
        client!!.off(CREATED)
        client!!.off(JOIN)
        client!!.off(JOINED)
        client!!.off(EXIT)
        client!!.off(SUBSCRIBED)
        client!!.off(FAILURE)
        client!!.off(DISCONNECTED)
        client!!.off(RECONNECTING)
        client!!.off(Socket.EVENT_CONNECT_ERROR)
        client!!.off(Socket.EVENT_CONNECT_TIMEOUT)
        client!!.off(Socket.EVENT_DISCONNECT)
        client!!.disconnect()
        client!!.close()
        clearInstance()
    }

    private val onConnectError = Emitter.Listener { args ->
        Logger.e(FlyExtensions.getTAG(this)," #avcall   #Signal  Socket onConnectError: " + args?.getOrNull(0))
        CallLogger.callLog(FlyExtensions.getTAG(this)," #callflow  Socket onConnectError " + args?.getOrNull(0))
       reconnect()
    }

    private val onConnectTimeout = Emitter.Listener { args ->
        Logger.e(FlyExtensions.getTAG(this)," #avcall   #Signal  Socket onConnectTimeout: " + args?.getOrNull(0))
        CallLogger.callLog(FlyExtensions.getTAG(this)," #callflow  Socket onConnectTimeout: " + args?.getOrNull(0))
        reconnect()
    }

    /**
     * Marks the local user as not connected to the signal server, then schedules a retry unless
     * the disconnect came from the web-login path.
     */
    private val onDisconnect = Emitter.Listener {
        Logger.d(FlyExtensions.getTAG(this)," #avcall   #Signal  Socket onDisconnect: " + it?.getOrNull(0))
        CallLogger.callLog(FlyExtensions.getTAG(this)," #callflow  Socket onDisconnected: " + it?.getOrNull(0)+" ")
        CallLogger.callLog(FlyExtensions.getTAG(this)," #callflow  ***Signal Socket onDisconnected!!***")
        GroupCallUtils.setUserConnectedToSignalServer(false)
        if (!isWebLoginProcess) {
            reconnect()
        }
    }

    /**
     * Called from updateEventListeners. Socket.EVENT_DISCONNECT then carries both the handler's
     * onSignalDisconnect and this onDisconnect, and the emitter calls both.
     */
    private fun setupSocketEvents() {
        client!!.on(Socket.EVENT_CONNECT, onConnect)
        client!!.on(Socket.EVENT_DISCONNECT, onDisconnect)
    }

    /**
     * Cancelling a task that has already run has no effect; resetting the flag is what lets the
     * next reconnect schedule.
     */
    fun cancelReconnect() {
        CallLogger.callLog(FlyExtensions.getTAG(this)," #callflow  cancelReconnect signal reconnect!!")
        reconnectionTask?.cancel()
        isReconnecting.set(false)
    }
    /**
     * For example, a disconnect at 0 ms schedules connect at 2000 ms; a second disconnect at 500
     * ms finds the flag set and is dropped. The task clears the flag before connecting, so a
     * failure of that attempt can schedule another.
     */
    fun reconnect() {
        Logger.d(FlyExtensions.getTAG(this)," #avcall   #Signal  Starting to reconnect isReconnecting:$isReconnecting")
        CallLogger.callTestingLog("Socket Starting to reconnect isReconnecting:$isReconnecting")
        if(!isClosed && !isReconnecting.getAndSet(true)) {
            val task = object : TimerTask() {
                override fun run() {
                    CallLogger.callLog(FlyExtensions.getTAG(this)," #callflow  Socket reconnectionTask executed")
                    CallLogger.callTestingLog("Socket reconnectionTask executed..")
                    isReconnecting.set(false)
                    client!!.connect()
                }
            }
            reconnectionTask = task
            timer.schedule(task, reconnectionDelay)
            Logger.i(FlyExtensions.getTAG(this)," #avcall  Socket will reconnect in ${reconnectionDelay}ms")
            CallLogger.callLog(FlyExtensions.getTAG(this)," #callflow  Socket will reconnect in: ${reconnectionDelay}ms")
        }
    }

    /**
     * Any exception from connecting, including a null client, is caught and printed.
     */
    fun connect() {
        try {
            client!!.connect()
            Logger.d(FlyExtensions.getTAG(this)," #avcall   Socket trying to Connect()")
            CallLogger.callLog(FlyExtensions.getTAG(this)," #avcall  Socket trying to Connect()")
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Disconnect from a web login process.
     */

    fun disconnect() {
        // Does nothing when there is no client; otherwise the flag is raised before the disconnect
        // so onDisconnect skips the retry.
        client?.let { socket ->
            isWebLoginProcess = true
             socket.disconnect()
        }
    }

    /**
     * Clears the web-login flag first so later disconnects retry again, and connects only when not
     * already connected.
     */
    fun connectAfterWebLogin() {
        isWebLoginProcess = false
        if (client != null && !isConnected()) {
            client!!.connect()
        }
    }

    /**
     * imageUrl is always empty. A JSON error is logged and the partly built payload is still
     * emitted; emit failures are caught and printed.
     */
    fun subscribeRoom(roomId: String, callLink: String, userJid: String, userName: String, roomBehavior: String) {
        try {
            val payload = JSONObject()
            val userDetail = JSONObject()
            try {
                userDetail.put("displayName", userName)
                userDetail.put("imageUrl", "")
                payload.put("room", roomId)
                payload.put("jid", userJid)
                payload.put("userDetails", userDetail)
                payload.put("roomLink", callLink)
                payload.put("behaviour", roomBehavior)
            } catch (e: JSONException) {
                Logging.e(FlyExtensions.getTAG(this), e.toString())
            }
            CallLogger.callLog(FlyExtensions.getTAG(this)," #avcall  send subscribeRoom() -> $payload")
            Logger.d(FlyExtensions.getTAG(this)," #avcall   #joinCall   #Signal  send subscribeRoom() -> $payload")
            client!!.emit(SUBSCRIBE_ROOM, payload)
        }
        catch (e:Exception){
            Logger.d(FlyExtensions.getTAG(this)," #avcall   #joinCall   #Signal  exception while trying to  subscribeRoom() ")
            e.printStackTrace()
        }
    }

    /**
     * Call this before connect, since it also attaches onConnect, which flushes queued engage
     * payloads on the first connection.
     */
    fun updateEventListeners(messageHandler: MessagingClient.MessageHandler) {
        client!!.on(ID_EVENT, messageHandler.onId)
        client!!.on(MESSAGE_EVENT, messageHandler.onMessage)
        client!!.on(CREATED, messageHandler.onCreated)
        client!!.on(JOIN, messageHandler.onJoin)
        client!!.on(JOINED, messageHandler.onJoined)
        client!!.on(EXIT, messageHandler.onExit)
        client!!.on(SUBSCRIBED, messageHandler.onSubscribed)
        client!!.on(FAILURE, messageHandler.onFailure)
        client!!.on(DISCONNECTED, messageHandler.onDisconnected)
        client!!.on(RECONNECTING, messageHandler.onReconnecting)
        client!!.on(Socket.EVENT_CONNECT_ERROR, messageHandler.onConnectError)
        client!!.on(Socket.EVENT_CONNECT_TIMEOUT, messageHandler.onConnectTimeout)
        client!!.on(Socket.EVENT_DISCONNECT, messageHandler.onSignalDisconnect)
        setupSocketEvents()
    }

    /**
     * joinMode is "link" when the call was joined through a link, otherwise "call". If the socket
     * is not connected, nothing is emitted and connect() is started; the payload is not kept, so
     * the caller has to send it again.
     */
    fun createAndJoinRoom(roomId : String,userJid: String,callType: String){
        val payload = JSONObject()
        val userDetail = JSONObject()
        var joinMode = "call"
        if(GroupCallUtils.isCallJoinedViaLink()){
            joinMode = "link"
        }
        try {
            // Falls back to an empty display name when no name helper is set.
            val displayName = CallManager.getCallNameHelper()?.getDisplayName(userJid) ?: ""
            userDetail.put("displayName", displayName)
            userDetail.put("imageUrl", "")
            payload.put("room", roomId)
            payload.put("jid", userJid)
            payload.put("callType", callType)
            payload.put("isAudioMute", GroupCallUtils.isAudioMuted())
            payload.put("isVideoMute", GroupCallUtils.isVideoMuted())
            // Behaviour and room link are sent only for meet-style link calls.
            if(GroupCallUtils.isCallLinkBehaviourMeet()){
                payload.put("behaviour", GroupCallUtils.getCallLinkBehaviour())
                payload.put("roomLink", GroupCallUtils.getCallLink())
            }

            // set calling status to other when user connected after internet loss
            val currentLocalUserStatus = GroupCallUtils.getCallStatus(GroupCallUtils.getLocalUserJid())
            CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  send createAndJoinRoom() currentLocalUserStatus-> $currentLocalUserStatus")
            // A local status containing "Reconnecting" is reported as ATTENDED and set locally to
            // "Connected".
            if (currentLocalUserStatus.contains("Reconnecting")) {
                payload.put("status", "ATTENDED")
                GroupCallUtils.setCallStatus(GroupCallUtils.getLocalUserJid(), "Connected")
            }

            // an incoming call that is not attended yet is reported as received
           if(GroupCallUtils.getCallDirection().contains("incoming_call") && !GroupCallUtils.isCallAttended()){
                // put replaces the earlier value, so an unattended incoming call that was also
                // reconnecting is sent as RECEIVED, not ATTENDED.
                payload.put("status", "RECEIVED")
           }
            payload.put("joinMode", joinMode)
            payload.put("userDetails", userDetail)
        } catch (e: JSONException) {
            Logging.e(FlyExtensions.getTAG(this), e.toString())
        }

        CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  send createAndJoinRoom() socket-> $payload")
        if (isConnected()) {
            client!!.emit(CREATE_AND_JOIN_ROOM, payload)
            CallLogger.callTestingLog("createAndJoinRoom request sent Signal server VIA roomId: $roomId")
        }
        else{
            CallLogger.callTestingLog("createAndJoinRoom request Connection Error: $roomId", true)
            CallLogger.callLog(FlyExtensions.getTAG(this), " #callflow  send createAndJoinRoom() client null")
            connect()
        }
    }

    /**
     * org.json drops a key whose value is put as null, so a null roomId, publisherID or userJid is
     * simply left out of the payload. Needs a non-null client.
     */
    fun exitFromRoom(roomId : String?,publisherID : String?,userJid: String?){
        val payload = JSONObject()
        try {
            payload.put("room", roomId)
            payload.put("from", publisherID)
            payload.put("jid", userJid)
        } catch (e: JSONException) {
            Logging.e(FlyExtensions.getTAG(this), e.toString())
        }
        Logger.d(FlyExtensions.getTAG(this)," #avcall  exitFromRoom() -> $payload")
        CallLogger.callLog(FlyExtensions.getTAG(this)," #avcall  send exitFromRoom() socket-> ->  $payload")
        client!!.emit(EXIT, payload)
    }
    /**
     * Wraps the payload in the envelope used by the server's message event; a null from becomes an
     * empty string and a null payload leaves that key out.
     */
    fun sendMessage(room: String, type: String, payload: JSONObject?, from : String?) {

        val content = JSONObject()
        try {
            if (from == null) {
                content.put("from", "")
            } else {
                content.put("from", from)
            }
            content.put("type", type)
            content.put("room", room)
            content.put("payload", payload)
        } catch (e: JSONException) {
            Logging.e(FlyExtensions.getTAG(this), " #Signal  exception while trying to send message \n" + e)
        }


        Logger.v(FlyExtensions.getTAG(this)," #avcall   #Signal  Socket sendMessage() -> $content")
        CallLogger.callLog(FlyExtensions.getTAG(this)," #avcall  Socket sendMessage() ->  $content")
        CallLogger.callLog(FlyExtensions.getTAG(this)," #callflow  Socket sendMessage() ->  $content -type:: $type::client $client")
        // With no client, ENGAGED messages go to WebRtcUtils.sendEngagedPayload with the built
        // content; every other case reaches client!!, so other types need a client.
        if (client == null && type == "ENGAGED") {
            WebRtcUtils.sendEngagedPayload(null, null, null, true, content)
            CallLogger.callLog(FlyExtensions.getTAG(this)," #callflow  Socket sendMessage() ->client is null/not connected = $client ::is socket connected after emit::" + client?.connected())
        }
        else{
            CallLogger.callTestingLog("Socket sendMessage() -> $content isSocketConnect: ${isConnected()}")
            client!!.emit(MESSAGE_EVENT, content)
            CallLogger.callLog(FlyExtensions.getTAG(this)," #callflow  Socket sendMessage() ->client = $client ::is socket connected after emit::" + client?.connected())
        }
    }

    /**
     * Emits readyToStream with the given name; a null name leaves the payload empty. JSON errors
     * are logged.
     */
    fun notifyServer(name: String?) {
        Logger.d(FlyExtensions.getTAG(this)," #avcall    #Signal  notifyServer")
        try {
            val payload = JSONObject()
            payload.put("name", name)
            client!!.emit("readyToStream", payload)
        } catch (e: JSONException) {
            Logging.e(FlyExtensions.getTAG(this), " #Signal  Exception while trying to notify $e")
        }

    }

    /**
     * False whenever the client is null, so callers can use it before init has succeeded.
     */
    fun isConnected(): Boolean {
        if (client != null && client!!.connected()) {
            return true
        }
        return false
    }

    companion object {

        private val TAG = "SocketIOClient"

        /**
         * Event names shared with the signalling server; MESSAGE_EVENT and EXIT are both emitted
         * here and listened to in updateEventListeners.
         */
        const val SUBSCRIBE_ROOM = "subscribeRoom"

        const val CREATE_AND_JOIN_ROOM = "createAndJoinRoom"

        const val ID_EVENT = "id"
        const val MESSAGE_EVENT = "message"

        const val CREATED = "created"

        const val JOIN = "join"

        const val JOINED = "joined"

        const val EXIT = "exit"

        const val SUBSCRIBED = "subscribed"

        const val FAILURE = "failure"

        const val DISCONNECTED = "disconnected"

        const val RECONNECTING = "reconnecting"

        /**
         * Volatile, so the double-checked locking in getInstance(host) sees an instance that is
         * fully built.
         */
        @Volatile
        private var instance: SocketIOClient? = null
        /**
         * The host is used only when no instance exists; later calls return the existing client
         * whatever host they pass.
         */
        fun getInstance(host: String): SocketIOClient {
            if (instance == null) {
                synchronized(SocketIOClient::class.java) {
                    if (instance == null) {
                        instance = SocketIOClient(host)
                    }
                }
            }
            return instance!!
        }

        /**
         * Returns null before the first getInstance(host) and after close.
         */
        fun getInstance(): SocketIOClient? {
            return if (instance != null) {
                instance
            } else null
        }

        /**
         * Only drops the reference and does not close the socket; close calls this after shutting
         * the connection down.
         */
        fun clearInstance() {
            instance = null
        }


    }
}
