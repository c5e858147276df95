/*
 * Builds a set IQ addressed to the group that carries only the fixed delete_group action.
 */
package com.norroria.xmpp.chat.iqs;

import org.jivesoftware.smack.packet.IQ;
import org.jxmpp.jid.impl.JidCreate;

/** Deletes the group. */
public class IQDeleteGroup extends IQ {
    public IQDeleteGroup(String groupJid) {
        super("query", "jabber:iq:mixgroupchat");
        // A malformed groupJid makes fromOrThrowUnchecked throw when the object is built.
        setTo(JidCreate.fromOrThrowUnchecked(groupJid));
        setType(Type.set);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.attribute("action", "delete_group");
        xml.setEmptyElement();
        return xml;
    }
}
