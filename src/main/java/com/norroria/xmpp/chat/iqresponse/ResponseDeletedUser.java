/*
 * Names a user whose account was deleted, serialized as a self-closing element in the
 * jabber:iq:user_activities namespace rather than the receipts one.
 */
package com.norroria.xmpp.chat.iqresponse;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;

/** <user_deleted xmlns='jabber:iq:user_activities' user/>: user deleted the account. */
public class ResponseDeletedUser implements ExtensionElement {
    private final String user;

    public ResponseDeletedUser(String user) {
        this.user = user;
    }

    public String getUser() {
        return user;
    }

    @Override
    public String getElementName() {
        return "user_deleted";
    }

    @Override
    public String getNamespace() {
        return "jabber:iq:user_activities";
    }

    @Override
    public CharSequence toXML(XmlEnvironment xmlEnvironment) {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        // A null user drops the attribute, so the element then carries only its namespace; "u1"
        // yields <user_deleted xmlns='jabber:iq:user_activities' user='u1'/>.
        xml.optAttribute("user", user);
        xml.closeEmptyElement();
        return xml;
    }
}
