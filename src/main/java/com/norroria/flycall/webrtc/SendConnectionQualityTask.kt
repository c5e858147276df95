/*
 * Captures a call id and its ConnectionQuality so the quality report to CallEventsManager can run
 * later as a plain function.
 */
package com.norroria.flycall.webrtc

import com.norroria.flycall.call.utils.CallEventsManager
import com.norroria.flycall.webrtc.api.ConnectionQuality

class SendConnectionQualityTask(val callId: String, val quality: ConnectionQuality): () -> Unit {
    override fun invoke() {
        CallEventsManager.sendCallConnectionQualityStatus(callId, quality)
    }
}
