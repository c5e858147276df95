// The Flutter engine's part, under Robolectric: with the app in the foreground, its permissions
// granted and its started services run as Android runs them, attaches the plugin to the stand-in
// engine, sends each call of the input file (a line: method name, then its arguments as JSON)
// through the chat channel, or the call channel for a method written `call:name`, and prints each
// reply and each event as it arrives; a line `wait <seconds>` only listens (`wait <seconds> <text>`
// until an event shows the text), and `$name` in a line stands for the last reply of method name.
// The device trusts the stand-in chat server's certificate from the trust store that the
// stand-ins wrote (-Dtrust, by default target/standins/trust.p12).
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
import standin.Device
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ExampleEngine {

    @Test
    fun run() {
        // The device's part: its keystore, and the provider that the manifest starts.
        AndroidKeyStoreStandIn.install()
        File(System.getProperty("trust") ?: "target/standins/trust.p12").takeIf { it.isFile }?.let {
            System.setProperty("javax.net.ssl.trustStore", it.path)
            System.setProperty("javax.net.ssl.trustStorePassword", "standin")
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        }
        val device = Device()
        Robolectric.setupContentProvider(ChatSdkInitProvider::class.java, "com.norroria.chatsdkinitprovider")
        val messenger = BinaryMessenger()
        IxvodorPlugin().onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger))
        val events = ArrayList<String>()
        for (channel in messenger.eventChannels()) {
            messenger.listen(channel, null, object : EventChannel.EventSink {
                override fun success(event: Any?) {
                    "event $channel: $event".let { println(it); events.add(it) }
                }
                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = println("event $channel: error $errorCode $errorMessage")
                override fun endOfStream() = println("event $channel: end")
            })
        }
        val replies = HashMap<String, Any?>()
        File(System.getProperty("calls") ?: "example/alice.txt").readLines().filter { it.isNotBlank() }.forEach { line ->
            val target = line.trim().substringBefore(' ')
            val arguments = line.trim().substringAfter(' ', "").takeIf { it.isNotBlank() }
                ?.replace(Regex("\\$(\\w+)")) { replies[it.groupValues[1]]?.toString() ?: it.value }
            if (target == "wait") {
                val seen = events.size
                val text = arguments!!.substringAfter(' ', "")
                return@forEach device.listen(TimeUnit.SECONDS.toNanos(arguments.substringBefore(' ').toLong())) {
                    text.isNotEmpty() && events.drop(seen).any { it.contains(text) }
                }
            }
            val channel = if (target.startsWith("call:")) ChannelRegistry.CALL_METHOD_CHANNEL else ChannelRegistry.CHAT_METHOD_CHANNEL
            val method = target.substringAfter("call:")
            var replied = false
            messenger.invokeMethod(channel, MethodCall(method, arguments?.let { plain(JSONTokener(it).nextValue()) }), object : MethodChannel.Result {
                override fun success(result: Any?) = reply("$target: success $result").also { replies[method] = result }
                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = reply("$target: error $errorCode $errorMessage")
                override fun notImplemented() = reply("$target: not implemented")
                fun reply(text: String) { println("reply $text"); replied = true }
            })
            device.listen(TimeUnit.SECONDS.toNanos(30)) { replied }
            if (!replied) println("reply $target: none within 30 s")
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
