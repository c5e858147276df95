package com.norroria.xmpp.chat.iqresponse;

/** An unblock pushed by the server after this account unblocked userJid (here or on another session). */
public class ResponseCarbonUnblockUser extends ResponseUnblockUser {
    public ResponseCarbonUnblockUser(String userJid) {
        super(userJid);
    }
}
