/*
 * Carries a favourite change for one message as two optional attributes on a self-closing receipts
 * element; toXML writes back what the constructor received.
 */
package com.norroria.xmpp.chat.iqresponse;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;

/** <favourite xmlns='urn:xmpp:receipts' message_id favourite_type/>: a message was (un)favourited on another session. */
public class ResponseFavourite implements ExtensionElement {
    private final String messageId;
    /**
     * Held as text; this class does not interpret which values mean favourite or unfavourite.
     */
    private final String favouriteType;

    public ResponseFavourite(String messageId, String favouriteType) {
        this.messageId = messageId;
        this.favouriteType = favouriteType;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getFavouriteType() {
        return favouriteType;
    }

    @Override
    public String getElementName() {
        return "favourite";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:receipts";
    }

    @Override
    public CharSequence toXML(XmlEnvironment xmlEnvironment) {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.optAttribute("message_id", messageId);
        xml.optAttribute("favourite_type", favouriteType);
        // Example: ("m1", null) writes <favourite xmlns='urn:xmpp:receipts' message_id='m1'/>,
        // with the favourite_type attribute left out.
        xml.closeEmptyElement();
        return xml;
    }
}
