/*
 * Builds a set IQ in the favourite namespace whose only content is the fixed unfavourite_all
 * action, so it needs no message or chat arguments.
 */
package com.norroria.xmpp.chat.iqs;

import org.jivesoftware.smack.packet.IQ;

/** Removes every favourite mark. */
public class IQUnFavouriteAllMessage extends IQ {
    public IQUnFavouriteAllMessage() {
        super("query", "urn:xmpp:norroria:favourite");
        setType(Type.set);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.attribute("action", "unfavourite_all");
        xml.setEmptyElement();
        return xml;
    }
}
