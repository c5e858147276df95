/*
 * Carries a server timestamp as text in the messagetime namespace and writes it back as one
 * self-closing element.
 */
package com.norroria.xmpp.chat.iqresponse;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;

/** <timestamp xmlns='urn:xmpp:messagetime' time_stamp/>: the server time (microseconds since the epoch) stamped on a message. */
public class ResponseTimeStamp implements ExtensionElement {
    /**
     * Kept as a string; a caller that wants milliseconds divides the parsed value by 1000, so
     * 5000000 becomes 5000.
     */
    private final String timeStamp;

    public ResponseTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    @Override
    public String getElementName() {
        return "timestamp";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:messagetime";
    }

    @Override
    public CharSequence toXML(XmlEnvironment xmlEnvironment) {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        // Omitted when null, which leaves <timestamp xmlns='urn:xmpp:messagetime'/>.
        xml.optAttribute("time_stamp", timeStamp);
        xml.closeEmptyElement();
        return xml;
    }
}
