/*
 * Drives the call method channel end to end: IxvodorPlugin is attached to an engine binding, two
 * logging switches are turned on, and a voice call is started that fails at its first check. Each
 * channel reply is recorded as a string in the order it arrives, so one comparison covers all
 * three calls. The test then reads the call log file and the single debug log file and looks for
 * the call's first step in both.
 */
package com.norroria.flycall.webrtc

import app.bridge.ChannelRegistry
import com.ixvodor.ixvodor_plugin.IxvodorPlugin
import com.norroria.api.ChatSdkInitProvider
import com.norroria.api.awaitMain
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowEnvironment
import standin.AndroidKeyStoreStandIn
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CallLoggerTest {

    @Test
    fun enabledLogsGetTheCallsStepsInTheirFiles() {
        val context = RuntimeEnvironment.getApplication()
        AndroidKeyStoreStandIn.install()
        // Gives the app external storage, where both log files are read from at the end.
        ShadowEnvironment.addExternalDir("storage")
        // Robolectric.setupContentProvider creates the provider and runs its onCreate before the
        // plugin is attached.
        Robolectric.setupContentProvider(ChatSdkInitProvider::class.java, "com.norroria.chatsdkinitprovider")
        val messenger = BinaryMessenger()
        IxvodorPlugin().onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(context, messenger))
        val replies = mutableListOf<String>()
        // Reduces each reply to one string, so success, error and not-implemented replies can all
        // be compared as a single list.
        val result = object : MethodChannel.Result {
            override fun success(result: Any?) { replies += "success $result" }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { replies += "error $errorCode" }
            override fun notImplemented() { replies += "not implemented" }
        }
        // Both switches take the same "enable" argument, and each is expected to answer success
        // with a null value.
        for (method in listOf("enableDebugLogs", "enableCallLogExport")) {
            messenger.invokeMethod(ChannelRegistry.CALL_METHOD_CHANNEL, MethodCall(method, mapOf("enable" to true)), result)
        }
        // Without a signed-in user's features the call stops at its first check (403), after its first step is logged.
        messenger.invokeMethod(ChannelRegistry.CALL_METHOD_CHANNEL, MethodCall("makeVoiceCall", mapOf("calleeJid" to "judy@chat.test")), result)
        // The assertion needs all three replies, so awaitMain is given the condition that three
        // have arrived.
        awaitMain { replies.size == 3 }

        assertEquals(listOf("success null", "success null", "error 403"), replies)
        // The call log gets each step; the debug log, each step with where it was logged from.
        val step = Regex("makeVoiceCall\\(\\):from: \\S* to: judy@chat.test")
        val callLog = File(context.getExternalFilesDir(null), "callLogs.txt").readText()
        // single() fails unless the logger folder under the first media dir holds exactly one
        // file.
        val debugLog = File(context.externalMediaDirs[0], "Norroria/Logger").listFiles()!!.single().readText()
        // The file text is passed as the failure message, so a failing run shows what was logged.
        assertTrue(callLog, step.containsMatchIn(callLog))
        assertTrue(debugLog, step.containsMatchIn(debugLog))
    }
}
