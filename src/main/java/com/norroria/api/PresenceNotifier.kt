/*
 * Maps a presence to an online or offline callback for jid. A presence for the JID from
 * Prefs.getUserJID is dropped, and any unavailable presence counts as offline.
 */
package com.norroria.api

import com.norroria.flycommons.Prefs
import org.jivesoftware.smack.packet.Presence

internal class PresenceNotifier(
    private val jid: String,
    private val presence: Presence
) : () -> Unit {

    override fun invoke() {
        if (jid != Prefs.getUserJID()) {
            if (presence.isAvailable) {
                ChatEventsManager.profileEventsListener?.userCameOnline(jid)
            } else {
                ChatEventsManager.profileEventsListener?.userWentOffline(jid)
            }
        }
    }
}
