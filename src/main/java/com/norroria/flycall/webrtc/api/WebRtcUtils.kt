package com.norroria.flycall.webrtc.api

import com.norroria.flycall.webrtc.CallLogger
import com.norroria.flycall.webrtc.Logger
import com.norroria.flycall.webrtc.SocketIOClient
import com.norroria.flycommons.SharedPreferenceManager
import io.socket.client.IO
import io.socket.client.Socket
import org.json.JSONArray
import org.json.JSONObject
import org.webrtc.PeerConnection

/** ICE servers from the stored configuration, and the ENGAGED reply sent while no call socket is up. */
object WebRtcUtils {
    private const val TAG = "WebRtcUtils"

    /**
     * Stun urls are stored as a JSON array of strings, turn servers as a JSON array of
     * {turn, username, password} objects.
     */
    @JvmStatic
    fun getIceServers(): List<PeerConnection.IceServer> {
        val iceServers = ArrayList<PeerConnection.IceServer>()
        try {
            val stuns = SharedPreferenceManager.instance.getString(SharedPreferenceManager.STUNS)
            if (!stuns.isNullOrBlank()) {
                val array = JSONArray(stuns)
                for (i in 0 until array.length())
                    iceServers.add(PeerConnection.IceServer.builder(array.getString(i)).createIceServer())
            }
            val turns = SharedPreferenceManager.instance.getString(SharedPreferenceManager.TURNS)
            if (!turns.isNullOrBlank()) {
                val array = JSONArray(turns)
                for (i in 0 until array.length()) {
                    val turn = array.getJSONObject(i)
                    iceServers.add(
                        PeerConnection.IceServer.builder(turn.optString("turn"))
                            .setUsername(turn.optString("username"))
                            .setPassword(turn.optString("password"))
                            .createIceServer()
                    )
                }
            }
        } catch (e: Exception) {
            Logger.e(TAG, " #avcall  getIceServers: $e")
        }
        return iceServers
    }

    /**
     * Sends the ENGAGED message over a socket of its own, which is closed once the message is out.
     * A ready content is sent as it is; otherwise it is built from the room, user and call type.
     */
    @JvmStatic
    fun sendEngagedPayload(
        roomId: String?, userJid: String?, callType: String?,
        isContentReady: Boolean = false, content: JSONObject? = null
    ) {
        val message = if (isContentReady && content != null) content else JSONObject().apply {
            put("from", "")
            put("type", "ENGAGED")
            put("room", roomId)
            put("payload", JSONObject().apply {
                put("callType", callType)
                put("userJid", userJid)
                put("callerDevice", "android")
            })
        }
        val url = CallManager.getSignalServerUrl()
        if (url.isNullOrBlank()) {
            Logger.e(TAG, " #avcall  sendEngagedPayload: no signal server url")
            return
        }
        try {
            val options = IO.Options()
            options.reconnection = false
            val socket = IO.socket(url, options)
            socket.on(Socket.EVENT_CONNECT) {
                CallLogger.callLog(TAG, " #callsametime  sendEngagedPayload: $message")
                socket.emit(SocketIOClient.MESSAGE_EVENT, message)
                socket.disconnect()
            }
            socket.on(Socket.EVENT_CONNECT_ERROR) { socket.close() }
            socket.connect()
        } catch (e: Exception) {
            Logger.e(TAG, " #avcall  sendEngagedPayload: $e")
        }
    }
}
