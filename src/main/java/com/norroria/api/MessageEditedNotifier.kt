/*
 * Reports an edit of a stored message to the message listener, then refreshes each reply to it.
 * Unlike the carbon variant, it tests the message's own flags rather than asking
 * ChatEventsManager.
 */
package com.norroria.api

import com.norroria.TAG
import com.norroria.flycommons.LogMessage
import com.norroria.flydatabase.model.Message
import com.norroria.service.ReceivedMessageHandler

internal class MessageEditedNotifier(
    private val message: Message
) : () -> Unit {

    override fun invoke() {
        // Both flags must hold; an edit whose original is unavailable yields no callbacks, not
        // even for replies.
        if (message.isEdited && message.isOriginalMessageAvailable) {
            ChatEventsManager.messageEventListener?.onMessageEdited(FlyMessenger.convertMessageToChatMessageModel(message))
            // Replies are found by editMessageId, not by the message's own id.
            val repliedMessages = FlyMessenger.getRepliedMessagesOfEditedParentMessage(message.editMessageId)
            if (!repliedMessages.isNullOrEmpty()) {
                repliedMessages.forEach { reply ->
                    LogMessage.e(ReceivedMessageHandler.TAG, "#chat onCarbonGroupMessageReceived refresh replied message-->")
                    ChatEventsManager.messageEventListener?.onMessageEdited(reply)
                }
            }
        }
    }
}
