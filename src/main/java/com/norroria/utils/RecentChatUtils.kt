/*
 * Merges a server page of recent chats into the local database, then hands a page read back from
 * the database to the caller through a FlyCallback. updateRecentChats runs synchronously for each
 * ChatListData: it resolves the chat JID, ensures a roster row, upserts the Recent row, and stores
 * or refreshes the last message. Control then moves through a fixed chain: the blocked list, then
 * the blocked-me list, then updateCallBack, which re-syncs group recents and chooses between the
 * paged or the filtered database read. Network replies and database reads run on the shared scope,
 * and the final callback is delivered on Dispatchers.Main.immediate. Paging between calls is
 * carried by the "recentChatLastFetchedTimeStamp" preference.
 */
package com.norroria.utils

import android.content.Context
import com.google.gson.JsonObject
import com.norroria.R
import com.norroria.addData
import com.norroria.api.ChatManager
import com.norroria.api.FlyCore
import com.norroria.api.contacts.ContactManager
import com.norroria.api.contacts.ProfileDetails
import com.norroria.api.models.ChatListParams
import com.norroria.api.models.ChatListType
import com.norroria.api.models.RecentChat
import com.norroria.flycall.webrtc.CallLogger
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.FlyUtils
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.SharedPreferenceManager
import com.norroria.flycommons.models.Contact
import com.norroria.flycommons.models.NotificationMessageModel
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.flydatabase.model.ContactMessage
import com.norroria.flydatabase.model.LocationMessage
import com.norroria.flydatabase.model.MediaDetail
import com.norroria.flydatabase.model.MeetingMessage
import com.norroria.flydatabase.model.Message
import com.norroria.flydatabase.model.MessageDetail
import com.norroria.flydatabase.model.Recent
import com.norroria.flydatabase.model.Roster
import com.norroria.flynetwork.model.recentChat.ChatListData
import com.norroria.flynetwork.model.recentChat.MeetChat
import com.norroria.service.GroupOperations
import com.norroria.service.ReceivedMessageHandler
import com.norroria.service.UserOperations
import com.norroria.xmpp.FlyXMPP
import com.norroria.xmpp.StanzaResponseListener
import com.norroria.xmpp.chat.models.GroupModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.ConcurrentModificationException

object RecentChatUtils {
    /**
     * Parent job of scope. Because it is a SupervisorJob, one failed child coroutine does not
     * cancel the others, but cancelling this job cancels every coroutine launched on scope.
     */
    val job = SupervisorJob()
    /**
     * Shared background scope for the blocked-list replies and both database-to-callback paths.
     * Work launched here runs on Dispatchers.Default and must switch to Main before calling the
     * callback.
     */
    private val scope = CoroutineScope(Dispatchers.Default + job)

    /**
     * Entry point for a server chat-list page. The per-item writes happen on the calling thread
     * before this returns, while the callback fires later, after the two block-list steps.
     * isFromRecentChatFilter with params selects the filtered read; otherwise isNextSetofData
     * selects the first page or the next page.
     */
    fun updateRecentChats(
        recentChats: List<ChatListData>,
        isNextSetofData: Boolean,
        flyCallback: FlyCallback,
        isFromRecentChatFilter: Boolean = false,
        params: ChatListParams? = null,
    ) {
        // Collects the group items during the loop, through getChatJID's side effect, so
        // updateGroupRecentChat can revisit only those at the end of the chain.
        val groupList = ArrayList<ChatListData>()
        LogMessage.d(" #recentChatHistory ", "#recent updateRecentChats recentChat utils")
        for (recentChatList in recentChats) {
            // Group chats resolve to the group JID, otherwise to the other party of the conversation
            val chatJid = getChatJID(recentChatList, groupList)
            LogMessage.d(" #recentChatHistory ", "RecentChatUtils chat id: $chatJid")
            val lastMessageTime = getLastMessageTime(recentChatList)

            // chatType must be non-null or this throws. The roster step runs first so a roster
            // row, temporary if needed, exists for the JID before the recent row and the message
            // are written.
            checkAndUpdateRoster(chatJid, recentChatList.chatType!!, recentChatList)
            // Both calls get the same lastMessageTime, so the Recent row and any inserted Message
            // carry the same timestamp.
            checkAndUpdateRecent(chatJid, recentChatList, lastMessageTime)
            checkAndUpdateLastMessage(chatJid, recentChatList, lastMessageTime)
        }
        // Starts the asynchronous chain. Each later step runs whether the one before succeeded,
        // failed or was skipped for lack of an XMPP connection, so the callback is always reached
        // unless an exception escapes.
        getBlockerUserList(groupList, recentChats, isNextSetofData, flyCallback, isFromRecentChatFilter, params)
    }

    /**
     * Also appends group items to groupList. For a one-to-one chat, the other party is toUser when
     * the current user sent the message, and fromUser otherwise.
     */
    private fun getChatJID(data: ChatListData, groupList: ArrayList<ChatListData>): String {
        return if (data.chatType == "groupchat") {
            val groupJid = FlyUtils.getGroupJid(data.participant!!)
            groupList.add(data)
            groupJid
        } else if (SharedPreferenceManager.instance.getCurrentUserId() == data.fromUser)
            FlyUtils.getJid(data.toUser!!)
        else FlyUtils.getJid(data.fromUser!!)
    }

    /**
     * Prefers a positive messageTime and falls back to epochTimestamp, then to 0. For example,
     * messageTime 1700 gives 1700, messageTime 0 with epochTimestamp 1650 gives 1650, and both
     * null gives 0.
     */
    private fun getLastMessageTime(data: ChatListData): Long {
        LogMessage.d(" #recentChatHistory ", "RecentChatUtils message time: "+data.messageTime+"-----EpochTime---"+data.epochTimestamp)
        return if (data.messageTime != null && data.messageTime > 0) {
            data.messageTime
        } else {
            data.epochTimestamp ?: 0L
        }
    }

    /**
     * Upserts the Recent row keyed by the chat JID. Unread, archive and mute fields always take
     * the server values, but the last-message pointer only moves forward in time.
     */
    private fun checkAndUpdateRecent(chatJid: String, data: ChatListData, lastMessageTime: Long) {
        val recentChat = FlyDatabaseManager.RECENT_CHAT.getRecentChatOfUser(chatJid)
        CallLogger.unReadLog("checkAndUpdateRecent chatjid: $chatJid " +
                "-->participant name:${data.participantName}" +
                "->unread count: ${data.unread} --unreadMessageId-->" +
                data.unreadMessageId)

        if (recentChat != null) {
            LogMessage.d(" #recentChatHistory ", "RecentChatUtils recent chat not null: $chatJid")
            // The pointer is replaced only when the message id differs and the stored time is not
            // newer. For example, stored msgTime "500" with a server time of 600 is replaced; with
            // a server time of 400 the local row is kept. msgTime must parse as a Long here or
            // toLong throws.
            if (recentChat.mid == null || recentChat.mid != data.messageId) {
                if (recentChat.msgTime.toLong() <= lastMessageTime) {
                    recentChat.mid = getLastMessageId(data)
                    recentChat.msgTime = java.lang.String.valueOf(lastMessageTime)
                    LogMessage.d(" #recentChatHistory ", "RecentChatUtils recent chat last message changed: $chatJid")
                }
            }
            // unread must be non-null or this throws. The same count fills both the local and the
            // server unread fields, and isUnread is true only for a count above zero.
            recentChat.unReadCount = data.unread!!
            recentChat.unreadMessageId = data.unreadMessageId
            recentChat.serverUnreadMessageCount = data.unread
            recentChat.isUnread = (data.unread > 0)
            val roster: Roster = recentChat.roster
            roster.isMute = FlyCore.getChatMuteStatus(chatJid)
            // Any archiveStatus other than 0 marks the chat archived. A null value throws.
            recentChat.isArchive = (data.archiveStatus!! != 0)
            FlyDatabaseManager.RECENT_CHAT.updateRecentChat(recentChat)
        } else {
            // No local row yet, so a new Recent is built from the server item alone, with no time
            // comparison.
            LogMessage.d(" #recentChatHistory ", "RecentChat Upadte : $chatJid")
            val newRecentChat = Recent()
            newRecentChat.jid = chatJid
            // getLastMessageId gives an empty id when deliveryStatus is 4.
            newRecentChat.mid = getLastMessageId(data)
            newRecentChat.unReadCount = data.unread!!
            newRecentChat.unreadMessageId = data.unreadMessageId
            newRecentChat.serverUnreadMessageCount = data.unread
            newRecentChat.isUnread = (data.unread > 0)
            newRecentChat.isArchive = (data.archiveStatus!! != 0)
            newRecentChat.msgTime = java.lang.String.valueOf(lastMessageTime)
            FlyDatabaseManager.RECENT_CHAT.insertOrUpdateRecentChat(newRecentChat)
        }
    }

    /**
     * Second pass over the group items, run from updateCallBack after the block-list steps. Unlike
     * checkAndUpdateRecent, it sets mid to the raw messageId and msgTime without comparing times,
     * and it forces the roster type to "groupchat". Groups with no Recent row are skipped.
     */
    private fun updateGroupRecentChat(recentChats: ArrayList<ChatListData>) {
        try {
            LogMessage.d(" #recentChatHistory ", "#recent updateGroupRecentChat ")
            for (data in recentChats) {
                val groupJid = FlyUtils.getGroupJid(data.participant!!)
                val recentChat = FlyDatabaseManager.RECENT_CHAT.getRecentChatOfUser(groupJid)
                if (recentChat != null) {
                    LogMessage.d(" #recentChatHistory ", "RecentChatUtils Archive chat not null: $groupJid---ArchiveStatus--${data.archiveStatus!!}")
                    recentChat.unReadCount = data.unread!!
                    recentChat.isUnread = data.unread > 0
                    val roster = recentChat.roster
                    roster.isMute = FlyCore.getChatMuteStatus(groupJid)
                    recentChat.roster.rosterType = "groupchat"
                    recentChat.isArchive = (data.archiveStatus != 0)
                    recentChat.mid = data.messageId
                    recentChat.msgTime = getLastMessageTime(data).toString()
                    FlyDatabaseManager.RECENT_CHAT.updateRecentChat(recentChat)
                }
            }
        } catch (e: Exception) {
            LogMessage.e(" #recentChatHistory ", "Recent_Chat_Pagination---Group_Archive_Error--$e")
        }
    }

    /**
     * Maps the server delivery status to a stored code: "1" becomes "D", "2" becomes "S", and
     * anything else becomes "A". Callers pass deliveryStatus.toString(), so a null status arrives
     * as "null" and maps to "A", as does 4.
     */
    private fun getMessageStatus(status: String): String {
        var deliveryStatus = ""
        when (status) {
            "1" -> {
                deliveryStatus = "D"
            }
            "2" -> {
                deliveryStatus = "S"
            }
            else -> {
                deliveryStatus = "A"
            }
        }
        return deliveryStatus
    }

    /**
     * Ensures the item's last message exists locally. A messageType of "0" is ignored, an empty
     * type is skipped, and a null type throws on the !! below.
     */
    private fun checkAndUpdateLastMessage(
        chatJid: String,
        data: ChatListData,
        lastMessageTime: Long,
    ) {
        if (data.messageType == "0") {
            return
        }
        if (data.messageType!!.isNotEmpty()) {
            LogMessage.d(
                " #recentChatHistory ",
                "#chat #recent RecentChatUtils recent chat last " +
                        "message not notification message: " + chatJid
            )
            val lastMessage =
                FlyDatabaseManager.MESSAGE.getMessageIncludingDeleted(data.messageId)
            if (lastMessage == null) {
                LogMessage.d(" #recentChatHistory ", "#chat #recent RecentChatUtils recent chat last message" +
                        " not available in db: $chatJid")
                val message = Message()
                // Both flags come from the same test, so a message sent by the current user is
                // marked as both carbon and sender.
                message.isCarbon = data.fromUser == SharedPreferenceManager.instance.getCurrentUserId()
                message.isSender = data.fromUser == SharedPreferenceManager.instance.getCurrentUserId()
                // A deliveryStatus of 4 stores the message as deleted.
                message.isDeleted = getDeletedMessageStatus(data)
                message.isTranslated = false
                if (data.chatType == "groupchat") {
                    message.chatType = "groupchat"
                    // Group messages keep the actual sender in groupChatSender, because chatUser
                    // holds the group JID.
                    message.groupChatSender = FlyUtils.getJid(data.fromUser!!)
                } else {
                    message.chatType = "chat"
                }
                message.chatUser = chatJid
                message.mid = data.messageId
                message.msgTime = java.lang.String.valueOf(lastMessageTime)
                message.broadcastMid = data.messageId
                message.topicId = data.topicId ?: ""
                // A missing metaData is stored as the text of an empty JSON object rather than
                // null.
                message.metaData = data.metaData?.toString() ?: JsonObject().toString()
                // Fills the message detail (text, location, contact, meet, notification or media)
                // from the server item before the status and recall fields are set.
                ReceivedMessageHandler.setMessageDetail(getRecentChatMessageDetails(data), message)
                message.status = getMessageStatus(data.deliveryStatus.toString())
                message.recall = data.recallStatus == 1
                LogMessage.d(" #recentChatHistory ", "RecentChatUtils recent time: " + message.msgTime)
                FlyDatabaseManager.MESSAGE.insertLastMessage(message)
                // Runs only for newly inserted messages, so a message already stored does not go
                // through the unread count check again.
                unreadMessageCountChecking(message)
            } else {
                LogMessage.d(" #recentChatHistory ", "update existing message ${lastMessage.mid}")
                updateExistingMessage(lastMessage, data, chatJid)
            }
        }
    }

    /**
     * Writes only when the mapped delivery status or the recall flag differs from what is stored.
     * For example, stored "S" against server deliveryStatus 1 ("D") triggers an update, while a
     * matching status and recall return early.
     */
    private fun updateExistingMessage(
        lastMessage: Message,
        data: ChatListData,
        chatJid: String,
    ) {
        LogMessage.d(
            " #recentChatHistory ",
            "RecentChatUtils recent chat last message is available in db: $chatJid"
        )
        if (lastMessage.status == getMessageStatus(data.deliveryStatus.toString())) {
            if (lastMessage.recall == (data.recallStatus == 1)) {
                return
            }
        }
        LogMessage.d(
            " #recentChatHistory ",
            "RecentChatUtils recent chat last message " +
                    "delivery status or recall changed: $chatJid"
        )
        lastMessage.status = getMessageStatus(data.deliveryStatus.toString())
        lastMessage.recall = data.recallStatus == 1
        FlyDatabaseManager.MESSAGE.updateMessage(lastMessage)
    }

    /**
     * Inserts a temporary roster, built from the server's participant name and images, when no
     * roster or no vcard exists. After that, whether or not a row was inserted, it requests a
     * fresh profile, so every item in the page issues one profile request.
     */
    private fun checkAndUpdateRoster(
        chatJid: String,
        chatType: String,
        data: ChatListData,
    ) {
        val roster = FlyDatabaseManager.ROSTER.getRoster(chatJid)
        if (roster == null || roster.vcard == null) {
            if (chatType == "groupchat") {
                LogMessage.d(
                    " #recentChatHistory ",
                    "RecentChatUtils group chat temp roster inserted: $chatJid"
                )
                UserOperations.insertRecentChatTempRoster(
                    chatJid, "groupchat",
                    FlyUtils.decryptProfileString(
                        Utils.returnEmptyStringIfNull(data.participantName),
                        chatJid
                    ), Utils.returnEmptyStringIfNull(data.participantImage),
                    Utils.returnEmptyStringIfNull(data.participantThumbImage)
                )
            } else {
                LogMessage.d(" #recentChatHistory ", "RecentChatUtils chat temp roster inserted: $chatJid")
                UserOperations.insertRecentChatTempRoster(chatJid, "chat",
                    FlyUtils.decryptProfileString(
                        Utils.returnEmptyStringIfNull(
                            data.participantName
                        ), chatJid
                    ), Utils.returnEmptyStringIfNull(data.participantImage),
                    Utils.returnEmptyStringIfNull(data.participantThumbImage)
                )
            }
        }
        // One-to-one chats fetch the profile over XMPP, and groups go through getGroupProfile.
        if (chatType != "groupchat") {
            LogMessage.d(" #recentChatHistory ", "RecentChatUtils get profile called: $chatJid")
            FlyXMPP.getXMPPController().getProfile(chatJid, false, null)
        } else {
            getGroupProfile(chatJid)
        }
    }

    /**
     * Fetches group info over XMPP on GlobalScope, not on scope, so cancelling job does not stop
     * it. On success it writes the group roster and then requests the participant list.
     */
    @JvmStatic
    fun getGroupProfile(groupJid: String) {
        LogMessage.d(" #recentChatHistory ", "#group getGroupProfile groupJid => "+groupJid)
        GlobalScope.launch(Dispatchers.Default) {
            FlyXMPP.getXMPPController().getGroupProfile(
                groupJid,
                object : StanzaResponseListener {
                    override fun onSuccess(`object`: Any?) {
                        // A null or non-GroupModel reply throws here inside the listener.
                        val groupModel = `object`!! as GroupModel
                        val userDetails = Contact()
                        userDetails.jid = groupModel.groupId
                        userDetails.created_at = groupModel.groupCreatedTime
                        userDetails.nickName = groupModel.groupName
                        userDetails.image = groupModel.groupImage
                        userDetails.status =
                            getContext().getString(R.string.fly_live)

                        // Empty message, access and history modes go through
                        // returnZeroIfStringEmpty, and channel status goes through
                        // returnOneIfStringEmpty.
                        userDetails.messageMode =
                            Utils.returnZeroIfStringEmpty(groupModel.messageMode)
                        userDetails.accessMode =
                            Utils.returnZeroIfStringEmpty(groupModel.accessMode)
                        userDetails.history = Utils.returnZeroIfStringEmpty(groupModel.history)
                        userDetails.customFeatures = groupModel.customFeatures
                        userDetails.description = groupModel.description
                        userDetails.channelStatus =
                            Utils.returnOneIfStringEmpty(groupModel.channelStatus)
                        userDetails.inviteUri =
                            Utils.returnEmptyStringIfNull(groupModel.inviteUri)
                        FlyDatabaseManager.ROSTER.insertOrUpdateRoster(
                            userDetails,
                            "groupchat",
                            true
                        )

                        // These steps follow the roster write in this order: the group's sync flag
                        // is cleared and participant sync is marked as needed before
                        // getParticipants is sent.
                        FlyDatabaseManager.ROSTER.disableSyncForThisRoster(groupJid)
                        GroupOperations.enableParticipantsSyncedNeeded(groupJid)
                        FlyXMPP.getXMPPController().getParticipants(
                            groupJid
                        )
                    }

                    override fun onFailure(message: String) {
                    }
                })
        }
    }

    /**
     * First step of the callback chain. When connected, it requests the list of users the current
     * user has blocked. On success, on failure, or when offline, it continues to
     * getUsersWhoBlockedMe with the same arguments.
     */
    private fun getBlockerUserList(
        groupList: ArrayList<ChatListData>,
        chats: List<ChatListData>,
        isNextSetofData: Boolean,
        callback: FlyCallback,
        isFromRecentChatFilter: Boolean = false,
        params: ChatListParams? = null
    ) {
        val blockerList = ArrayList<ProfileDetails>()
        LogMessage.d(" #recentChatHistory ", "#recent getBlockerUserList xmppConnection : ".plus(
            FlyXMPP.isConnectedAndAuthenticated()))
        if (FlyXMPP.isConnectedAndAuthenticated()) {
            FlyXMPP.getXMPPController().blockedList(object : StanzaResponseListener {
                override fun onSuccess(`object`: Any?) {
                    // The reply is handled on scope, so the database and profile work stays off
                    // the XMPP callback thread.
                    scope.launch {
                        try {
                            LogMessage.d(
                                " #recentChatHistory ", "#recent getBlockerUserList onSuccess"
                            )
                            val response = `object`!! as List<String>
                            for (blockedJid in response) {
                                // A blocked JID with no local profile gets a temp "chat" roster
                                // plus a profile request whose result is ignored, so the lookup
                                // below can find the temp row.
                                if (ContactManager.getProfileDetails(blockedJid) == null) {
                                    UserOperations.insertTempRoster(
                                        blockedJid, "chat"
                                    )
                                    ContactManager.getUserProfile(
                                        blockedJid, false, false, FlyCallback { _, _, _ -> }
                                    )
                                }
                                // If the profile is still null, the !! throws and the catch below
                                // ends the loop before updateBlockedContactList runs. The chain
                                // still goes on to the next step.
                                val profileDetails = ContactManager.getProfileDetails(blockedJid)!!
                                blockerList.add(profileDetails)
                            }
                            FlyDatabaseManager.ROSTER.updateBlockedContactList(response)
                        } catch (e: ConcurrentModificationException) {
                            LogMessage.e(
                                " #recentChatHistory ",
                                "Recent_Chat_Pagination---Blocked_me_Error--$e"
                            )
                        } catch (e: Exception) {
                            LogMessage.e(
                                " #recentChatHistory ",
                                "Recent_Chat_Pagination---Blocked_me_Error--$e"
                            )
                        }
                        // Outside the try, so the next step runs even after an exception.
                        getUsersWhoBlockedMe(
                            groupList, chats, isNextSetofData, callback, isFromRecentChatFilter, params
                        )
                    }
                }

                override fun onFailure(message: String) {
                    LogMessage.e(
                        " #recentChatHistory ", "#recent getBlockerUserList onFailure"
                    )
                    getUsersWhoBlockedMe(
                        groupList, chats, isNextSetofData, callback, isFromRecentChatFilter, params
                    )
                }
            })
        } else {
            getUsersWhoBlockedMe(groupList, chats, isNextSetofData, callback, isFromRecentChatFilter, params)
        }
    }

    /**
     * Second step of the chain. When connected, it requests the users who have blocked the current
     * user and then calls updateCallBack in every outcome.
     */
    private fun getUsersWhoBlockedMe(
        groupList: ArrayList<ChatListData>,
        chats: List<ChatListData>,
        isNextSetofData: Boolean,
        callback: FlyCallback,
        isFromRecentChatFilter: Boolean = false,
        params: ChatListParams? = null
    ) {
        LogMessage.d(" #recentChatHistory ", "#recent getUsersWhoBlockedMe xmppConnection : ".plus(
            FlyXMPP.isConnectedAndAuthenticated()))
        val blockerList = ArrayList<ProfileDetails>()
        if (FlyXMPP.isConnectedAndAuthenticated()) {
            FlyXMPP.getXMPPController().blockedMeList(object : StanzaResponseListener {
                override fun onSuccess(`object`: Any?) {
                    LogMessage.d(" #recentChatHistory ",
                        "#recent getUsersWhoBlockedMe onSuccess")
                    scope.launch {
                        try {
                            val response = `object`!! as List<String>
                            // The blocker list is written to the database before the per-JID
                            // profile lookups, so a failure in the loop below does not undo this
                            // update.
                            FlyDatabaseManager.ROSTER
                                .updateBlockingUsersContactList(response)
                            for (blockerJid in response) {
                                // Reply entries go through CommonUtils.getJidFromUser before the
                                // profile lookup.
                                val changedBlockerJid = CommonUtils.getJidFromUser(blockerJid)
                                val profileDetails = ContactManager.getProfileDetails(changedBlockerJid)!!
                                blockerList.add(profileDetails)
                            }
                        } catch (e: ConcurrentModificationException) {
                            LogMessage.e(
                                " #recentChatHistory ",
                                "Recent_Chat_Pagination---Blocked_me_Error--$e"
                            )
                        } catch (e: Exception) {
                            LogMessage.e(
                                " #recentChatHistory ",
                                "Recent_Chat_Pagination---Blocked_me_Error--$e"
                            )
                        }
                        // Called after the try and catch, so the callback path continues even when
                        // the reply could not be processed.
                        updateCallBack(groupList, chats, isNextSetofData, callback, isFromRecentChatFilter, params)
                    }
                }

                override fun onFailure(message: String) {
                    LogMessage.e(" #recentChatHistory ",
                        "#recent getUsersWhoBlockedMe onFailure")
                    updateCallBack(groupList, chats, isNextSetofData, callback, isFromRecentChatFilter, params)
                }
            })
        } else {
            updateCallBack(groupList, chats, isNextSetofData, callback, isFromRecentChatFilter, params)
        }
    }

    /**
     * Last step of the chain. Group recents are re-synced first, so the database read that follows
     * sees their final server values.
     */
    private fun updateCallBack(
        groupList: ArrayList<ChatListData>,
        chats: List<ChatListData>,
        isNextSetofData: Boolean,
        callback: FlyCallback,
        isFromRecentChatFilter: Boolean = false,
        params: ChatListParams? = null
    ) {
        LogMessage.d(" #recentChatHistory ", "#recent updateCallBack ")
        updateGroupRecentChat(groupList)
        if (isFromRecentChatFilter) {
            filteredRecentChatDataCallBack(chats, params, callback)
        } else {
            recentChatDataCallback(chats, isNextSetofData, callback)
        }
    }

    /**
     * Returns an empty id for deliveryStatus 4. Any other status needs a non-null messageId.
     */
    private fun getLastMessageId(data: ChatListData): String {
        var lastMessageId = ""
        if (data.deliveryStatus != 4) {
            lastMessageId = data.messageId!!
        }
        return lastMessageId
    }

    private fun getDeletedMessageStatus(data: ChatListData): Boolean {
        return data.deliveryStatus == 4
    }

    /**
     * Builds the MessageDetail for a new message. Location, contact, meet, text, auto_text and
     * notification types return from their own branch. Any other or null type falls through to the
     * media block, which fills media only when media is present.
     */
    private fun getRecentChatMessageDetails(data: ChatListData): MessageDetail {
        val messageDetail = MessageDetail()
        val messageType = data.messageType
        if (messageType != null) {
            when (messageType) {
                "location" -> {
                    val location = data.location
                    if (location != null) {
                        val locationMessage = LocationMessage()
                        // Latitude and longitude must both be non-null once a location object
                        // exists.
                        locationMessage.latitude = location.latitude!!
                        locationMessage.longitude = location.longitude!!
                        messageDetail.location = locationMessage
                    }
                    return messageDetail.apply {
                        nickName = data.fromUserName
                        this.messageType = data.messageType
                        mid = data.messageId
                        mentionedUsersIds = data.mentionedUsersIds
                    }
                }
                "contact" -> {
                    val contact = data.contact
                    if (contact != null) {
                        val activeStatusList = ArrayList<String>()
                        // The contact's active status list is always the single entry "0".
                        activeStatusList.add("0")
                        val contactMessage = ContactMessage()
                        contactMessage.phoneNumber = contact.phoneNumber
                        contactMessage.activeStatus = activeStatusList
                        contactMessage.name = contact.name
                        messageDetail.contact = contactMessage
                    }
                    return messageDetail.apply {
                        nickName = data.fromUserName
                        this.messageType = data.messageType
                        mid = data.messageId
                        mentionedUsersIds = data.mentionedUsersIds
                    }
                }
                "meet" -> {
                    val meetChat: MeetChat? = data.meet
                    if (meetChat != null) {
                        val meetingMessage = MeetingMessage()
                        meetingMessage.meetLink = meetChat.link
                        meetingMessage.meetTitle = meetChat.title
                        meetingMessage.meetScheduledDateTime = meetChat.scheduledDateTime

                        LogMessage.d(" #recentChatHistory ", "#chat #recent #meet getRecentChatMessageDetails  MeetingMessage: $meetingMessage")

                        // The meet link also becomes the message text.
                        messageDetail.message = meetChat.link
                        messageDetail.meet = meetingMessage
                    }
                    return messageDetail.apply {
                        nickName = data.fromUserName
                        this.messageType = data.messageType
                        mid = data.messageId
                        mentionedUsersIds = data.mentionedUsersIds
                    }
                }
                "text",
                "auto_text" -> {
                    messageDetail.message = data.message
                    return messageDetail.apply {
                        this.messageType = data.messageType
                        nickName = data.fromUserName
                        mid = data.messageId
                        mentionedUsersIds = data.mentionedUsersIds
                    }
                }
                "notification" -> {
                    // All five fields must be non-null. This branch, unlike the others, does not
                    // copy mentionedUsersIds.
                    val notificationModel = NotificationMessageModel(
                        data.fromUser!!, data.toUser!!,
                        data.fromUserName!!, data.toUserName!!, data.message!!
                    )
                    GroupOperations.setNotificationTypeMessage(
                        getContext(), messageDetail, notificationModel
                    )
                    return messageDetail.apply {
                        this.messageType = data.messageType
                        nickName = data.fromUserName
                        mid = data.messageId
                    }
                }
            }
        }
        val media = data.media
        if (media != null) {
            val mediaDetail = MediaDetail()
            mediaDetail.thumbImage = Utils.returnEmptyStringIfNull(media.thumbImage)
            // Width, height, duration, file size and isLargeFile use !!, so a media object missing
            // any of them throws. Text fields default to empty strings.
            mediaDetail.webWidth = media.webWidth!!
            mediaDetail.webHeight = media.webHeight!!
            mediaDetail.androidWidth = media.androidWidth!!
            mediaDetail.androidHeight = media.androidHeight!!
            mediaDetail.duration = media.duration!!.toLong()
            mediaDetail.audioType = media.audioType
            mediaDetail.fileName = Utils.returnEmptyStringIfNull(media.fileName)
            mediaDetail.localPath = Utils.returnEmptyStringIfNull(media.localPath)
            mediaDetail.caption = Utils.returnEmptyStringIfNull(media.caption)
            mediaDetail.fileSize = media.fileSize!!
            mediaDetail.fileUrl = Utils.returnEmptyStringIfNull(media.fileUrl)
            mediaDetail.fileKey = Utils.returnEmptyStringIfNull(media.fileKey)
            // Fixed upload status 2 and download status 5 are assigned to every media message
            // built from a recent-chat item.
            mediaDetail.setMediaUploadStatus(2)
            mediaDetail.setMediaDownloadStatus(5)
            mediaDetail.setIsLargeFile(media.isLargeFile!!)
            messageDetail.media = mediaDetail
        }
        return messageDetail.apply {
            nickName = data.fromUserName
            this.messageType = data.messageType
            mid = data.messageId
            mentionedUsersIds = data.mentionedUsersIds
        }
    }

    /**
     * Stores the first row's msgTime as the next-page cursor. An empty list leaves the previous
     * cursor unchanged.
     */
    private fun setRecentChatLastFetchedTimestamp(recentChats: List<Recent>) {
        if (recentChats.isNotEmpty()) {
            val lastFetchedItemTimestamp = recentChats.first().msgTime
            SharedPreferenceManager.instance.storeString("recentChatLastFetchedTimeStamp", lastFetchedItemTimestamp)
        }
    }

    private fun getContext(): Context {
        return ChatManager.getApplicationContext()
    }

    private fun unreadMessageCountChecking(message: Message) {
        MessageChatUtils.checkAndUpdateUnreadMessageCount(message)
    }

    /**
     * Unfiltered path. An empty server page returns an empty list without reading the database.
     * Otherwise the page is read from the database, and rows that getRecentModel turns into null
     * are dropped.
     */
    private fun recentChatDataCallback(
        recentChats: List<ChatListData>,
        isNextSetofData: Boolean,
        callback: FlyCallback,
    ) {
        LogMessage.d(" #recentChatHistory ", "#recent recentChatDataCallback ")
        scope.launch {
            var dbRecentList = listOf<Recent>()
            val recentChatResponse = HashMap<String, Any>()
            val recentChatList = ArrayList<RecentChat>()
            recentChatResponse.addData(recentChatList)
            if (recentChats.isNotEmpty()) {
                dbRecentList = getRecentChatFromDB(isNextSetofData)
                LogMessage.d(
                    " #recentChatHistory ",
                    "Recent_Chat_Pagination---SERVER_TIMESTAMP---${SharedPreferenceManager.instance.getString("recentChatLastFetchedTimeStamp")}"
                )
                for (recent in dbRecentList) {
                    val recentChat = FlyCore.getRecentModel(recent)
                    if (recentChat != null) {
                        recentChatList.add(recentChat)
                    }
                }
            }
            LogMessage.d(
                " #recentChatHistory ",
                "server_responseSize---${recentChats.size}---DB_responseSize---${dbRecentList.size}"
            )
            // Switches to the main thread for the callback, and runs it at once if already there.
            // The result is always reported as success.
            withContext(Dispatchers.Main.immediate) {
                callback.flyResponse(true, null, recentChatResponse)
            }
        }
    }

    /**
     * Reads a page of 40 rows. Each branch first queries including archived chats only to set the
     * cursor from the first row returned, then returns the query that uses the separate
     * getRecentChatsWithLimits or NextSetOfLimits method.
     */
    private fun getRecentChatFromDB(isNextSetofData: Boolean): List<Recent> {
        var dbRecentList = listOf<Recent>()
        if (!isNextSetofData) {
            dbRecentList = FlyDatabaseManager.RECENT_CHAT.getRecentChatsWithArchive(
                40) ?: emptyList()
            // On the first page, an empty archive-inclusive result stores an empty cursor.
            // setRecentChatLastFetchedTimestamp would instead keep the old one.
            val lastFetchedItemTimestamp = if (dbRecentList.isNotEmpty()) dbRecentList.first().msgTime else ""
            SharedPreferenceManager.instance.storeString("recentChatLastFetchedTimeStamp", lastFetchedItemTimestamp)

            dbRecentList =
                FlyDatabaseManager.RECENT_CHAT.getRecentChatsWithLimits(
                    40) ?: emptyList()
        } else {
            // The next page is taken relative to the cursor saved by the previous call, so calls
            // must run in order: the first page, then each following page.
            val serverDateTimeStamp =
                SharedPreferenceManager.instance.getString("recentChatLastFetchedTimeStamp")
            dbRecentList =
                FlyDatabaseManager.RECENT_CHAT.getRecentChatsNextSetOfLimitsWithArchive(
                    40, serverDateTimeStamp
                ) ?: emptyList()
            // The cursor is advanced from the archive-inclusive result before the returned query
            // runs with the old serverDateTimeStamp.
            setRecentChatLastFetchedTimestamp(dbRecentList)
            dbRecentList =
                FlyDatabaseManager.RECENT_CHAT.getRecentChatsNextSetOfLimits(
                    40, serverDateTimeStamp
                )
        }
        return dbRecentList
    }

    /**
     * Filtered path. Same shape as recentChatDataCallback, but the rows come from the params type,
     * limit and lastMessageTime instead of the saved cursor.
     */
    private fun filteredRecentChatDataCallBack(
        recentChats: List<ChatListData>,
        params: ChatListParams? = null,
        callback: FlyCallback
    ) {
        LogMessage.d(
            "#RecentChatFilter",
            "#recent recentChatDataCallback "
        )
        scope.launch {
            var dbRecentList: List<Recent> = emptyList()
            val recentChatResponse = HashMap<String, Any>()
            val recentChatList = ArrayList<RecentChat>()
            recentChatResponse.addData(recentChatList)
            if (recentChats.isNotEmpty()) {
                dbRecentList = getFilteredRecentChatFromDB(params)
                for (recent in dbRecentList) {
                    val recentChat = FlyCore.getRecentModel(recent)
                    if (recentChat != null) {
                        recentChatList.add(recentChat)
                    }
                }
            }
            LogMessage.d(
                "#RecentChatFilter",
                "server_responseSize---${recentChats.size}---DB_responseSize---${dbRecentList.size}"
            )
            withContext(Dispatchers.Main.immediate) {
                callback.flyResponse(true, null, recentChatResponse)
            }
        }
    }

    /**
     * Single and group filters query by roster type, and Archived uses its own query. A null
     * params or any other list type yields an empty list.
     */
    private fun getFilteredRecentChatFromDB(params: ChatListParams?): List<Recent> {
        params?.let {
            when (params.chatListType) {
                ChatListType.SingleChat -> {
                    return FlyDatabaseManager.RECENT_CHAT.getFilteredRecentChat(
                        params.limit, "chat", params.lastMessageTime
                    )
                }
                ChatListType.GroupChat -> {
                    return FlyDatabaseManager.RECENT_CHAT.getFilteredRecentChat(
                        params.limit, "groupchat", params.lastMessageTime
                    )
                }
                ChatListType.Archived -> {
                    return FlyDatabaseManager.RECENT_CHAT.getFilteredArchivedChats(
                        params.limit, params.lastMessageTime
                    )
                }

                else -> {}
            }
        }
        return emptyList()
    }

}
