package com.norroria.flycall.webrtc.api

/** Receives the local user's call connection quality. */
interface ConnectionQualityListener {
    fun onQualityUpdated(quality: ConnectionQuality)
}
