/*
 * Invoking it reports, with an empty list, that jid's messages were cleared.
 */
package com.norroria.api

class ClearedMessagesNotifier(private val jid: String) : () -> Unit {
    override fun invoke() {
        ChatEventsManager.getMessageEventListener()?.onMessagesClearedOrDeleted(arrayListOf(), jid)
    }
}
