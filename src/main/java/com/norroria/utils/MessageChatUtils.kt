package com.norroria.utils

import com.google.gson.JsonObject
import com.norroria.addData
import com.norroria.addParams
import com.norroria.api.FlyMessenger
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.FlyCommons
import com.norroria.flycommons.FlyUtils
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.SharedPreferenceManager
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.flydatabase.model.Message
import com.norroria.flynetwork.model.messageChat.ChatMessageRequestModel
import com.norroria.flynetwork.model.messageChat.MessageListData
import com.norroria.runOnUiThread
import com.norroria.service.ReceivedMessageHandler

/**
 * Stores pages of chat history fetched from the server and answers the request with them.
 */
object MessageChatUtils {

    /** The chat whose history was stored last. */
    var chatJid: String = ""
        private set

    /**
     * Stores every message of the page that is not stored yet (bodies come encrypted with the
     * message id), records the chat's total, then answers through MessageChatUpdateCallback.
     */
    fun updateChatMessage(
        messages: List<MessageListData>,
        totalRecords: Int,
        chatParams: ChatMessageRequestModel,
        callback: FlyCallback
    ) {
        val isGroup = chatParams.chatType == "groupchat"
        chatJid = if (isGroup) FlyUtils.getGroupJid(chatParams.participant) else FlyUtils.getJid(chatParams.participant)
        FlyDatabaseManager.ROSTER.updateMessageCountRoster(chatJid, totalRecords)
        val myId = SharedPreferenceManager.instance.getCurrentUserId()
        val storedMessages = ArrayList<Message>()
        for (data in messages) {
            val stored = FlyDatabaseManager.MESSAGE.getMessageIncludingDeleted(data.messageId)
            if (stored != null) {
                storedMessages.add(stored)
                continue
            }
            // Entries without a body (deleted on the server) are not stored.
            if (data.message.isNullOrEmpty()) continue
            val message = Message()
            message.mid = data.messageId
            message.isSender = data.fromUser == myId
            message.isCarbon = message.isSender
            if (isGroup) {
                message.chatType = "groupchat"
                message.groupChatSender = FlyUtils.getJid(data.fromUser!!)
            } else {
                message.chatType = "chat"
            }
            message.chatUser = chatJid
            message.msgTime = (data.epochTimestamp ?: 0L).toString()
            message.topicId = data.topicId ?: ""
            message.metaData = data.metaData?.toString() ?: JsonObject().toString()
            ReceivedMessageHandler.setMessageDetail(data.message, message, message.isSender)
            message.status = when (data.deliveryStatus) {
                1 -> "D"
                2 -> "S"
                else -> "A"
            }
            message.recall = data.recallStatus == 1
            FlyDatabaseManager.MESSAGE.insertMessage(message)
            storedMessages.add(message)
        }
        LogMessage.d(" #messageChatHistory ", "stored ${storedMessages.size} of ${messages.size} for $chatJid")
        MessageChatUpdateCallback(UpdateChatMessageCompletion(storedMessages, chatParams, callback)).run()
    }

    /**
     * Marks the chat's history as fetched from the server.
     */
    fun setTotalRecordMessageCount(chatJid: String) {
        FlyDatabaseManager.ROSTER.updateMessageCountRoster(chatJid)
    }

    /**
     * Answers on the main thread with the messages as chat messages, and the direction asked for.
     */
    fun messageDataCallback(messages: List<Message>, direction: String, callback: FlyCallback) {
        val chatMessages = ArrayList(messages.map { FlyMessenger.convertMessageToChatMessageModel(it) })
        val data = HashMap<String, Any>()
        data.addData(chatMessages)
        data.addParams(direction, "direction")
        runOnUiThread { callback.flyResponse(true, null, data) }
    }

    /**
     * For an incoming message of a chat the server counts unread messages in, puts the unread
     * separator before it with that count.
     */
    fun checkAndUpdateUnreadMessageCount(message: Message) {
        val recentChat = FlyDatabaseManager.RECENT_CHAT.getRecentChatOfUser(message.chatUser) ?: return
        if (!message.isSender && recentChat.unReadCount > 0) {
            FlyDatabaseManager.MESSAGE.insertUnreadMessageSeparatorFromServer(
                FlyCommons.applicationContext, message.chatUser, message.msgTime, recentChat.unReadCount
            )
        }
    }
}
