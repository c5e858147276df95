/*
 * Holds a block or unblock notice as two immutable strings and writes them back as attributes of
 * an empty userblocked element in the receipts namespace.
 */
package com.norroria.xmpp.chat.iqresponse;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;

/** <userblocked xmlns='urn:xmpp:receipts' blocked_user block_type/>: blockedUser blocked or unblocked this user. */
public class ResponseBlockUnblock implements ExtensionElement {
    private final String blockedUser;
    private final String blockType;

    public ResponseBlockUnblock(String blockedUser, String blockType) {
        this.blockedUser = blockedUser;
        this.blockType = blockType;
    }

    public String getBlockedUser() {
        return blockedUser;
    }

    public String getBlockType() {
        return blockType;
    }

    @Override
    public String getElementName() {
        return "userblocked";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:receipts";
    }

    @Override
    public CharSequence toXML(XmlEnvironment xmlEnvironment) {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        // optAttribute drops a null field; for example, blockedUser a@d with a null blockType
        // gives <userblocked xmlns='urn:xmpp:receipts' blocked_user='a@d'/>.
        xml.optAttribute("blocked_user", blockedUser);
        xml.optAttribute("block_type", blockType);
        xml.closeEmptyElement();
        return xml;
    }
}
