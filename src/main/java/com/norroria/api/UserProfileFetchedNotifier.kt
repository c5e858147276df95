/*
 * Reports a fetched Profile under its jid, with details built by
 * UserOperations.createUpdatedProfileDetails only when a listener is set.
 */
package com.norroria.api

import com.norroria.service.UserOperations
import com.norroria.xmpp.chat.models.Profile

internal class UserProfileFetchedNotifier(
    private val profile: Profile
) : () -> Unit {

    override fun invoke() {
        ChatEventsManager.profileEventsListener?.userProfileFetched(
            profile.jid, UserOperations.createUpdatedProfileDetails(profile)
        )
    }
}
