package com.norroria.xmpp.chat.iqfilter;

import com.norroria.shadow.xmpp.smack.filter.StanzaFilter;
import com.norroria.shadow.xmpp.smack.packet.Stanza;
import com.norroria.xmpp.chat.iqresponse.ResponseIQLogin;

/**
 * Lets through only login responses and rejects every other stanza.
 */
public class LoginFilter implements StanzaFilter {
    @Override
    public boolean accept(Stanza packet) {
        return  packet instanceof ResponseIQLogin;
    }
}
