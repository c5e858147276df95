/*
 * Builds a get IQ addressed to the group with the fixed get_participants action and no other
 * content.
 */
package com.norroria.xmpp.chat.iqs;

import org.jivesoftware.smack.packet.IQ;
import org.jxmpp.jid.impl.JidCreate;

/** Asks the group for its participants and details. */
public class IQGetParticipants extends IQ {
    public IQGetParticipants(String groupJid) {
        super("query", "jabber:iq:mixgroupchat");
        // There is no setType call, so the IQ keeps Smack's default get type.
        setTo(JidCreate.fromOrThrowUnchecked(groupJid));
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.attribute("action", "get_participants");
        xml.setEmptyElement();
        return xml;
    }
}
