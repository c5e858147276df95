/*
 * Packs a mute-event send for one call id into a function run later.
 */
package com.norroria.flycall.webrtc

import com.norroria.flycall.call.utils.CallEventsManager

class SendMuteEventTask(val callId: String, val muteEvent: String): () -> Unit {
    override fun invoke() {
        CallEventsManager.sendMuteEvent(callId, muteEvent)
    }
}
