package com.norroria.xmpp.chat.iqresponse;

/** A block pushed by the server after this account blocked userJid (here or on another session). */
public class ResponseCarbonBlockUser extends ResponseBlockUser {
    public ResponseCarbonBlockUser(String userJid) {
        super(userJid);
    }
}
