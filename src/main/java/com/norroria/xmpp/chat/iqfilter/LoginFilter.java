/*
 * Stanza filter that accepts only stanzas parsed as ResponseIQLogin, so a listener sees login
 * results alone.
 */
package com.norroria.xmpp.chat.iqfilter;

import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Stanza;
import com.norroria.xmpp.chat.iqresponse.ResponseIQLogin;

public class LoginFilter implements StanzaFilter {
    @Override
    public boolean accept(Stanza packet) {
        return  packet instanceof ResponseIQLogin;
    }
}
