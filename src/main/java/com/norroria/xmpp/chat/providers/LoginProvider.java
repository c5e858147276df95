/*
 * Recognises the notice that the account is logged in elsewhere. No part of the query is read, so
 * parse only moves past it and returns an empty ResponseIQLogin.
 */
package com.norroria.xmpp.chat.providers;

import com.norroria.xmpp.chat.iqresponse.ResponseIQLogin;
import org.jivesoftware.smack.util.ParserUtils;

import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

import java.io.IOException;

/** Parses the notice <query xmlns='urn:xmpp:norroria:login'/> that the account is logged in elsewhere. */
public class LoginProvider extends IQProvider<ResponseIQLogin> {
    @Override
    public ResponseIQLogin parse(XmlPullParser parser, int initialDepth, XmlEnvironment xmlEnvironment)
            throws XmlPullParserException, IOException {
        // The skip is still needed so the parser ends on the query's end tag.
        ParserUtils.forwardToEndTagOfDepth(parser, initialDepth);
        return new ResponseIQLogin();
    }
}
