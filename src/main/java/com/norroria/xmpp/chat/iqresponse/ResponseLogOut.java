/*
 * Lists the session ids to log out and writes them as item children of a receipts logout element.
 */
package com.norroria.xmpp.chat.iqresponse;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;

import java.util.List;

/** <logout xmlns='urn:xmpp:receipts'><item id/>...</logout>: the sessions (socket ids) to log out. */
public class ResponseLogOut implements ExtensionElement {
    private final List<String> socketIds;

    public ResponseLogOut(List<String> socketIds) {
        this.socketIds = socketIds;
    }

    public List<String> getSocketIds() {
        return socketIds;
    }

    @Override
    public String getElementName() {
        return "logout";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:receipts";
    }

    @Override
    public CharSequence toXML(XmlEnvironment xmlEnvironment) {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.rightAngleBracket();
        // Each id becomes <item id='…'/>; an empty list gives <logout
        // xmlns='urn:xmpp:receipts'></logout>, while a null list throws NullPointerException here.
        for (String socketId : socketIds) {
            xml.halfOpenElement("item").attribute("id", socketId).closeEmptyElement();
        }
        // The closing tag is named by getElementName and written after the loop, so every item
        // stays inside it.
        xml.closeElement(this);
        return xml;
    }
}
