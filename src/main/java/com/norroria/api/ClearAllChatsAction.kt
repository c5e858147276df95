/*
 * Invoking it tells the message listener, if one is set, that every chat was cleared.
 */
package com.norroria.api

import com.norroria.emptyStringFE

object ClearAllChatsAction : () -> Unit {
    override fun invoke() {
        // The clear callback gets an empty id list and the emptyStringFE() value as jid before the
        // all-chats callback runs.
        ChatEventsManager.getMessageEventListener()?.onMessagesClearedOrDeleted(
            arrayListOf(),
            emptyStringFE()
        )
        ChatEventsManager.getMessageEventListener()?.onAllChatsCleared()
    }
}
