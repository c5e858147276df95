package com.norroria.xmpp.chat.iqs;

import org.jivesoftware.smack.packet.IQ;

/** Asks the server to tell the contacts of userJid that it synced its contacts. */
public class IQNotifyRosters extends IQ {
    private final String userJid;

    public IQNotifyRosters(String userJid) {
        super("query", "jabber:iq:contactsync");
        this.userJid = userJid;
        setType(Type.set);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.optAttribute("jid", userJid);
        xml.setEmptyElement();
        return xml;
    }
}
