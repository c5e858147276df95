/*
 * Waits 1500 ms, then starts the call service in the foreground with whatever intent the shared
 * reference holds at that moment.
 */
package com.norroria.flycall.webrtc

import android.content.Context
import android.content.Intent
import kotlinx.coroutines.delay
import kotlin.jvm.internal.Ref

suspend fun processIncomingCallCoroutine(
    context: Context,
    intent: Ref.ObjectRef<Intent>
) {
    delay(1500)
    WebRtcCallService.startForegroundServiceProcess(
        context,
        intent.element
    )
}
