package com.norroria.xmpp.chat.iqs;

import org.jivesoftware.smack.packet.IQ;

/** Asks for the groups of this user as a JSON result text. */
public class IQGetRosterGroups extends IQ {
    public IQGetRosterGroups() {
        super("query", "jabber:iq:mixgroupchat");
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.attribute("action", "get_roster_groups");
        xml.setEmptyElement();
        return xml;
    }
}
