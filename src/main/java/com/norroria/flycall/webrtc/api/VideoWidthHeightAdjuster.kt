package com.norroria.flycall.webrtc.api

/** Caps the local video size for a number of video call participants. */
interface VideoWidthHeightAdjuster {
    fun getVideoWidthConstraint(videoCallConstraint: Int): Int
    fun getVideoHeightConstraint(videoCallConstraint: Int): Int
}
