/*
 * Names a recalled message in a self-closing receipts element, writing the id back under the
 * attribute name id.
 */
package com.norroria.xmpp.chat.iqresponse;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;

/** <recall xmlns='urn:xmpp:receipts' id/>: the sender recalled message id. */
public class ResponseRecall implements ExtensionElement {
    /**
     * The field is messageId, but the attribute written is plain id.
     */
    private final String messageId;

    public ResponseRecall(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageId() {
        return messageId;
    }

    @Override
    public String getElementName() {
        return "recall";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:receipts";
    }

    @Override
    public CharSequence toXML(XmlEnvironment xmlEnvironment) {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        // A null messageId drops the attribute; "m1" gives <recall xmlns='urn:xmpp:receipts'
        // id='m1'/>.
        xml.optAttribute("id", messageId);
        xml.closeEmptyElement();
        return xml;
    }
}
