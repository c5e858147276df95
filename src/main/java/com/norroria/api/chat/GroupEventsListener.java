/*
 * Callbacks for group lifecycle events: creation, profile updates and fetches, leaving, deletion,
 * member and admin changes, list-fetch completion, and group notification messages. Unlike
 * GroupEvents it has no DefaultImpls, so an implementer must supply every method.
 */
package com.norroria.api.chat;

import com.norroria.api.models.ChatMessage;

/**
 * Listener interface for group-related events and callbacks.
 */
public interface GroupEventsListener {

    void onNewGroupCreated(String groupJid);

    void onGroupProfileUpdated(String groupJid);

    void onLeftFromGroup(String groupJid, String errorMessage);

    void onMemberRemovedFromGroup(String toJid, String fromJid, String ResponseJid);

    void onDeleteGroup(String groupJid);

    void onMemberMadeAsAdmin(String toJid, String fromJid, String ResponseJid);

    void onRevokedAdminAccess(String toJid, String fromJid, String ResponseJid);

    void onNewMemberAddedToGroup(String toJid, String fromJid, String ResponseJid);

    void onFetchingGroupListCompleted(int groupMemberLength);

    void onFetchingGroupMembersCompleted(String groupJid);

    void onGroupProfileFetched(String groupJid);

    void onGroupDeletedLocally(String jid);

    void onGroupNotificationMessage(ChatMessage chatMessage);

    default void onMemberRemovedAsAdmin(String groupJid, String removedMemberJid, String removedByJid) {
    }
}
