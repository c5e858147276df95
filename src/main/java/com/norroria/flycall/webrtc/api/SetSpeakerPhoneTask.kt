/*
 * Singleton function that, when invoked, sets the call audio manager's default output device to
 * the speaker phone, getting the audio manager instance from CallManager's application context.
 */
package com.norroria.flycall.webrtc.api

import com.norroria.FlyExtensions
import com.norroria.flycall.webrtc.CallAudioManager
import com.norroria.flycall.webrtc.CallLogger

object SetSpeakerPhoneTask: () -> Unit {
    override fun invoke() {
        with (CallManager) {
            CallLogger.callLog(
                FlyExtensions.getTAG(CallManager),
                    " #callflow   #callaudiodevice  acceptVideoCallSwitchRequest setDefaultAudioDevice EARPIECE")
            CallAudioManager.getInstance(applicationContext).setDefaultAudioDevice("Speaker Phone")
        }
    }
}
