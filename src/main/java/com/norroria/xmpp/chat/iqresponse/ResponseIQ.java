/*
 * Generic reply IQ whose query namespace is chosen by the caller; it keeps a result text and an
 * optional broadcast list set after construction.
 */
package com.norroria.xmpp.chat.iqresponse;

import com.norroria.xmpp.chat.models.Broadcast;

import org.jivesoftware.smack.packet.IQ;

import java.util.List;

/** A reply carrying a result text (and, for the broadcast list, the broadcasts) in a query element. */
public class ResponseIQ extends IQ {
    private final String result;
    /**
     * Not final and null until setBroadcasts runs; toXML does not write it.
     */
    private List<Broadcast> broadcasts;

    public ResponseIQ(String result, String namespace) {
        super("query", namespace);
        this.result = result;
    }

    public String getResult() {
        return result;
    }

    public List<Broadcast> getBroadcasts() {
        return broadcasts;
    }

    public void setBroadcasts(List<Broadcast> broadcasts) {
        this.broadcasts = broadcasts;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();
        // With result null the query has no children and is written as <query xmlns='…'></query>.
        xml.optElement("result", result);
        return xml;
    }
}
