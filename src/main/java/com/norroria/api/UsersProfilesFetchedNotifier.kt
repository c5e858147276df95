/*
 * Signals the profile listener, with no arguments, that users' profiles were fetched.
 */
package com.norroria.api

internal object UsersProfilesFetchedNotifier : () -> Unit {

    override fun invoke() {
        ChatEventsManager.profileEventsListener?.usersProfilesFetched()
    }
}
