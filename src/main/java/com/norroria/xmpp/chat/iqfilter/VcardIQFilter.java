/*
 * Stanza filter that accepts profile responses parsed as ResponseIQGetProfile, logging each match
 * with the sender's address before returning true. Every other stanza is rejected without logging.
 */
package com.norroria.xmpp.chat.iqfilter;

import com.norroria.flycommons.LogMessage;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Stanza;
import com.norroria.xmpp.chat.iqresponse.ResponseIQGetProfile;

public class VcardIQFilter implements StanzaFilter {
    private static final String TAG = "VcardIQFilter";

    @Override
    public boolean accept(Stanza stanza) {
        if (stanza instanceof ResponseIQGetProfile) {
            LogMessage.v(TAG,"called::"+ "ResponseIQGetProfile::" + stanza.getFrom());
            return true;
        }
        return false;
    }
}
