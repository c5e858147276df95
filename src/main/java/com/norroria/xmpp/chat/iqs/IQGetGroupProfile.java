/*
 * Builds a get IQ with the get_group_profile action, sending it to one address while naming the
 * group in a separate jid attribute.
 */
package com.norroria.xmpp.chat.iqs;

import org.jivesoftware.smack.packet.IQ;
import org.jxmpp.jid.impl.JidCreate;

/** Asks group to (normally groupJid itself) for the profile of groupJid. */
public class IQGetGroupProfile extends IQ {
    private final String groupJid;

    public IQGetGroupProfile(String to, String groupJid) {
        super("query", "jabber:iq:mixgroupchat");
        this.groupJid = groupJid;
        setTo(JidCreate.fromOrThrowUnchecked(to));
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.attribute("action", "get_group_profile");
        // A null groupJid omits the jid attribute, while the to address stays required.
        xml.optAttribute("jid", groupJid);
        xml.setEmptyElement();
        return xml;
    }
}
