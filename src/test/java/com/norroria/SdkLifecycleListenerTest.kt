package com.norroria

import LockScreen
import android.view.WindowManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.norroria.api.ChatManager
import com.norroria.api.ChatSdkInitProvider
import com.norroria.flycommons.SharedPreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.AndroidKeyStoreStandIn
import standin.DeviceApplication

@RunWith(RobolectricTestRunner::class)
@Config(application = DeviceApplication::class)
class SdkLifecycleListenerTest {

    @Test
    fun lockScreenOnReturnAfterThePinTimeoutOnly() {
        // The app's lock settings as the SDK finds them when it starts: PIN on, a 1 s timeout, the app's PIN screen.
        AndroidKeyStoreStandIn.install()
        val app = RuntimeEnvironment.getApplication()
        SharedPreferenceManager.instance.init(app)
        SharedPreferenceManager.instance.storeInt("pinTimeOut", 1)
        SharedPreferenceManager.instance.storeBoolean("show_pin", true)
        ChatManager.pinActivity = LockScreen::class.java
        Robolectric.setupContentProvider(ChatSdkInitProvider::class.java, "com.norroria.chatsdkinitprovider")
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        // The app in the background for that long; the SDK's clock is the device's real time.
        fun away(millis: Long) = shadowOf(app).run {
            process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
            Thread.sleep(millis)
            process.handleLifecycleEvent(Lifecycle.Event.ON_START)
            nextStartedActivity
        }

        assertNull(away(0))
        val lock = away(1000)
        assertEquals(LockScreen::class.java.name, lock.component!!.className)
        val screen = Robolectric.buildActivity(LockScreen::class.java, lock).setup().get()
        assertEquals(WindowManager.LayoutParams.FLAG_SECURE, screen.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE)
    }
}
