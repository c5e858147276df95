/*
 * A no-argument function that, when invoked, converts its message to a chat message model and
 * hands it to the registered message event listener, doing nothing when none exists.
 */
package com.norroria.service

import com.norroria.api.ChatEventsManager
import com.norroria.api.FlyMessenger
import com.norroria.flydatabase.model.Message
import kotlin.jvm.functions.Function0

class ShowNotificationFunction(private val message: Message) :
    Function0<Unit> {
    override fun invoke() {
        val messageEventNotifier = ChatEventsManager.getMessageEventListener()
        messageEventNotifier?.showOrUpdateOrCancelNotification(
            message.chatUser,
            FlyMessenger.convertMessageToChatMessageModel(message)
        )
    }

}
