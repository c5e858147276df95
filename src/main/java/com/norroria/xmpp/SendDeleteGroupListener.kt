/*
 * Treats any reply to the delete-group IQ as success and passes back the groupJid it was built
 * with, so the caller learns which group the reply belongs to.
 */
package com.norroria.xmpp

import com.norroria.flycommons.LogMessage
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.Stanza

internal class SendDeleteGroupListener(private val groupJid: String, private val listener: StanzaResponseListener) : StanzaListener {
    override fun processStanza(stanza: Stanza?) {
        LogMessage.d(XMPPController.TAG, "sendDeleteGroup IQ for group jid: $groupJid response received")
        listener.onSuccess(groupJid)
    }
}
