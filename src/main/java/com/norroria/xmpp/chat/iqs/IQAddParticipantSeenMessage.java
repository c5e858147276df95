/*
 * Builds a set IQ carrying the fixed participant_seen action to one group address, with an empty
 * query element.
 */
package com.norroria.xmpp.chat.iqs;

import org.jivesoftware.smack.packet.IQ;
import org.jxmpp.jid.impl.JidCreate;

/** Tells group jid that this user has seen being added. */
public class IQAddParticipantSeenMessage extends IQ {
    public IQAddParticipantSeenMessage(String jid) {
        super("query", "jabber:iq:mixgroupchat");
        // fromOrThrowUnchecked throws an unchecked exception for a malformed jid, so bad input
        // fails here, before sending.
        setTo(JidCreate.fromOrThrowUnchecked(jid));
        setType(Type.set);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.attribute("action", "participant_seen");
        xml.setEmptyElement();
        return xml;
    }
}
