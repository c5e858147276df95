package com.norroria.xmpp.chat.listener;

import com.norroria.xmpp.chat.models.Broadcast;

import java.util.List;

/** Results of the broadcast IQs; the boolean is true when the server answered with an error. */
public interface BroadcastListener {
    void onCreateBroadcastResponse(boolean isError, String jid, String result);

    void onBroadcastDeleteResponse(boolean isError, String jid, String result);

    void onBroadcastUpdateResponse(boolean isError, String jid, String result);

    void onBroadcastUsersAddResponse(boolean isError, String jid, String result);

    void onBroadcastUsersRemoveResponse(boolean isError, String jid, String result);

    void onGetBroadcastResponse(boolean isError, List<Broadcast> broadcasts);
}
