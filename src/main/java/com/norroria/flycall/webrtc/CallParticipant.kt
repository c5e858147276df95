package com.norroria.flycall.webrtc

/** One user of the current call with the state the others reported. */
class CallParticipant {
    var remoteUserJId: String? = null
    var remoteCallStatus: String = ""
    var remoteCallerDevice: String? = null
    var remoteAudioMuted: Boolean = false
    var remoteVideoMuted: Boolean = false
    var remoteVideoPaused: Boolean? = false
    @JvmField
    var remoteVideoSink: ProxyVideoSink? = null

    fun setRemoteVideoSink(remoteVideoSink: ProxyVideoSink?) {
        this.remoteVideoSink = remoteVideoSink
    }
}
