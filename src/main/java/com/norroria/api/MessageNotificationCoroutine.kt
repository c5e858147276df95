/*
 * Converts the message and passes it with jid to the listener's notification method; the message
 * must not be null.
 */
package com.norroria.api

import com.norroria.flydatabase.model.Message

suspend fun messageNotificationCoroutine(jid: String, message: Message?) {
    ChatEventsManager.getMessageEventListener()?.showOrUpdateOrCancelNotification(jid,FlyMessenger.convertMessageToChatMessageModel(message!!))
}
