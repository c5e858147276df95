package com.norroria.xmpp.chat.iqresponse;

import org.jivesoftware.smack.packet.IQ;

import java.util.List;

/** The reply to IQBlockedUsers: the JIDs of users who have blocked this user. */
public class ResponseBlockedList extends IQ {
    private final List<String> blockedUsersJid;

    public ResponseBlockedList(List<String> blockedUsersJid) {
        super("query", "urn:xmpp:blocking");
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
