package com.norroria.flycall.webrtc.api

import android.app.PendingIntent

/** Shows the app's call screen and gives the pending intents the call notifications open. */
interface CallUiListener {
    val callAcceptPendingIntent: PendingIntent?
    val callAttendedPendingIntent: PendingIntent?
    val callConnectingPendingIntent: PendingIntent?
    val callNotAttendedPendingIntent: PendingIntent?
    fun onShowCallUi(callId: String?)
}
