/*
 * Data holder with mutable height and width but fixed bitrate and fps.
 */
package com.norroria.flycall.webrtc.models

import androidx.annotation.Keep

@Keep
data class SlowLinkResolution(
    var height: Int,
    var width: Int,
    val bitrate: Int,
    val fps: Int,
)
