/*
 * Reports a contact's profile change and picks the callbacks by comparing jid with currentJid.
 */
package com.norroria.api

import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.models.Contact
import com.norroria.service.UserOperations

internal class ProfileUpdatedNotifier(
    private val jid: String,
    private val currentJid: String,
    private val contact: Contact
) : () -> Unit {

    override fun invoke() {
        // For another user, the listener hears of contact.jid, not jid, twice: once as updated,
        // then with profile details freshly built from the contact.
        if (jid != currentJid) {
            LogMessage.v(ChatEventsManager.TAG, "#userprofile  onProfileUpdated for another user UpdatedHisProfile: ${contact.jid}")
            ChatEventsManager.profileEventsListener?.userUpdatedHisProfile(contact.jid)
            ChatEventsManager.profileEventsListener?.userProfileFetched(contact.jid, UserOperations.createUpdatedProfileDetails(contact))
        } else {
            // When jid equals currentJid, the change is treated as the own profile and reported as
            // myProfileUpdated(true).
            LogMessage.v(ChatEventsManager.TAG, "#userprofile  onProfileUpdated for currentUser UpdatedHisProfile: ${contact.jid}")
            ChatEventsManager.profileEventsListener?.myProfileUpdated(true)
        }
    }
}
