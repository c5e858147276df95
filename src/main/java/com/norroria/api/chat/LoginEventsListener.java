/*
 * Callbacks for connection success, connection failure with a message, and web-chat password
 * changes.
 */
package com.norroria.api.chat;

public interface LoginEventsListener {
    void connectionSuccess();

    void connectionFailed(String errorMessage);

    void onWebChatPasswordChanged(boolean isWebLogEnabled);

    default void onAdminBlockedUser(String userJid, boolean isBlocked) {
    }

    default void onLoggedOut() {
    }

    default void onOwnProfileDeleted() {
    }
}
