// The Flutter engine's part, under Robolectric: attaches the plugin to the stand-in engine, sends
// each call of the input file (a line: method name, then its arguments as JSON) through the chat
// channel, or the call channel for a method written `call:name`, and prints each reply and each
// event as it arrives; a line `wait <seconds>` only listens (`wait <seconds> <text>` until an event
// shows the text); `${name.key}` in a line stands for the key of the last reply of method name, or
// of the last event of channel name (a message id, say), and `${name}` for that whole reply or
// event. The device (standin.DeviceApplication) trusts the stand-in chat server's certificate from
// the trust store that the stand-ins wrote (-Dtrust, by default target/standins/trust.p12); its
// external storage is target/device/<calls file name>, it draws as a device does, and its clock
// keeps real time. A line `away <seconds>` moves the app to the background for that long and back,
// then shows the activity that the app started meanwhile (its lock screen); `offline <seconds>` takes
// the device's network away for that long (no active network, the network callbacks told it is lost),
// then gives it back. `push <seconds> <url>` asks the push service's stand-in at the URL for this
// device's data map until one comes (or the time is up), prints it and hands it to the SDK
// (handleReceivedMessage) as the app's messaging service would. `read <seconds> <file>` waits for the file (a code that a
// stand-in wrote), takes its text for `${read}` in later lines and deletes it.
import android.app.Activity
import android.net.ConnectivityManager
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.ixvodor.ixvodor_plugin.IxvodorPlugin
import app.bridge.ChannelRegistry
import com.norroria.api.ChatSdkInitProvider
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import standin.AndroidKeyStoreStandIn
import standin.DeviceApplication
import java.io.File
import java.net.URL
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = DeviceApplication::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExampleEngine {

    @Test
    fun run() {
        // The device's part: its keystore, its external storage, and the provider that the manifest starts.
        val calls = File(System.getProperty("calls") ?: "example/alice.txt")
        AndroidKeyStoreStandIn.install()
        val storage = File("target/device/${calls.nameWithoutExtension}").absoluteFile
        ShadowEnvironment.addExternalDir(storage.path)
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath())
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath())
        File(System.getProperty("trust") ?: "target/standins/trust.p12").takeIf { it.isFile }?.let {
            System.setProperty("javax.net.ssl.trustStore", it.path)
            System.setProperty("javax.net.ssl.trustStorePassword", "standin")
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        }
        Robolectric.setupContentProvider(ChatSdkInitProvider::class.java, "com.norroria.chatsdkinitprovider")
        val messenger = BinaryMessenger()
        val plugin = IxvodorPlugin()
        plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger))
        plugin.onAttachedToActivity(ActivityPluginBinding(Robolectric.buildActivity(Activity::class.java).setup().get()))
        val events = ArrayList<String>()
        for (channel in messenger.eventChannels()) {
            messenger.listen(channel, null, object : EventChannel.EventSink {
                override fun success(event: Any?) {
                    "event $channel: $event".let { println(it); events.add(it) }
                    last[channel.substringAfter('/')] = event
                }
                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = println("event $channel: error $errorCode $errorMessage")
                override fun endOfStream() = println("event $channel: end")
            })
        }
        calls.readLines().filter { it.isNotBlank() }.forEach { written ->
            val line = written.replace(Regex("""\$\{([\w:]+)(?:\.(\w+))?}""")) { valueOf(last[it.groupValues[1]], it.groupValues[2]) }
            var target = line.trim().substringBefore(' ')
            var arguments = line.trim().substringAfter(' ', "").takeIf { it.isNotBlank() }
            if (target == "wait") {
                val seen = events.size
                val text = arguments!!.substringAfter(' ', "")
                return@forEach listen(TimeUnit.SECONDS.toNanos(arguments.substringBefore(' ').toLong())) {
                    text.isNotEmpty() && events.drop(seen).any { it.contains(text) }
                }
            }
            if (target == "away") {
                val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
                process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                listen(TimeUnit.SECONDS.toNanos(arguments!!.toLong())) { false }
                process.handleLifecycleEvent(Lifecycle.Event.ON_START)
                shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let {
                    Robolectric.buildActivity(Class.forName(it.component!!.className).asSubclass(Activity::class.java), it).setup()
                }
                return@forEach
            }
            if (target == "offline") {
                val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
                val (network, info) = connectivity.activeNetwork!! to connectivity.activeNetworkInfo
                shadowOf(connectivity).setActiveNetworkInfo(null)
                shadowOf(connectivity).networkCallbacks.forEach { it.onLost(network) }
                listen(TimeUnit.SECONDS.toNanos(arguments!!.toLong())) { false }
                shadowOf(connectivity).setActiveNetworkInfo(info)
                shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(network) }
                return@forEach
            }
            if (target == "push") {
                val url = URL(arguments!!.substringAfter(' '))
                var data = ""
                listen(TimeUnit.SECONDS.toNanos(arguments.substringBefore(' ').toLong())) { data.isNotEmpty() || url.readText().also { data = it }.isNotEmpty() }
                println("push ${data.ifEmpty { "none" }}")
                if (data.isEmpty()) return@forEach
                target = "handleReceivedMessage"
                arguments = """{"notificationData": $data}"""
            }
            if (target == "read") {
                val file = File(arguments!!.substringAfter(' '))
                listen(TimeUnit.SECONDS.toNanos(arguments.substringBefore(' ').toLong())) { file.isFile }
                last["read"] = if (file.isFile) file.readText().trim().also { file.delete() } else null
                return@forEach println("read ${last["read"] ?: "none"}")
            }
            val channel = if (target.startsWith("call:")) ChannelRegistry.CALL_METHOD_CHANNEL else ChannelRegistry.CHAT_METHOD_CHANNEL
            val method = target.substringAfter("call:")
            var replied = false
            messenger.invokeMethod(channel, MethodCall(method, arguments?.let { plain(JSONTokener(it).nextValue()) }), object : MethodChannel.Result {
                override fun success(result: Any?) { reply("$target: success $result"); last[target] = result }
                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = reply("$target: error $errorCode $errorMessage")
                override fun notImplemented() = reply("$target: not implemented")
                fun reply(text: String) { println("reply $text"); replied = true }
            })
            listen(TimeUnit.SECONDS.toNanos(30)) { replied }
            if (!replied) println("reply $target: none within 30 s")
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The last reply of each method and the last event of each channel, for `${name.key}` in a later line. */
    private val last = mutableMapOf<String, Any?>()
    private fun valueOf(value: Any?, key: String) = if (key.isEmpty()) value.toString() else
        (if (value is Map<*, *>) value[key] else runCatching { JSONObject(value.toString()).opt(key) }.getOrNull()).toString()

    /** Runs the main looper, which delivers the events, until done() or the time is up; the device's clock keeps real time. */
    private var clock = System.nanoTime()
    private fun listen(nanos: Long, done: () -> Boolean) {
        val deadline = System.nanoTime() + nanos
        do {
            val now = System.nanoTime()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - clock))
            clock = now
            (RuntimeEnvironment.getApplication() as DeviceApplication).destroyStoppedServices()
            if (!done()) Thread.sleep(20)
        } while (!done() && System.nanoTime() < deadline)
    }

    /** JSON as the Flutter codec hands it over: maps, lists, strings, numbers, booleans, null. */
    private fun plain(value: Any?): Any? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { plain(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { plain(value.get(it)) }
        JSONObject.NULL -> null
        else -> value
    }
}
