/*
 * Callback contract for what the XMPP layer receives about chats: plain and carbon-copied
 * messages, delivery and seen receipts, recalls, favourites, clears and deletes, archive, busy,
 * block and mute settings, and logout notices. Nearly every id, status and timestamp arrives as a
 * raw String.
 */
package com.norroria.xmpp.chat.listener;

import com.norroria.xmpp.chat.iqresponse.ResponseMuteDetails;

import org.jivesoftware.smack.packet.Message;

import java.util.List;

/** Chat messages, receipts and chat-level notices received over XMPP. */
public interface MessageListener {
    void onMessageReceived(Message message);

    void onCarbonMessageReceived(Message message, boolean isSentByMe, String broadcastMsgId, String broadcastId);

    void onGroupMessageReceived(String messageId, String senderJid, Message message);

    void onCarbonGroupMessageReceived(String messageId, String senderJid, Message message);

    void onMsgAcknowledgementReceived(String messageId, String type, String sendTo, String from, String chatType);

    /**
     * The receipt callbacks come in pairs: the plain ones also carry a stanzaId, while the OnWeb
     * variants carry only jid, messageId and timestamp.
     */
    void onMsgDeliveryReceived(String jid, String messageId, String timestamp, String stanzaId);

    void onMsgDeliveryOnWeb(String jid, String messageId, String timestamp);

    void onMsgSeenReceived(String jid, String messageId, String timestamp, String stanzaId);

    void onMsgSeenOnWeb(String jid, String messageId, String timestamp);

    void onMsgRecall(String jid, String messageId);

    void onSetOrUpdateFavouriteMessage(String jid, String messageId, String favouriteType);

    void onFavouriteMessageListReceived(boolean isFavourite, String messageIds);

    /**
     * isFavourite is a String here, unlike the boolean in onFavouriteMessageListReceived.
     */
    void onMessagesCleared(String jid, String lastMessageId, String isFavourite);

    /**
     * messageIds is passed as a single String rather than a list.
     */
    void onMessagesDeleted(String messageIds, String lastMessageId);

    void onRecentChatDeleted(String jid, String lastMessageId);

    void onAllMessagesCleared();

    void onDeleteAllConversation();

    void onDeleteCallLog(String status, String callLogIds);

    void onClearUnseenMessage(String jid);

    void onArchiveOrUnArchiveChat(String jid, String status, String type);

    void onArchivedSettings(String status, String type);

    void onBusySettings(String status, String type, String busyMessage);

    void onAdminBlockedStatus(String status, String jid, String type);

    void onUserBlockedOrUnblocked(String jid, String blockType);

    void onChannelStatus(String channelStatus, String type, String channelId);

    /**
     * Takes a parsed ResponseMuteDetails object instead of separate strings, plus a timestamp, a
     * stanzaId and an isCarbon flag.
     */
    void onMuteStatusReceived(ResponseMuteDetails muteDetails, String timestamp, String stanzaId, boolean isCarbon);

    /**
     * socketIds is the only list argument in this interface.
     */
    void onLogOutCalled(List<String> socketIds, String to);

    void onNotifyUserRegister(String jid);
}
