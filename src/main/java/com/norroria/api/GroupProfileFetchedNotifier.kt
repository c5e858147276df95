/*
 * Tells the group listener, if one is set, that groupJid's profile was fetched.
 */
package com.norroria.api

internal class GroupProfileFetchedNotifier(
    private val groupJid: String
) : () -> Unit {

    override fun invoke() {
        ChatEventsManager.groupEventsListener?.onGroupProfileFetched(groupJid)
    }
}
