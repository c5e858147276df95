/*
 * Builds a set IQ carrying one status attribute in the archive settings namespace, the write side
 * of the status query in the same namespace.
 */
package com.norroria.xmpp.chat.iqs;

import org.jivesoftware.smack.packet.IQ;

/** Sets whether archived chats stay archived ("1") or not ("0"). */
public class IQArchivedSettings extends IQ {
    private final String status;

    public IQArchivedSettings(String status) {
        super("query", "urn:xmpp:norroria:archive:settings");
        this.status = status;
        setType(Type.set);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // A null status drops the attribute, leaving an empty settings element.
        xml.optAttribute("status", status);
        xml.setEmptyElement();
        return xml;
    }
}
