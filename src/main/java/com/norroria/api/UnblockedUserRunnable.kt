/*
 * Tells the profile listener, if one is set, that the given user is now unblocked.
 */
package com.norroria.api

class UnblockedUserRunnable(private val userJid: String) : Function0<Unit> {
    override fun invoke() {
        ChatEventsManager.profileEventsListener?.unblockedThisUser(userJid)
    }
}
