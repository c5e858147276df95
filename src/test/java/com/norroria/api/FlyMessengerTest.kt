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
    fun textMessageIsQueuedForOfflineRecipientAndAcknowledged() {
        server.passwords["bob"] = "bob-secret"
        server.vcards["bob"] = mapOf("nickName" to FlyUtils.encryptProfileString("Bob", "bob"))
        assertEquals(listOf("connected"), connect(server, "alice", "alice-secret"))
        var profileFetched: Boolean? = null
        ContactManager.getUserProfile("bob@chat.test", true) { isSuccess, _, _ -> profileFetched = isSuccess }
        awaitMain { profileFetched != null }
        assertEquals(true, profileFetched)

        val message = MessageComposer.composeTextMessage("bob@chat.test", "Hello Bob", topicId = "")
        FlyMessenger.sendMessage(message)
        awaitMain { FlyMessenger.getMessageOfId(message.mid)?.messageStatus == MessageStatus.ACKNOWLEDGED.INSTANCE }

        assertEquals(MessageStatus.ACKNOWLEDGED.INSTANCE, FlyMessenger.getMessageOfId(message.mid)?.messageStatus)
        val queued = server.queuedFor("bob").single()
        assertTrue(queued, queued.contains("id='${message.mid}'") && queued.contains("from='alice@chat.test/"))
        val body = Regex("<body>(.*?)</body>").find(queued)!!.groupValues[1]
        assertTrue(FlyUtils.decryptString(body, message.mid).contains("Hello"))
    }
}
