package com.norroria.xmpp.call;

/** Told of one-to-one call signalling messages (<call xmlns='urn:xmpp:call'/>). */
public interface CallListener {
    void onCall(String fromJid, String socketId, String callId, String callType, String callStatus,
                String callerDevice, boolean isNotCarbon);
}
