/*
 * Tests push handling, with gina as the SDK device and hank as a chat user connected straight to
 * the same server. hankSays builds a text the way the SDK composes one and sends it as hank, and
 * push passes a data map to handleReceivedMessage through the plugin channel. The tests cover a
 * message fetched because of a push while offline, the push token update, gina's own recall from
 * another device, an admin block notice, a single notification per incoming message, and
 * cancelling notifications on seen-elsewhere.
 */
package com.norroria.api.notification

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import com.google.gson.JsonParser
import com.norroria.api.ChatEventsManager
import com.norroria.api.ChatManager
import com.norroria.api.FlyMessenger
import com.norroria.api.chat.MessageComposer
import com.norroria.api.models.ChatMessage
import com.norroria.api.otherUser
import com.norroria.convertMessageBodyModel
import com.norroria.flycommons.FlyUtils
import com.norroria.flycommons.SharedPreferenceManager
import com.norroria.media.MediaDevice
import com.norroria.media.await
import com.norroria.utils.Utils
import com.norroria.xmpp.FlyXMPP
import com.norroria.xmpp.chat.ChatContentExtension
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.StanzaBuilder
import org.jxmpp.jid.impl.JidCreate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.DeviceApplication

@RunWith(RobolectricTestRunner::class)
@Config(application = DeviceApplication::class)
class PushNotificationTest {
    private val gina = MediaDevice("gina")
    /**
     * hank is created after gina, whose MediaDevice supplies the chat server he connects to.
     */
    private val hank = otherUser(gina.xmpp, "hank", "hank-secret")

    @After
    fun close() {
        // hank disconnects before gina closes her device.
        hank.disconnect()
        gina.close()
    }

    /** Hank's device sends gina a text as the SDK writes one; gives its id. */
    private fun hankSays(text: String): String {
        val message = MessageComposer.composeTextMessage("gina@chat.test", text, topicId = "")
        // The body is the JSON of the message body model, UTF-encoded with "+" turned into "%20",
        // then encrypted with the message id.
        val content = Utils.convertUtfEncodedText(Utils.getGSONInstance().toJson(convertMessageBodyModel(message.msgBody))).replace("+", "%20")
        hank.sendStanza(StanzaBuilder.buildMessage(message.mid).to(JidCreate.entityBareFrom("gina@chat.test")).ofType(Message.Type.chat)
            .setBody(FlyUtils.encryptString(content, message.mid)).addExtension(ChatContentExtension("text", "", "", "", "{}", "null", message.mid)).build())
        return message.mid
    }

    /** Hands a push's data map to the SDK as the app's messaging service does; a push the SDK tells no listener of gets no reply. */
    private fun push(data: Map<String, String>, wait: Boolean = true) = gina.call("handleReceivedMessage", mapOf("notificationData" to data), wait)

    @Test
    fun pushedMessageIsFetchedFromTheServerAndNotified() {
        // gina goes offline first, so hank's text stays queued on the server until the push makes
        // the SDK fetch it.
        ChatManager.disconnect()
        await { !FlyXMPP.isConnected() }
        val id = hankSays("Hello Gina")
        await { gina.xmpp.queuedFor("gina").isNotEmpty() }

        // The reply is the notified message as JSON, carrying the id, the text and the sender.
        val notified = JsonParser.parseString(push(mapOf("type" to "text", "title" to "hank", "message_id" to id, "chat_type" to "normal",
            "user_jid" to "hank@chat.test", "sent_from" to "hank@chat.test")) as String).asJsonObject

        assertEquals(id, notified["messageId"].asString)
        assertEquals("Hello Gina", notified["messageTextContent"].asString)
        assertEquals("hank@chat.test", notified["senderUserJid"].asString)
    }

    @Test
    fun tokenUpdateReachesTheServer() {
        var updated: Pair<Boolean, String>? = null
        PushNotificationManager.updateFcmToken("token-of-gina") { isSuccess, message -> updated = isSuccess to message }
        await { updated != null }

        assertEquals(true to "success", updated)
        // After a successful update, the token-sync flag is stored as false.
        assertEquals(false, SharedPreferenceManager.instance.getBoolean("is_fcm_token_sync_needed"))
    }

    @Test
    fun ownRecallFromAnotherDeviceRecallsWithoutANotification() {
        val id = gina.messageId(gina.call("sendTextMessage", mapOf("toJid" to "hank@chat.test", "textMessage" to "Wrong chat")))
        val notified = mutableListOf<ChatMessage>()
        // sent_from is gina's own jid, which marks the recall as her own. The listener records any
        // notification it receives.
        PushNotificationManager.handleReceivedMessage(mapOf("type" to "recall", "message_id" to id, "chat_type" to "normal", "user_jid" to "hank@chat.test",
            "sent_from" to "gina@chat.test"), object : NotificationEventListener {
            override fun onCancelNotification() {}
            override fun onGroupNotification(groupJid: String, titleContent: String, chatMessage: ChatMessage) { notified += chatMessage }
            override fun onMessageReceived(message: ChatMessage) { notified += message }
        })
        await { FlyMessenger.getMessageOfId(id)?.isMessageRecalled == true }
        // After the recall lands, a further 2 s wait gives any late notification time to arrive.
        await(2) { false }

        assertEquals(listOf<ChatMessage>(), notified)
    }

    @Test
    fun adminNoticeAboutAContactReachesItsEvent() {
        gina.call("sendTextMessage", mapOf("toJid" to "hank@chat.test", "textMessage" to "Hello Hank"))
        // No reply comes for this push, so it is sent without waiting. Its effect is the event,
        // whose blockedByAdminJid is "chat".
        push(mapOf("type" to "adminblock", "user_jid" to "hank@chat.test", "block_status" to "1"), wait = false)
        await { gina.events.any { it.first == "onAdminBlockedOtherUser" } }

        assertEquals(mapOf("userJid" to "hank@chat.test", "blockedByAdminJid" to "chat", "isBlocked" to true),
            gina.events.first { it.first == "onAdminBlockedOtherUser" }.second)
    }

    @Test
    fun messageFromAnotherChatShowsItsNotificationOnce() {
        val id = hankSays("Hello again")
        await { gina.events.any { it.first == "onMessageReceived" } }
        // The 2 s wait lets a duplicate notification or event show up before counting.
        await(2) { false }

        // Exactly one notification is shown, from hank, and exactly one onMessageReceived carries
        // the id.
        assertEquals(listOf("hank@chat.test"), gina.events.filter { it.first == "showOrUpdateOrCancelNotification" }.map { (it.second as Map<*, *>)["fromJid"] })
        assertEquals(1, gina.events.count { it.first == "onMessageReceived" && (it.second as String).contains(id) })
    }

    @Test
    fun seenElsewhereCancelsTheChatsNotificationAndTheGroupSummary() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = Notification.Builder(RuntimeEnvironment.getApplication(), "chat").build()
        // Notifications are posted under each chat jid's hashCode, plus id 0.
        manager.notify("hank@chat.test".hashCode(), notification)
        manager.notify("carol@chat.test".hashCode(), notification)
        manager.notify(0, notification)

        ChatEventsManager.onMsgSeenOnWeb("hank@chat.test", "seen-message", "0")

        // Seen-elsewhere for hank cancels hank's notification and id 0, leaving only carol's.
        assertEquals(listOf("carol@chat.test".hashCode()), manager.activeNotifications.map { it.id })
    }
}
