/*
 * Gives the call service a broadcast receiver whose onReceive returns without reading its context
 * or intent.
 */
package com.norroria.flycall.webrtc

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class WebRtcCallServiceReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Broadcasts are received but not acted upon.
    }
}
