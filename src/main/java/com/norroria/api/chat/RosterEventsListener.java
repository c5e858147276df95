package com.norroria.api.chat;

import com.norroria.xmpp.chat.models.Profile;

/**
 * The interface Roster events listener.
 */
public interface RosterEventsListener {
    /**
     * Roster callback.
     */
    void rosterCallback();

    /**
     * Profile callback.
     *
     * @param profile the profile
     */
    void profileCallback(Profile profile);

    /**
     * On profile updated callback.
     *
     * @param result the result
     */
    void onProfileUpdatedCallback(String result);

    /**
     * On profile updated callback.
     */
    void onProfileUpdatedCallback();

    /**
     * On block list call back.
     *
     * @param status    the status
     * @param iAmBlocked the iAmBlocked status
     */
    void onBlockListCallBack(boolean status, boolean iAmBlocked);

    /**
     * On user blocked or unblocked by someone.
     *
     * @param userJid the user jid
     * @param isBlock    the is block
     */
    void onUserBlockedOrUnblockedBySomeone(String userJid, boolean isBlock);

    final class DefaultImpls {
        public static void rosterCallback(RosterEventsListener listener) {
        }

        public static void profileCallback(RosterEventsListener listener, Profile profile) {
        }

        public static void onProfileUpdatedCallback(RosterEventsListener listener, String result) {
        }

        public static void onProfileUpdatedCallback(RosterEventsListener listener) {
        }

        public static void onBlockListCallBack(RosterEventsListener listener, boolean status, boolean iAmBlocked) {
        }

        public static void onUserBlockedOrUnblockedBySomeone(RosterEventsListener listener, String userJid, boolean isBlock) {
        }
    }
}
