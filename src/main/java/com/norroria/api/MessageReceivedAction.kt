/*
 * Reports a received message; the safe call converts it only when a listener is set.
 */
package com.norroria.api

import com.norroria.flydatabase.model.Message

internal class MessageReceivedAction(
    private val message: Message
) : () -> Unit {

    override fun invoke() {
        ChatEventsManager.messageEventListener?.onMessageReceived(
            FlyMessenger.convertMessageToChatMessageModel(message)
        )
    }
}
