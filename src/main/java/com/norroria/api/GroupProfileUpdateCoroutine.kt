/*
 * A suspend function taking a CoroutineScope that reports groupJid's profile as updated to the
 * group listener.
 */
package com.norroria.api

import kotlinx.coroutines.CoroutineScope

internal class GroupProfileUpdateCoroutine(
    private val groupJid: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        ChatEventsManager.groupEventsListener?.onGroupProfileUpdated(groupJid)
    }
}
