package com.norroria.flycall.call.janusvideoroom

import java.math.BigInteger
import org.json.JSONObject

/** Video room events that the Janus connection reports to the call client. */
interface JanusRTCEventsListener {
    fun onPublisherJoined(handleId: BigInteger)
    fun onPublisherRemoteJsep(handleId: BigInteger, jsep: JSONObject)
    fun onSubscriberHandleRemoteJsep(handleId: BigInteger, jsep: JSONObject)
    fun onSubscriberReceived(feedId: String, display: String)
    fun onLeaving(handleId: BigInteger)
    fun onRoomCreated(roomId: String, handleId: BigInteger)
    fun onRemoteIceCandidateReceived(sender: BigInteger, candidate: JSONObject)
    fun onSpeaking(userJid: String, volume: Double)
    fun onStoppedSpeaking(userJid: String, volume: Double)
    fun onSlowLink(sender: BigInteger, currentBitrate: Int)
    fun onUserLeft(userJid: String, status: Int)
    fun onVideoRoomError(message: String)

    /** Told while the publisher has joined a call that is not connected yet. */
    fun onCheckCallStatusTimer() {}
}
