/*
 * Packs a call-action send for one call id, jid and status into a function run later.
 */
package com.norroria.flycall.webrtc

import com.norroria.flycall.call.utils.CallEventsManager

class SendCallActionTask(val callId: String, val jid: String, val status: String): () -> Unit {
    override fun invoke() {
        CallEventsManager.sendCallAction(callId, jid, status)
    }
}
