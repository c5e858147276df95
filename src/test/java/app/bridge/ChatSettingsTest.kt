/*
 * Each test registers carol on one AccountDevice, drives a setting through device.call and checks
 * the reply, an event returned by device.awaitEvent, or the stanzas that dave's connection hears.
 * Replies read "success <value>" and events "<name> <payload>", so most asserts compare whole
 * strings. Registration comes before any call in every test, and stop tears the device down after
 * each one. The feature test is the exception: it lowers the feature list directly on
 * FlyNetworkCallbackInterfaceImpl and then calls GroupManager and CallManager without the channel.
 */
package app.bridge

import com.norroria.api.GroupManager
import com.norroria.api.network.FlyNetworkCallbackInterfaceImpl
import com.norroria.api.awaitMain
import com.norroria.flycall.webrtc.api.CallActionListener
import com.norroria.flycall.webrtc.api.CallManager
import com.norroria.flycommons.Features
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.exception.FlyException
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.filter.StanzaTypeFilter
import org.jivesoftware.smack.packet.Message
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.xmpp.Accounts
import java.util.concurrent.CopyOnWriteArrayList

/** Blocking, archive, mute, busy and feature settings through the plugin's chat channel, Carol's device against the stand-ins with Dave's. */
@RunWith(RobolectricTestRunner::class)
class ChatSettingsTest {
    /**
     * JUnit builds a new instance per test method, so each test gets its own device. dave is a
     * second user's connection taken from it, used both to hear carol's stanzas and to send blocks
     * to her.
     */
    private val device = AccountDevice()
    private val dave = device.otherUser("dave")

    @After
    fun stop() = device.stop()

    @Test
    fun blockAndUnblockReplyAndTheOtherUserHears() {
        val heard = CopyOnWriteArrayList<String>()
        // The listener is added before carol registers, so no block stanza can go unheard. The
        // list is copy-on-write because Smack runs the listener on its own thread while the test
        // thread reads the list.
        dave.addAsyncStanzaListener(StanzaListener { heard += it.toXML().toString() }, StanzaTypeFilter(Message::class.java))
        device.register("carol")
        assertEquals("success true", device.call("blockUser", mapOf("jid" to "dave@chat.test")))
        assertEquals("success true", device.call("unblockUser", mapOf("jid" to "dave@chat.test")))
        // Both stanzas are awaited before indexing. The assert then depends on them arriving in
        // the order sent, block first.
        awaitMain { heard.size == 2 }
        // Only the block_type attribute is matched, in the single-quoted form the XML
        // serialisation gives.
        assertTrue(heard[0].contains("block_type='block_user'") && heard[1].contains("block_type='unblock_user'"))
    }

    @Test
    fun anotherUsersBlockReachesThisUser() {
        device.register("carol")
        // Each sendBlock, first "block" and then "unblock", must surface as its own event carrying
        // dave's bare JID.
        dave.sendBlock("block", "carol@chat.test")
        assertEquals("userBlockedMe dave@chat.test", device.awaitEvent("userBlockedMe"))
        dave.sendBlock("unblock", "carol@chat.test")
        assertEquals("userUnBlockedMe dave@chat.test", device.awaitEvent("userUnBlockedMe"))
    }

    @Test
    fun blockedListsComeFromTheServer() {
        device.register("carol")
        device.call("blockUser", mapOf("jid" to "dave@chat.test"))
        // With fromServer set, the reply is searched for dave as a "jid" field rather than parsed
        // as JSON.
        assertTrue(device.call("getUsersIBlocked", mapOf("fromServer" to true)).contains("\"jid\":\"dave@chat.test\""))
        dave.sendBlock("block", "carol@chat.test")
        assertTrue(device.call("getUsersWhoBlockedMe", mapOf("fromServer" to true)).contains("\"jid\":\"dave@chat.test\""))
        // The fetch of who blocked carol also fires an event whose payload lists the bare name
        // dave, with no domain.
        assertEquals("usersWhoBlockedMeListFetched [dave]", device.awaitEvent("usersWhoBlockedMeListFetched"))
    }

    @Test
    fun adminBlocksReachTheUsers() {
        device.register("carol")
        // An admin block on another user yields onAdminBlockedOtherUser, and one on carol herself
        // yields onAdminBlockedUser. Only the second payload is compared in full.
        Accounts.adminBlocked(device.xmpp, "dave", true)
        assertTrue(device.awaitEvent("onAdminBlockedOtherUser").contains("userJid=dave@chat.test"))
        Accounts.adminBlocked(device.xmpp, "carol", false)
        assertEquals("onAdminBlockedUser {userJid=carol@chat.test, isBlocked=false}", device.awaitEvent("onAdminBlockedUser"))
    }

    @Test
    fun archiveAndUnarchiveAChat() {
        device.register("carol")
        // The vCard, the profile fetch and one sent message set up a chat with dave before it is
        // archived. Neither of these replies is checked.
        dave.sendVcard("Available")
        device.call("getUserProfile", mapOf("jid" to "dave@chat.test", "isOnline" to true))
        device.call("sendTextMessage", mapOf("toJid" to "dave@chat.test", "textMessage" to "Hello"))
        assertEquals("success true", device.call("updateArchiveUnArchiveChat", mapOf("jid" to "dave@chat.test", "isArchived" to true)))
        assertEquals("updateArchiveUnArchiveChats {toJid=dave@chat.test, isMessageArchived=true}", device.awaitEvent("updateArchiveUnArchiveChats"))
    }

    @Test
    fun archiveSetting() {
        device.register("carol")
        assertEquals("success true", device.call("setArchivedSettings", mapOf("enable" to true)))
        assertEquals("updateArchivedSettings true", device.awaitEvent("updateArchivedSettings"))
    }

    @Test
    fun muteAChat() {
        device.register("carol")
        // The mute call's reply is ignored. Only the event's payload map is checked, for both the
        // JID list and the flag.
        device.call("recentChatMuteStatusUpdateToServer", mapOf("jidList" to listOf("dave@chat.test"), "isMuted" to true))
        assertTrue(device.awaitEvent("onChatMuteStatusUpdated").contains("jidList=[dave@chat.test], isMuteEnabled=true"))
    }

    @Test
    fun muteSettings() {
        device.register("carol")
        device.call("userNotificationMuteStatusUpdateToServer", mapOf("isMuted" to true))
        device.awaitEvent("didUpdateMuteSettings {isSuccess=true, message=Mute settings updated, isMuteEnabled=true}")
    }

    @Test
    fun busyStatusAndItsMessage() {
        device.register("carol")
        assertEquals("success true", device.call("setBusySettings", mapOf("enable" to true, "busyMessage" to "In a meeting")))
        // busy_status comes back as the string "1" once enabled, next to the message set on the
        // line above.
        assertEquals("""success {"busy_message":"In a meeting","busy_status":"1"}""", device.call("busySettingsStatus"))
    }

    @Test
    fun featuresTheServiceLeavesOutAreRefusedWith403() {
        device.register("carol")
        // All four flags are false. The reply then shows each of its four features as false, with
        // keys in alphabetical order.
        FlyNetworkCallbackInterfaceImpl.updateAvailableFeatureList(Features(false, false, false, false))
        assertEquals("""success {"isChatHistoryEnabled":false,"isGroupCallEnabled":false,"isGroupChatEnabled":false,"isOneToOneCallEnabled":false}""",
            device.call("getAvailableFeatures"))
        // Both codes are written from callback threads and polled by awaitMain. A null means that
        // callback has not run yet.
        var groupError: Int? = null
        var callError: Int? = null
        // The cast assumes the group callback always fails with a FlyException.
        GroupManager.createGroup("Team", listOf("dave@chat.test"), "", FlyCallback { _, throwable, _ -> groupError = (throwable as FlyException).errorCode })
        CallManager.makeVoiceCall("dave@chat.test", listener = object : CallActionListener {
            override fun onResponse(isSuccess: Boolean, flyException: FlyException) { callError = flyException.errorCode }
        })
        awaitMain { groupError != null && callError != null }
        assertEquals(listOf(403, 403), listOf(groupError, callError))
    }
}
