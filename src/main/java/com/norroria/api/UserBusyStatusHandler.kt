/*
 * Builds an auto-reply holding the stored "user busy" text and sends it half a second later on the
 * main thread to the chat that triggered it, optionally reporting the sent message to a listener.
 */
package com.norroria.api

import android.os.Handler
import android.os.Looper
import androidx.annotation.Keep
import com.norroria.api.chat.MessageEventsListener
import com.norroria.flycommons.SharedPreferenceManager
import com.norroria.flydatabase.model.Message
import com.norroria.flydatabase.model.MessageDetail

/**
 * Handler for automatically sending "User Busy" status messages.
 */
@Keep
class UserBusyStatusHandler {

    /**
     * Prepares a [Message] object containing the text of the current 'User Busy' status.
     *
     * @param msgTopic The JID of the receiver.
     * @param message The message time the busy reply is based on.
     * @return A fully constructed [Message] object.
     */
    private fun prepareBusyMessage(msgTopic: String, message: String): Message {
        // The reply text is whatever was last stored under user_busy_status in preferences.
        val userBusyStatus =
            SharedPreferenceManager.instance.getString("user_busy_status")
        val chatMessage = Message()
        chatMessage.chatUser = msgTopic
        chatMessage.mid = FlyMessenger.generateMessageId()
        chatMessage.msgType = "auto_text"
        // busy reply is timed just after the given message time
        chatMessage.msgTime = (message.toLong() + 100).toString()
        chatMessage.chatType = "chat"
        chatMessage.setIsSender(true)
        chatMessage.status = "N"
        // The detail is created with the same id as the message, so the body and the message share
        // one mid.
        val messageDetail = MessageDetail(chatMessage.mid)
        messageDetail.messageType = "auto_text"
        messageDetail.message = userBusyStatus
        chatMessage.msgBody = messageDetail
        return chatMessage
    }

    /**
     * Sends the 'User Busy' status message to the specified chat.
     *
     * @param chatJid The JID of the receiver.
     * @param msgTime The message time the busy reply is based on.
     * @param listener Optional listener notified with the sent message.
     */
    fun sendUserBusyStatus(chatJid: String, msgTime: String, listener: MessageEventsListener? = null) {
        val chatMessage = prepareBusyMessage(chatJid, msgTime)
        // The message is built immediately on the caller's thread, but sending and the listener
        // call run 500 ms later on the main looper.
        Handler(Looper.getMainLooper()).postDelayed({
            FlyMessenger.sendMessage(chatMessage)
            // The listener receives the converted model of the outgoing reply through
            // onMessageReceived.
            listener?.onMessageReceived(FlyMessenger.convertMessageToChatMessageModel(chatMessage))
        }, 500)
    }
}
