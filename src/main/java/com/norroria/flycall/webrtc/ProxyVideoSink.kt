package com.norroria.flycall.webrtc

import org.webrtc.VideoFrame
import org.webrtc.VideoSink

/** Passes video frames on to a renderer that can be swapped or removed at any time. */
class ProxyVideoSink : VideoSink {
    private var target: VideoSink? = null
    private var frameAvailable = false

    @Synchronized
    override fun onFrame(frame: VideoFrame) {
        target?.onFrame(frame)
    }

    @Synchronized
    fun setTarget(target: VideoSink?) {
        this.target = target
    }

    fun setFrameAvailable(frameAvailable: Boolean) {
        this.frameAvailable = frameAvailable
    }

    fun isFrameAvailable(): Boolean = frameAvailable
}
