package com.norroria.flycall.webrtc

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Media button broadcasts for the call's media session, handled as the session callback does. */
class MediaButtonIntentReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (Intent.ACTION_MEDIA_BUTTON == intent.action)
            MediaSessionCallback(context.applicationContext).onMediaButtonEvent(intent)
    }
}
