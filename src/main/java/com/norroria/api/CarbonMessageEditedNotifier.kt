/*
 * Turns an edited message into listener callbacks when invoked. Once
 * ChatEventsManager.isEditedWithOriginal accepts the message, the listener gets the converted
 * message first and then each reply stored under its editMessageId.
 */
package com.norroria.api

import com.norroria.TAG
import com.norroria.flycommons.LogMessage
import com.norroria.flydatabase.model.Message
import com.norroria.service.ReceivedMessageHandler

internal class CarbonMessageEditedNotifier(
    private val message: Message
) : () -> Unit {

    override fun invoke() {
        if (ChatEventsManager.isEditedWithOriginal(message)) {
            ChatEventsManager.messageEventListener?.onMessageEdited(FlyMessenger.convertMessageToChatMessageModel(message))
            val repliedMessages = FlyMessenger.getRepliedMessagesOfEditedParentMessage(message.editMessageId)
            // A null or empty reply list ends the call after the parent's callback.
            if (!repliedMessages.isNullOrEmpty()) {
                repliedMessages.forEach { reply ->
                    LogMessage.e(ReceivedMessageHandler.TAG, "#chat onCarbonMessage refresh replied message-->")
                    ChatEventsManager.messageEventListener?.onMessageEdited(reply)
                }
            }
        }
    }
}
