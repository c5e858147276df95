package com.norroria.xmpp.chat.iqs;

import org.jivesoftware.smack.packet.IQ;

/** Asks for the groups of this user, or only for groupJid when one is given. */
public class IQGetGroups extends IQ {
    private final String groupJid;

    public IQGetGroups(String groupJid) {
        super("query", "jabber:iq:mixgroupchat");
        this.groupJid = groupJid;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.attribute("action", "get_groups");
        xml.optAttribute("jid", groupJid);
        xml.setEmptyElement();
        return xml;
    }
}
