/*
 * Tells the profile listener that the user at jid deleted their profile.
 */
package com.norroria.api

internal class UserProfileDeletedNotifier(
    private val jid: String
) : () -> Unit {

    override fun invoke() {
        ChatEventsManager.profileEventsListener?.userDeletedHisProfile(jid)
    }
}
