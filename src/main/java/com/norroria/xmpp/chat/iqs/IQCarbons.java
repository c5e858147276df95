/*
 * Holds XEP-0280 carbons requests as a nested class; the private constructor keeps the holder
 * itself from being instantiated.
 */
package com.norroria.xmpp.chat.iqs;

import org.jivesoftware.smack.packet.IQ;

/** Message carbons (XEP-0280) requests. */
public final class IQCarbons {
    private IQCarbons() {
    }

    /** Turns carbons on for this session. */
    public static class Enable extends IQ {
        public Enable() {
            super("enable", "urn:xmpp:carbons:2");
            setType(Type.set);
        }

        @Override
        protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
            // The enable element takes no content, so it is sent self-closed.
            xml.setEmptyElement();
            return xml;
        }
    }
}
