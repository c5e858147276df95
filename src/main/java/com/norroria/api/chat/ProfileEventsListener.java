/*
 * Callbacks for profile and contact events: profile fetches and updates, deletions, blocks in both
 * directions including admin blocks, online and offline changes, block-list fetches, contact sync
 * and logout. It has no DefaultImpls, so an implementer must define every method.
 */
package com.norroria.api.chat;

import com.norroria.api.contacts.ProfileDetails;

import java.util.List;

/**
 * Listener interface for profile-related events and callbacks.
 */

public interface ProfileEventsListener {

    void userProfileFetched(String from, ProfileDetails profileDetails);

    void usersProfilesFetched();

    void myProfileUpdated(boolean success);

    void userUpdatedHisProfile(String userJid);

    void userDeletedHisProfile(String userJid);

    void blockedThisUser(String userJid);

    void unblockedThisUser(String userJid);

    void userBlockedMe(String userJid);

    void userUnBlockedMe(String userJid);

    void userCameOnline(String from);

    void userWentOffline(String from);

    // admin blocked or unblocked you
    void onAdminBlockedUser(String userJid, boolean isBlocked);

    // admin blocked or unblocked another user
    void onAdminBlockedOtherUser(String userJid, String blockedByAdminJid, boolean isBlocked);

    void usersWhoBlockedMeListFetched(List<String> blockedByJidList);

    void usersIBlockedListFetched(List<String> blockedJidList);

    /**
     * Only a success flag comes back; no count or list of synced contacts is passed.
     */
    void onContactSyncComplete(boolean isSuccess);

    void onLoggedOut();

    default void onBusyStatusUpdated(boolean isBusy, String busyMessage) {
    }
}
