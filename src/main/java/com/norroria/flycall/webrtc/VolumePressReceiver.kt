/*
 * Turns volume-change and screen-off broadcasts into CallAudioManager.handleVolumeChange calls.
 * Each call passes whether the stream volume went down, and screen off always passes false.
 */
package com.norroria.flycall.webrtc

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Silences the ringing call when a volume key or the power key is pressed. */
class VolumePressReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            "android.media.VOLUME_CHANGED_ACTION" -> {
                // Both extras default to 0 when missing, so an intent without them compares 0 < 0
                // and passes false.
                val volume = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 0)
                val previousVolume = intent.getIntExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", 0)
                CallAudioManager.getInstance(context).handleVolumeChange(volume < previousVolume)
            }
            Intent.ACTION_SCREEN_OFF -> CallAudioManager.getInstance(context).handleVolumeChange(false)
        }
    }
}
