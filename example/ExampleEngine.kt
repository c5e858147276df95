// The Flutter engine's part, under Robolectric: attaches the plugin to the stand-in engine, sends
// each call of the input file (a line: method name, then its arguments as JSON) through the chat
// channel, and prints each reply and each event.
import android.os.Looper
import com.ixvodor.ixvodor_plugin.IxvodorPlugin
import app.bridge.ChannelRegistry
import com.norroria.api.ChatSdkInitProvider
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.AndroidKeyStoreStandIn
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ExampleEngine {

    @Test
    fun run() {
        // The device's part: its keystore, and the provider that the manifest starts.
        AndroidKeyStoreStandIn.install()
        Robolectric.setupContentProvider(ChatSdkInitProvider::class.java, "com.norroria.chatsdkinitprovider")
        val messenger = BinaryMessenger()
        IxvodorPlugin().onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger))
        for (channel in messenger.eventChannels()) {
            messenger.listen(channel, null, object : EventChannel.EventSink {
                override fun success(event: Any?) = println("event $channel: $event")
                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = println("event $channel: error $errorCode $errorMessage")
                override fun endOfStream() = println("event $channel: end")
            })
        }
        File(System.getProperty("calls") ?: "example/calls.txt").readLines().filter { it.isNotBlank() }.forEach { line ->
            val method = line.trim().substringBefore(' ')
            val arguments = line.trim().substringAfter(' ', "").takeIf { it.isNotBlank() }?.let { plain(JSONTokener(it).nextValue()) }
            var replied = false
            messenger.invokeMethod(ChannelRegistry.CHAT_METHOD_CHANNEL, MethodCall(method, arguments), object : MethodChannel.Result {
                override fun success(result: Any?) = reply("$method: success $result")
                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = reply("$method: error $errorCode $errorMessage")
                override fun notImplemented() = reply("$method: not implemented")
                fun reply(text: String) { println("reply $text"); replied = true }
            })
            val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30)
            do {
                shadowOf(Looper.getMainLooper()).idle()
                if (!replied) Thread.sleep(20)
            } while (!replied && System.nanoTime() < deadline)
            if (!replied) println("reply $method: none within 30 s")
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** JSON as the Flutter codec hands it over: maps, lists, strings, numbers, booleans, null. */
    private fun plain(value: Any?): Any? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { plain(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { plain(value.get(it)) }
        JSONObject.NULL -> null
        else -> value
    }
}
