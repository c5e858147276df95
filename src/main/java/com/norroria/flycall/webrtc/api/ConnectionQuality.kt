package com.norroria.flycall.webrtc.api

/** Quality of a call connection as reported to the app. */
enum class ConnectionQuality {
    GOOD, AVERAGE, POOR
}
