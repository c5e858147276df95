package com.norroria.flycall.webrtc

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/** Watches the process lifecycle to tell whether the app is in the foreground. */
class CallLifecycleListener : DefaultLifecycleObserver {

    override fun onStart(owner: LifecycleOwner) {
        isForeground = true
    }

    override fun onStop(owner: LifecycleOwner) {
        isForeground = false
    }

    companion object {
        @get:JvmName("foreground")
        @JvmStatic
        var isForeground = false
            private set

        @JvmStatic
        fun isForeground(): Boolean = isForeground

        /** Forgets the state, as after the app's process went to the background. */
        @JvmStatic
        fun release() {
            isForeground = false
        }
    }
}
