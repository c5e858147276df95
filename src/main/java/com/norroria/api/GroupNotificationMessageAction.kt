/*
 * Invoking it converts the stored message to a chat message model and passes it to the group
 * listener.
 */
package com.norroria.api

import com.norroria.flydatabase.model.Message

class GroupNotificationMessageAction(private val message: Message) : () -> Unit {
    override fun invoke() {
        ChatEventsManager.getGroupEventsListener()
            ?.onGroupNotificationMessage(FlyMessenger.convertMessageToChatMessageModel(message))
    }
}
