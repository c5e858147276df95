package app.bridge

import com.norroria.api.WebLoginDataManager
import com.norroria.api.attachPlugin
import com.norroria.api.awaitMain
import com.norroria.api.chatCall
import com.norroria.api.disconnectFrom
import com.norroria.api.network.FlyNetwork
import com.norroria.api.otherUser
import com.norroria.flycommons.FlyUtils
import com.norroria.flycommons.Prefs
import com.norroria.flydatabase.model.WebLogin
import io.flutter.plugin.common.BinaryMessenger
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.rest.RestStandIn
import standin.xmpp.XmppStandIn
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList

/** The account and profile jobs through the plugin's chat channel, Carol's device against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class AccountsTest {
    private val device = AccountDevice()

    @After
    fun stop() = device.stop()

    @Test
    fun licenceCallIsRefusedWithTheSdksError() {
        // The licence service is at the configured domain (port 8091), which holds no keys.
        val licences = RestStandIn(8091, device.xmpp.domain, device.xmpp.port())
        try {
            assertEquals("error 805 Network error ErrorCode => 805", device.call("initializeSDKWithLicenseKey",
                mapOf("licenseKey" to "trial-key-of-accounts", "encryptKey" to "accounts-encrypt-key", "encryptIv" to "0123456789abcdef")))
        } finally {
            licences.stop()
        }
    }

    @Test
    fun licenceGuardRefusesAnUnregisteredUser() {
        // Without registerUser first, the call is refused with code 799; only the prefix is
        // checked, so the message text can change.
        assertTrue(device.call("updateMyProfile", mapOf("name" to "Carol")).startsWith("error 799"))
    }

    @Test
    fun refreshAuthTokenStoresANewToken() {
        device.register("carol")
        val token = FlyUtils.decodedToken()
        // The token is read before and after the call, so the assertion below holds only if
        // refreshAuthToken replaced it.
        assertEquals("success Logged in", device.call("refreshAuthToken"))
        assertNotEquals(token, FlyUtils.decodedToken())
    }

    @Test
    fun aCallRefusedForItsTokenLogsInAgainAndIsRetried() {
        device.register("carol")
        // Carol signs in elsewhere, which ends this device's session.
        val login = URL("http://127.0.0.1:${device.rest.port()}/api/v1/login").openConnection() as HttpURLConnection
        login.requestMethod = "POST"
        login.doOutput = true
        login.outputStream.write("""{"username":"carol","password":"${Prefs.getString("password")}"}""".toByteArray())
        assertEquals(200, login.responseCode)
        val token = FlyUtils.decodedToken()

        // getMetaData must still succeed with an empty list, and the changed token below shows
        // that a new login happened in between.
        assertEquals("success []", device.call("getMetaData"))
        assertNotEquals(token, FlyUtils.decodedToken())
    }

    @Test
    fun userConfigUpdatesTheAvailableFeatures() {
        device.register("carol")
        assertTrue(device.call("getConfigurationSettings").contains("\"xmppDomain\":\"chat.test\""))
        assertTrue(device.awaitEvent("onAvailableFeaturesUpdated").contains("\"isGroupChatEnabled\":true"))
    }

    @Test
    fun logoutEndsTheSession() {
        device.register("carol")
        // logout answers with a null value, so the reply reads "success null"; the cleared
        // username is checked only after onLoggedOut has arrived.
        assertEquals("success null", device.call("logout"))
        device.awaitEvent("onLoggedOut")
        assertEquals("", Prefs.getString("username"))
    }

    @Test
    fun webSessionLogoutClearsTheWebSessions() {
        device.register("carol")
        // One web session is stored locally first, so sessionLogout has exactly one to report and
        // getWebLoginDetails then gives an empty list.
        WebLoginDataManager.insertWebLoginDetails(WebLogin().apply { qrUniqeToken = "socket-1"; webBrowserName = "Firefox"; osName = "Linux" })
        assertEquals("success 1 sessions logged out", device.call("sessionLogout"))
        device.awaitEvent("onWebLogout")
        assertEquals("success []", device.call("getWebLoginDetails"))
    }

    @Test
    fun deleteAccountRemovesTheUserAndLogsOut() {
        device.register("carol")
        assertEquals("success Delete Account API Success", device.call("deleteAccount", mapOf("reason" to "r", "feedback" to "f")))
        device.awaitEvent("onLoggedOut")
        assertFalse(device.xmpp.passwords.containsKey("carol"))
    }

    @Test
    fun reportUser() {
        device.register("carol")
        // The reply must echo the reported jid taken from the to argument.
        assertEquals("success Reported dave@chat.test",
            device.call("reportUserOrGroup", mapOf("chatType" to "chat", "from" to "carol@chat.test", "to" to "dave@chat.test")))
    }

    @Test
    fun feedback() {
        device.register("carol")
        assertTrue(device.call("sendContactUsInfo", mapOf("title" to "Hello", "description" to "A question")).startsWith("success"))
        // Feedback with a file: the upload's token goes with it; a path that is no file is refused before any upload.
        val token = device.call("uploadFeedBackFile", mapOf("filePath" to "example/accounts-carol.png")).removePrefix("success ")
        // The token is the upload reply with its "success " prefix removed, and the feedback reply
        // must echo both the description and that token.
        assertEquals("success Feedback received: Blurry, file $token",
            device.call("sendFeedback", mapOf("description" to "Blurry", "fileToken" to token, "appVersion" to "1.0")))
        assertTrue(device.call("uploadFeedBackFile", mapOf("filePath" to "example")).startsWith("error 803"))
    }

    @Test
    fun pinOtpIsVerifiedAndAWrongOneRefused() {
        device.register("carol")
        // The OTP is read from the JSON in verifyOTP's reply. A wrong token is tried first, and
        // the right one must still verify afterwards.
        val otp = JSONObject(device.call("verifyOTP", mapOf("uniqueId" to "carol")).removePrefix("success ")).getString("otp")
        assertEquals("error 400 Wrong OTP ErrorCode => 400", device.call("verifyToken", mapOf("uniqueId" to "carol", "token" to "wrong")))
        assertEquals("success OTP verified", device.call("verifyToken", mapOf("uniqueId" to "carol", "token" to otp)))
    }

    @Test
    fun metadataIsStoredAndRead() {
        device.register("carol")
        device.call("updateMetaData", mapOf("metaData" to listOf(mapOf("key" to "team", "value" to "blue"))))
        // The stored list of key/value maps comes back from getMetaData as the same JSON array.
        assertEquals("""success [{"key":"team","value":"blue"}]""", device.call("getMetaData"))
    }

    @Test
    fun updateMyProfileReachesTheServer() {
        device.register("carol")
        assertTrue(device.call("updateMyProfile", mapOf("name" to "Carol", "status" to "At work")).contains("\"status\":\"At work\""))
        device.awaitEvent("myProfileUpdated true")
        assertEquals("At work", device.xmpp.vcards["carol"]!!["status"])
    }

    @Test
    fun profileImageIsUploadedAndRemoved() {
        device.register("carol")
        device.call("updateMyProfile", mapOf("name" to "Carol"))
        // The upload reply must no longer hold an empty image. After removeProfileImage,
        // getMyProfileData shows the image empty again.
        assertFalse(device.call("updateMyProfileImage", mapOf("file" to "example/accounts-carol.png")).contains("\"image\":\"\""))
        assertEquals("success true", device.call("removeProfileImage"))
        assertTrue(device.call("getMyProfileData").contains("\"image\":\"\""))
    }

    @Test
    fun anotherUsersProfileIsFetchedAndFollowed() {
        // Dave's plain XMPP connection goes into the device's others list, so stop closes it.
        val dave = device.otherUser("dave")
        device.register("carol")
        // Dave publishes a vCard with a status and a sealed email, which getUserProfile must then
        // report.
        dave.sendVcard("Available", "dave@example.test")
        assertTrue(device.call("getUserProfile", mapOf("jid" to "dave@chat.test", "isOnline" to true)).contains("\"status\":\"Available\""))
        // Told twice (the fetch and the reply), each time with the profile unsealed, as the reply has it.
        awaitMain { device.events.count { it.startsWith("userProfileFetched") } == 2 }
        assertEquals(2, device.events.count { it.startsWith("userProfileFetched") && it.contains("\"email\":\"dave@example.test\"") })
        // Events are cleared so the wait below sees only what Dave's second vCard, with status
        // Busy, causes.
        device.events.clear()
        dave.sendVcard("Busy")
        assertEquals("userUpdatedHisProfile dave@chat.test", device.awaitEvent("userUpdatedHisProfile"))
    }

    @Test
    fun registeredUsersAreSortedByName() {
        for ((user, name) in listOf("u1" to "Zoe", "u2" to "adam", "u3" to "Bob")) {
            device.xmpp.passwords[user] = "secret"
            device.xmpp.vcards[user] = mapOf("name" to name, "nickName" to name)
        }
        device.register("carol")
        // The regex pulls every name value from the reply in the order it appears.
        val names = Regex("\"name\":\"([^\"]*)\"").findAll(device.call("getRegisteredUsers", mapOf("fromServer" to true))).map { it.groupValues[1] }
        assertEquals(listOf("adam", "Bob", "Zoe"), names.toList())
    }

    @Test
    fun userListIsPaged() {
        device.xmpp.passwords["dave"] = "secret"
        device.xmpp.passwords["erin"] = "secret"
        device.register("carol")
        // With one result per page, the second page must hold erin's jid.
        assertTrue(device.call("getUserList", mapOf("page" to 2, "perPageResultSize" to 1)).contains("\"jid\":\"erin@chat.test\""))
    }

    @Test
    fun trialContactSyncCompletes() {
        device.register("carol")
        device.call("syncContacts", mapOf("isFirstTime" to true))
        // The sync call's reply is not checked; the completion event must arrive and carry true.
        assertEquals("onContactSyncComplete true", device.awaitEvent("onContactSyncComplete"))
    }
}

/** A device with the plugin on a stand-in engine, listening on every event channel, and the stand-ins it is pointed at. */
internal class AccountDevice {
    val xmpp = XmppStandIn()
    /**
     * Port 0 is given and the real port is read back through port(). accounts is the same map
     * object as xmpp.passwords, so a change through either is seen by both.
     */
    val rest = RestStandIn(0, xmpp.domain, xmpp.port()).also { it.accounts = xmpp.passwords; it.xmpp = xmpp }
    /**
     * Plugin callbacks append to this list while tests read and clear it, which is why it is a
     * CopyOnWriteArrayList.
     */
    val events = CopyOnWriteArrayList<String>()
    private val messenger = BinaryMessenger()
    private val others = mutableListOf<XMPPTCPConnection>()

    init {
        attachPlugin(messenger) { channel, event -> events += "$channel $event" }
        call("initializeSdk", mapOf("domainBaseUrl" to "http://127.0.0.1:${rest.port()}/api/v1/", "licenseKey" to "trial-key-of-accounts"))
        // Each test is a process of its own, so the network is not the one an earlier test's stand-ins gave.
        FlyNetwork.reinitialize()
    }

    /** Sends the call through the chat channel and gives its reply, as "success value" or "error code message". */
    fun call(method: String, arguments: Map<String, Any?> = mapOf()): String {
        // A null reply means the channel never answered, and the test then fails with the method's
        // name.
        return messenger.chatCall(method, arguments) ?: throw AssertionError("no reply to $method")
    }

    /**
     * registerUser, given the user as identifier, must reply with that same user name.
     */
    fun register(user: String) = assertEquals("success $user", call("registerUser", mapOf("identifier" to user)))

    /** The first event that starts with the text, waiting for it. */
    fun awaitEvent(prefix: String): String {
        awaitMain { events.any { it.startsWith(prefix) } }
        // If no matching event exists after awaitMain, the error lists every event seen so far.
        return events.firstOrNull { it.startsWith(prefix) } ?: throw AssertionError("no event $prefix in $events")
    }

    /** Another user's device (a plain XMPP connection). */
    fun otherUser(user: String): XMPPTCPConnection = otherUser(xmpp, user, "$user-secret").also { others += it }

    fun stop() {
        others.forEach { it.disconnect() }
        disconnectFrom(xmpp)
        rest.stop()
    }
}

/** Sets this user's vCard with the status (and the email, sealed as a device seals it), as a device does. */
internal fun XMPPTCPConnection.sendVcard(status: String, email: String? = null) {
    // This anonymous IQ in the vcard-temp namespace carries a status element, and an email element
    // only when email is non-null.
    val vcard = object : IQ("vCard", "vcard-temp") {
        override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder) = xml.apply { rightAngleBracket(); element("status", status)
            // The email is sealed by encryptProfileString with this connection's localpart as its
            // second argument.
            optElement("email", email?.let { FlyUtils.encryptProfileString(it, user.localpart.toString()) }) }
    }
    vcard.type = IQ.Type.set
    // nextResultOrThrow throws on an error reply or a timeout, so the vCard has been accepted
    // before the caller goes on.
    createStanzaCollectorAndSend(vcard).nextResultOrThrow<IQ>()
}

/** Blocks or unblocks the user, as a device does. */
internal fun XMPPTCPConnection.sendBlock(element: String, jid: String) {
    // element is the IQ child name in the blocking namespace, and the IQ has one item carrying the
    // jid.
    val block = object : IQ(element, "urn:xmpp:blocking") {
        override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder) = xml.apply { rightAngleBracket(); halfOpenElement("item").attribute("jid", jid).closeEmptyElement() }
    }
    // Type set, as a device sends it; a set unblock that reaches a device is read by
    // UnblockUserProvider as a carbon.
    block.type = IQ.Type.set
    createStanzaCollectorAndSend(block).nextResultOrThrow<IQ>()
}
