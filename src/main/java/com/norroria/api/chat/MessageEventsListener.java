/*
 * Callbacks for message and chat events: arrival, status and media updates, edits, transfer
 * progress, deletions and clears, unstarring, archive changes, notification handling and
 * busy-status updates. Its DefaultImpls class has an empty static body, taking the listener first,
 * for every callback except showOrUpdateOrCancelNotification and onUpdateBusyStatus, so an
 * implementer always has to write those two. ChatEvents extends this interface and forwards to
 * these defaults.
 */
package com.norroria.api.chat;

import java.util.List;

import com.norroria.api.ChatClearType;
import com.norroria.api.MessageDeleteType;
import com.norroria.api.models.ChatMessage;

import java.util.ArrayList;
import java.util.Arrays;

public interface MessageEventsListener {
    void onMessageReceived(ChatMessage message);

    void onMessageStatusUpdated(String messageId);

    void onMessageEdited(ChatMessage editedMessage);

    /**
     * progressPercentage is a plain int, and nothing here bounds it to the range 0 to 100.
     */
    void onUploadDownloadProgressChanged(String messageId, int progressPercentage);

    void onChatCleared(String toJid, ChatClearType chatClearType);

    void onMediaStatusUpdated(ChatMessage message);

    /**
     * Receives the deleted ids together with a delete type, while onMessagesClearedOrDeleted gets
     * ids and a jid but no type.
     */
    void onMessageDeleted(String toJid,
                          ArrayList<String> messageIds,
                          MessageDeleteType messageDeleteType);

    void onMessagesClearedOrDeleted(ArrayList<String> messageIds, String jid);

    void onUpdateUnStarAllMessages();

    void onAllChatsCleared();

    void updateGroupReplyNotificationForArchivedSettingsEnabled(ChatMessage chatMessage);

    void updateArchivedSettings(boolean isArchiveSettingsEnabled);

    void updateArchiveUnArchiveChats(String toJid, boolean isMessageArchived);

    void showOrUpdateOrCancelNotification(String fromJid, ChatMessage message);

    void onUpdateBusyStatus(boolean MyBusyStatus, String fromUserJid);

    /**
     * Delegating to any of these leaves the event unhandled, because every body is empty and none
     * of the ArrayList or ChatMessage arguments is read.
     */
    final class DefaultImpls {
        public static void onAllChatsCleared(MessageEventsListener listener) {}

        public static void onChatCleared(MessageEventsListener listener, String toJid, ChatClearType chatClearType) {
        }

        public static void onMediaStatusUpdated(MessageEventsListener listener, ChatMessage message) {
        }

        public static void onMessageDeleted(MessageEventsListener listener, String toJid, ArrayList<String> messageIds,
                MessageDeleteType messageDeleteType) {
        }

        public static void onMessageEdited(MessageEventsListener listener, ChatMessage editedMessage) {
        }

        public static void onMessageReceived(MessageEventsListener listener, ChatMessage message) {
        }

        public static void onMessageStatusUpdated(MessageEventsListener listener, String messageId) {
        }

        public static void onMessagesClearedOrDeleted(MessageEventsListener listener, ArrayList<String> messageIds,
                String jid) {
        }

        public static void onUpdateUnStarAllMessages(MessageEventsListener listener) {}

        public static void onUploadDownloadProgressChanged(MessageEventsListener listener, String messageId,
                int progressPercentage) {
        }

        public static void updateArchiveUnArchiveChats(MessageEventsListener listener, String toJid,
                boolean isMessageArchived) {}

        public static void updateArchivedSettings(MessageEventsListener listener, boolean isArchiveSettingsEnabled) {}

        public static void updateGroupReplyNotificationForArchivedSettingsEnabled(MessageEventsListener listener,
                ChatMessage chatMessage) {
        }
    }

    default void onAllConversationsDeleted() {
        onAllChatsCleared();
    }

    default void onAllMessagesCleared() {
        onAllChatsCleared();
    }

    default void onChatDeleted(String jid) {
        onChatCleared(jid, ChatClearType.DeleteChat);
    }

    default void onFavouritesUpdated() {
    }

    default void onMessageUpdated(String messageId) {
        onMessageStatusUpdated(messageId);
    }

    default void onMessagesCleared(String jid) {
        onChatCleared(jid, ChatClearType.ClearChat);
    }

    default void onMessagesDeleted(String jid, List<String> messageIds) {
        onMessageDeleted(jid, new ArrayList<>(messageIds), MessageDeleteType.DeleteForMe);
    }

    default void onMessagesRecalled(String jid, String messageId) {
        onMessageDeleted(jid, new ArrayList<>(Arrays.asList(messageId.replace("'", "").split(","))), MessageDeleteType.DeleteForEveryone);
    }

    default void onUnseenMessagesCleared(String jid) {
    }
}
