/*
 * Drives the messaging methods of the chat channel end to end. alice is registered on the SDK
 * before each test, and each partner is an Other that logs into the shared xmpp server on its own
 * connection. Calls return "success …" or "error …" strings, and the plugin's events collect in
 * events. Assertions look in three places: what a partner received, the SDK's local store through
 * FlyMessenger and FlyCore, and the server record through xmpp.messaging. After each test,
 * disconnect waits until FlyXMPP is uninitialised, so the next registration starts fresh.
 */
package app.bridge

import com.norroria.api.ChatManager
import com.norroria.api.FlyCore
import com.norroria.api.FlyMessenger
import com.norroria.api.attachPlugin
import com.norroria.api.awaitMain
import com.norroria.api.chatCall
import com.norroria.api.otherUser
import com.norroria.flycommons.FlyUtils
import com.norroria.flycommons.Prefs
import com.norroria.media.await
import com.norroria.utils.Utils
import com.norroria.xmpp.FlyXMPP
import com.norroria.xmpp.chat.ChatContentExtension
import io.flutter.plugin.common.BinaryMessenger
import org.jivesoftware.smack.filter.StanzaTypeFilter
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.StandardExtensionElement
import org.jivesoftware.smack.packet.StanzaBuilder
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.jivesoftware.smackx.chatstates.ChatState
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.jxmpp.jid.impl.JidCreate
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.DeviceApplication
import standin.rest.RestStandIn
import standin.xmpp.XmppStandIn
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** The messaging jobs through the plugin's chat channel, Alice registered as the example does, her partners on connections of their own. */
@RunWith(RobolectricTestRunner::class)
@Config(application = DeviceApplication::class)
class MessagingChannelTest {
    companion object {
        /** One pair of stand-ins for the class: the SDK keeps the REST address it first built its network with. */
        private val xmpp = XmppStandIn()
        /**
         * The REST side is built on xmpp's domain and port, reads xmpp's password table and keeps
         * a reference to xmpp. Accounts registered over REST can therefore log in over XMPP.
         */
        private val rest = RestStandIn(0, xmpp.domain, xmpp.port()).also { it.accounts = xmpp.passwords; it.xmpp = xmpp }
        /**
         * Counts Others across every test in the class. Default names such as bob1 and bob2 are
         * therefore never reused on the shared server.
         */
        private var users = 0
    }

    private val messenger = BinaryMessenger()
    /**
     * Every (channel, event) pair the plugin emits, in arrival order. It is never cleared within a
     * test, so event reads the last match.
     */
    private val events = mutableListOf<Pair<String, Any?>>()
    /**
     * Every Other made in this test, so disconnect can close them all.
     */
    private val others = mutableListOf<Other>()

    @Before
    fun registerAlice() {
        // The plugin is attached first, so events raised by initializeSdk and registerUser are
        // already recorded.
        attachPlugin(messenger) { channel, event -> events += channel to event }
        // The base URL points at rest's port on loopback.
        call("initializeSdk", mapOf("domainBaseUrl" to "http://127.0.0.1:${rest.port()}/api/v1/", "licenseKey" to "key-one"))
        // registerUser replies with the bare user name.
        assertEquals("success alice", call("registerUser", mapOf("identifier" to "alice")))
    }

    @After
    fun disconnect() {
        // Partners are closed before the SDK. Waiting for FlyXMPP to be uninitialised keeps the
        // next test's registerAlice from overlapping this session.
        others.forEach { it.connection.disconnect() }
        ChatManager.disconnect()
        awaitMain { !FlyXMPP.isInitialised() }
    }

    /** Sends the call through the chat channel and gives its reply. */
    private fun call(method: String, arguments: Map<String, Any?> = mapOf()): String {
        // The !! turns a null reply into a failure at the call site.
        return messenger.chatCall(method, arguments)!!
    }

    /**
     * Drops the "success " prefix and reads messageId, so "success {"messageId":"x"}" gives x. An
     * "error …" reply is not valid JSON and throws.
     */
    private fun sent(reply: String) = JSONObject(reply.removePrefix("success ")).getString("messageId")

    private fun event(name: String): Any? {
        // Waits until at least one event of that name exists, then returns the payload of the
        // newest one.
        awaitMain { events.any { it.first == name } }
        return events.lastOrNull { it.first == name }?.second
    }

    /** Another user on a connection of their own, new to the server in each test unless named. */
    private inner class Other(role: String, val name: String = role + ++users) {
        val jid = "$name@chat.test"
        val received = LinkedBlockingQueue<Message>()
        /**
         * An existing account such as alice takes its password from xmpp.passwords, and a new name
         * uses "<name>-secret". Each message stanza is queued, and the Other adds itself to others
         * while it is being built.
         */
        val connection: XMPPTCPConnection = otherUser(xmpp, name, xmpp.passwords[name] ?: "$name-secret").also {
            it.addAsyncStanzaListener({ stanza -> received.add(stanza as Message) }, StanzaTypeFilter.MESSAGE)
            others += this
        }

        /** The next message that carries the element (a body by default), within 10 s. */
        fun next(element: String = "body"): Message {
            // Polls in 100 ms slices until the 10 s deadline. Messages that don't match are
            // dropped from the queue, so a later next call can never see them.
            val end = System.currentTimeMillis() + 10_000
            while (System.currentTimeMillis() < end) {
                val message = received.poll(100, TimeUnit.MILLISECONDS) ?: continue
                // A match is any extension with that element name or, for "body", any message that
                // has a body.
                if (message.extensions.any { it.elementName == element } || (element == "body" && message.body != null)) return message
            }
            throw AssertionError("no $element within 10 s")
        }

        /**
         * Decrypts with the message's own stanza id, the same second argument send encrypts with.
         * The text is percent-encoded, which is why the asserts look for %20 and %22.
         */
        fun text(message: Message) = FlyUtils.decryptString(message.body, message.stanzaId)

        /**
         * Takes the id attribute of the receipts element from its serialised XML.
         */
        fun idOf(message: Message, element: String) = Regex(" id='([^']+)'").find(message.getExtensionElement(element, "urn:xmpp:receipts").toXML().toString())!!.groupValues[1]

        /** Sends a message (to Alice) as the SDK writes it; an edit keeps the id of the message it edits. */
        fun send(text: String, id: String = UUID.randomUUID().toString(), edit: String = id, to: String = "alice@chat.test"): String {
            // The JSON detail is UTF-encoded, any "+" becomes "%20", and the result is encrypted
            // with id. edit goes into ChatContentExtension's last field and defaults to id. The
            // stored-message edit test reuses an old id with a fresh edit value.
            val detail = JSONObject(mapOf("message" to text, "message_type" to "text", "mentionedUsersIds" to listOf<String>())).toString()
            connection.sendStanza(StanzaBuilder.buildMessage(id).to(JidCreate.entityBareFrom(to)).ofType(Message.Type.chat)
                .setBody(FlyUtils.encryptString(Utils.convertUtfEncodedText(detail).replace("+", "%20"), id))
                .addExtension(ChatContentExtension("text", "", "", "", "{}", "", edit)).build())
            return id
        }

        /**
         * A receipt such as delivered or seen that names a message id and has no body.
         */
        fun receipt(name: String, id: String) = connection.sendStanza(StanzaBuilder.buildMessage().to(JidCreate.entityBareFrom("alice@chat.test"))
            .ofType(Message.Type.chat).addExtension(StandardExtensionElement.builder(name, "urn:xmpp:receipts").addAttribute("id", id).build()).build())
    }

    /** Alice's message to other, once the server acknowledged it. */
    private fun textTo(other: Other, text: String): String {
        val id = sent(call("sendTextMessage", mapOf("toJid" to other.jid, "textMessage" to text)))
        awaitMain { FlyMessenger.getMessageOfId(id)?.messageStatus?.status == "A" }
        return id
    }

    /** Alice's document to other, once uploaded and received. */
    private fun documentTo(other: Other): String {
        val id = sent(call("sendDocumentMessage", mapOf("toJid" to other.jid, "localFilePath" to "example/media-notes.txt")))
        // Waits for mediaUploadStatus 2, then takes the document's message off other's queue, so
        // later next calls start after it.
        await { FlyMessenger.getMessageOfId(id)?.mediaChatMessage?.mediaUploadStatus == 2 }
        other.next()
        return id
    }

    @Test
    fun textMessageReachesTheOtherUserAndItsStatusOnlyMovesForward() {
        val bob = Other("bob")
        val id = textTo(bob, "Hello Bob")
        assertTrue(bob.text(bob.next()).contains("Hello%20Bob"))

        // Receipts go delivered, seen, then delivered again. The local status moves from A to D to
        // S.
        bob.receipt("delivered", id)
        awaitMain { FlyMessenger.getMessageOfId(id)?.messageStatus?.status == "D" }
        bob.receipt("seen", id)
        awaitMain { FlyMessenger.getMessageOfId(id)?.messageStatus?.status == "S" }
        // A stale delivered after seen; the status must stay S.
        bob.receipt("delivered", id)
        // Sent on the same connection after the stale receipt. Once its onMessageReceived is seen,
        // the receipt before it has been through the server to alice.
        bob.send("marker")
        awaitMain { events.any { it.first == "onMessageReceived" } }

        assertEquals("S", FlyMessenger.getMessageOfId(id)?.messageStatus?.status)
        assertEquals(id, event("onMessageStatusUpdated"))
    }

    @Test
    fun aMessageSentFromAnotherDeviceIsCopiedToThisOne() {
        val bob = Other("bob")
        // Waits for bob's presence before alice's second connection logs in with her own password.
        event("userCameOnline")
        // phone's message to bob must then be stored locally as sent by alice.
        val phone = Other("alice", "alice")

        val id = phone.send("From my phone", to = bob.jid)

        assertEquals(id, event("onMessageStatusUpdated"))
        assertTrue(FlyMessenger.getMessageOfId(id)!!.isMessageSentByMe)
    }

    @Test
    fun markAsReadSendsTheSeenReceipt() {
        val bob = Other("bob")
        val id = bob.send("Hi Alice")
        event("onMessageReceived")

        assertEquals("success true", call("markAsRead", mapOf("jid" to bob.jid)))
        // Waits for the seen receipt without taking it off the queue. next("seen") then drains up
        // to it and reads its id.
        awaitMain { bob.received.any { it.hasExtension("seen", "urn:xmpp:receipts") } }

        assertEquals(id, bob.idOf(bob.next("seen"), "seen"))
    }

    @Test
    fun locationContactAndMeetMessagesReachTheOtherUser() {
        val bob = Other("bob")
        call("sendLocationMessage", mapOf("toJid" to bob.jid, "latitude" to 48.8584, "longitude" to 2.2945))
        call("sendContactMessage", mapOf("toJid" to bob.jid, "contactName" to "Carol", "contactNumbers" to listOf("+15550100")))
        call("sendMeetMessage", mapOf("toJid" to bob.jid, "meetingTitle" to "Standup", "meetingLink" to "https://meet.chat.test/s"))

        // Three bodies are taken in arrival order, and message_type is read from the
        // percent-encoded JSON (%22 is a quote, %3A a colon). A set is compared, so arrival order
        // doesn't matter.
        val types = List(3) { bob.text(bob.next()) }.map { Regex("message_type%22%3A%22(\\w+)").find(it)!!.groupValues[1] }
        assertEquals(setOf("location", "contact", "meet"), types.toSet())
    }

    @Test
    fun replyNamesTheMessageItAnswers() {
        val bob = Other("bob")
        val parent = bob.send("How are you?")
        event("onMessageReceived")

        call("sendTextMessage", mapOf("toJid" to bob.jid, "textMessage" to "Fine", "replyMessageId" to parent))

        // The reply's decrypted body must name the parent id.
        assertTrue(bob.text(bob.next()).contains(parent))
    }

    @Test
    fun forwardSendsACopyToEachUser() {
        val bob = Other("bob")
        val carol = Other("carol")
        val id = textTo(bob, "Forward me")
        // Takes the original off the queue, so the two next calls below get the forwarded copies.
        bob.next()

        assertEquals("success true", call("forwardMessagesToMultipleUsers", mapOf("messageIds" to listOf(id), "userList" to listOf(bob.jid, carol.jid))))

        // Each copy needs a new stanza id. Both decrypt through bob.text because text uses only
        // the message's own id, not the receiver.
        for (copy in listOf(bob.next(), carol.next())) {
            assertNotEquals(id, copy.stanzaId)
            assertTrue(bob.text(copy).contains("Forward%20me"))
        }
    }

    @Test
    fun forwardedMediaGoesWithTheFileTheServerGranted() {
        val bob = Other("bob")
        val id = documentTo(bob)
        // The URL stored for the upload; the forwarded copy's body must contain it.
        val file = FlyMessenger.getMessageOfId(id)!!.mediaChatMessage.mediaFileUrl

        assertEquals("success true", call("forwardMessagesToMultipleUsers", mapOf("messageIds" to listOf(id), "userList" to listOf(bob.jid))))

        val copy = bob.next()
        assertNotEquals(id, copy.stanzaId)
        assertTrue(bob.text(copy).contains(file))
    }

    @Test
    fun editedTextReachesTheOtherUserUnderTheSameId() {
        val bob = Other("bob")
        val id = textTo(bob, "Helo")
        bob.next()

        call("editTextMessage", mapOf("messageId" to id, "editedTextContent" to "Hello"))

        val edit = bob.next()
        // The edit reuses the original stanza id, and the server's stored copy, decrypted with
        // that id, now holds the new text.
        assertEquals(id, edit.stanzaId)
        assertTrue(bob.text(edit).contains("Hello"))
        assertTrue(FlyUtils.decryptString(xmpp.messaging.find(id).body, id).contains("Hello"))
    }

    @Test
    fun editedCaptionReachesTheOtherUser() {
        val bob = Other("bob")
        val id = documentTo(bob)

        call("editMediaCaption", mapOf("messageId" to id, "editedTextContent" to "Standup notes"))

        assertTrue(bob.text(bob.next()).contains("Standup%20notes"))
    }

    @Test
    fun anEditOfAStoredMessageIsAnEditAndNotANewMessage() {
        val bob = Other("bob")
        val id = bob.send("Helo")
        event("onMessageReceived")

        // Reuses id as the stanza id with a fresh edit value. alice then reports it through
        // onMessageEdited with the new text.
        bob.send("Hello", id, UUID.randomUUID().toString())

        assertTrue((event("onMessageEdited") as String).contains("\"messageTextContent\":\"Hello\""))
    }

    @Test
    fun favouritesAreStarredAndUnstarredByTheServer() {
        val bob = Other("bob")
        val id = textTo(bob, "Keep this")
        // star waits until the local starred flag matches before the server's favouriteOf is
        // checked.
        fun star(isFavourite: Boolean) {
            call("updateFavouriteStatus", mapOf("messageId" to id, "chatUserJid" to bob.jid, "isFavourite" to isFavourite))
            awaitMain { FlyMessenger.getMessageOfId(id)?.isMessageStarred == isFavourite }
        }

        star(true)
        assertEquals(setOf("alice"), xmpp.messaging.find(id).favouriteOf)
        star(false)
        assertTrue(xmpp.messaging.find(id).favouriteOf.isEmpty())
        star(true)
        // Its reply is ignored, and onUpdateFavourites marks completion. After it, both the local
        // flag and the server record must be cleared.
        call("updateUnFavouriteAllMessage")
        event("onUpdateFavourites")
        assertFalse(FlyMessenger.getMessageOfId(id)!!.isMessageStarred)
        assertTrue(xmpp.messaging.find(id).favouriteOf.isEmpty())
    }

    @Test
    fun deleteForMeLeavesTheMessageToTheOtherUser() {
        val bob = Other("bob")
        val id = bob.send("Only for me")
        event("onMessageReceived")

        assertEquals("success true", call("deleteMessagesForMe", mapOf("jid" to bob.jid, "messageIds" to listOf(id))))

        assertEquals(mapOf("toJid" to bob.jid, "messageIds" to listOf(id), "messageDeleteType" to "DeleteForMe"), event("onMessageDeleted"))
        // The local message is already gone once the event is seen. The server's deletedFor is
        // polled for alice before its exact content is compared.
        assertNull(FlyMessenger.getMessageOfId(id))
        // Polled because the server record can lag the local delete.
        awaitMain { "alice" in xmpp.messaging.find(id).deletedFor }
        assertEquals(setOf("alice"), xmpp.messaging.find(id).deletedFor)
    }

    @Test
    fun deleteForEveryoneRecallsWithinTheRecallTimeOnly() {
        val bob = Other("bob")
        val id = textTo(bob, "Oops")
        bob.next()

        // With recallTime saved as "0" the call must reply error. With "900", the same ids
        // succeed.
        Prefs.save("recallTime", "0")
        assertTrue(call("deleteMessagesForEveryone", mapOf("jid" to bob.jid, "messageIds" to listOf(id))).startsWith("error"))
        Prefs.save("recallTime", "900")
        assertEquals("success true", call("deleteMessagesForEveryone", mapOf("jid" to bob.jid, "messageIds" to listOf(id))))

        // bob gets a recall receipt that names the original id.
        assertEquals(id, bob.idOf(bob.next("recall"), "recall"))
        assertEquals(mapOf("toJid" to bob.jid, "messageIds" to listOf(id), "messageDeleteType" to "DeleteForEveryone"), event("onMessageDeleted"))
        assertTrue(FlyMessenger.getMessageOfId(id)!!.isMessageRecalled)
        awaitMain { xmpp.messaging.find(id).recalled }
    }

    @Test
    fun clearChatClearsItOnTheServerToo() {
        val bob = Other("bob")
        val id = bob.send("Clear me")
        event("onMessageReceived")

        assertEquals("success true", call("clearChat", mapOf("jid" to bob.jid)))

        assertEquals(mapOf("toJid" to bob.jid, "chatClearType" to "ClearChat"), event("onChatCleared"))
        assertNull(FlyMessenger.getMessageOfId(id))
        // Unlike the delete-for-me test, deletedFor is read here without polling.
        assertEquals(setOf("alice"), xmpp.messaging.find(id).deletedFor)
    }

    @Test
    fun deleteRecentChatRemovesTheChat() {
        val bob = Other("bob")
        bob.send("Delete this chat")
        event("onMessageReceived")

        // This call replies with text rather than true.
        assertEquals("success Chat deleted", call("deleteRecentChat", mapOf("jid" to bob.jid)))

        assertEquals(mapOf("toJid" to bob.jid, "chatClearType" to "DeleteChat"), event("onChatCleared"))
        assertNull(FlyCore.getRecentChatOf(bob.jid))
    }

    @Test
    fun clearAllConversationClearsEveryChat() {
        val bob = Other("bob")
        val id = bob.send("Clear all")
        event("onMessageReceived")

        // The reply repeats the method name after "success".
        assertEquals("success clearAllConversation success", call("clearAllConversation"))

        event("onAllChatsCleared")
        assertNull(FlyMessenger.getMessageOfId(id))
        awaitMain { "alice" in xmpp.messaging.find(id).deletedFor }
    }

    @Test
    fun recentChatsComeNewestFirstAPageAtATime() {
        val bob = Other("bob")
        val carol = Other("carol")
        textTo(bob, "First")
        textTo(carol, "Second")

        // With limit 1, the first page holds only the newest chat, carol's. The next page, asked
        // for without a limit, must hold bob's and not carol's.
        val first = call("getRecentChatList", mapOf("firstPage" to true, "limit" to 1))
        val next = call("getRecentChatList", mapOf("firstPage" to false))

        assertTrue(first.contains(carol.jid) && !first.contains(bob.jid))
        assertTrue(next.contains(bob.jid) && !next.contains(carol.jid))
    }

    @Test
    fun archivedChatsAreListedApart() {
        val bob = Other("bob")
        textTo(bob, "Archive me")

        assertEquals("success true", call("updateArchiveUnArchiveChat", mapOf("jid" to bob.jid, "isArchived" to true)))

        assertTrue(call("fetchChatList", mapOf("chatListType" to "Archived")).contains("\"jid\":\"${bob.jid}\",\"profileName\""))
        // With bob's only chat archived, the single-chat list is an empty JSON array.
        assertEquals("success []", call("fetchChatList", mapOf("chatListType" to "SingleChat")))
    }

    @Test
    fun createdTopicsAreListed() {
        // metaData is a nested map, and the new topicId is read from the success JSON.
        val topicId = JSONObject(call("createTopic", mapOf("topicName" to "Trip", "metaData" to mapOf("place" to "Paris"))).removePrefix("success "))
            .getString("topicId")

        val topics = call("getTopics", mapOf("topicIds" to listOf(topicId)))

        assertTrue(topics.contains("\"topicName\":\"Trip\"") && topics.contains(topicId))
    }

    @Test
    fun topicChatsListTheChatsOfTheTopic() {
        val bob = Other("bob")
        // topicId here is a plain string, not one returned by createTopic.
        call("sendTextMessage", mapOf("toJid" to bob.jid, "textMessage" to "About the trip", "topicId" to "trip"))

        val chats = call("getTopicChatList", mapOf("topicId" to "trip", "isFirstPage" to true))

        assertTrue(chats.contains("\"lastMessageContent\":\"About the trip\"") && chats.contains("\"topicId\":\"trip\""))
    }

    @Test
    fun topicChatsNotStoredYetNeedTheChatServerAndSaySo() {
        // The SDK is disconnected first, and topic "walks" was never stored, so the reply must end
        // with ErrorCode => 900.
        ChatManager.disconnect()
        awaitMain { !FlyXMPP.isConnected() }

        assertTrue(call("getTopicChatList", mapOf("topicId" to "walks", "isFirstPage" to true)).endsWith("ErrorCode => 900"))
    }

    @Test
    fun historyComesFromTheServerAPageAtATime() {
        val bob = Other("bob")
        bob.send("Older")
        val newer = bob.send("Newer")
        // Both messages go out on one connection, Older first. Waiting for Newer on the server
        // means both are stored before the page is asked for.
        awaitMain { xmpp.messaging.find(newer) != null }

        // participant takes the bare user name. With limit 1, only the newest message may come
        // back.
        val page = call("getChatMessageHistory", mapOf("participant" to bob.name, "limit" to 1))

        assertTrue(page.contains(newer) && !page.contains("Older"))
    }

    @Test
    fun oneMessageIsFetchedFromTheServer() {
        val bob = Other("bob")
        val id = bob.send("Fetch me")
        awaitMain { xmpp.messaging.find(id) != null }

        // bob's body went out encrypted with %20 for the space. The reply's messageTextContent
        // must hold the plain text.
        val message = JSONObject(call("getMessageBy", mapOf("messageId" to id)).removePrefix("success "))

        assertEquals("Fetch me", message.getString("messageTextContent"))
    }

    @Test
    fun searchFindsTheMessagesOfTheChatThatHoldTheText() {
        val bob = Other("bob")
        textTo(bob, "Hello Bob")
        textTo(bob, "Bye")

        val found = call("searchConversation", mapOf("searchKey" to "Hello", "jid" to bob.jid, "isSearchGlobal" to false))

        assertTrue(found.contains("Hello Bob") && !found.contains("Bye"))
    }

    @Test
    fun typingStatusGoesBothWays() {
        val bob = Other("bob")
        // Outgoing typing is a bodyless composing chat-state element, hence next("composing").
        call("sendChatTypingStatus", mapOf("toJid" to bob.jid, "status" to "composing"))
        bob.next("composing")

        // Incoming typing is built by hand from a ChatStateExtension, with no body.
        bob.connection.sendStanza(StanzaBuilder.buildMessage().to(JidCreate.entityBareFrom("alice@chat.test")).ofType(Message.Type.chat)
            .addExtension(ChatStateExtension(ChatState.composing)).build())

        assertEquals(mapOf("fromUserJid" to bob.jid, "status" to "composing"), event("onChatTypingStatus"))
    }

    @Test
    fun presenceAndLastSeenFollowTheOtherUser() {
        val bob = Other("bob")
        textTo(bob, "Are you there?")
        // Right after a message, bob is online and the reply is the word online.
        assertEquals("success online", call("getUserLastSeenTime", mapOf("jid" to bob.jid)))

        // Disconnecting bob raises userWentOffline and turns the reply into last-seen text.
        // Logging back in on the same connection raises userCameOnline with bob's JID.
        bob.connection.disconnect()

        assertEquals(bob.jid, event("userWentOffline"))
        assertTrue(call("getUserLastSeenTime", mapOf("jid" to bob.jid)).startsWith("success last seen"))
        bob.connection.connect().login()
        awaitMain { ("userCameOnline" to bob.jid) in events }
        assertTrue(("userCameOnline" to bob.jid) in events)
    }

    @Test
    fun profileOfAUserWithNoVCardRepliesAnError() {
        val bob = Other("bob")

        // bob never published a vCard, so the profile fetch must reply with an error.
        assertTrue(call("getUserProfile", mapOf("jid" to bob.jid, "isOnline" to true)).startsWith("error"))
    }
}
