package com.norroria

import LockScreen
import android.view.WindowManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import app.bridge.ChannelRegistry
import com.ixvodor.ixvodor_plugin.IxvodorPlugin
import com.norroria.api.ChatSdkInitProvider
import com.norroria.flycommons.SharedPreferenceManager
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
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
        Robolectric.setupContentProvider(ChatSdkInitProvider::class.java, "com.norroria.chatsdkinitprovider")
        val messenger = BinaryMessenger()
        IxvodorPlugin().onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(app, messenger))
        val replies = mutableListOf<Any?>()
        fun setPinActivity(biometric: Boolean) = messenger.invokeMethod(ChannelRegistry.CHAT_METHOD_CHANNEL, MethodCall("setPinActivity",
            mapOf("pinActivity" to "LockScreen", "biometricActivity" to "LockScreen\$Biometric", "biometric" to biometric)), object : MethodChannel.Result {
            override fun success(result: Any?) { replies += result }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { replies += errorCode }
            override fun notImplemented() {}
        })
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        // The app in the background for that long; the SDK's clock is the device's real time.
        fun away(millis: Long) = shadowOf(app).run {
            process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
            Thread.sleep(millis)
            process.handleLifecycleEvent(Lifecycle.Event.ON_START)
            nextStartedActivity
        }

        setPinActivity(false)
        assertNull(away(0))
        val lock = away(1000)
        assertEquals(LockScreen::class.java.name, lock.component!!.className)
        val screen = Robolectric.buildActivity(LockScreen::class.java, lock).setup().get()
        assertEquals(WindowManager.LayoutParams.FLAG_SECURE, screen.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE)
        setPinActivity(true)
        assertEquals(LockScreen.Biometric::class.java.name, away(1000).component!!.className)
        assertEquals(listOf(true, true), replies)
    }
}
