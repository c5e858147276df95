/*
 * Checks that the SDK starts a lock screen when the app returns to the foreground after being away
 * at least the stored PIN timeout, and that the biometric screen takes its place once enabled. The
 * test moves the process lifecycle through ON_STOP and ON_START by hand, then reads the next
 * started activity from the shadowed application. Lock screen classes are set over the chat
 * channel, so the plugin must be attached before setPinActivity is called.
 */
package com.norroria

import LockScreen
import android.view.WindowManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.norroria.api.attachPlugin
import com.norroria.api.chatCall
import com.norroria.flycommons.SharedPreferenceManager
import io.flutter.plugin.common.BinaryMessenger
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
    fun lockScreenOnReturnAfterThePinTimeoutOnlyTheBiometricOneInItsPlace() {
        // The PIN timeout as the user config stored it before this start: 1 s. The app's lock screens are set through the chat channel.
        AndroidKeyStoreStandIn.install()
        val app = RuntimeEnvironment.getApplication()
        SharedPreferenceManager.instance.init(app)
        SharedPreferenceManager.instance.storeInt("pinTimeOut", 1)
        // Attaches the plugin and ignores every channel event.
        val messenger = BinaryMessenger().also { attachPlugin(it) { _, _ -> } }
        // Each call names the lock and biometric activity classes and must reply "success true".
        fun setPinActivity(biometric: Boolean) = assertEquals("success true", messenger.chatCall("setPinActivity",
            mapOf("pinActivity" to "LockScreen", "biometricActivity" to "LockScreen\$Biometric", "biometric" to biometric)))
        // The cast works because the process lifecycle is a LifecycleRegistry, which lets the test
        // send it events directly.
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        // The app in the background for that long; the SDK's clock is the device's real time.
        fun away(millis: Long) = shadowOf(app).run {
            process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
            Thread.sleep(millis)
            process.handleLifecycleEvent(Lifecycle.Event.ON_START)
            // The intent of the activity started on return, or null if none was started.
            nextStartedActivity
        }

        setPinActivity(false)
        // Zero time away is under the 1 s timeout, so no lock screen starts.
        assertNull(away(0))
        // A full second away reaches the timeout, so LockScreen is started.
        val lock = away(1000)
        assertEquals(LockScreen::class.java.name, lock.component!!.className)
        val screen = Robolectric.buildActivity(LockScreen::class.java, lock).setup().get()
        // Masks the window flags to show that the lock screen sets FLAG_SECURE.
        assertEquals(WindowManager.LayoutParams.FLAG_SECURE, screen.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE)
        setPinActivity(true)
        // With biometric on, the biometricActivity class, LockScreen$Biometric, is started
        // instead.
        assertEquals(LockScreen.Biometric::class.java.name, away(1000).component!!.className)
    }
}
