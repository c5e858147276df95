/*
 * Names a deleted group by id in a self-closing receipts element.
 */
package com.norroria.xmpp.chat.iqresponse;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;

/** <groupdelete xmlns='urn:xmpp:receipts' group_id/>: group groupId was deleted. */
public class ResponseDelete implements ExtensionElement {
    /**
     * The only payload; callers read it through getGroupId.
     */
    private final String groupId;

    public ResponseDelete(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    @Override
    public String getElementName() {
        return "groupdelete";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:receipts";
    }

    @Override
    public CharSequence toXML(XmlEnvironment xmlEnvironment) {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        // The group_id attribute is omitted when groupId is null, giving <groupdelete
        // xmlns='urn:xmpp:receipts'/>; with "g1" it is <groupdelete xmlns='urn:xmpp:receipts'
        // group_id='g1'/>.
        xml.optAttribute("group_id", groupId);
        xml.closeEmptyElement();
        return xml;
    }
}
