package app.bridge

import android.os.Looper
import com.google.gson.JsonArray
import com.norroria.api.attachPlugin
import com.norroria.api.disconnectFrom
import com.norroria.api.network.FlyNetwork
import com.norroria.api.otherUser
import com.norroria.flycommons.FlyUtils
import com.norroria.flycommons.Prefs
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.socket.client.IO
import org.jivesoftware.smack.packet.Message
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.DeviceApplication
import standin.calls.SignallingStandIn
import standin.calls.VideoRoomStandIn
import standin.rest.RestStandIn
import standin.xmpp.XmppStandIn
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** The call jobs and the web login by QR through the plugin's channels, Ivan's device against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(application = DeviceApplication::class)
class CallsChannelTest {
    private val xmpp = XmppStandIn()
    private val rest = RestStandIn(0, xmpp.domain, xmpp.port()).also { it.accounts = xmpp.passwords; it.xmpp = xmpp }
    private val signalling = SignallingStandIn(0)
    private val videoRoom = VideoRoomStandIn(0)
    private val messenger = BinaryMessenger()

    init {
        rest.signalling = signalling
        rest.callSettings.addProperty("signalServerDomain", signalling.url())
        rest.callSettings.addProperty("callRoutingServer", videoRoom.url())
        rest.callSettings.add("stuns", JsonArray().apply { add(videoRoom.iceServer()) })
        attachPlugin(messenger) { _, _ -> }
        call("initializeSdk", mapOf("domainBaseUrl" to "http://127.0.0.1:${rest.port()}/api/v1/", "licenseKey" to "trial-key-of-calls"))
        FlyNetwork.reinitialize()
        assertEquals("success ivan", call("registerUser", mapOf("identifier" to "ivan")))
    }

    @After
    fun stop() {
        disconnectFrom(xmpp)
        signalling.stop()
        rest.stop()
    }

    @Test
    fun aVoiceCallRingsTheCallee() {
        val judy = otherUser(xmpp, "judy", "judy-secret")
        val rings = LinkedBlockingQueue<String>()
        judy.addAsyncStanzaListener({ rings.add(it.toXML().toString()) }, { it is Message && it.toXML().toString().contains("mediacall") })

        assertEquals("success true", call("makeVoiceCall", mapOf("calleeJid" to "judy@chat.test"), ChannelRegistry.CALL_METHOD_CHANNEL))
        await { rings.isNotEmpty() }
        val ring = rings.peek() ?: throw AssertionError("judy's device did not ring")
        assertTrue(ring, ring.contains("call_status='CALLING'") && ring.contains("call_type='audio'") && ring.contains("<user jid='judy@chat.test'"))
        judy.disconnect()
    }

    @Test
    fun aMeetLinkIsMadeByTheServer() {
        val link = call("createMeetLink", channel = ChannelRegistry.CALL_METHOD_CHANNEL).removePrefix("success ")
        assertTrue(link, link.matches(Regex("[a-z]{3}-[a-z]{4}-[a-z]{3}")))
        assertEquals("meet", signalling.links[link]?.behaviour)
    }

    @Test
    fun webLoginByQrHandsTheLoginToTheBrowserThatShowedTheCode() {
        // The browser: a socket of its own on the signalling server; its QR code carries its socket id, sealed with the licence key.
        val ids = LinkedBlockingQueue<String>()
        val logins = LinkedBlockingQueue<String>()
        val browser = IO.socket(signalling.url())
        browser.on("id") { ids.add(it[0].toString()) }.on("qrlogin") { logins.add(it[0].toString()) }
        browser.connect()
        val token = ids.poll(20, TimeUnit.SECONDS)
        val key = FlyUtils.keyText(Prefs.getString("licenseKey"), 3)
        val code = FlyUtils.encryptAPIString("""{"token":"$token","browser":"Firefox","platform":"Linux"}""", key)

        assertTrue(call("webChatQrLogin", mapOf("barcode" to code)).startsWith("success"))
        val sealed = JSONObject(logins.poll(20, TimeUnit.SECONDS) ?: "{}").getString("id")
        assertEquals("ivan", JSONObject(FlyUtils.decryptAPIString(sealed, key)).getString("username"))
        assertTrue(call("getWebLoginDetails").contains(token))
        browser.close()

        // A code that no connected browser showed is refused by the server.
        val gone = FlyUtils.encryptAPIString("""{"token":"a-closed-browser","browser":"Firefox","platform":"Linux"}""", key)
        assertEquals("error 500 No browser waits for this code", call("webChatQrLogin", mapOf("barcode" to gone)))
    }

    /** Sends the call through the channel and gives its reply, as "success value" or "error code message". */
    private fun call(method: String, arguments: Map<String, Any?> = mapOf(), channel: String = ChannelRegistry.CHAT_METHOD_CHANNEL): String {
        var reply: String? = null
        messenger.invokeMethod(channel, MethodCall(method, arguments), object : MethodChannel.Result {
            override fun success(result: Any?) { reply = "success $result" }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = "error $errorCode $errorMessage" }
            override fun notImplemented() { reply = "not implemented" }
        })
        await { reply != null }
        return reply ?: throw AssertionError("no reply to $method")
    }

    /** Runs the main looper, its clock keeping real time as the call's timers need, until the condition holds, for at most 30 s. */
    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        var clock = System.nanoTime()
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(System.nanoTime() - clock))
            clock = System.nanoTime()
            (RuntimeEnvironment.getApplication() as DeviceApplication).destroyStoppedServices()
            Thread.sleep(20)
        }
    }
}
