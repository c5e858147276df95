/*
 * Builds a set IQ to the group address with the fixed group_status action, a status value and an
 * optional message id.
 */
package com.norroria.xmpp.chat.iqs;

import org.jivesoftware.smack.packet.IQ;
import org.jxmpp.jid.impl.JidCreate;

/** Sends this user's typing state (composing, gone) or a recall of message mid to group jid. */
public class IQGroupComposing extends IQ {
    private final String status;
    private final String mid;

    public IQGroupComposing(String jid, String status, String mid) {
        super("query", "jabber:iq:mixgroupchat");
        this.status = status;
        this.mid = mid;
        setTo(JidCreate.fromOrThrowUnchecked(jid));
        setType(Type.set);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.attribute("action", "group_status");
        xml.optAttribute("status", status);
        // A null mid is omitted, so status updates without a message id need not pass one.
        xml.optAttribute("mid", mid);
        xml.setEmptyElement();
        return xml;
    }
}
