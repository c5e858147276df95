/*
 * A single stateless object that serves every mute or unmute acknowledgement IQ. It only logs
 * whether the server accepted the acknowledgement and notifies no caller.
 */
package com.norroria.xmpp

import com.norroria.flycommons.LogMessage
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.Stanza

internal object SendAckForMuteUnMuteActionListener : StanzaListener {

    override fun processStanza(stanza: Stanza) {
        // A reply that is not an IQ fails this cast.
        val iq = stanza as IQ
        if (IQ.Type.error == iq.type) {
            LogMessage.d(" #muteStatus ", "#mute Acknowledgement IQ response Error..")
        } else {
            LogMessage.d(" #muteStatus ", "#mute Acknowledgement IQ response success..")

        }
    }
}
