/*
 * Builds the video room plugin requests. message wraps each one in a Janus message envelope that
 * carries the transaction, session and handle ids, with the plugin request in body. Only
 * createRoom and destroyRoom take the caller's transaction id; every other builder mints its own
 * through Janus.getRandomString.
 */
package com.norroria.flycall.call.janusvideoroom

import java.math.BigInteger
import org.json.JSONObject
import org.webrtc.SessionDescription

/** Builds the video room plugin requests sent on a handle. */
object JanusVideoRoom {

    fun createRoom(transaction: String, sessionId: BigInteger, handleId: BigInteger, roomName: String?, roomSecret: String?): JSONObject {
        // org.json drops a key that is put with a null value, so a null roomName sends a create
        // request with no room field.
        val body = JSONObject().put("request", "create").put("room", roomName)
        if (roomSecret != null) body.put("secret", roomSecret)
        return message(transaction, sessionId, handleId, body)
    }

    fun destroyRoom(transaction: String, sessionId: BigInteger, handleId: BigInteger, roomId: String): JSONObject =
        message(transaction, sessionId, handleId, JSONObject().put("request", "destroy").put("room", roomId))

    fun joinRoomAsPublisher(sessionId: BigInteger, handleId: BigInteger, roomId: String, display: String): JSONObject =
        message(Janus.getRandomString(), sessionId, handleId, JSONObject()
            .put("request", "join")
            .put("ptype", "publisher")
            .put("room", roomId)
            .put("display", display))

    /**
     * The SDP goes in a jsep field beside body, not inside it, as the Janus protocol expects; the
     * configure request asks to send both audio and video.
     */
    fun publishMediaToRoom(sessionId: BigInteger, handleId: BigInteger, sdp: SessionDescription): JSONObject =
        message(Janus.getRandomString(), sessionId, handleId, JSONObject()
            .put("request", "configure")
            .put("audio", true)
            .put("video", true))
            .put("jsep", jsep(sdp))

    fun joinRoomAsSubscriber(sessionId: BigInteger, handleId: BigInteger, roomId: String, feedId: String): JSONObject =
        message(Janus.getRandomString(), sessionId, handleId, JSONObject()
            .put("request", "join")
            .put("ptype", "subscriber")
            .put("room", roomId)
            .put("feed", feedId))

    /**
     * The start request carries the given local SDP, also placed in jsep beside body.
     */
    fun createAnswerForSubscriber(sessionId: BigInteger, handleId: BigInteger, sdp: SessionDescription): JSONObject =
        message(Janus.getRandomString(), sessionId, handleId, JSONObject().put("request", "start"))
            .put("jsep", jsep(sdp))

    fun configureBitrate(sessionId: BigInteger, handleId: BigInteger, bitrate: Int): JSONObject =
        message(Janus.getRandomString(), sessionId, handleId, JSONObject()
            .put("request", "configure")
            .put("bitrate", bitrate))

    fun leaveFromRoom(sessionId: BigInteger, handleId: BigInteger): JSONObject =
        message(Janus.getRandomString(), sessionId, handleId, JSONObject().put("request", "leave"))

    /**
     * canonicalForm gives the lowercase type name, such as offer or answer, that Janus reads.
     */
    private fun jsep(sdp: SessionDescription): JSONObject = JSONObject()
        .put("type", sdp.type.canonicalForm())
        .put("sdp", sdp.description)

    private fun message(transaction: String, sessionId: BigInteger, handleId: BigInteger, body: JSONObject): JSONObject = JSONObject()
        .put("janus", "message")
        .put("transaction", transaction)
        .put("session_id", sessionId)
        .put("handle_id", handleId)
        .put("body", body)
}
