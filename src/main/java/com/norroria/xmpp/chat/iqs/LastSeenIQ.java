package com.norroria.xmpp.chat.iqs;

import org.jivesoftware.smack.packet.IQ;

/** Sets who may see this user's last seen time (the caller sets the IQ type). */
public class LastSeenIQ extends IQ {
    private final String forWho;

    public LastSeenIQ(String forWho) {
        super("query", "urn:xmpp:norroria:lastseen");
        this.forWho = forWho;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.optAttribute("for_who", forWho);
        xml.setEmptyElement();
        return xml;
    }
}
