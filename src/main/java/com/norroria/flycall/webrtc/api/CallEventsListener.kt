package com.norroria.flycall.webrtc.api

/** Receives call events: statuses, actions, mute states, tracks and speaking levels. */
interface CallEventsListener {
    fun onCallStatusUpdated(callStatus: String, userJid: String)
    fun onCallAction(callAction: String, userJid: String)
    fun onMuteStatusUpdated(muteEvent: String, userJid: String)
    fun onLocalVideoTrackAdded()
    fun onVideoTrackAdded(userJid: String)
    fun onUserSpeaking(userJid: String, audioLevel: Int)
    fun onUserStoppedSpeaking(userJid: String)
}
