/*
 * Builds a set IQ to a broadcast list address carrying an action and an optional name, with no
 * user items, unlike the list-building broadcast request.
 */
package com.norroria.xmpp.chat.iqs;

import org.jivesoftware.smack.packet.IQ;
import org.jxmpp.jid.impl.JidCreate;

/** Applies action (delete_broadcast, broadcast_name_update with name) to broadcast list jid. */
public class IQUpdateBroadcasts extends IQ {
    private final String action;
    private final String name;

    /**
     * Two-argument form for actions that need no name; the null name makes optAttribute omit it.
     */
    public IQUpdateBroadcasts(String jid, String action) {
        this(jid, action, null);
    }

    public IQUpdateBroadcasts(String jid, String action, String name) {
        super("query", "jabber:iq:mod_broadcast");
        this.action = action;
        this.name = name;
        setTo(JidCreate.fromOrThrowUnchecked(jid));
        setType(Type.set);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.optAttribute("action", action);
        xml.optAttribute("name", name);
        xml.setEmptyElement();
        return xml;
    }
}
