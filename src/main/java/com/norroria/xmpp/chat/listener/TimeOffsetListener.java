package com.norroria.xmpp.chat.listener;

/** Told the server time next to the device time. */
public interface TimeOffsetListener {
    void onTimeOffsetCallback(String serverTime, String deviceTime);
}
