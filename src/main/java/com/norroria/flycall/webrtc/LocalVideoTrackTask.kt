/*
 * Attaches a local video track to CallManager's local proxy sink, then reports the added track
 * through CallEventsManager.
 */
package com.norroria.flycall.webrtc

import com.norroria.flycall.call.utils.CallEventsManager
import com.norroria.flycall.webrtc.api.CallManager
import org.webrtc.VideoTrack

class LocalVideoTrackTask(val track: VideoTrack): () -> Unit {
    override fun invoke() {
        // With no sink set, invoking does nothing and no event is sent.
        if (CallManager.localProxyVideoSink != null) {
            CallLogger.callTestingLog(
                " #callflow  #localstream setting  localStream LocalProxyVideoSink"
            )
            track.addSink(CallManager.localProxyVideoSink)
            CallEventsManager.onLocalVideoTrackAdded()
        }
    }
}
