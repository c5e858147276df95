/*
 * Callable that converts the captured message to a chat message model and passes it to any
 * listener's media-status update.
 */
package com.norroria.api

import com.norroria.flydatabase.model.Message

private class MediaStatusNotifier(private val message: Message) : () -> Unit {
    override fun invoke() {
        ChatEventsManager.messageEventListener?.onMediaStatusUpdated(FlyMessenger.convertMessageToChatMessageModel(message))
    }
}
