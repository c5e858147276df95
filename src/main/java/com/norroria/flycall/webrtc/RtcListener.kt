/*
 * Callback contract through which a call client reports to the component driving the call. It
 * covers signalling replies (acknowledged, answered, busy, engaged, ended), carbon variants of
 * answer, busy and end, per-user mute, video and speaking state, room and socket events, and
 * audio/video conversion requests. Implementers must supply every callback. Only the two broadcast
 * helpers have bodies, and they forward to CallEventsManager so the app hears of actions and
 * quality changes.
 */
package com.norroria.flycall.webrtc

import com.norroria.flycall.call.utils.CallEventsManager
import com.norroria.flycall.call.utils.GroupCallUtils
import com.norroria.flycall.webrtc.api.ConnectionQuality
import org.json.JSONObject
import org.webrtc.VideoTrack

/** What a call client reports to the call service: signalling, media and room events. */
interface RtcListener {
    fun onAudioMuted(userJid: String)
    fun onAudioUnMuted(userJid: String)
    fun onCallAcknowledged(jsonObject: JSONObject)
    fun onCallAnswered(jsonObject: JSONObject)
    fun onCallBusy(jsonObject: JSONObject)
    fun onCallConversionAcceptResponse(userJid: String)
    fun onCallConversionCancelRequest(userJid: String)
    fun onCallConversionRejectResponse(userJid: String)
    fun onCallConversionRequest(userJid: String)
    fun onCallDestroyed()
    fun onCallEnded(jsonObject: JSONObject, room: String?)
    fun onCallEngaged(jsonObject: JSONObject)
    fun onCallQualityChanged(userJid: String, connectionQuality: ConnectionQuality)
    fun onCameraSwitchDone(success: Boolean)
    /**
     * The carbon callbacks take nullable data, unlike the JSONObject of their plain counterparts,
     * so implementers must handle null.
     */
    fun onCarbonCallAnswered(data: JSONObject?)
    fun onCarbonCallBusy(data: JSONObject?)
    fun onCarbonCallEnded(data: JSONObject?, room: String?)
    fun onError(message: String)
    fun onHoldCall(userJid: String, socketId: String)
    fun onJoinRoomSuccess()
    /**
     * Both stream callbacks take a nullable track, so a stream can arrive with no video.
     */
    fun onLocalStream(videoTrack: VideoTrack?)
    fun onRemoteStreamAdded(userJid: String, videoTrack: VideoTrack?)
    fun onResumeCall(userJid: String, socketId: String)
    fun onRoomCreated(roomId: String)
    fun onStatusChanged(userJid: String, callStatus: Int)
    fun onUserAvailable(jsonObject: JSONObject, roomId: String, socketId: String)
    fun onUserJoinedViaLink(jsonObject: JSONObject)
    fun onSocketReconnected(jsonObject: JSONObject)
    /**
     * The level here is a Double, while CallEventsListener.onUserSpeaking takes an Int audio
     * level.
     */
    fun onUserSpeaking(userJid: String, level: Double)
    fun onUserStoppedSpeaking(userJid: String)
    fun onVideoMuted(userJid: String)
    fun onVideoPaused(userJid: String)
    fun onVideoResumed(userJid: String)
    fun onVideoUnMuted(userJid: String)

    /** Tells the app of a call action taken for the local user. */
    fun broadcastCallAction(action: String) {
        // The local user's jid is taken from GroupCallUtils, and the last argument is passed as an
        // empty string.
        CallEventsManager.sendCallAction(action, GroupCallUtils.getLocalUserJid(), "")
    }

    /** Tells the app of a user's new connection quality. */
    fun broadcastCallQualityChangeMessage(userJid: String, connectionQuality: ConnectionQuality) {
        CallEventsManager.sendCallConnectionQualityStatus(userJid, connectionQuality)
    }
}
