package com.norroria.api

/**
 * Notifies the message listener that the status of a message was updated.
 */
class MessageStatusUpdatedRunnable(private val messageId: String) : Function0<Unit> {
    override fun invoke() {
        // Passes only the id, not the new status.
        ChatEventsManager.messageEventListener?.onMessageStatusUpdated(messageId)
    }
}
