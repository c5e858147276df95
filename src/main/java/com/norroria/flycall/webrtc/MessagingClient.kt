/*
 * MessagingClient is the call-signalling client that sits on top of SocketIOClient. It is a single
 * shared instance, and it relays socket events to one MessageListener while turning call actions
 * into typed JSON messages. At construction it registers its MessageHandler with the socket
 * client, so every inbound socket event passes through one handler listener before reaching
 * messageListener. Outgoing calls build a payload and go through sendMessage, which tags each
 * message with the socket id learned from the id event. Connect errors, timeouts and disconnects
 * all go to handleSignalSocketConnectionError. It uses call state and socketRetryCount to decide
 * whether to keep reconnecting, report an error or stop. close shuts the socket and drops the
 * singleton, so the next getInstance builds a fresh client.
 */
package com.norroria.flycall.webrtc

import androidx.annotation.Keep
import com.norroria.flycall.call.utils.GroupCallUtils
import com.norroria.flycall.webrtc.api.CallManager
import io.socket.client.Manager
import io.socket.client.Socket
import io.socket.emitter.Emitter
import java.util.concurrent.Executors
import java.util.logging.Level
import org.json.JSONException
import org.json.JSONObject
import org.webrtc.Logging

@Keep
class MessagingClient private constructor(host: String) {
    /**
     * This is the single receiver for all inbound events, and each set replaces the previous one.
     * While it is null, the handlers only log, except on the error path, where the socket is
     * closed instead.
     */
    private var messageListener: MessageListener? = null
    /**
     * onId sets this value, and it stays null until the first id event arrives. onMessage uses it
     * to drop echoes of this client's own messages, and sendMessage passes it as the sender id.
     */
    private var fromSocketId: String? = null
    private val socketIOClient: SocketIOClient
    /**
     * Property initializers run in declaration order before the init block at the end of the
     * class, so this handler already exists when init registers it with the socket client.
     */
    private val messageHandler = MessageHandler()
    /**
     * The id event, close and closeSocketConnectionOnError reset this to 0. The connection error
     * paths increment it, and the join-via-link path stops reconnecting once it reaches 2.
     */
    private var socketRetryCount = 0
    /**
     * Only the five call-state senders update this, and only after their message was sent without
     * a JSONException. sendLastConnectionState reads it to resend the latest state.
     */
    private var lastConnectionState = ""

    /**
     * MessageHandler invokes these callbacks. onMessageReceived arrives on the shared
     * single-thread executor, and the other callbacks run on the thread that raised the socket
     * event.
     */
    interface MessageListener {
        fun onSubscribed(message: JSONObject)
        fun onCreatedListener(message: JSONObject)
        fun onJoinListener(message: JSONObject)
        fun onJoinedListener(message: JSONObject)
        fun onMessageReceived(message: JSONObject)
        fun onSocketIdEvent(socketId: String)
        fun onExit(message: JSONObject)
        fun onFailure(message: JSONObject)
        fun onDisconnected(message: JSONObject)
        @Throws(JSONException::class)
        fun onReconnecting(message: JSONObject)
        fun onSocketError(message: JSONObject)
    }

    /**
     * This is an inner class so that its listeners can read and write the client's fields. Each
     * Emitter.Listener field is handed to the socket client through updateEventListeners, which
     * decides the event each one is bound to.
     */
    inner class MessageHandler {
        /**
         * args[0] is cast to String, so an id event without a string argument throws a
         * ClassCastException. Resetting socketRetryCount here means that after a successful
         * connection the retry counting starts again from zero.
         */
        val onId = Emitter.Listener { args ->
            fromSocketId = args[0] as String
            if (messageListener != null) {
                // fromSocketId was assigned just above, but because it is a mutable property the
                // compiler still needs the fallback. In practice the stored id is what gets
                // passed.
                messageListener!!.onSocketIdEvent(fromSocketId ?: "")
            } else {
                Logger.i(TAG, " #avcall   #joinCall   #Signal  messageListener is null")
            }
            socketRetryCount = 0
        }

        /**
         * This handler, like the onJoin, onJoined, onExit, onSubscribed, onFailure and
         * onDisconnected handlers, casts args[0] to JSONObject. An event with a payload of a
         * different type throws instead of reaching the listener.
         */
        val onCreated = Emitter.Listener { args ->
            val message = args[0] as JSONObject
            Logger.d(
                TAG,
                " #avcall   #joinCall   #Signal  Socket onCreated triggered first user joins into the socket room :$message"
            )
            if (messageListener != null) {
                Logger.d(TAG, " #avcall   #joinCall   #Signal  send on created event")
                messageListener!!.onCreatedListener(message)
            } else {
                Logger.i(TAG, " #avcall   #joinCall   #Signal  messageListener is null")
            }
        }
        val onJoin = Emitter.Listener { args ->
            val message = args[0] as JSONObject
            Logger.d(TAG, " #avcall   #joinCall   #Signal  Socket onJoin:$message")
            if (messageListener != null) {
                messageListener!!.onJoinListener(message)
            } else {
                Logger.i(TAG, " #avcall   #joinCall   #Signal  messageListener is null")
            }
        }
        val onJoined = Emitter.Listener { args ->
            val message = args[0] as JSONObject
            Logger.d(TAG, " #avcall   #joinCall   #Signal  Socket joined:$message")
            if (messageListener != null) {
                messageListener!!.onJoinedListener(message)
            } else {
                Logger.i(TAG, " #avcall   #joinCall   #Signal  messageListener is null")
            }
        }
        /**
         * Each message becomes a task on the single-thread executor. That keeps messages in
         * arrival order and moves listener work off the socket event thread.
         */
        val onMessage = Emitter.Listener { args ->
            executor.execute(Runnable {
                val data = args[0] as JSONObject
                Logger.v(
                    TAG,
                    " #avcall   #joinCall   #Signal  Socket onMessageReceived: $data"
                )
                // The listener is read once into a local variable, so a setMessageListener(null)
                // running on another thread between the check and the call cannot cause a
                // NullPointerException.
                val listener = messageListener
                if (listener != null) {
                    try {
                        // Skip messages that were sent by this client itself
                        if (fromSocketId != null && data.has(
                                KEY_FROM
                            ) && fromSocketId == data.getString(
                                KEY_FROM
                            )
                        ) {
                            Logger.v(
                                TAG,
                                " #avcall   #joinCall   #Signal  MessageHandler Returned:$data"
                            )
                            // This ends only the current executor task; later messages already
                            // queued still run.
                            return@Runnable
                        }
                        listener.onMessageReceived(data)
                    } catch (e: JSONException) {
                        Logger.e(TAG, e)
                    }
                }
            })
        }
        val onExit = Emitter.Listener { args ->
            val message = args[0] as JSONObject
            Logger.d(TAG, " #avcall   #joinCall   #Signal  onExit received with :$message")
            if (messageListener != null) {
                messageListener!!.onExit(message)
            } else {
                Logger.i(TAG, " #avcall   #joinCall   #Signal  messageListener is null")
            }
        }
        val onSubscribed = Emitter.Listener { args ->
            val message = args[0] as JSONObject
            Logger.d(TAG, " #avcall   #joinCall   #Signal  onSubscribed:$message")
            if (messageListener != null) {
                messageListener!!.onSubscribed(message)
            } else {
                Logger.i(TAG, " #avcall   #joinCall   #Signal  messageListener is null")
            }
        }
        val onFailure = Emitter.Listener { args ->
            val message = args[0] as JSONObject
            Logger.d(TAG, " #avcall   #joinCall   #Signal  onFailure:$message")
            CallLogger.callLog(
                TAG,
                " #callflow   #Signal  signal server socket onFailure : $message"
            )
            // Besides going to the listener, failures are also written to the call flow log before
            // dispatch.
            if (messageListener != null) {
                messageListener!!.onFailure(message)
            } else {
                Logger.i(TAG, " #avcall   #joinCall   #Signal  messageListener is null")
            }
        }

        val onDisconnected = Emitter.Listener { args ->
            val message = args[0] as JSONObject
            Logger.d(TAG, " #avcall   #joinCall  onDisconnected:$message")
            if (messageListener != null) {
                messageListener!!.onDisconnected(message)
            } else {
                Logger.i(TAG, " #avcall   #joinCall  messageListener is null")
            }
        }

        /**
         * onReconnecting may throw JSONException, and the cast can fail. Both are caught so that a
         * bad reconnecting event cannot escape into the socket's event loop.
         */
        val onReconnecting = Emitter.Listener { args ->
            try {
                val message = args[0] as JSONObject
                Logger.d(TAG, " #avcall   #joinCall  onReconnecting:$message")
                if (messageListener != null) {
                    messageListener!!.onReconnecting(message)
                } else {
                    Logger.i(TAG, " #avcall   #joinCall  messageListener is null")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Some socket errors arrive with no arguments, hence the empty check. This handler,
         * onConnectTimeout and onSignalDisconnect all end in handleSignalSocketConnectionError, so
         * the same retry policy covers all three.
         */
        val onConnectError: Emitter.Listener = object : Emitter.Listener {
            override fun call(vararg args: Any?) {
                val error = if (args.isNotEmpty()) args[0] else null
                Logger.e(
                    TAG,
                    " #avcall   #Signal   #makeconnection  messaging client onConnectError: $error"
                )
                CallLogger.callLog(TAG, " #callflow   messaging client onConnectError $error")
                CallLogger.callTestingLog("Socket messaging client onConnectError", true)
                handleSignalSocketConnectionError()
            }
        }

        val onConnectTimeout: Emitter.Listener = object : Emitter.Listener {
            override fun call(vararg args: Any?) {
                val error = if (args.isNotEmpty()) args[0] else null
                Logger.e(
                    TAG,
                    " #avcall   #Signal   #makeconnection  messaging client onConnectTimeout: $error"
                )
                CallLogger.callLog(TAG, " #callflow  messaging client onConnectTimeout: $error")
                CallLogger.callTestingLog("Socket Connection TimeOut", true)
                handleSignalSocketConnectionError()
            }
        }

        val onSignalDisconnect: Emitter.Listener = object : Emitter.Listener {
            override fun call(vararg args: Any?) {
                val error = if (args.isNotEmpty()) args[0] else null
                Logger.d(TAG, " #avcall   #Signal  Socket onDisconnect: $error")
                CallLogger.callLog(TAG, " #callflow  Socket onDisconnected: $error ")
                CallLogger.callLog(TAG, " #callflow  ***Signal Socket onDisconnected!!***")
                CallLogger.callTestingLog("***Signal Socket onDisconnected!!***", true)
                // Clearing this flag makes exitFromRoom skip sending while the socket is down.
                GroupCallUtils.setUserConnectedToSignalServer(false)
                handleSignalSocketConnectionError()
            }
        }
    }

    /**
     * This builds an error JSON with the signal-server-unavailable code and delivers it through
     * onSocketError. If the JSON put fails, the error is logged and an empty object is still
     * delivered.
     */
    private fun handleErrorBasedOnSocketRetry() {
        CallLogger.callLog(TAG, " #callflow  handleErrorBasedOnSocketRetry ")
        CallLogger.callTestingLog(
            "handleErrorBasedOnSocketRetry socketRetryCount: $socketRetryCount", true
        )
        if (socketRetryCount >= 0) {
            val errorJson = JSONObject()
            try {
                errorJson.put(
                    KEY_ERROR_CODE,
                    com.norroria.flycommons.Error.SIGNAL_SERVER_CONNECTION_NOT_AVAILABLE
                )
            } catch (jsonException: JSONException) {
                Logging.e(
                    TAG,
                    " #Signal  exception while trying to frame message \n$jsonException"
                )
            }

            // onSocketError returns Unit, so let yields a non-null result and run executes only
            // when there is no listener. With no listener nobody can act on the error, so the
            // socket is closed.
            messageListener?.let {
                it.onSocketError(errorJson)
            } ?: run {
                Logger.i(
                    TAG,
                    " #avcall   #joinCall  messageListener is null while sending onConnectError"
                )
                closeSocketConnectionOnError()
            }
        }
    }

    /**
     * There are three cases. During an ongoing call or an incoming call, every failure reports an
     * error and then reconnects, with no limit. When joining via a link, the code tries twice. On
     * the first failure it reconnects and the count goes from 0 to 1. On the second it reconnects,
     * the count reaches 2, and then it reports the error and cancels reconnection. In every other
     * case reconnection is cancelled at once.
     */
    private fun handleSignalSocketConnectionError() {
        CallLogger.callLog(TAG, " #callflow  handleSignalSocketConnectionError")
        CallLogger.callTestingLog(
            "Socket Connection Error handleSignalSocketConnectionError() isOngoingCall: ${CallManager.isOnGoingCall()} callDirection: ${GroupCallUtils.getCallDirection()}",
            true
        )
        if (CallManager.isOnGoingCall() || GroupCallUtils.getCallDirection().equals("incoming_call")) {
            handleErrorBasedOnSocketRetry()
            // The count is incremented after the report, so the logged socketRetryCount in the
            // report is the value before this failure.
            socketRetryCount++
            socketIOClient.reconnect()
        } else if (!CallManager.isOnGoingCall()) {
            if (CallManager.isOnJoinCallViaLink()) {
                CallLogger.callLog(
                    TAG,
                    " #callflow  handleSocketConnectionError KeepConnectionInForeground socketRetryCount:$socketRetryCount"
                )
                // reconnect is issued before the limit check, so on the failure that reaches the
                // limit a reconnect is started and then cancelled straight away.
                socketIOClient.reconnect()
                if (++socketRetryCount >= 2) {
                    CallLogger.callLog(
                        TAG,
                        " #callflow  handleSocketConnectionError stopping reconnection!!"
                    )
                    handleErrorBasedOnSocketRetry()
                    socketIOClient.cancelReconnect()
                }
            } else {
                CallLogger.callLog(
                    TAG,
                    " #callflow  handleSocketConnectionError cancelReconnect socket connection since there is no calls"
                )
                socketIOClient.cancelReconnect()
            }
        }
    }

    /**
     * This runs only in debug builds. It installs AndroidLoggingHandler and lowers the
     * java.util.logging level for the Socket.IO Socket and Manager classes to FINEST, so their
     * internal logs are emitted.
     */
    private fun setupSocketIoLogging() {
        if (Logger.isDebug()) {
            Logger.i(TAG, " #avcall  SocketIO logging enabled")
            val handler = AndroidLoggingHandler()
            AndroidLoggingHandler.reset(handler)
            java.util.logging.Logger.getLogger(Socket::class.java.name).level = Level.FINEST
            java.util.logging.Logger.getLogger(Manager::class.java.name).level = Level.FINEST
        }
    }

    /**
     * This returns true only if the socket is already connected. Otherwise it starts a connection
     * and returns false without waiting, so a false result does not mean the connection failed.
     */
    fun checkWhetherClientConnected(): Boolean {
        var connected = false
        Logger.i(
            TAG,
            " #avcall   #joinCall   #Signal  checkWhetherClientConnected"
        )
        if (socketIOClient.isConnected()) {
            Logger.i(TAG, " #avcall   #joinCall   #Signal  ClientConnected")
            connected = true
        } else {
            Logger.i(TAG, " #avcall   #joinCall   #Signal  Connecting..")
            socketIOClient.connect()
        }
        return connected
    }

    /**
     * close also clears the singleton, so the next getInstance creates a new client and registers
     * a fresh MessageHandler. Anyone still holding this object keeps a client whose socket is
     * closed.
     */
    fun close() {
        CallLogger.callLog(TAG, " #callflow  close SocketIOClient!!")
        Logger.d(TAG, " #avcall   #Signal   #makeconnection  close SocketIOClient!!")
        socketIOClient.close()
        clearInstance()
        socketRetryCount = 0
    }

    /**
     * Unlike close, this keeps the singleton, so the same instance and listener can connect again
     * later through connect.
     */
    fun closeSocketConnectionOnError() {
        CallLogger.callLog(
            TAG,
            " #callflow  closeSocketConnectionOnError closing SocketIOClient!!"
        )
        Logger.d(TAG, " #avcall   #Signal   #makeconnection  close SocketIOClient!!")
        socketIOClient.close()
        socketRetryCount = 0
    }

    /**
     * If the socket is already connected, the known socket id is replayed to the listener, because
     * no new id event will arrive for it. If the id is not known yet, an empty string is sent.
     */
    fun connect() {
        if (socketIOClient.isConnected()) {
            CallLogger.callTestingLog("Socket Already Connected")
            if (messageListener != null) {
                messageListener!!.onSocketIdEvent(fromSocketId ?: "")
            } else {
                CallLogger.callTestingLog("Socket Connect messageListener is null", true)
                Logger.i(TAG, " #avcall   #joinCall   #Signal  messageListener is null")
            }
        } else {
            CallLogger.callTestingLog("Socket Connect Request Sent")
            socketIOClient.connect()
        }
    }

    fun createAndJoinRoom(roomId: String, userJid: String, callType: String) {
        socketIOClient.createAndJoinRoom(roomId, userJid, callType)
    }

    /**
     * The exit is sent only while the user is flagged as connected to the signal server. After a
     * disconnect event cleared the flag, the exit is skipped without any notice.
     */
    fun exitFromRoom(roomId: String?, socketId: String?, meetingKey: String?) {
        if(GroupCallUtils.getIsCurrentUserConnectedToSignalServer()) {
            CallLogger.callLog(
                TAG,
                " #callflow  exitFromRoom roomId:$roomId socketId:$socketId"
            )
            Logger.d(
                TAG,
                " #avcall   #Signal  exitFromRoom roomId:$roomId socketId:$socketId"
            )
            socketIOClient.exitFromRoom(roomId, socketId, meetingKey)
        }
    }

    fun notifyServer(roomId: String?){
        socketIOClient.notifyServer(roomId)
    }

    /**
     * Mute and unmute share the AUDIO_MUTE type and differ only in isMute. The video pair uses
     * VIDEO_MUTE in the same way.
     */
    fun sendAudioMuteMessage(to: String?, jid: String?) {
        CallLogger.callLog(TAG, " #callflow  sendAudioMuteMessage roomId:$to userJid:$jid")
        Logger.d(TAG, " #avcall   #Signal  sendAudioMuteMessage roomId:$to userJid:$jid")
        val payload = JSONObject()
        try {
            payload.put(KEY_IS_MUTE, true)
            payload.put(KEY_JID, jid)
            sendMessage(to, TYPE_AUDIO_MUTE_EVENT, payload)
        } catch (jsonException: JSONException) {
            Logging.e(TAG, "" + jsonException)
        }
    }

    fun sendAudioUnMuteMessage(to: String?, jid: String?) {
        CallLogger.callLog(TAG, " #callflow  sendAudioUnMuteMessage roomId:$to userJid:$jid")
        Logger.d(TAG, " #avcall   #Signal  sendAudioUnMuteMessage roomId:$to userJid:$jid")
        val payload = JSONObject()
        try {
            payload.put(KEY_IS_MUTE, false)
            payload.put(KEY_JID, jid)
            sendMessage(to, TYPE_AUDIO_MUTE_EVENT, payload)
        } catch (jsonException: JSONException) {
            Logging.e(TAG, "" + jsonException)
        }
    }

    /**
     * The attended, busy, ended, engaged and received senders share this shape: call type, user
     * jid and caller device "android". Each records its type in lastConnectionState only once
     * sendMessage has returned.
     */
    fun sendCallAttendedMessage(roomId: String, jid: String?, callType: String?) {
        Logger.d(TAG, " #avcall   #Signal  sendCallAttendedMessage() roomId ->$roomId")
        CallLogger.callLog(
            TAG,
            " #callflow  sendCallAttendedMessage roomId:$roomId userJid:$jid callType:$callType"
        )
        try {
            val payload = JSONObject()
            payload.put(KEY_CALL_TYPE, callType)
            // org.json drops a key whose value is null, so a null jid or callType leaves that
            // field out of the payload rather than sending null.
            payload.put(KEY_JID, jid)
            payload.put(KEY_CALLER_DEVICE, "android")
            sendMessage(
                roomId, TYPE_CALL_ATTENDED_EVENT, payload
            )
            lastConnectionState = TYPE_CALL_ATTENDED_EVENT
        } catch (jsonException: JSONException) {
            Logger.e(TAG, jsonException)
        }
    }

    fun sendCallBusyMessage(roomId: String, jid: String?, callType: String?) {
        Logger.d(TAG, " #avcall   #Signal  sendCallBusyMessage() roomId ->$roomId")
        CallLogger.callLog(
            TAG,
            " #callflow  sendCallBusyMessage roomId:$roomId userJid:$jid callType:$callType"
        )
        try {
            val payload = JSONObject()
            payload.put(KEY_CALL_TYPE, callType)
            payload.put(KEY_JID, jid)
            payload.put(KEY_CALLER_DEVICE, "android")
            sendMessage(
                roomId, TYPE_CALL_BUSY_EVENT, payload
            )
            lastConnectionState = TYPE_CALL_BUSY_EVENT
        } catch (jsonException: JSONException) {
            Logger.e(TAG, jsonException)
        }
    }

    /**
     * The four conversion messages are told apart by type and isRequest. CALL_CONVERSION with true
     * is a request, and with false it is a cancel. CALL_CONVERSION_RESPONSE with true is an
     * accept, and with false it is a reject. All four carry the video call type.
     */
    fun sendCallConversionAcceptResponseMessage(to: String?, jid: String?) {
        CallLogger.callLog(
            TAG,
            " #callflow  sendCallConversionAcceptResponseMessage roomId:$to userJid:$jid"
        )
        Logger.d(
            TAG,
            " #avcall   #Signal  sendCallConversionAcceptResponseMessage roomId:$to userJid:$jid"
        )
        val payload = JSONObject()
        try {
            payload.put(KEY_IS_REQUEST, true)
            payload.put(KEY_CALL_TYPE, VIDEO)
            payload.put(KEY_JID, jid)
            sendMessage(to, TYPE_CALL_CONVERSION_RESPONSE, payload)
        } catch (jsonException: JSONException) {
            Logger.e(TAG, jsonException)
        }
    }

    fun sendCallConversionCancelMessage(to: String?, jid: String?) {
        CallLogger.callLog(TAG, " #callflow  sendCallConversionCancelMessage roomId:$to userJid:$jid")
        Logger.d(TAG, " #avcall   #Signal    #calldebug  sendCallConversionCancelMessage roomId:$to userJid:$jid")
        val payload = JSONObject()
        try {
            payload.put(KEY_IS_REQUEST, false)
            payload.put(KEY_CALL_TYPE, VIDEO)
            payload.put(KEY_JID, jid)
            sendMessage(to, TYPE_CALL_CONVERSION, payload)
        } catch (jsonException: JSONException) {
            Logger.e(TAG, jsonException)
        }
    }

    fun sendCallConversionMessage(to: String?, jid: String?) {
        CallLogger.callLog(TAG, " #callflow  sendCallConversionMessage roomId:$to userJid:$jid")
        Logger.d(
            TAG,
            " #avcall   #Signal    #calldebug  sendCallConversionMessage roomId:$to userJid:$jid"
        )
        val payload = JSONObject()
        try {
            payload.put(KEY_IS_REQUEST, true)
            payload.put(KEY_CALL_TYPE, VIDEO)
            payload.put(KEY_JID, jid)
            sendMessage(to, TYPE_CALL_CONVERSION, payload)
        } catch (jsonException: JSONException) {
            Logger.e(TAG, jsonException)
        }
    }

    fun sendCallConversionRejectResponseMessage(to: String?, jid: String?) {
        CallLogger.callLog(
            TAG,
            " #callflow  sendCallConversionRejectResponseMessage roomId:$to userJid:$jid"
        )
        Logger.d(
            TAG,
            " #avcall   #Signal  sendCallConversionRejectResponseMessage roomId:$to userJid:$jid"
        )
        val payload = JSONObject()
        try {
            payload.put(KEY_IS_REQUEST, false)
            payload.put(KEY_CALL_TYPE, VIDEO)
            payload.put(KEY_JID, jid)
            sendMessage(to, TYPE_CALL_CONVERSION_RESPONSE, payload)
        } catch (jsonException: JSONException) {
            Logger.e(TAG, jsonException)
        }
    }

    fun sendCallEndedMessage(roomId: String, jid: String?, callType: String?) {
        Logger.d(TAG, " #avcall   #Signal  sendCallEndedMessage() roomId ->$roomId")
        CallLogger.callLog(
            TAG,
            " #callflow  sendCallEndedMessage roomId:$roomId userJid:$jid callType:$callType"
        )
        try {
            val payload = JSONObject()
            payload.put(KEY_CALL_TYPE, callType)
            payload.put(KEY_JID, jid)
            payload.put(KEY_CALLER_DEVICE, "android")
            sendMessage(
                roomId, TYPE_CALL_ENDED_EVENT, payload
            )
            lastConnectionState = TYPE_CALL_ENDED_EVENT
        } catch (jsonException: JSONException) {
            Logger.e(TAG, jsonException)
        }
    }

    fun sendCallEngagedMessage(roomId: String, jid: String?, callType: String?) {
        Logger.d(TAG, " #avcall   #Signal  sendCallEngagedMessage() roomId ->$roomId")
        CallLogger.callLog(
            TAG,
            " #callflow  sendCallEngagedMessage roomId:$roomId userJid:$jid callType:$callType"
        )
        try {
            val payload = JSONObject()
            payload.put(KEY_JID, jid)
            payload.put(KEY_CALL_TYPE, callType)
            payload.put(KEY_CALLER_DEVICE, "android")
            sendMessage(
                roomId, TYPE_CALL_ENGAGED_EVENT, payload
            )
            lastConnectionState = TYPE_CALL_ENGAGED_EVENT
        } catch (jsonException: JSONException) {
            Logger.e(TAG, jsonException)
        }
    }

    fun sendCallReceivedMessage(roomId: String, jid: String?, callType: String?) {
        Logger.d(TAG, " #avcall   #Signal  sendCallReceivedMessage() roomId ->$roomId")
        CallLogger.callLog(
            TAG,
            " #callflow  sendCallReceivedMessage roomId:$roomId userJid:$jid callType:$callType"
        )
        try {
            val payload = JSONObject()
            payload.put(KEY_CALL_TYPE, callType)
            payload.put(KEY_JID, jid)
            payload.put(KEY_CALLER_DEVICE, "android")
            sendMessage(
                roomId, TYPE_CALL_RECEIVED_EVENT, payload
            )
            lastConnectionState = TYPE_CALL_RECEIVED_EVENT
        } catch (jsonException: JSONException) {
            Logger.e(TAG, jsonException)
        }
    }

    /**
     * Both the message type and connectionState come from lastConnectionState, so the receiver
     * gets the latest recorded state again, with the to field added to the payload.
     */
    fun sendLastConnectionState(roomId: String, jid: String?, callType: String?, to: String?) {
        Logger.d(TAG, " #avcall  sendLastConnectionState() roomId ->$roomId")
        try {
            val payload = JSONObject()
            payload.put(KEY_CALL_TYPE, callType)
            payload.put(KEY_JID, jid)
            payload.put(KEY_TO, to)
            payload.put(KEY_CALLER_DEVICE, "android")
            payload.put(KEY_CONNECTION_STATE, lastConnectionState)
            sendMessage(roomId, lastConnectionState, payload)
        } catch (jsonException: JSONException) {
            Logger.e(TAG, jsonException)
        }
    }

    /**
     * to must not be null. A null target throws a NullPointerException before anything is sent,
     * and the callers' JSONException handlers do not catch it. fromSocketId is null until the
     * first id event.
     */
    fun sendMessage(to: String?, type: String, payload: JSONObject?) {
        socketIOClient.sendMessage(to!!, type, payload, fromSocketId)
        Logger.i(TAG, " #avcall   #Signal  sendMessage:$type")
    }

    /**
     * Hold and resume share the CALL_STATUS type and differ only in isHold.
     */
    fun sendOnCallHoldMessage(to: String?, jid: String?) {
        CallLogger.callLog(TAG, " #callflow  sendOnCallHoldMessage roomId:$to userJid:$jid")
        Logger.d(TAG, " #avcall   #Signal  sendOnCallHoldMessage roomId:$to userJid:$jid")
        val payload = JSONObject()
        try {
            payload.put(KEY_IS_HOLD, true)
            payload.put(KEY_JID, jid)
            sendMessage(to, TYPE_CALL_STATUS_EVENT, payload)
        } catch (jsonException: JSONException) {
            Logging.e(TAG, "" + jsonException)
        }
    }

    fun sendOnCallResumeMessage(to: String?, jid: String?) {
        CallLogger.callLog(TAG, " #callflow  sendOnCallResumeMessage roomId:$to userJid:$jid")
        Logger.d(TAG, " #avcall   #Signal  sendOnCallResumeMessage roomId:$to userJid:$jid")
        val payload = JSONObject()
        try {
            payload.put(KEY_IS_HOLD, false)
            payload.put(KEY_JID, jid)
            sendMessage(to, TYPE_CALL_STATUS_EVENT, payload)
        } catch (jsonException: JSONException) {
            Logging.e(TAG, "" + jsonException)
        }
    }

    /**
     * The message carries both the old and the new socket id along with the jid, under the
     * SOCKET_RECONNECT type.
     */
    fun sendSocketReconnectionMessage(
        roomId: String,
        userJid: String?,
        newSocketId: String?,
        oldSocketId: String?,
        callType: String?
    ) {
        Logger.d(TAG, " #avcall   #Signal  sendSocketReconnectionMessage() roomId ->$roomId")
        CallLogger.callLog(
            TAG,
            " #callflow  sendSocketReconnectionMessage roomId:$roomId userJid:$userJid newSocketId:$newSocketId oldSocketId:$oldSocketId"
        )
        try {
            val payload = JSONObject()
            payload.put(KEY_CALL_TYPE, callType)
            payload.put(KEY_CALLER_DEVICE, "android")
            payload.put(KEY_NEW_SOCKET_ID, newSocketId)
            payload.put(KEY_OLD_SOCKET_ID, oldSocketId)
            payload.put(KEY_JID, userJid)
            sendMessage(
                roomId, TYPE_RECONNECT_EVENT, payload
            )
        } catch (jsonException: JSONException) {
            Logger.e(TAG, jsonException)
        }
    }

    fun sendVideoMuteMessage(to: String?, jid: String?) {
        CallLogger.callLog(TAG, " #callflow   #Signal  sendVideoMuteMessage roomId:$to userJid:$jid")
        Logger.d(TAG, " #avcall   #Signal  sendVideoMuteMessage roomId:$to userJid:$jid")
        val payload = JSONObject()
        try {
            payload.put(KEY_IS_MUTE, true)
            payload.put(KEY_JID, jid)
            sendMessage(to, TYPE_VIDEO_MUTE_EVENT, payload)
        } catch (jsonException: JSONException) {
            Logger.e(TAG, jsonException)
        }
    }

    /**
     * Unlike the other senders, this one writes no log. A null isPause is left out of the payload.
     */
    fun sendVideoStatusMessage(to: String?, jid: String?, isPause: Boolean?) {
        val payload = JSONObject()
        try {
            payload.put(KEY_IS_PAUSE, isPause)
            payload.put(KEY_JID, jid)
            sendMessage(to, TYPE_VIDEO_STATUS_EVENT, payload)
        } catch (jsonException: JSONException) {
            Logger.e(TAG, jsonException)
        }
    }

    fun sendVideoUnMuteMessage(to: String?, jid: String?) {
        CallLogger.callLog(TAG, " #callflow  sendVideoUnMuteMessage roomId:$to userJid:$jid")
        Logger.d(TAG, " #avcall   #Signal  sendVideoUnMuteMessage roomId:$to userJid:$jid")
        val payload = JSONObject()
        try {
            payload.put(KEY_IS_MUTE, false)
            payload.put(KEY_JID, jid)
            sendMessage(to, TYPE_VIDEO_MUTE_EVENT, payload)
        } catch (jsonException: JSONException) {
            Logging.e(TAG, "" + jsonException)
        }
    }

    /**
     * The listener can be replaced at any time. Setting null means events are only logged, and a
     * connection error then closes the socket.
     */
    fun setMessageListener(messageListener: MessageListener?) {
        this.messageListener = messageListener
    }

    fun subscribeRoom(roomId: String, callLink: String, userJid: String, userName: String, roomBehavior: String) {
        socketIOClient.subscribeRoom(roomId, callLink, userJid, userName, roomBehavior)
    }

    /**
     * These JSON field names and message type strings are used both by the payload builders here
     * and by the receiving side through the public constants.
     */
    companion object {
        // Define the JSON element keys used
        const val KEY_FROM = "from"
        const val KEY_TO = "to"
        const val KEY_TYPE = "type"
        const val KEY_PAYLOAD = "payload"
        const val KEY_STATUS = "status"

        const val KEY_ROOM_JID = "jid"

        //payload keys
        const val KEY_ROOM = "room"
        const val KEY_ID = "id"
        const val KEY_IS_REQUEST = "isRequest"
        const val KEY_CALL_TYPE = "callType"
        const val KEY_JID = "userJid"
        const val KEY_CALLER_DEVICE = "callerDevice"
        const val KEY_PEERS = "peers"
        const val KEY_META_DATA = "metadata"
        const val KEY_DISPLAY_NAME = "displayName"
        const val KEY_ERROR_CODE = "errorCode"
        const val KEY_ROOM_LINK = "roomLink"
        const val KEY_USER_DETAILS = "userDetails"
        const val KEY_IS_MUTE = "isMute"
        const val KEY_VIDEO_MUTE = "isVideoMute"
        const val KEY_AUDIO_MUTE = "isAudioMute"
        const val KEY_IS_PAUSE = "isPause"
        const val KEY_IS_HOLD = "isHold"
        const val KEY_OLD_SOCKET_ID = "oldSocketId"
        const val KEY_NEW_SOCKET_ID = "newSocketId"
        const val KEY_CONNECTION_STATE = "connectionState"
        const val KEY_JOIN_MODE = "joinMode"

        // Call type and call state event types
        const val VIDEO = "video"
        /**
         * These five call-state types are the only values the senders store in
         * lastConnectionState.
         */
        const val TYPE_CALL_ENDED_EVENT = "ENDED"
        const val TYPE_CALL_BUSY_EVENT = "BUSY"
        const val TYPE_CALL_ENGAGED_EVENT = "ENGAGED"
        const val TYPE_CALL_RECEIVED_EVENT = "RECEIVED"
        const val TYPE_CALL_ATTENDED_EVENT = "ATTENDED"

        // Strings for message exchange
        const val TYPE_VIDEO_MUTE_EVENT = "VIDEO_MUTE"
        const val TYPE_AUDIO_MUTE_EVENT = "AUDIO_MUTE"
        const val TYPE_RECONNECT_EVENT = "SOCKET_RECONNECT"
        const val TYPE_CALL_CONVERSION = "CALL_CONVERSION"
        const val TYPE_CALL_CONVERSION_RESPONSE = "CALL_CONVERSION_RESPONSE"
        const val TYPE_CALL_STATUS_EVENT = "CALL_STATUS"

        const val TYPE_CALL_EXIT_EVENT = "exit"
        const val TYPE_VIDEO_STATUS_EVENT = "VIDEO_STATUS"
        private val TAG = "MessagingClient"
        /**
         * The lazy check in getInstance creates this on first use and clearInstance resets it.
         * host matters only at creation, so calls with a different host get back the existing
         * instance.
         */
        private var instance: MessagingClient? = null
        /**
         * This is one thread for the whole process, shared by every instance, so inbound messages
         * from an old instance and a new one are processed in a single order.
         */
        private val executor = Executors.newSingleThreadExecutor()
        fun getInstance(host: String): MessagingClient {
            // The check outside the lock avoids locking once the instance exists. The second check
            // inside the lock stops two threads from both building a client.
            return instance ?: synchronized(MessagingClient::class.java) {
                instance ?: MessagingClient(host).also { instance = it }
            }
        }

        /**
         * Clearing the instance does not close its socket; close calls this after closing.
         */
        fun clearInstance() {
            Logger.d(TAG, " #avcall    #Signal  clearInstance()")
            instance = null
        }
    }

    /**
     * This runs after the field initializers. It obtains the socket client, registers the handler
     * listeners and enables debug logging for Socket.IO.
     */
    init {
        Logger.d(TAG, " #avcall    #Signal  init()")
        socketIOClient = SocketIOClient.getInstance(host)
        socketIOClient.updateEventListeners(messageHandler)
        setupSocketIoLogging()
    }
}
