/*
 * Delivers one stored message to the message listener as a chat model, choosing between an edit
 * notification and a new-message notification. When an edit arrives and its original message is
 * present, every reply to the edited parent is also re-sent as an edit so those replies refresh.
 */
package com.norroria.api

import com.norroria.TAG
import com.norroria.api.models.ChatMessage
import com.norroria.flycommons.LogMessage
import com.norroria.flydatabase.model.Message
import com.norroria.service.ReceivedMessageHandler

class MessageReceivedRunnable(private val message: Message) : Function0<Unit> {
    override fun invoke() {
        // An edit whose original message is missing falls through to onMessageReceived, so the
        // listener still receives it, as a new message.
        if (message.isEdited && message.isOriginalMessageAvailable) {
            ChatEventsManager.messageEventListener?.onMessageEdited(FlyMessenger.convertMessageToChatMessageModel(message))
            val repliedMessagesOfEditedParentMessage: List<ChatMessage>? = FlyMessenger.getRepliedMessagesOfEditedParentMessage(message.editMessageId)
            if (!repliedMessagesOfEditedParentMessage.isNullOrEmpty()){
                repliedMessagesOfEditedParentMessage!!.forEach { chatMessage ->
                    LogMessage.e(ReceivedMessageHandler.TAG, "#group refresh replied message-->")
                    ChatEventsManager.messageEventListener?.onMessageEdited(chatMessage)
                }
            }
        } else {
            ChatEventsManager.messageEventListener?.onMessageReceived(FlyMessenger.convertMessageToChatMessageModel(message))
        }
    }
}
