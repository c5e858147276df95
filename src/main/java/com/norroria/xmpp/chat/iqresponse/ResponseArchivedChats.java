/*
 * Carries the list of archived chats as an IQ. The list is held on the object only, because the
 * child element is written as an empty query in the archive namespace.
 */
package com.norroria.xmpp.chat.iqresponse;

import com.norroria.xmpp.chat.models.ArchivedChatsListModel;

import org.jivesoftware.smack.packet.IQ;

import java.util.List;

/** The reply to IQArchivedChats: the archived chats. */
public class ResponseArchivedChats extends IQ {
    private final List<ArchivedChatsListModel> archivedChatList;

    public ResponseArchivedChats(List<ArchivedChatsListModel> archivedChatList) {
        super("query", "urn:xmpp:norroria:archive");
        // Stores the caller's list itself, not a copy.
        this.archivedChatList = archivedChatList;
    }

    public List<ArchivedChatsListModel> getArchivedChatList() {
        return archivedChatList;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.setEmptyElement();
        return xml;
    }
}
