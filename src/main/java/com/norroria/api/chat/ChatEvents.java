/*
 * Combines the connection, message, roster and group listener contracts into one chat listener,
 * and adds four callbacks of its own for availability, share-upload status, presence changes and
 * upstream checks. Its DefaultImpls class mirrors the inherited defaults: each static method takes
 * the ChatEvents instance first and passes it, with the same arguments, to the DefaultImpls of the
 * parent interface that declares that callback. The four callbacks declared here get empty bodies
 * instead. An implementer can route any unwanted callback to one place without knowing which
 * parent owns it.
 */
package com.norroria.api.chat;

import android.content.Intent;

import com.norroria.api.ChatClearType;
import com.norroria.api.MessageDeleteType;
import com.norroria.api.models.ChatMessage;
import com.norroria.xmpp.chat.models.Profile;

import java.util.ArrayList;

/**
 * Listener interface for chat-related events and callbacks.
 */
 public interface ChatEvents extends ConnectionEvents, MessageEventsListener, RosterEventsListener, GroupEvents {

    /**
     * The timestamp and online flag arrive together; the default body ignores both, so a listener
     * that delegates drops the availability change.
     */
    void setAvailability(long timeStamp, boolean isOnline);

    /**
     * Status arrives packed in an Android Intent rather than as typed parameters, so an
     * implementer has to read whatever extras the sender put in it; the default ignores the
     * Intent.
     */
    void notifyShareUploadStatus(Intent intent);

    /**
     * Like share-upload status, presence changes arrive as an Intent, and the default does nothing
     * with it.
     */
    void userPresenceChanged(Intent intent);

    /**
     * Takes lastSpeed as a double and speedChecks and startTime as longs; this interface fixes no
     * units, and the default discards all three.
     */
    void upstreamCheck(double lastSpeed, long speedChecks, long startTime);

    /**
     * Each forwarding method keeps the argument order of the callback it mirrors, so a listener
     * can delegate with exactly the arguments it received. There are no entries for
     * showOrUpdateOrCancelNotification or onUpdateBusyStatus, which MessageEventsListener's own
     * DefaultImpls also lacks, so every implementer has to write those two.
     */
    final class DefaultImpls {
        /**
         * There are two onProfileUpdatedCallback overloads, one without and one with a jid, and
         * each forwards to the RosterEventsListener overload of the same arity, so calling the
         * wrong one changes which default runs.
         */
        public static void onProfileUpdatedCallback(ChatEvents events) {
            RosterEventsListener.DefaultImpls.onProfileUpdatedCallback(events);
        }

        public static void onProfileUpdatedCallback(ChatEvents events, String jid) {
            RosterEventsListener.DefaultImpls.onProfileUpdatedCallback(events, jid);
        }

        public static void chatConnectionErrorResponse(ChatEvents events) {
            ConnectionEvents.DefaultImpls.chatConnectionErrorResponse(events);
        }

        public static void handleLoggedIn(ChatEvents events) {
            ConnectionEvents.DefaultImpls.handleLoggedIn(events);
        }

        /**
         * Empty rather than forwarded, because notifyShareUploadStatus is declared in ChatEvents
         * itself and has no parent default to reach; setAvailability, upstreamCheck and
         * userPresenceChanged follow the same rule.
         */
        public static void notifyShareUploadStatus(ChatEvents events, Intent intent) {
        }

        /**
         * MessageEventsListener's default for this callback is an empty body, so this forward and
         * every other message-event forward here ends in a no-op.
         */
        public static void onAllChatsCleared(ChatEvents events) {
            MessageEventsListener.DefaultImpls.onAllChatsCleared(events);
        }

        public static void onBlockListCallBack(ChatEvents events, boolean isSuccess, boolean flag) {
            RosterEventsListener.DefaultImpls.onBlockListCallBack(events, isSuccess, flag);
        }

        public static void onChatCleared(ChatEvents events, String toJid, ChatClearType chatClearType) {
            MessageEventsListener.DefaultImpls.onChatCleared(events, toJid, chatClearType);
        }

        /**
         * GroupEvents' defaults are also empty, so the five group forwards have no effect either.
         */
        public static void onGetGroupParticipants(ChatEvents events, boolean isSuccess, String groupId) {
            GroupEvents.DefaultImpls.onGetGroupParticipants(events, isSuccess, groupId);
        }

        public static void onGroupNewUserAdded(ChatEvents events, String groupId, String userJid) {
            GroupEvents.DefaultImpls.onGroupNewUserAdded(events, groupId, userJid);
        }

        public static void onGroupParticipantsAdded(ChatEvents events, boolean isSuccess, String message, String groupId) {
            GroupEvents.DefaultImpls.onGroupParticipantsAdded(events, isSuccess, message, groupId);
        }

        public static void onGroupUpdatedResponse(ChatEvents events, String groupId) {
            GroupEvents.DefaultImpls.onGroupUpdatedResponse(events, groupId);
        }

        public static void onGroupUserRemoved(ChatEvents events, String groupId) {
            GroupEvents.DefaultImpls.onGroupUserRemoved(events, groupId);
        }

        public static void onMediaStatusUpdated(ChatEvents events, ChatMessage message) {
            MessageEventsListener.DefaultImpls.onMediaStatusUpdated(events, message);
        }

        public static void onMessageDeleted(ChatEvents events, String toJid, ArrayList<String> messageIds,
                MessageDeleteType messageDeleteType) {
            MessageEventsListener.DefaultImpls.onMessageDeleted(events, toJid, messageIds, messageDeleteType);
        }

        public static void onMessageEdited(ChatEvents events, ChatMessage editedMessage) {
            MessageEventsListener.DefaultImpls.onMessageEdited(events, editedMessage);
        }

        public static void onMessageReceived(ChatEvents events, ChatMessage message) {
            MessageEventsListener.DefaultImpls.onMessageReceived(events, message);
        }

        public static void onMessageStatusUpdated(ChatEvents events, String messageId) {
            MessageEventsListener.DefaultImpls.onMessageStatusUpdated(events, messageId);
        }

        public static void onMessagesClearedOrDeleted(ChatEvents events, ArrayList<String> messageIds, String jid) {
            MessageEventsListener.DefaultImpls.onMessagesClearedOrDeleted(events, messageIds, jid);
        }

        public static void onUpdateUnStarAllMessages(ChatEvents events) {
            MessageEventsListener.DefaultImpls.onUpdateUnStarAllMessages(events);
        }

        public static void onUploadDownloadProgressChanged(ChatEvents events, String messageId, int progressPercentage) {
            MessageEventsListener.DefaultImpls.onUploadDownloadProgressChanged(events, messageId, progressPercentage);
        }

        public static void onUserBlockedOrUnblockedBySomeone(ChatEvents events, String userJid, boolean isBlocked) {
            RosterEventsListener.DefaultImpls.onUserBlockedOrUnblockedBySomeone(events, userJid, isBlocked);
        }

        public static void profileCallback(ChatEvents events, Profile profile) {
            RosterEventsListener.DefaultImpls.profileCallback(events, profile);
        }

        public static void reconnecting(ChatEvents events) {
            ConnectionEvents.DefaultImpls.reconnecting(events);
        }

        public static void rosterCallback(ChatEvents events) {
            RosterEventsListener.DefaultImpls.rosterCallback(events);
        }

        public static void setAvailability(ChatEvents events, long timeStamp, boolean isOnline) {}

        public static void updateArchiveUnArchiveChats(ChatEvents events, String toJid, boolean isMessageArchived) {
            MessageEventsListener.DefaultImpls.updateArchiveUnArchiveChats(events, toJid, isMessageArchived);
        }

        public static void updateArchivedSettings(ChatEvents events, boolean isArchiveSettingsEnabled) {
            MessageEventsListener.DefaultImpls.updateArchivedSettings(events, isArchiveSettingsEnabled);
        }

        public static void updateGroupReplyNotificationForArchivedSettingsEnabled(ChatEvents events,
                ChatMessage chatMessage) {
            MessageEventsListener.DefaultImpls.updateGroupReplyNotificationForArchivedSettingsEnabled(events,
                    chatMessage);
        }

        public static void upstreamCheck(ChatEvents events, double lastSpeed, long speedChecks, long startTime) {}

        public static void userPresenceChanged(ChatEvents events, Intent intent) {}
    }
}
