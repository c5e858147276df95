/*
 * Sends jid and the status's string form to the typing listener, with an empty middle argument.
 */
package com.norroria.api

import com.norroria.flycommons.TypingStatus

internal class TypingStatusNotifier(
    private val jid: String,
    private val status: TypingStatus
) : () -> Unit {

    override fun invoke() {
        ChatEventsManager.typingEventListener?.setTypingStatus(jid, "",status.toString())
    }
}
