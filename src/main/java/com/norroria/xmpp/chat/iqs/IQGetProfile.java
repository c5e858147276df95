/*
 * Builds an empty vcard-temp vCard element as a get IQ addressed to jid, the standard way to
 * request another account's vCard.
 */
package com.norroria.xmpp.chat.iqs;

import org.jivesoftware.smack.packet.IQ;
import org.jxmpp.jid.impl.JidCreate;

/** Asks for the vCard of jid. */
public class IQGetProfile extends IQ {
    public IQGetProfile(String jid) {
        super("vCard", "vcard-temp");
        setTo(JidCreate.fromOrThrowUnchecked(jid));
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.setEmptyElement();
        return xml;
    }
}
