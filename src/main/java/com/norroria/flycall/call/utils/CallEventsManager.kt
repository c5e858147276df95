/*
 * Routes call events from the calling layer to whichever UI listeners are currently registered,
 * through one process-wide singleton. The object holds one slot per listener kind, and each setup
 * or set call replaces whatever was in that slot. Each send or receive method writes a debug log,
 * then forwards through a safe call, so an event is silently dropped when its slot is empty.
 * Join-call results are posted to the UI thread, while all other events reach their listeners on
 * the caller's thread.
 */
package com.norroria.flycall.call.utils

import com.norroria.TAG
import com.norroria.runOnUiThread
import com.norroria.flycall.webrtc.CallLogger
import com.norroria.flycall.webrtc.Logger
import com.norroria.flycall.webrtc.api.CallActionListener
import com.norroria.flycall.webrtc.api.CallEventsListener
import com.norroria.flycall.webrtc.api.CallUiListener
import com.norroria.flycall.webrtc.api.ConnectionQuality
import com.norroria.flycall.webrtc.api.ConnectionQualityListener
import com.norroria.flycall.webrtc.api.JoinCallActionListener
import com.norroria.flycommons.Error

object CallEventsManager {

    /**
     * Target of the mute, status, video-track, speaking and generic call-action events; it is
     * cleared only by removeListener.
     */
    private var eventsListener: CallEventsListener? = null
    private var callActionListener: CallActionListener? = null

    private var joinCallActionListener: JoinCallActionListener? = null

    private var callUiListener: CallUiListener? = null

    private var connectionQualityListener: ConnectionQualityListener? = null

    fun setupListener(callEventsListener: CallEventsListener) {
        this.eventsListener = callEventsListener
    }

    fun removeListener() {
        this.eventsListener = null
    }

    fun receivingCall(callId: String?) {
        Logger.d(TAG, " #avcall   receiving call Ui")
        callUiListener?.onShowCallUi(callId)
    }

    /**
     * Passing null clears the slot, so later join results are dropped.
     */
    fun setJoinCallActionListener(joinCallActionListener: JoinCallActionListener?) {
        this.joinCallActionListener = joinCallActionListener
    }

    fun setupCallUiListener(callUiListener: CallUiListener) {
        this.callUiListener = callUiListener
    }

    /**
     * The listener takes the event first and the jid second, the reverse of this method's
     * parameters.
     */
    fun sendMuteEvent(userJid: String, muteEvent: String) {
        Logger.d(TAG, " #avcall   received mute event: $muteEvent")
        eventsListener?.onMuteStatusUpdated(muteEvent, userJid)
    }

    /**
     * Written to both the debug log and the call log before forwarding.
     */
    fun sendCallStatus(callStatus: String, userJid: String) {
        Logger.d(TAG, " #avcall   received call status: $callStatus")
        CallLogger.callLog(TAG," #callflow  received call status: $callStatus")
        eventsListener?.onCallStatusUpdated(callStatus, userJid)
    }

    fun onLocalVideoTrackAdded(){
        Logger.d(TAG, " #avcall   onLocalVideoTrackAdded")
        eventsListener?.onLocalVideoTrackAdded()
    }

    fun sendCallAction(callAction: String, userJid: String, extraValue: String) {
        Logger.d(TAG, " #avcall   received callAction: $callAction")
        // Three action strings get dedicated callbacks, and any other string, including unknown
        // ones, reaches onCallAction without extraValue.
        when (callAction) {
            "REMOTE_VIDEO_ADDED" -> {
                eventsListener?.onVideoTrackAdded(userJid)
            }

            "USER_SPEAKING" -> {
                // extraValue must be a decimal integer string, so "42" yields level 42; any other
                // text makes toInt throw NumberFormatException before the listener is reached.
                val audioLevel = extraValue.toInt()
                eventsListener?.onUserSpeaking(userJid, audioLevel)
            }

            "USER_STOPPED_SPEAKING" -> {
                eventsListener?.onUserStoppedSpeaking(userJid)
            }

            else -> {
                eventsListener?.onCallAction(callAction, userJid)
            }
        }
    }

    fun setupCallActionListener(addCallActionListener: CallActionListener) {
        Logger.d(TAG, " #avcall  setupCallActionListener")
        this.callActionListener = addCallActionListener
    }

    fun removeCallActionListener() {
        Logger.d(TAG, " #avcall  removeCallActionListener")
        this.callActionListener = null
    }

    fun sendJoinCallSuccess() {
        Logger.d(TAG, " #avcall  sendJoinCallSuccess")
        // The listener field is read when the posted block runs, so a listener replaced or cleared
        // before then decides who receives the result.
        runOnUiThread {
            joinCallActionListener?.onSuccess()
        }
    }

    fun sendJoinCallFailure(error: Error) {
        Logger.d(TAG, " #avcall    #joinCall  sendJoinCallFailure: $error")
        runOnUiThread {
            joinCallActionListener?.onFailure(error)
        }
    }

    fun setupConnectionQualityListener(addConnectionQualityListener: ConnectionQualityListener) {
        this.connectionQualityListener = addConnectionQualityListener
    }

    fun removeConnectionQualityListener() {
        this.connectionQualityListener = null
    }

    /**
     * userJid only goes into the log; the quality listener receives just the quality value.
     */
    fun sendCallConnectionQualityStatus(userJid: String, connectionQuality: ConnectionQuality) {
        CallLogger.callLog(TAG," #callflow  sendCallConnectionQualityStatus userJid: $userJid connectionQuality: ${connectionQuality}")
        connectionQualityListener?.onQualityUpdated(connectionQuality)
    }

    fun removeCallUiListener(){
        this.callUiListener = null
    }
}
