package com.norroria.xmpp.chat.listener;

/** Session notices from the XMPP layer. */
public interface LoginListener {
    void onUserSessionExists();

    void onWebPasswordChanged(boolean isError);
}
