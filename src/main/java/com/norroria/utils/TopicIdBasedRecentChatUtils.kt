/*
 * Merges server-side topic recent chats into the local database and returns a page of them for one
 * topic. For each incoming entry, updateTopicIdBasedRecentChats resolves the peer JID and makes
 * sure a roster row exists. It then inserts or refreshes the Recent row and stores or updates the
 * last message, which may start a media auto-download. After the loop, a coroutine on the IO scope
 * reads the first page or the next page of Recent rows for the topic and converts them to
 * RecentChat models. It delivers them through FlyCallback on the main thread. Paging depends on a
 * timestamp that each read stores in shared preferences and the next paginated read consumes.
 */
package com.norroria.utils

import android.Manifest
import android.os.Build
import com.google.gson.JsonObject
import com.norroria.TAG
import com.norroria.addData
import com.norroria.isPermissionAllowed
import com.norroria.api.ChatManager
import com.norroria.api.FlyCore
import com.norroria.api.getMessageDetail
import com.norroria.api.getSenderJid
import com.norroria.api.isGroupMessage
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.FlyUtils
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.SharedPreferenceManager
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.flydatabase.model.Message
import com.norroria.flydatabase.model.Recent
import com.norroria.models.TopicChatListParams
import com.norroria.service.ReceivedMessageHandler
import com.norroria.service.UserOperations
import com.norroria.xmpp.FlyXMPP
import com.norroria.xmpp.chat.models.TopicIdRecentChat
import com.norroria.api.models.RecentChat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private fun com.norroria.flydatabase.model.MessageDetail.contains(type: String) = messageType.contains(type)

/**
 * Each updateTopicIdBasedRecentChats call passes its own limit, pagination flag and topic id on
 * to its async callback, so overlapping calls do not share them.
 */
internal object TopicIdBasedRecentChatUtils {
    // SupervisorJob lets a failing callback coroutine fail alone without cancelling the others in
    // the scope; cancelling this job cancels every pending callback.
    val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.IO + job)

    // Downloads only when the message detail yields parsed media JSON and msgBody contains one of
    // four media keywords as a substring. Unlike updateOtherUserTopicIdLastMessage, it does not
    // read the auto-download preference.
    private fun autoDownloadMetaCarbonMessage(message: Message) {
        val mediaObj = message.getMessageDetail().mediaFromJson
        if (mediaObj != null) {
            if ((message.msgBody.contains("image")
                         || message.msgBody.contains("video")
                         || message.msgBody.contains("audio")
                         || message.msgBody.contains("file"))) {
                ChatUserUtils.mediaAutoDownload(message)
            }
        }
    }

    // Entries whose message type is empty or "0" are skipped entirely, and a null type throws. A
    // message that is not found locally, including deleted ones, is built from the server data and
    // inserted. A message that is found only has its status and recall flag refreshed.
    private fun checkAndUpdateLastMessage(chatId: String, topicIdRecentChat: TopicIdRecentChat, recentTime: Long) {
        if (topicIdRecentChat.getMessageType()!!.length > 0 && topicIdRecentChat.getMessageType() != "0") {
            LogMessage.d(TAG, "TopicIdBasedRecentChatUtils recent chat last message not notification message: $chatId")
            val db = FlyDatabaseManager.MESSAGE
            var lastMessage = db.getMessageIncludingDeleted(topicIdRecentChat.getMessageId())

            if (lastMessage == null) {
                LogMessage.d(TAG, "TopicIdBasedRecentChatUtils recent chat last message not available in db: $chatId")
                lastMessage = Message()
                with(lastMessage) {
                    // Both flags are true when the entry's user is the current account, so the
                    // message counts as one sent by this account.
                    setIsCarbon(topicIdRecentChat.getUser() == SharedPreferenceManager.instance.getCurrentUserId())
                    setIsSender(topicIdRecentChat.getUser() == SharedPreferenceManager.instance.getCurrentUserId())
                    setIsDeleted(getTopicIdDeletedMessageStatus(topicIdRecentChat))
                    setTranslated(false)
                    setChatType(topicIdRecentChat.getChatType())
                    setChatUser(chatId)
                    setMid(topicIdRecentChat.getMessageId())
                    setMsgTime(recentTime.toString())
                    setBroadcastMid(topicIdRecentChat.getMessageId())
                    setTopicId(topicIdRecentChat.getTopicId())
                    setMetaData(topicIdRecentChat.getMetaData() ?: JsonObject().toString())
                    // The detail is filled after the chat type, user and ids above are set, and
                    // before the auto_text check below reads msgType.
                    ReceivedMessageHandler.setMessageDetail(topicIdRecentChat.getMessage(), this, getIsCarbon())
                    // Server status "1" becomes "D", "2" becomes "S", and any other value becomes
                    // "A".
                    setStatus(getTopicIdMessageStatus(topicIdRecentChat.getStatus().toString()))
                    setRecall(topicIdRecentChat.getRecallStatus() == "1")

                    // auto_text in a single chat is placed 100 ms after the last local topic message of the sender
                    if (!isGroupMessage() && this.msgType.equals("auto_text")) {
                        // Without a local message from the sender in that topic the recent time is
                        // kept. Example: last local msgTime 5000 gives
                        // the auto_text a msgTime of 5100.
                        val localMessageBeforeAutoText = db.getTopicIdBasedMessagesForUser(getSenderJid(), topicId).lastOrNull()
                        if (localMessageBeforeAutoText != null) {
                            setMsgTime((localMessageBeforeAutoText.msgTime.toLong() + 100).toString())
                        }
                    }
                }
                LogMessage.d(TAG, "TopicIdBasedRecentChatUtils recent time: ${lastMessage.msgTime}")
                // The row is inserted before any download starts, so the download works on a
                // message that already exists locally.
                db.insertLastMessage(lastMessage)
                topicIdUpdateCarbonMessage(lastMessage, chatId)
            } else {
                topicIdBasedUpdateExistingMessage(lastMessage, topicIdRecentChat, chatId)
            }
        }
    }

    // An existing Recent row gets a new mid and time only when its mid differs and its stored time
    // is not later than recentTime. For example, a stored 2000 against an incoming 1500 keeps the
    // old mid. Unread count, archive, topic, metadata and mute state are overwritten on every
    // call.
    private fun checkAndUpdateRecent(chatId: String, topicIdRecentChat: TopicIdRecentChat, recentTime: Long) {
        val dbRecentChat = FlyDatabaseManager.RECENT_CHAT
        val recent = dbRecentChat.getRecentChatOfUser(chatId)
        if (recent != null) {
            LogMessage.d(TAG, "TopicIdBasedRecentChatUtils recent chat not null: $chatId")

            if (recent.mid == null || !recent.mid!!.equals(topicIdRecentChat.getMessageId())) {
                if (recent.msgTime.toLong() <= recentTime) {
                    // For a deleted last message (status "4") the mid becomes an empty string.
                    recent.setMid(getLastMessageId(topicIdRecentChat))
                    recent.setMsgTime(recentTime.toString())
                    LogMessage.d(TAG, "TopicIdBasedRecentChatUtils recent chat last message changed: $chatId")
                }
            }
            recent!!.setUnReadCount(topicIdRecentChat.getUnread().toInt())
            recent.setUnread(topicIdRecentChat.getUnread().toInt() > 0)
            // The non-null assertion on the roster relies on checkAndUpdateRoster having run first
            // for this chatId.
            recent.getRoster()!!.setIsMute(FlyCore.getChatMuteStatus(chatId))
            recent.setArchive(topicIdRecentChat.getArchiveStatus().toInt() != 0)
            recent.setTopicId(topicIdRecentChat.getTopicId());
            recent.setMetaData(topicIdRecentChat.getMetaData());
            dbRecentChat.updateRecentChat(recent)
        } else {
            LogMessage.d(TAG, "TopicIdBasedRecentChatUtils recent chat is null: $chatId")

            val recentChatObj = Recent()
            recentChatObj.setJid(chatId)
            recentChatObj.setMid(getLastMessageId(topicIdRecentChat))
            recentChatObj.setMsgTime(recentTime.toString())
            recentChatObj.setUnReadCount(topicIdRecentChat.getUnread().toInt())
            recentChatObj.setUnread(topicIdRecentChat.getUnread().toInt() > 0)
            recentChatObj.setArchive(topicIdRecentChat.getArchiveStatus().toInt() != 0)
            recentChatObj.setTopicId(topicIdRecentChat.getTopicId())
            recentChatObj.setMetaData(topicIdRecentChat.getMetaData())
            dbRecentChat.insertOrUpdateRecentChat(recentChatObj)
        }
    }

    // A temporary roster entry is inserted when none exists or it has no vcard. The profile
    // request is sent in every case.
    private fun checkAndUpdateRoster(chatId: String) {
    val roster = FlyDatabaseManager.ROSTER.getRoster(chatId)
    if (roster ==null || roster.vcard == null) {
        LogMessage.d(TAG, "TopicIdBasedRecentChatUtils chat temp roster inserted: $chatId")
        UserOperations.insertTempRoster(chatId, "chat")
    }
    LogMessage.d(TAG, "TopicIdBasedRecentChatUtils get profile called: $chatId")
    FlyXMPP.getXMPPController().getProfile(chatId, false, null)
    }

    /**
     * getting Jid from both the sender and receiver Jid
     * by using the messageFrom Key if the currentUser is a sender
     * else user Key
     * @param[topicRecentData] holds the recentChat response.
     */
    private fun getChatJID(topicRecentData: TopicIdRecentChat) : String {
        // When the current user is the entry's user, the peer is taken from messageFrom; otherwise
        // it is taken from the user field. Either value goes through FlyUtils.getJid, and a null
        // value throws.
        return if (SharedPreferenceManager.instance.getCurrentUserId() == topicRecentData.getUser()) {
            FlyUtils.getJid(topicRecentData.getMessageFrom()!!)
        } else {
            FlyUtils.getJid(topicRecentData.getUser()!!)
        }
    }

    private fun getLastMessageId(chat: TopicIdRecentChat): String {
        // Status "4" is the same code that getTopicIdDeletedMessageStatus treats as deleted.
        return if(chat.getStatus() != "4") chat.getMessageId()!! else ""
    }

    /**
     * get lastMessage Time from the [topicIdRecentChat] model response
     * converting to timeStamp.
     **/
    private fun getLastMessageTime(topicIdRecentChat: TopicIdRecentChat): Long {
        LogMessage.d(TAG, "TopicIdBasedRecentChatUtils message time: ${topicIdRecentChat.getMessageTime()}")
        // The server time string must be a whole number; a null or non-numeric value throws.
        return topicIdRecentChat.getMessageTime()!!.toLong()
    }

    // A paginated read starts after the timestamp left by the previous read, and any non-empty
    // result replaces it. The timestamp sits under a single preference key that does not include
    // topicId.
    private fun getTopicIdBasedChatsFromDB(isPagination: Boolean, topicId: String, limit: Int): List<Recent> {
        return if(isPagination) {
            val timeStamp = SharedPreferenceManager.instance.getString("topicIdRecentChatLastFetchedTimeStamp")
            FlyDatabaseManager.RECENT_CHAT.getTopicIdRecentChatsNextSetOfLimits(topicId,limit, timeStamp).orEmpty()
        } else {
            FlyDatabaseManager.RECENT_CHAT.getInitialTopicIdBasedChatList(topicId,limit).orEmpty()
        }.also {
            setTopicIdRecentChatLastFetchedTimestamp(it)
        }
    }

        /**
     * get Deleted status from the [topicIdRecentChat]
     * returns true if the message is deleted else false
     **/
    private fun getTopicIdDeletedMessageStatus(topicIdRecentChat: TopicIdRecentChat): Boolean {
        return topicIdRecentChat.getStatus() == "4"
    }

    /**
     * get Message Status from the [status]
     * returns "D" for code 1, "S" for code 2, else "A"
     **/
    private fun getTopicIdMessageStatus(status: String): String {
        return when (status) {
            "1" -> {
                "D"
            }
            "2" -> {
                "S"
            }
            else -> {
                "A"
            }
        }
    }

    /**
     * Initial Round Recent Chat list availability
     * Check condition based on initial list count [range]
     * Return Boolean
    **/
    fun initialTopicIdBasedRecentChatListAvailable(topicId: String?,range: Int = 40): Boolean {
        // The list is fetched with the range as its limit, 40 by default, and the result depends
        // only on whether FlyUtils.isListExist accepts it.
        val initialList = FlyDatabaseManager.RECENT_CHAT.getInitialTopicIdBasedChatList(topicId,range)

        return FlyUtils.isListExist(initialList)
    }

    private fun notificationPermissionChecking(message: Message) {
        // From Android 13 on, the auto-download runs only when POST_NOTIFICATIONS is granted; on
        // older versions it always runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (isPermissionAllowed(ChatManager.getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS)) {
                autoDownloadMetaCarbonMessage(message)
            }
        } else {
            autoDownloadMetaCarbonMessage(message)
        }
    }

    // The database is read only when the server returned at least one entry. An empty server list
    // still reports success with an empty RecentChat list. The read happens inside the coroutine,
    // after updateTopicIdBasedRecentChats has returned.
    private fun recentChatDataCallback(topicIdChats: List<TopicIdRecentChat>, isPagination: Boolean, topicId: String, limit: Int, callback: FlyCallback) {
        LogMessage.e("Recent_Chat_Topic_Id_Pagination", "META_RECENT_CHAT_UTIL_CALLBACK")

        scope.launch {
            val data = hashMapOf<String, Any>()
            val recentChatList = arrayListOf<RecentChat>()
            data.addData(recentChatList)
            if(topicIdChats.isNotEmpty()) {
                val recentChatDbList : List<Recent> = getTopicIdBasedChatsFromDB(isPagination, topicId, limit)
                recentChatDbList.forEach {
                    val recentChatData = FlyCore.getRecentModel(it)
                    // Rows that FlyCore.getRecentModel cannot convert are dropped from the result.
                    if (recentChatData != null) {
                        recentChatList.add(recentChatData)
                    }
                }
            }
            withContext(Dispatchers.Main.immediate) {
                callback.flyResponse(true, null, data)
            }
        }
    }

    private fun setTopicIdRecentChatLastFetchedTimestamp(recentChats: List<Recent>) {
        if(recentChats.isNotEmpty()) {
            // The page's last row sets the cursor for the next paginated read, and a null msgTime
            // is stored as an empty string. An empty page leaves the previous cursor in place.
            val lastChatTimeStamp = recentChats.last().msgTime.orEmpty()
            SharedPreferenceManager.instance.storeString("topicIdRecentChatLastFetchedTimeStamp", lastChatTimeStamp)
            LogMessage.e("Topic_Id_Recent_Chat", "lastChatTimeStamp topicIdUtils------>$lastChatTimeStamp")
        }
    }

    private fun topicIdBasedUpdateExistingMessage(lastMessage: Message, topicIdRecentChat: TopicIdRecentChat, chatId: String) {
        LogMessage.d(TAG, "TopicIdBasedRecentChatUtils recent chat last message is available in db: $chatId")
        // The message is written back only when the mapped status or the recall flag differs from
        // the stored one.
        if (lastMessage.status != getTopicIdMessageStatus(topicIdRecentChat.getStatus().toString()) || lastMessage.getRecall() != (topicIdRecentChat.getRecallStatus() == "1")) {
            LogMessage.d(TAG, "TopicIdBasedRecentChatUtils recent chat last message delivery status or recall changed: $chatId")
            lastMessage.status = getTopicIdMessageStatus(topicIdRecentChat.getStatus().toString())
            lastMessage.setRecall(topicIdRecentChat.getRecallStatus() == "1")
            FlyDatabaseManager.MESSAGE.updateMessage(lastMessage)
        }
    }

    private fun topicIdUpdateCarbonMessage(lastMessage: Message, chatId: String) {
        // Carbon messages go through the notification-permission check before download. Other
        // messages go through the media auto-download preference instead.
        if (lastMessage.getIsCarbon()) {
            LogMessage.d(TAG, "TopicIdBasedRecentChatUtils recent chat carbon auto download: $chatId")
            notificationPermissionChecking(lastMessage)
        } else {
            LogMessage.d(TAG, "TopicIdBasedRecentChatUtils recent sent delivery status & auto download: $chatId")
            updateOtherUserTopicIdLastMessage(lastMessage)
        }
    }

    private fun updateOtherUserTopicIdLastMessage(message: Message) {
        // The download runs only when this preference is true and the body contains one of the
        // four media keywords.
        if (SharedPreferenceManager.instance.getBoolean("com.norroria.media_auto_download")) {
            if (message.msgBody.contains("image")
                || message.msgBody.contains("video")
                || message.msgBody.contains("audio")
                || message.msgBody.contains("file")
            ) {
                ReceivedMessageHandler.downloadMediaTypeMessage(message)
            }
        }
    }

    private fun updateTopicIdBasedChatCallBack(topicIdRecentChatList: List<TopicIdRecentChat>, isPagination: Boolean, topicId: String, limit: Int, callback: FlyCallback) {
        LogMessage.e("Recent_Chat_Topic_Id_Pagination", "TOPIC_ID_RECENT_CHAT_UPDATE_CALLBACK_CHECK")
        recentChatDataCallback(topicIdRecentChatList, isPagination, topicId, limit, callback)
    }

    /**
     * The limit and topic id are passed on to the async callback, which reads the database after
     * this returns.
     */
    fun updateTopicIdBasedRecentChats(isPagination: Boolean, topicChatListParams : TopicChatListParams, recentChats: List<TopicIdRecentChat>, flyCallback: FlyCallback) {
        // For each entry the roster is handled first because checkAndUpdateRecent asserts the
        // roster is present. The Recent row is updated before the last message. The callback is
        // scheduled once, after every entry has been written.
        recentChats.forEach{
            val chatId = getChatJID(it)
            LogMessage.d(TAG, "TopicIdBasedRecentChatUtils chat id: $chatId")
            val recentTime = getLastMessageTime(it)
            checkAndUpdateRoster(chatId)
            checkAndUpdateRecent(chatId, it, recentTime)
            checkAndUpdateLastMessage(chatId, it, recentTime)
        }
        updateTopicIdBasedChatCallBack(recentChats, isPagination, topicChatListParams.topicId, topicChatListParams.limit, flyCallback)
    }
}
