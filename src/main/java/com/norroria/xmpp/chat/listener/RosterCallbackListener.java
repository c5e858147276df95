/*
 * Callback contract for roster and profile results, block lists, archived chats and roster
 * presence changes. Only onProfileCallback and onRosterCallback also carry a
 * StanzaResponseListener for the implementation to hand on.
 */
package com.norroria.xmpp.chat.listener;

import com.norroria.flycommons.models.Contact;
import com.norroria.xmpp.StanzaResponseListener;
import com.norroria.xmpp.chat.models.ArchivedChatsListModel;
import com.norroria.xmpp.chat.models.Profile;
import com.norroria.xmpp.chat.models.RecentChatProfiles;

import org.jivesoftware.smack.packet.Presence;

import java.util.List;

/** Roster, profile and block-list results and pushes from the XMPP layer. */
public interface RosterCallbackListener {
    void onArchivedChatsListCallback(List<ArchivedChatsListModel> archivedChats);

    void onBlockContact(boolean isSuccess, String jid);

    void onUnBlockContact(boolean isSuccess, String jid);

    /**
     * This list and the one in onBlockedUsersListCallback are kept apart: one holds users who
     * blocked this user, the other users this user blocked.
     */
    void onBlockedContactListCallback(List<String> blockedMeList);

    void onBlockedUsersListCallback(List<String> blockedUsers);

    void onProfileCallback(Profile profile, boolean isLiveUser, StanzaResponseListener listener);

    void onProfileDeleted(String jid);

    void onProfileListener(boolean isSuccess);

    void onProfileUpdated(String jid, Contact contact);

    void onRecentChatProfileFetched(List<RecentChatProfiles> recentChatProfiles);

    void onRosterCallback(List<Contact> contacts, StanzaResponseListener listener);

    void onRosterPresenceChanged(Presence presence);
}
