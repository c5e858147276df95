/*
 * Checks one-to-one text delivery end to end over a test chat server. A second user, bob, is
 * connected straight to the server and collects every message stanza he gets. alice then connects
 * through the SDK, fetches bob's profile, sends a text and waits for the message to reach
 * ACKNOWLEDGED. The server is built for each test instance and disconnected after each test. bob's
 * vCard must be in place before the profile fetch, since the fetch's success is asserted.
 */
package com.norroria.api

import com.norroria.api.chat.MessageComposer
import com.norroria.api.contacts.ContactManager
import com.norroria.flycommons.FlyUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FlyMessengerTest {
    private val server = startSdkWithXmppStandIn()

    @After
    fun disconnect() = disconnectFrom(server)

    @Test
    fun textMessageIsAcknowledgedAndReachesTheOtherUser() {
        val bob = otherUser(server, "bob", "bob-secret")
        // Smack calls the listener on its own thread while the test reads here with a timeout, so
        // a blocking queue hands the stanza across.
        val received = java.util.concurrent.LinkedBlockingQueue<org.jivesoftware.smack.packet.Message>()
        bob.addAsyncStanzaListener({ received.add(it as org.jivesoftware.smack.packet.Message) }, org.jivesoftware.smack.filter.StanzaTypeFilter.MESSAGE)
        bob.sendStanza(org.jivesoftware.smack.packet.Presence(org.jivesoftware.smack.packet.Presence.Type.available))
        // The nickname is stored in the form encryptProfileString gives for user "bob", not as
        // plain text.
        server.vcards["bob"] = mapOf("nickName" to FlyUtils.encryptProfileString("Bob", "bob"))
        assertEquals(listOf("connected"), connect(server, "alice", "alice-secret"))
        var profileFetched: Boolean? = null
        ContactManager.getUserProfile("bob@chat.test", true) { isSuccess, _, _ -> profileFetched = isSuccess }
        // The profile callback runs asynchronously; awaitMain polls until it has set the flag.
        awaitMain { profileFetched != null }
        assertEquals(true, profileFetched)

        val message = MessageComposer.composeTextMessage("bob@chat.test", "Hello Bob", topicId = "")
        FlyMessenger.sendMessage(message)
        awaitMain { FlyMessenger.getMessageOfId(message.mid)?.messageStatus == MessageStatus.ACKNOWLEDGED.INSTANCE }

        assertEquals(MessageStatus.ACKNOWLEDGED.INSTANCE, FlyMessenger.getMessageOfId(message.mid)?.messageStatus)
        // poll gives null after 10 s, and the `!!` then fails the test instead of letting it hang.
        val delivered = received.poll(10, java.util.concurrent.TimeUnit.SECONDS)!!
        assertEquals(message.mid, delivered.stanzaId)
        // The sender is alice's full JID, whose resource after the slash varies, so only the
        // bare-JID prefix is checked.
        assertTrue(delivered.from.toString().startsWith("alice@chat.test/"))
        // The body travels encrypted with the message id as key, and the decrypted payload is
        // wider than the bare text, so only containment is checked.
        assertTrue(FlyUtils.decryptString(delivered.body, message.mid).contains("Hello"))
        bob.disconnect()
    }
}
