/*
 * Sends the message listener a cleared-or-deleted event with an empty id list and the value of
 * emptyStringFE().
 */
package com.norroria.api

import com.norroria.emptyStringFE

internal object EmptyMessagesClearedNotifier : () -> Unit {

    override fun invoke() {
        val messageIds = ArrayList<String>()
        ChatEventsManager.messageEventListener?.onMessagesClearedOrDeleted(
            messageIds, emptyStringFE()
        )
    }
}
