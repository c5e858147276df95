/*
 * A thin top-level entry point that adds no checks or database work of its own before delegating.
 */
package com.norroria.api

import com.norroria.flycommons.models.Contact
import com.norroria.service.GroupOperations
import com.norroria.xmpp.StanzaResponseListener
import com.norroria.xmpp.chat.models.Participant

/**
 * Hands a group participants response over to [GroupOperations].
 */
fun groupParticipantsCoroutine(
    groupJid: String,
    participants: List<Participant>,
    contact: Contact,
    stanzaResponseListener: StanzaResponseListener?
) {
    // A null stanza listener is forwarded unchanged.
    GroupOperations.handleGetGroupParticipantsResponse(groupJid, participants, contact, stanzaResponseListener)
}
