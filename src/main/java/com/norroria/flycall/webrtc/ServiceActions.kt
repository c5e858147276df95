package com.norroria.flycall.webrtc

/** Actions the call service takes from its own callers. */
enum class ServiceActions {
    CALL_REQUEST_RESPONSE, SET_VIDEO_CAPTURE, LOCAL_HANGUP
}
