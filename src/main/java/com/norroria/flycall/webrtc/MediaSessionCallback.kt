/*
 * Maps a headset hook or play/pause key press to a call action sent to WebRtcCallService. The
 * press answers while an incoming call is still unattended, and otherwise hangs up a call in
 * progress. Intents with no key event, and keys other than those two, fall through to the default
 * MediaSessionCompat handling.
 */
package com.norroria.flycall.webrtc

import android.content.Context
import android.content.Intent
import android.support.v4.media.session.MediaSessionCompat
import android.view.KeyEvent
import com.norroria.flycall.call.utils.GroupCallUtils
import com.norroria.flycall.webrtc.api.CallManager

/** Headset button: answers a ringing incoming call, or hangs up the call in progress. */
class MediaSessionCallback(private val context: Context) : MediaSessionCompat.Callback() {

    override fun onMediaButtonEvent(mediaButtonEvent: Intent): Boolean {
        @Suppress("DEPRECATION")
        val keyEvent = mediaButtonEvent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)
            ?: return super.onMediaButtonEvent(mediaButtonEvent)
        // Only the press acts, and the release is consumed as well, so one tap triggers a single
        // action.
        if (keyEvent.action != KeyEvent.ACTION_DOWN) return true
        if (keyEvent.keyCode != KeyEvent.KEYCODE_HEADSETHOOK && keyEvent.keyCode != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
            return super.onMediaButtonEvent(mediaButtonEvent)
        // This is checked before the ongoing-call test, so an unattended ringing call is answered
        // rather than hung up.
        if (GroupCallUtils.getCallDirection() == "incoming_call" && !GroupCallUtils.isCallAttended()) {
            Logger.d(TAG, " #avcall  media button: answer")
            WebRtcCallService.sendCallAction(context, "ANSWER_CALL")
        } else if (CallManager.isOnGoingCall()) {
            Logger.d(TAG, " #avcall  media button: hang up")
            WebRtcCallService.sendCallAction(context, "LOCAL_HANGUP")
        }
        // This returns true even when neither branch applies, so the key is consumed when no call
        // is active.
        return true
    }

    companion object {
        private const val TAG = "MediaSessionCallback"
    }
}
