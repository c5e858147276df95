/*
 * Builds the archived-chats result by collecting each chat child of the query into an
 * ArchivedChatsListModel through ProviderUtils.
 */
package com.norroria.xmpp.chat.providers;

import com.norroria.xmpp.chat.iqresponse.ResponseArchivedChats;
import com.norroria.xmpp.chat.models.ArchivedChatsListModel;

import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

import java.io.IOException;

/** Parses <query xmlns='urn:xmpp:norroria:archive'><chat archived_jid archived_chat_type/>...</query>. */
public class ArchivedChatsProvider extends IQProvider<ResponseArchivedChats> {
    @Override
    public ResponseArchivedChats parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment)
            throws XmlPullParserException, IOException {
        // ProviderUtils.childModels receives initialDepth to know where the query ends; children
        // other than chat are not mapped to the model.
        return new ResponseArchivedChats(
                ProviderUtils.childModels(parser, initialDepth, "chat", ArchivedChatsListModel.class));
    }
}
