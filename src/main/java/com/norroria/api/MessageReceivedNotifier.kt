/*
 * Reports a received message to the message listener, converted to a chat message model.
 */
package com.norroria.api

import com.norroria.flydatabase.model.Message

internal class MessageReceivedNotifier(
    private val message: Message
) : () -> Unit {

    override fun invoke() {
        ChatEventsManager.messageEventListener?.onMessageReceived(FlyMessenger.convertMessageToChatMessageModel(message))
    }
}
