/*
 * Parses a broadcast-list IQ into a ResponseIQ that carries a list of Broadcast objects, each with
 * a name, jid and participant jids. parse reads events until the end tag at its starting depth.
 * updateStartElement opens or fills the current broadcast field, and updateEndElement attaches the
 * participant list and appends the finished broadcast. The IQ id falls back to "result" when no
 * text was seen.
 */
package com.norroria.xmpp.chat.providers;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import android.text.TextUtils;

import com.norroria.flycommons.LogMessage;
import org.jivesoftware.smack.packet.IqData;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.parsing.SmackParsingException;
import org.jivesoftware.smack.provider.IqProvider;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;
import com.norroria.xmpp.chat.iqresponse.ResponseIQ;
import com.norroria.xmpp.chat.models.Broadcast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ProviderBroadcasts extends IqProvider<ResponseIQ> {

    /**
     * The broadcast being built. It is replaced at each "broadcast" start tag and keeps its value
     * between parse calls.
     */
    private Broadcast broadcast = new Broadcast();

    public ProviderBroadcasts() {
    }

    /**
     * On an exception the loop stops, the error is logged, and the same response is built from
     * whatever broadcasts were completed.
     */
    @Override
    public ResponseIQ parse(XmlPullParser parser, int initialDepth, IqData iqData,
                            XmlEnvironment xmlEnvironment) throws XmlPullParserException, IOException, SmackParsingException {

        List<Broadcast> broadcastList = new ArrayList<>();
        List<String> broadcastParticipantList = new ArrayList<>();
        String id = "";
        try {
            while (true) {
                XmlPullParser.Event event = parser.next();
                if (event == null) continue;

                switch (event) {
                    case START_ELEMENT: {
                        String name = parser.getName();
                        if (StringsKt.equals("participants", name, true)) {
                            // A new list for each participants element keeps earlier broadcasts'
                            // lists from gaining later entries.
                            broadcastParticipantList = new ArrayList<>();
                        } else if (StringsKt.equals("participant", name, true)) {
                            // nextText consumes the participant's text, so that text never reaches
                            // the TEXT_CHARACTERS branch.
                            broadcastParticipantList.add(parser.nextText());
                        } else {
                            updateStartElement(parser);
                        }
                        break;
                    }
                    case TEXT_CHARACTERS:
                        // Every text event overwrites id, so it ends up holding the last text not
                        // consumed by nextText.
                        id = parser.getText();
                        break;
                    case END_ELEMENT: {
                        updateEndElement(parser, broadcastParticipantList, broadcastList);
                        if (parser.getDepth() == initialDepth) {
                            // A null or empty id becomes "result", e.g. when every element's text
                            // was read through nextText.
                            if (TextUtils.isEmpty(id)) {
                                id = "result";
                            }
                            ResponseIQ responseIQ = new ResponseIQ(id, "jabber:iq:mod_broadcast");
                            responseIQ.setBroadcasts(broadcastList);
                            return responseIQ;
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            LogMessage.e(e);
        }
        if (TextUtils.isEmpty(id)) {
            id = "result";
        }
        ResponseIQ responseIQ = new ResponseIQ(id, "jabber:iq:mod_broadcast");
        responseIQ.setBroadcasts(broadcastList);
        return responseIQ;
    }

    private void updateEndElement(XmlPullParser parser, List<String> broadcastParticipants, List<Broadcast> broadcastList) {
        if (StringsKt.equals("participants", parser.getName(), true)) {
            // Matched ignoring case here, while "broadcast" below must match exactly.
            broadcast.setParticipants(broadcastParticipants);
        } else if (Intrinsics.areEqual("broadcast", parser.getName())) {
            broadcastList.add(broadcast);
        }
    }

    private void updateStartElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        String name = parser.getName();
        if (Intrinsics.areEqual("broadcast", name)) {
            // Begins a new broadcast, so fields set afterwards do not alter one already added to
            // the list.
            broadcast = new Broadcast();
        } else if (StringsKt.equals("broadcastname", name, true)) {
            broadcast.setName(parser.nextText());
        } else if (StringsKt.equals("broadcastid", name, true)) {
            broadcast.setJid(parser.nextText());
        }
    }
}
