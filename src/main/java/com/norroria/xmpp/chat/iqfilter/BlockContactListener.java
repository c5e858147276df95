/*
 * Stanza filter that matches the parsed responses to both block and unblock requests, so one
 * listener can handle either result and tell them apart by type.
 */
package com.norroria.xmpp.chat.iqfilter;

import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Stanza;
import com.norroria.xmpp.chat.iqresponse.ResponseBlockUser;
import com.norroria.xmpp.chat.iqresponse.ResponseUnblockUser;

public class BlockContactListener implements StanzaFilter {
    @Override
    public boolean accept(Stanza packet) {
        return  packet instanceof ResponseBlockUser || packet instanceof ResponseUnblockUser;
    }
}
