/*
 * On an archived-settings reply, it always reports success first and then logs; the reply's
 * content is never examined.
 */
package com.norroria.xmpp

import com.norroria.flycommons.LogMessage
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.Stanza

class ArchivedSettingsStanzaListener(private val listener :StanzaResponseListener):StanzaListener {
    override fun processStanza(packet: Stanza?) {
        listener.onSuccess()
        LogMessage.d(XMPPController.TAG, "Archive/UnArchive IQ response received")
    }

}
