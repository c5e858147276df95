/*
 * On a busy-settings reply, it reports success to the listener and then logs, without checking the
 * reply's type.
 */
package com.norroria.xmpp

import com.norroria.flycommons.LogMessage
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.Stanza

class BusySettingsStanzaListener(private val listener : StanzaResponseListener):StanzaListener {
    override fun processStanza(packet: Stanza?) {
        listener.onSuccess()
        LogMessage.d(XMPPController.TAG, "BusySettings IQ response received")

    }
}
