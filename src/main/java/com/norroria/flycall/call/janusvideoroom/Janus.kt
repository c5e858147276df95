/*
 * Builds the JSON requests of the Janus gateway's core protocol as org.json objects and leaves
 * sending to the caller. createSession, attachToVideoRoomPlugin and detach take the caller's
 * transaction id, which the caller can then match against the reply. keepAlive and the trickle
 * messages mint a fresh id from getRandomString.
 */
package com.norroria.flycall.call.janusvideoroom

import java.math.BigInteger
import java.security.SecureRandom
import org.json.JSONObject
import org.webrtc.IceCandidate

/** Builds the core Janus requests: sessions, handles, keep-alives and trickled candidates. */
object Janus {
    private const val CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
    private const val TRANSACTION_LENGTH = 12
    private const val VIDEO_ROOM_PLUGIN = "janus.plugin.videoroom"
    private val random = SecureRandom()

    /** A new transaction id. */
    fun getRandomString(): String {
        val builder = StringBuilder(TRANSACTION_LENGTH)
        // Each of the 12 characters is drawn with SecureRandom from the 62 letters and digits,
        // giving 62^12, about 3.2 × 10^21, possible ids.
        repeat(TRANSACTION_LENGTH) { builder.append(CHARACTERS[random.nextInt(CHARACTERS.length)]) }
        return builder.toString()
    }

    fun createSession(transaction: String): JSONObject = JSONObject()
        .put("janus", "create")
        .put("transaction", transaction)

    fun keepAlive(sessionId: BigInteger): JSONObject = JSONObject()
        .put("janus", "keepalive")
        .put("session_id", sessionId)
        .put("transaction", getRandomString())

    fun attachToVideoRoomPlugin(transaction: String, sessionId: BigInteger): JSONObject = JSONObject()
        .put("janus", "attach")
        .put("plugin", VIDEO_ROOM_PLUGIN)
        .put("transaction", transaction)
        .put("session_id", sessionId)

    fun detach(transaction: String, sessionId: BigInteger, handleId: BigInteger): JSONObject = JSONObject()
        .put("janus", "detach")
        .put("transaction", transaction)
        .put("session_id", sessionId)
        .put("handle_id", handleId)

    /**
     * Wraps the candidate's SDP line, media id and m-line index in the candidate object of a
     * trickle request.
     */
    fun trickleIceCandidate(sessionId: BigInteger, handleId: BigInteger, candidate: IceCandidate): JSONObject =
        trickle(sessionId, handleId, JSONObject()
            .put("candidate", candidate.sdp)
            .put("sdpMid", candidate.sdpMid)
            .put("sdpMLineIndex", candidate.sdpMLineIndex))

    /**
     * Sends completed: true in place of a candidate, which in the Janus protocol marks the end of
     * candidate gathering for that handle.
     */
    fun trickleIceCandidateComplete(sessionId: BigInteger, handleId: BigInteger): JSONObject =
        trickle(sessionId, handleId, JSONObject().put("completed", true))

    private fun trickle(sessionId: BigInteger, handleId: BigInteger, candidate: JSONObject): JSONObject = JSONObject()
        .put("janus", "trickle")
        .put("candidate", candidate)
        .put("transaction", getRandomString())
        .put("session_id", sessionId)
        .put("handle_id", handleId)
}
