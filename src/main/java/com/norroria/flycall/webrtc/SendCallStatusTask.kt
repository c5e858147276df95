/*
 * Packs a call-status send for one call id into a function that runs it later.
 */
package com.norroria.flycall.webrtc

import com.norroria.flycall.call.utils.CallEventsManager

class SendCallStatusTask(val callId: String, val callStatus: String): () -> Unit {
    override fun invoke() {
        CallEventsManager.sendCallStatus(callId, callStatus)
    }
}
