/*
 * Builds a set IQ to a broadcast list address that carries an action, an optional list name and
 * one item child per user jid.
 */
package com.norroria.xmpp.chat.iqs;

import org.jivesoftware.smack.packet.IQ;
import org.jxmpp.jid.impl.JidCreate;

import java.util.List;

/** Creates broadcast list jid or adds users (create_broadcast) or removes them (remove_broadcast_users). */
public class IQBroadcast extends IQ {
    private final String action;
    private final List<String> users;
    private final String name;

    /**
     * Convenience form without a name; passing null makes optAttribute omit the name attribute.
     */
    public IQBroadcast(String jid, String action, List<String> users) {
        this(jid, action, users, null);
    }

    public IQBroadcast(String jid, String action, List<String> users, String name) {
        super("query", "jabber:iq:mod_broadcast");
        this.action = action;
        this.users = users;
        this.name = name;
        setTo(JidCreate.fromOrThrowUnchecked(jid));
        setType(Type.set);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.optAttribute("action", action);
        xml.optAttribute("name", name);
        // Closes the opening tag so the items nest as children; an empty users list sends a bare
        // query pair, and a null list throws in the loop.
        xml.rightAngleBracket();
        for (String user : users) {
            xml.halfOpenElement("item").attribute("jid", user).closeEmptyElement();
        }
        return xml;
    }
}
