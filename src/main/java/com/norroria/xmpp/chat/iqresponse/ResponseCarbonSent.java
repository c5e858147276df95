/*
 * Wraps a forwarded message as a sent carbon extension and writes it back as <sent
 * xmlns='urn:xmpp:carbons:2'> containing the forwarded element.
 */
package com.norroria.xmpp.chat.iqresponse;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.jivesoftware.smackx.forward.packet.Forwarded;

/** <sent xmlns='urn:xmpp:carbons:2'><forwarded/></sent>: a carbon of a message this user sent from another session. */
public class ResponseCarbonSent implements ExtensionElement {
    private final Forwarded<Message> forwarded;

    public ResponseCarbonSent(Forwarded<Message> forwarded) {
        this.forwarded = forwarded;
    }

    public Forwarded<Message> getForwarded() {
        return forwarded;
    }

    @Override
    public String getElementName() {
        return "sent";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:carbons:2";
    }

    @Override
    public CharSequence toXML(XmlEnvironment xmlEnvironment) {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        // Ends the start tag so the forwarded element becomes a child; appending it before this
        // would land inside the opening tag.
        xml.rightAngleBracket();
        xml.append(forwarded);
        // Closes with </sent>, the name coming from getElementName, so both tags stay in step if
        // that name changes.
        xml.closeElement(this);
        return xml;
    }
}
