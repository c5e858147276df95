package app.bridge

import android.app.Notification
import android.app.NotificationManager
import android.media.AudioManager
import android.os.Looper
import com.google.gson.JsonArray
import com.norroria.api.attachPlugin
import com.norroria.api.disconnectFrom
import com.norroria.api.network.FlyNetwork
import com.norroria.api.otherUser
import com.norroria.flycall.webrtc.SocketIOClient
import com.norroria.flycommons.FlyUtils
import com.norroria.flycommons.Prefs
import com.norroria.xmpp.call.IQGroupCall
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.socket.client.IO
import io.socket.client.Socket
import org.java_websocket.client.WebSocketClient
import org.java_websocket.drafts.Draft_6455
import org.java_websocket.handshake.ServerHandshake
import org.java_websocket.protocols.Protocol
import org.jivesoftware.smack.packet.IQ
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
import java.net.ServerSocket
import java.net.URI
import java.time.Duration
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** The call jobs and the web login by QR through the plugin's channels, Ivan's device against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(application = DeviceApplication::class)
class CallsChannelTest {
    private val xmpp = XmppStandIn()
    private val rest = RestStandIn(restPort, xmpp.domain, xmpp.port()).also { it.accounts = xmpp.passwords; it.xmpp = xmpp }
    private val messenger = BinaryMessenger()
    /** The call events on Ivan's device, "channel: event". */
    private val events = CopyOnWriteArrayList<String>()

    init {
        rest.signalling = signalling
        rest.callSettings.addProperty("signalServerDomain", signalling.url())
        rest.callSettings.addProperty("callRoutingServer", videoRoom.url())
        rest.callSettings.add("stuns", JsonArray().apply { add(videoRoom.iceServer()) })
        attachPlugin(messenger) { name, event -> events.add("$name: $event") }
        call("initializeSdk", mapOf("domainBaseUrl" to "http://127.0.0.1:${rest.port()}/api/v1/", "licenseKey" to "trial-key-of-calls"))
        FlyNetwork.reinitialize()
        assertEquals("success ivan", call("registerUser", mapOf("identifier" to "ivan")))
    }

    @After
    fun stop() {
        callChannel("disconnectCall")
        await(2) { false }
        disconnectFrom(xmpp)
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
    fun aMeetLinkIsMadeByTheServerAndJoinedAlone() {
        val link = call("createMeetLink", channel = ChannelRegistry.CALL_METHOD_CHANNEL).removePrefix("success ")
        assertTrue(link, link.matches(Regex("[a-z]{3}-[a-z]{4}-[a-z]{3}")))
        assertEquals("meet", signalling.links[link]?.behaviour)

        // Alone in the meet, Ivan's own connection to the video room comes up; it is not taken for everyone having left.
        callChannel("setupJoinCallViaLink")
        callChannel("subscribeCallEvents", mapOf("callLink" to link, "userName" to "Ivan"))
        expect(events, "onSubscribeSuccess")
        callChannel("joinCall")
        expect(events, "callStatus=Reconnected, userJid=ivan@chat.test")
        assertTrue(events.toString(), events.none { it.contains("callStatus=Reconnecting") })
        callChannel("disconnectCall")
        callChannel("cleanUpJoinCallViaLink")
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

    @Test
    fun anIncomingCallRingsIsAnsweredConnectsAndEnds() {
        val judy = Peer("judy", "room-answered").apply { publish() }
        judy.ring(listOf("ivan@chat.test"))
        expect(events, "callStatus=Ringing, userJid=ivan@chat.test")
        expect(judy.heard, "RECEIVED {")

        assertEquals("success true", callChannel("answerCall"))
        expect(judy.heard, "ATTENDED {")
        expect(events, "callStatus=Connected, userJid=judy@chat.test")

        // She hangs up: the call ends on Ivan's device.
        judy.send("ENDED", JSONObject().put("callType", "audio").put("userJid", judy.jid).put("callerDevice", "android"))
        judy.socket.emit("exit", JSONObject().put("room", judy.room))
        expect(events, "callAction=REMOTE_HANGUP")
        judy.close()
    }

    @Test
    fun anIncomingCallIsDeclined() {
        val judy = Peer("judy", "room-declined")
        // The call's notification is in English; the device's language stays.
        val locale = java.util.Locale.getDefault()
        java.util.Locale.setDefault(java.util.Locale.FRENCH)
        judy.ring(listOf("ivan@chat.test"))
        expect(events, "callStatus=Ringing, userJid=ivan@chat.test")
        assertEquals(java.util.Locale.FRENCH, java.util.Locale.getDefault().also { java.util.Locale.setDefault(locale) })
        callChannel("declineCall")
        expect(judy.heard, "BUSY {", "exit {")
        judy.close()
    }

    @Test
    fun inACallMuteAudioDeviceVideoSwitchCameraAndEnd() {
        val judy = answeredCallFromJudy("room-controls")

        // Muting goes to the other side, and hers reaches the mute status events.
        callChannel("muteAudio", mapOf("isChecked" to true))
        expect(judy.heard, """AUDIO_MUTE {"isMute":true,"userJid":"ivan@chat.test"}""")
        judy.send("VIDEO_MUTE", JSONObject().put("isMute", true).put("userJid", judy.jid))
        expect(events, "muteEvent=REMOTE_VIDEO_MUTE, userJid=judy@chat.test")

        val devices = callChannel("getAudioDevices")
        assertTrue(devices, devices.contains("Speaker Phone"))
        callChannel("setAudioDevice", mapOf("device" to "Speaker Phone"))
        await(5) { audioManager().isSpeakerphoneOn }
        assertTrue(audioManager().isSpeakerphoneOn)

        // The switch to video: asked and refused, asked and cancelled, then asked by her and accepted.
        callChannel("requestVideoCallSwitch")
        expect(judy.heard, """CALL_CONVERSION {"isRequest":true""")
        judy.send("CALL_CONVERSION_RESPONSE", JSONObject().put("isRequest", false).put("callType", "video").put("userJid", judy.jid))
        expect(events, "ACTION_VIDEO_CALL_CONVERSION_REJECTED")
        judy.heard.clear()
        callChannel("requestVideoCallSwitch")
        callChannel("cancelVideoCallSwitchRequest")
        expect(judy.heard, """CALL_CONVERSION {"isRequest":false""")
        events.clear()
        judy.send("CALL_CONVERSION", JSONObject().put("isRequest", true).put("callType", "video").put("userJid", judy.jid))
        expect(events, "onShowCallUi: {callId=null")
        callChannel("acceptVideoCallSwitchRequest")
        expect(judy.heard, """CALL_CONVERSION_RESPONSE {"isRequest":true""")
        callChannel("switchCamera")
        expect(events, "callAction=CAMERA_SWITCH_SUCCESS")

        callChannel("disconnectCall")
        expect(judy.heard, "ENDED {", "exit {")
        expect(events, "callAction=LOCAL_HANGUP")
        judy.close()
    }

    @Test
    fun anUnansweredCallIsCalledAgain() {
        val judy = Peer("judy", "")
        callChannel("bindCallService")
        assertEquals("success true", callChannel("makeVoiceCall", mapOf("calleeJid" to judy.jid)))
        expect(judy.heard, "call_status='CALLING'")
        elapse(31)
        expect(events, "callStatus=Outgoing call timeout")
        // Her ringing times out a moment later, so her exit from the room reaches Ivan after he left it: the call stays to call again.
        val room = Regex("room_id='([^']+)'").find(judy.heard.first { it.contains("call_status='CALLING'") })!!.groupValues[1]
        val socket = SocketIOClient::class.java.getDeclaredField("client").apply { isAccessible = true }.get(SocketIOClient.getInstance()) as Socket
        socket.listeners("exit").forEach { it.call(JSONObject().put("jid", judy.jid).put("room", room)) }
        judy.heard.clear()

        callChannel("makeCallAgain")
        expect(judy.heard, "call_status='CALLING'")
        assertTrue(judy.heard.toString(), judy.heard.any { it.contains("call_type='audio'") })
        callChannel("disconnectCall")
        callChannel("unbindCallService")
        judy.close()
    }

    @Test
    fun busyWhileInACall() {
        val judy = answeredCallFromJudy("room-busy")

        // A second call while in one: its caller hears that Ivan is engaged, and Ivan has missed it.
        val kim = Peer("kim", "room-second")
        kim.ring(listOf("ivan@chat.test"))
        expect(events, "onMissedCall: {isOneToOneCall=true, userJid=kim@chat.test")
        expect(kim.heard, "ENGAGED {")
        callChannel("disconnectCall")
        expect(judy.heard, "ENDED {")
        expect(events, "callAction=LOCAL_HANGUP")
        judy.close()

        // Ivan calls Kim, whose device is busy: the call ends as REMOTE_BUSY.
        kim.heard.clear()
        assertEquals("success true", callChannel("makeVoiceCall", mapOf("calleeJid" to kim.jid)))
        expect(kim.heard, "call_status='CALLING'")
        kim.answer("BUSY")
        expect(events, "REMOTE_BUSY")
        kim.close()
    }

    @Test
    fun anInviteToAnOngoingCallRingsTheInvitedUserAndTellsTheCallsUsers() {
        val judy = answeredCallFromJudy("room-invite")

        val kim = Peer("kim", "")
        assertEquals("success true", callChannel("inviteUsersToOngoingCall", mapOf("jidList" to listOf(kim.jid))))
        expect(kim.heard, "call_status='CALLING'", "<invite_user jid='kim@chat.test'")
        expect(judy.heard, "call_status='INVITEUSERS'")
        callChannel("disconnectCall")
        judy.close()
        kim.close()
    }

    @Test
    fun aPushedCallShowsItsNotificationAndIsMissedThenCallLogsAreDeleted() {
        val notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
        for (room in listOf("pushed-call-1", "pushed-call-2")) {
            events.clear()
            callChannel("processCallNotification", mapOf("data" to mapOf("call_status" to "CALLING", "caller_id" to "judy@chat.test",
                "call_type" to "audio", "call_mode" to "onetoone", "room_id" to room, "users" to "ivan@chat.test", "group_id" to "")))
            // No caller waits in the pushed call's room: it shows, then ends as a missed call.
            val shown = mutableSetOf<String>()
            await(20) {
                notifications.allNotifications.forEach { shown += "${it.extras.getCharSequence(Notification.EXTRA_TITLE)}: ${it.extras.getCharSequence(Notification.EXTRA_TEXT)}" }
                events.any { it.startsWith("onMissedCall") }
            }
            expect(events, "callId=SHOW_CALL_UI, displayName=judy, callStatus=Incoming audio call", "onMissedCall: {isOneToOneCall=true, userJid=judy@chat.test")
            assertTrue(shown.toString(), shown.any { it.contains("Incoming audio call") })
        }
        val logs = callChannel("getCallLogs", mapOf("pageNumber" to 1))
        assertTrue(logs, logs.contains("pushed-call-1") && logs.contains("pushed-call-2"))

        callChannel("deleteCallLog", mapOf("callLogIds" to listOf("pushed-call-1")))
        val left = callChannel("getCallLogs", mapOf("pageNumber" to 1))
        assertTrue(left, !left.contains("pushed-call-1") && left.contains("pushed-call-2"))
        callChannel("clearCallLog")
        assertTrue(!callChannel("getCallLogs", mapOf("pageNumber" to 1)).contains("pushed-call"))
    }

    /**
     * The other user's device: her chat connection sends and hears the call's mediacall as her SDK does, her socket on the signalling
     * server joins the call's room and hears and sends the call messages, and she publishes in the video room.
     */
    private inner class Peer(user: String, var room: String) {
        val jid = "$user@chat.test"
        val heard = CopyOnWriteArrayList<String>()
        private val joined = LinkedBlockingQueue<String>()
        val chat = otherUser(xmpp, user, "$user-secret").apply {
            addAsyncStanzaListener({ heard.add(it.toXML().toString()) }, { it is Message && it.toXML().toString().contains("mediacall") })
        }
        val socket: Socket = IO.socket(signalling.url()).apply {
            on("message") { (it[0] as JSONObject).let { m -> heard.add("${m.getString("type")} ${m.opt("payload")}") } }
            on("exit") { heard.add("exit ${it[0]}") }
            for (event in listOf("created", "join")) on(event) { joined.add(event) }
            connect()
        }
        private var janus: WebSocketClient? = null

        /** Joins the room and rings the users, as a caller's device does. */
        fun ring(users: List<String>, type: String = "audio") {
            join(type)
            chat.sendIqRequestAndWaitForResponse<IQ>(IQGroupCall(room, "", type, "onetoone", FlyUtils.getCurrentTime(), "0", "0", "CALLING",
                jid, "", users, listOf(), jid.substringBefore('@'), ""))
        }

        /** Answers the call that rang her with a call message (ATTENDED, BUSY, ...) in its room. */
        fun answer(type: String) {
            room = Regex("room_id='([^']+)'").find(heard.first { it.contains("call_status='CALLING'") })!!.groupValues[1]
            join("audio")
            send(type, JSONObject().put("callType", "audio").put("userJid", jid).put("callerDevice", "android"))
        }

        private fun join(type: String) {
            socket.emit("createAndJoinRoom", JSONObject().put("room", room).put("jid", jid).put("callType", type).put("joinMode", "call"))
            joined.poll(10, TimeUnit.SECONDS) ?: throw AssertionError("$jid did not join $room")
        }

        fun send(type: String, payload: JSONObject) = socket.emit("message", JSONObject().put("room", room).put("type", type).put("payload", payload).put("from", ""))

        /** Publishes her audio in the call's video room, so that Ivan's device subscribes to her and the call connects. */
        fun publish() {
            val replies = LinkedBlockingQueue<JSONObject>()
            val janus = object : WebSocketClient(URI(videoRoom.url()), Draft_6455(listOf(), listOf(Protocol("janus-protocol")))) {
                override fun onOpen(handshake: ServerHandshake) {}
                override fun onMessage(message: String) { replies.add(JSONObject(message)) }
                override fun onClose(code: Int, reason: String, remote: Boolean) {}
                override fun onError(e: Exception) {}
            }.also { this.janus = it; it.connectBlocking() }
            fun request(body: JSONObject): JSONObject {
                val transaction = UUID.randomUUID().toString()
                janus.send(body.put("transaction", transaction).toString())
                while (true) {
                    val reply = replies.poll(5, TimeUnit.SECONDS) ?: throw AssertionError("no answer from the video room to $body")
                    if (reply.optString("transaction") == transaction && reply.getString("janus") != "ack") return reply
                }
            }
            val session = request(JSONObject().put("janus", "create")).getJSONObject("data").getLong("id")
            val handle = request(JSONObject().put("janus", "attach").put("session_id", session).put("plugin", "janus.plugin.videoroom"))
                .getJSONObject("data").getLong("id")
            fun message(body: JSONObject) = JSONObject().put("janus", "message").put("session_id", session).put("handle_id", handle).put("body", body)
            request(message(JSONObject().put("request", "create").put("room", room)))
            request(message(JSONObject().put("request", "join").put("ptype", "publisher").put("room", room).put("display", jid)))
            request(message(JSONObject().put("request", "configure").put("audio", true)).put("jsep", JSONObject().put("type", "offer").put("sdp",
                "v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\nc=IN IP4 127.0.0.1\r\na=mid:0\r\n" +
                    "a=sendrecv\r\na=rtpmap:111 opus/48000/2\r\n")))
        }

        fun close() {
            janus?.close()
            socket.close()
            chat.disconnect()
        }
    }

    /** Judy calls Ivan in the given room and he answers: the call is connected. */
    private fun answeredCallFromJudy(room: String) = Peer("judy", room).apply {
        publish()
        ring(listOf("ivan@chat.test"))
        expect(events, "callStatus=Ringing, userJid=ivan@chat.test")
        callChannel("answerCall")
        expect(events, "callStatus=Connected, userJid=judy@chat.test")
    }

    private fun callChannel(method: String, arguments: Map<String, Any?> = mapOf()) = call(method, arguments, ChannelRegistry.CALL_METHOD_CHANNEL)

    private fun audioManager() = RuntimeEnvironment.getApplication().getSystemService(AudioManager::class.java)!!

    /** Waits until the lines heard hold each text in turn, failing with what was heard. */
    private fun expect(heard: List<String>, vararg texts: String) {
        for (text in texts) {
            await(20) { heard.any { it.contains(text) } }
            assertTrue("no \"$text\" in $heard", heard.any { it.contains(text) })
        }
    }

    /** Lets the given seconds pass on the device's clock at once, as a call's timeouts wait them. */
    private fun elapse(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    companion object {
        /** The call servers serve all the tests: the SDK keeps its signalling socket to the server it first reached. */
        private val signalling = SignallingStandIn(0)
        private val videoRoom = VideoRoomStandIn(0)
        /** And the REST service keeps its port: the call logs' API client is made once, for the first. */
        private val restPort = ServerSocket(0).use { it.localPort }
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

    /** Runs the main looper, its clock keeping real time as the call's timers need, until the condition holds, for at most the given seconds. */
    private fun await(seconds: Int = 30, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        var clock = System.nanoTime()
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(System.nanoTime() - clock))
            clock = System.nanoTime()
            (RuntimeEnvironment.getApplication() as DeviceApplication).destroyStoppedServices()
            Thread.sleep(20)
        }
    }
}
