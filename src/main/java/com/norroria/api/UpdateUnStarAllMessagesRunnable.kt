package com.norroria.api

/**
 * Notifies the message listener that all messages were unstarred.
 */
val UpdateUnStarAllMessagesRunnable: () -> Unit = {
    ChatEventsManager.messageEventListener?.onUpdateUnStarAllMessages()
}
