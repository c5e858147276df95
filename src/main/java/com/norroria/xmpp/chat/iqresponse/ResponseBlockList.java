/*
 * Carries blocked jids as an IQ with a blocklist child in the blocking namespace. That child is
 * written empty, so the list exists only on the object.
 */
package com.norroria.xmpp.chat.iqresponse;

import org.jivesoftware.smack.packet.IQ;

import java.util.List;

/** The reply to IQBlockList: the JIDs this user has blocked. */
public class ResponseBlockList extends IQ {
    private final List<String> blockedUsersJid;

    public ResponseBlockList(List<String> blockedUsersJid) {
        super("blocklist", "urn:xmpp:blocking");
        // Held as given, not copied.
        this.blockedUsersJid = blockedUsersJid;
    }

    public List<String> getBlockedUsersJid() {
        return blockedUsersJid;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.setEmptyElement();
        return xml;
    }
}
