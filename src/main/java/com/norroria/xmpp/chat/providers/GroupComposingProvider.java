/*
 * Hands chat-state elements to Smack's StandardExtensionElementProvider, so the whole element is
 * kept with all its attributes and children as a generic StandardExtensionElement instead of being
 * mapped to a model.
 */
package com.norroria.xmpp.chat.providers;

import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.parsing.StandardExtensionElementProvider;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

import java.io.IOException;

/** Keeps a chat-state element (composing/gone) whole, with the type and group_id attributes of group typing. */
public class GroupComposingProvider extends ExtensionElementProvider<StandardExtensionElement> {
    @Override
    public StandardExtensionElement parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment)
            throws XmlPullParserException, IOException {
        // The caller then reads type and group_id through the generic element's attribute lookup.
        return StandardExtensionElementProvider.INSTANCE.parse(parser, initialDepth, xmlEnvironment);
    }
}
