package com.norroria.api

import android.content.Intent
import com.norroria.flycall.webrtc.api.CallManager
import kotlinx.coroutines.delay

/**
 * Waits 1.5 seconds if a call is still being disconnected, then starts the
 * foreground service for the given [intent].
 */
suspend fun incomingCallPostCoroutine(intent: Intent) {
    val isCallDisConnecting = CallManager.isCallDisconnectingInProgress()
    // Suspends rather than blocks, so the calling thread stays free during the 1500 ms wait.
    if (isCallDisConnecting) delay(1500)
    ChatEventsManager.startForegroundServiceProcess(intent)
}
