/*
 * Builds a set IQ to the group with the add_participants action and one item child per user jid.
 */
package com.norroria.xmpp.chat.iqs;

import org.jivesoftware.smack.packet.IQ;
import org.jxmpp.jid.impl.JidCreate;

import java.util.List;

/** Adds users to the group groupJid (named groupName). */
public class IQAddParticipants extends IQ {
    private final String groupName;
    private final List<String> users;

    public IQAddParticipants(String groupJid, String groupName, List<String> users) {
        super("query", "jabber:iq:mixgroupchat");
        this.groupName = groupName;
        this.users = users;
        setTo(JidCreate.fromOrThrowUnchecked(groupJid));
        setType(Type.set);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.attribute("action", "add_participants");
        // optAttribute leaves the name attribute out when groupName is null.
        xml.optAttribute("name", groupName);
        // Closes the opening tag so the items nest inside query; an empty list sends a query with
        // no items, and a null list throws NullPointerException in the loop below.
        xml.rightAngleBracket();
        for (String user : users) {
            xml.halfOpenElement("item").attribute("jid", user).closeEmptyElement();
        }
        return xml;
    }
}
