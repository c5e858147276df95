/*
 * Turns incoming XMPP chat stanzas into stored Message rows and then drives what follows:
 * receipts, unread markers, notifications, busy-status auto replies and media auto-download.
 * convertSingleChatSmackMessage and convertGroupSmackMessage build a Message from the stanza. For
 * a normal message they decrypt and parse the body through setMessageDetail. For an edit,
 * setEditMessageDetail merges the new text into the stored original, or blocks until the server
 * returns that original. The result then goes to handleReceivedMessage for messages from others,
 * or to handleReceivedCarbonMessage for copies of the user's own messages. Each handler decides
 * between inserting, applying an edit and ignoring a duplicate. Both handlers are @Synchronized on
 * this object, so they never run at the same time, and all of them share state only through
 * FlyDatabaseManager tables and SharedPreferenceManager flags.
 */
package com.norroria.service

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import com.google.gson.JsonObject
import com.norroria.FlyExtensions
import com.norroria.R
import com.norroria.api.ChatEventsManager
import com.norroria.api.ChatManager
import com.norroria.api.FlyCore
import com.norroria.api.FlyMessenger
import com.norroria.api.GroupManager
import com.norroria.api.UserBusyStatusHandler
import com.norroria.api.chat.MessageEventsListener
import com.norroria.api.contacts.ContactManager
import com.norroria.api.getMessageDetail
import com.norroria.api.getSenderJid
import com.norroria.api.isAutoMessage
import com.norroria.api.isGroupMessage
import com.norroria.api.models.ChatMessage
import com.norroria.flycommons.Constants
import com.norroria.flycommons.FlyUtils
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.Prefs
import com.norroria.flycommons.SharedPreferenceManager
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.flydatabase.model.BusyStatusModel
import com.norroria.flydatabase.model.ContactMessage
import com.norroria.flydatabase.model.EditMessage
import com.norroria.flydatabase.model.LocationMessage
import com.norroria.flydatabase.model.MediaDetail
import com.norroria.flydatabase.model.MeetingMessage
import com.norroria.flydatabase.model.Message
import com.norroria.flydatabase.model.MessageDetail
import com.norroria.flydatabase.model.OfflineReceipt
import com.norroria.flydatabase.model.ReplyParentMessage
import com.norroria.models.MediaDownloadSettingsModel
import com.norroria.utils.ChatUserUtils
import com.norroria.utils.ChatUtils
import com.norroria.utils.MediaChecker
import com.norroria.utils.Utils
import com.norroria.xmpp.FlyXMPP
import com.norroria.xmpp.chat.ChatContentExtension
import com.norroria.xmpp.chat.iqresponse.ResponseGetMessage
import com.norroria.xmpp.chat.iqresponse.ResponseTimeStamp
import com.norroria.xmpp.chat.models.ReceivedEditData
import com.norroria.xmpp.chat.models.ReceivedEditedData
import com.norroria.xmpp.chat.utils.XmppUtils
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking

object ReceivedMessageHandler {

    /**
     * Parent job of scope; because it is a SupervisorJob, a failing child coroutine cancels
     * neither its siblings nor this job.
     */
    val job = SupervisorJob()
    internal val TAG = "ReceivedMessageHandler"
    private val scope = CoroutineScope(Dispatchers.Default + job)
    /**
     * Monitor held while a pending edit is recorded in ReceivedEditData and the server fetch for
     * its original is issued, so two concurrent edit fetches cannot interleave those two steps.
     */
    private val lock = Any()

    /**
     * Checks each of the four media types against its own flag, so one message triggers at most
     * one download request. A null settings object, or any other message type such as "text" or
     * "contact", downloads nothing. Example: type "video" with isShouldAutoDownloadVideos false
     * does nothing, even when photo downloads are on.
     */
    private fun autoDownloadMedia(mediaDownloadOptions: MediaDownloadSettingsModel?, chatMessage: Message) {
        val messageDetail = chatMessage.msgBody
        if (mediaDownloadOptions != null) {
            if (messageDetail.messageType == "image") {
                if (mediaDownloadOptions.isShouldAutoDownloadPhotos) {
                    ChatUserUtils.mediaAutoDownload(chatMessage)
                }
            }
            if (messageDetail.messageType == "video") {
                if (mediaDownloadOptions.isShouldAutoDownloadVideos) {
                    ChatUserUtils.mediaAutoDownload(chatMessage)
                }
            }
            if (messageDetail.messageType == "file") {
                if (mediaDownloadOptions.isShouldAutoDownloadDocuments) {
                    ChatUserUtils.mediaAutoDownload(chatMessage)
                }
            }
            if (messageDetail.messageType == "audio") {
                if (mediaDownloadOptions.isShouldAutoDownloadAudios) {
                    ChatUserUtils.mediaAutoDownload(chatMessage)
                }
            }
        }
    }

    /**
     * Returns true when the message was stored as new or applied as an edit, and false for a
     * duplicate. There are three cases. An unknown mid is inserted and fully processed. A known
     * mid flagged as edited updates the stored row. Anything else counts as a redelivery. Running
     * synchronized means two deliveries of the same mid cannot both pass the "not existing" check
     * and insert twice.
     */
    @Synchronized
    fun handleReceivedMessage(chatMessage: Message, messageEventsListener: MessageEventsListener? = null): Boolean {
        LogMessage.d(TAG, "#chat#group handleReceivedMessage() message: " + Utils.getGSONInstance().toJson(chatMessage))
        val newMessageInserted: Boolean

        // The existence check includes deleted rows, so a message the user already deleted is not
        // re-inserted when the server delivers it again.
        if (!FlyDatabaseManager.MESSAGE.isMessageExistWithDeleteIncluded(chatMessage.mid)) {
            // Creates the group or temporary contact entry before the message row, so the chat
            // already has a name when the message is stored.
            insertRosterForNewSender(chatMessage)
            // A one-to-one auto reply gets a time 100 ms after the last stored message with that
            // sender, so it sorts directly after it. Example: last msgTime "5000" gives "5100".
            if (!isGroupMessage(chatMessage) && chatMessage.msgType.equals("auto_text")) {
                val messages = FlyDatabaseManager.MESSAGE.getMessagesForUser(getSenderJid(chatMessage))
                val time = messages.last().msgTime
                chatMessage.msgTime = (time.toLong() + 100).toString()
            }

            LogMessage.i(TAG, "insert message from smack-->")
            // The message must be stored before handleDeliveredMessage, which reads it back
            // through FlyMessenger.getMessageOfId to learn its current status.
            FlyDatabaseManager.MESSAGE.insertMessage(chatMessage)
            handleDeliveredMessage(chatMessage)
            val settings = SharedPreferenceManager.instance
            val autoDownloadMedia = settings.getBoolean("com.norroria.media_auto_download")
            // This is the coarse gate: the global auto-download preference is on, the chat is not
            // private, and the type is one of the four media types. downloadMediaTypeMessage then
            // applies the per-network, per-type preferences.
            if(!ChatManager.isPrivateChat(chatMessage.chatUser)
                && (autoDownloadMedia && (chatMessage.msgBody.messageType == "image" || chatMessage.msgBody.messageType == "video" || chatMessage.msgBody.messageType == "audio" || chatMessage.msgBody.messageType == "file"))
            ) {
                    downloadMediaTypeMessage(chatMessage)
            }

            // Busy mode applies only to one-to-one chats. Rows are cleared through deleteAll with
            // today's date, and a record naming this sender for today is built. sendAutoMessage
            // then uses that record to decide whether to reply.
            if (settings.getBoolean("com.norroria.is_busy_status_enabled")) {
                if (chatMessage.chatType == "chat") {
                    LogMessage.e(TAG, "#busy status enabled true-->")
                    FlyDatabaseManager.BUSY_STATUS.deleteAll(ChatUtils.getCurrentDate())
                    val busyStatusSent = BusyStatusModel()
                    busyStatusSent.busyStatusSentDate = ChatUtils.getCurrentDate()
                    busyStatusSent.busyStatusSentUsers = listOf(chatMessage.chatUser)
                    sendAutoMessage(chatMessage, busyStatusSent, messageEventsListener)
                }
            }
            newMessageInserted = true
        } else if (isEditOfExistingMessage(chatMessage)) {
            FlyDatabaseManager.MESSAGE.updateMessage(chatMessage)
            val message = EditMessage(
                chatMessage.editMessageId,
                chatMessage.mid,
                chatMessage.msgBody.message,
                chatMessage.msgBody.mentionedUsersIds
            )
            FlyDatabaseManager.EDIT_MESSAGE.insertOrUpdateEditMessage(message)
            handleDeliveredMessage(chatMessage)
            newMessageInserted = true
        } else {
            LogMessage.e(" #messagedelivery ", "#handleReceivedMessage message already there--->")
            // Only chats whose user is the login user's own JID get delivery handling again; other
            // duplicates cause no side effects.
            handleAlreadyReceivedMessage(chatMessage)
            newMessageInserted = false
        }

        return newMessageInserted
    }

    /**
     * Never replies to a message that is itself an auto message, so an auto reply cannot set off
     * another one. If the busy table is empty, the record is inserted and a reply is sent. If this
     * user is already recorded for today, nothing is sent. Otherwise the record is updated and a
     * reply is sent.
     */
    private fun sendAutoMessage(
        chatMessage: Message,
        busyMessageSent: BusyStatusModel,
        messageEventsListener: MessageEventsListener? = null
    ) {

        if (!isAutoMessage(chatMessage)) {
            if (FlyDatabaseManager.BUSY_STATUS.busyStatusListAvailable()) {
                if (FlyDatabaseManager.BUSY_STATUS.userBusyStatusAlreadyAvailable(
                        chatMessage.chatUser,
                        ChatUtils.getCurrentDate()
                    )
                ) {
                    LogMessage.e(TAG, "#busy already busy message sent user in table--->")
                } else {
                    FlyDatabaseManager.BUSY_STATUS.updateBusyStatusSentDetails(busyMessageSent)
                    LogMessage.e(TAG, "#busy update busy message sent user in table--->")
                    sendAutomatedMessage(chatMessage.chatUser, chatMessage.msgTime, messageEventsListener)
                }
            } else {
                FlyDatabaseManager.BUSY_STATUS.insertBusyStatusSentDetails(busyMessageSent)
                LogMessage.e(TAG, "#busy insert busy message sent user in table--->")
                sendAutomatedMessage(chatMessage.chatUser, chatMessage.msgTime, messageEventsListener)
            }
        }
    }

    /**
     * A new UserBusyStatusHandler is created for each reply; the reply carries the incoming
     * message's time.
     */
    private fun sendAutomatedMessage(chatUser: String, msgTime: String, messageEventsListener: MessageEventsListener? = null) {
        val busyStatus = UserBusyStatusHandler()
        busyStatus.sendUserBusyStatus(chatUser, msgTime, messageEventsListener)
    }

    /**
     * Skips edits whose original is still stored, so editing a message neither adds a second
     * separator nor touches the recent chat again. Otherwise it places an unread separator at this
     * message's time and updates the recent chat with 1, where the path for an open chat passes 0.
     */
    private fun markUnreadMessage(chatMessage: Message) {
        if(chatMessage.isEdited && chatMessage.isOriginalMessageAvailable) return
        FlyDatabaseManager.MESSAGE.insertUnreadMessageSeparator(
            ChatManager.applicationContext,
            chatMessage.chatUser,
            chatMessage.msgTime,
            1,
            chatMessage.mid
        )
        FlyDatabaseManager.RECENT_CHAT.updateRecentChat(
            chatMessage.mid,
            chatMessage.msgTime,
            chatMessage.chatUser,
            1,
            chatMessage.metaData,
            chatMessage.topicId
        )
    }

    /**
     * Covers two cases. An unknown group gets a local "group created" notice, which reuses the
     * incoming mid and is inserted only if that mid is not already stored. The roster is then
     * refreshed, the group list is reloaded when connected, and participants are requested. A
     * sender with no roster entry or no vcard gets a temporary roster entry, with a profile
     * request when connected.
     */
    private fun insertRosterForNewSender(iMessage: Message) {
        val roster = FlyDatabaseManager.ROSTER.getRoster(iMessage.chatUser)
        if (iMessage.chatType == "groupchat" && roster == null) {
            //insert group created message

            val groupCreated = ChatManager.applicationContext.resources.getString(R.string.fly_info_group_created)
            if(!FlyDatabaseManager.MESSAGE.isMessageExist(iMessage.mid)) {
                val message = Utils.getNotificationMessage(
                    iMessage.mid,
                    iMessage.chatUser,
                    groupCreated,
                    iMessage.msgTime,
                )
                FlyDatabaseManager.MESSAGE.insertMessage(message)
            }

            ContactManager.getRoster()
            if (FlyXMPP.isConnected()) {
                GroupManager.getAllGroups(true) { _, _, _ -> }
            }
            FlyXMPP.getXMPPController().getParticipants(iMessage.chatUser)
        } else if (roster == null || roster.vcard == null) {
            LogMessage.i(TAG, "#chat Temp Roster inserted for unknown user: " + iMessage.chatUser)
            // One-to-one nicknames arrive encrypted and are decrypted with the sender JID; group
            // nicknames are used as they are. A blank result falls back to the user part of the
            // JID.
            val name: String = if (iMessage.chatType == "chat") {
                val nickName = iMessage.msgBody.nickName
                FlyUtils.decryptProfileString(nickName, iMessage.chatUser)
            } else {
                iMessage.msgBody.nickName
            }
            UserOperations.insertTempRoster(iMessage.chatUser, if (name.isBlank()) ChatUtils.getUserFromJid(iMessage.chatUser) else name, iMessage.chatType)
            if (FlyXMPP.isConnected()) {
                FlyXMPP.getXMPPController().getProfile(iMessage.chatUser, false, null)
            }
        }
    }

    /**
     * A redelivered message is reprocessed only when the chat user is the login user's own JID;
     * all other duplicates are ignored.
     */
    private fun handleAlreadyReceivedMessage(chatMessage: Message) {
        val showSentStatus = chatMessage.chatUser == Prefs.getUserJID()
        if (showSentStatus) {
            handleDeliveredMessage(chatMessage)
        }
    }

    /**
     * Sends the delivery receipt, marks the message "D", and then updates the open chat or the
     * unread state and notification. The receipt carries the group id for group chats and an empty
     * string otherwise. The receipt is stored and sent only while the stored status is neither "D"
     * nor "S", so a redelivery does not acknowledge twice.
     */
    private fun handleDeliveredMessage(chatMessage: Message) {
        val senderJid = ChatUtils.getMessageSenderJid(chatMessage)
        val offlineReceipt = getOrCreateOfflineReceipt(chatMessage, senderJid)
        val msgStatus: ChatMessage = FlyMessenger.getMessageOfId(chatMessage.mid)!!
        val status = msgStatus.messageStatus.status
        // no delivery receipt for messages already delivered ("D") or seen ("S")
        if (status != "D" && status != "S") {
            FlyDatabaseManager.OFFLINE_RECEIPTS.insertOfflineReceipts(offlineReceipt!!)
            FlyXMPP.getXMPPController().sendMessageDeliveredReceipt(chatMessage.mid, senderJid, if("groupchat" == chatMessage.chatType) Constants.getGroupId(chatMessage.chatUser) else "", null)
            LogMessage.v(" #messagedelivery ", "send delivery via xmpp")
        }

        // The status is set to "D" only after the check above, so that check sees the status as it
        // was before this call.
        FlyDatabaseManager.MESSAGE.updateMessageStatus(chatMessage.mid, "D")
        val existingRecent = FlyDatabaseManager.RECENT_CHAT.getRecentChatOfUser(chatMessage.chatUser)

        val presentChatUser = ChatManager.getOnGoingChatUser()
        LogMessage.d(TAG, "#chat#group handleReceivedMessage() ongoingChatPerson: $presentChatUser, messageChatUser:${chatMessage.chatUser}")
        // The user is viewing this chat, so the unread separator is handled here and the recent
        // chat may be marked read at once.
        if (presentChatUser.equals(chatMessage.chatUser, ignoreCase = true)) {
            processNewUnreadMessages(chatMessage)

            val offlineReceiptOfMsgId = FlyDatabaseManager.OFFLINE_RECEIPTS.getOfflineReceipt(chatMessage.mid)
            // Clears the seen-acknowledged flag and saves the receipt again, so the read receipt
            // sent for an open chat is still tracked as unacknowledged.
            offlineReceiptOfMsgId?.doesSeenReceiptAcknowledged = false

            if (offlineReceiptOfMsgId != null) {
                FlyDatabaseManager.OFFLINE_RECEIPTS.insertOfflineReceipts(offlineReceiptOfMsgId)
            }

            updateRecentChatForReceived(chatMessage, senderJid)
        } else {

            markUnreadMessage(chatMessage)
            // A notification requires all of these: the profile is not blocked by an admin, the
            // chat is not archived, the chat is not the user's own JID, and, for an edit, the edit
            // is not older than the stored latest message. When any condition fails, replies to
            // the user's own messages still reach the listener's archived-reply hook.
            if (!FlyCore.getIsProfileBlockedByAdmin() && FlyCore.isUserUnArchived(chatMessage.chatUser) && chatMessage.chatUser != Prefs.getUserJID() && isLatestEditAllowed(chatMessage)) {
                createNotification(chatMessage)
            } else if(FlyCore.isReplyMessageOfSender(chatMessage)) {
                ChatEventsManager.getMessageEventListener()?.updateGroupReplyNotificationForArchivedSettingsEnabled(FlyMessenger.convertMessageToChatMessageModel(chatMessage))
            }
        }

        if (existingRecent != null) {
            // An incoming non-edit message moves an archived chat out of the archive, unless the
            // setting that keeps archived chats archived is enabled.
            if (existingRecent.isArchive && !FlyCore.isArchivedSettingsEnabled() && !chatMessage.isEdited) {
                FlyCore.updateArchiveUnArchiveChat(existingRecent.jid, false) { _, _, _ -> }
            }
        }
    }

    /**
     * For an edit with an existing receipt, that receipt is reused with both acknowledgement flags
     * reset, so the new version is acknowledged again. Every other case builds a fresh receipt
     * with both flags false, replacing any stored one.
     */
    private fun getOrCreateOfflineReceipt(chatMessage: Message, senderJid: String?): OfflineReceipt? {
        var offlineReceipt = FlyDatabaseManager.OFFLINE_RECEIPTS.getOfflineReceipt(chatMessage.mid)
        if (chatMessage.isEdited && offlineReceipt != null) {
            offlineReceipt.doesReceivedReceiptAcknowledged = false
            offlineReceipt.doesSeenReceiptAcknowledged = false
        } else {
            offlineReceipt = ChatUserUtils.getOfflineReceipt(chatMessage.mid, false, false, senderJid)
        }
        return offlineReceipt
    }


    /**
     * Non-edits always pass. An edit passes only if its original is stored, a message with id "M"
     * plus the chat user exists, and that message's msgTime is not later than the edit's msgTime.
     */
    private  fun isLatestEditAllowed(chatMessage: Message): Boolean {
        return if (chatMessage.isEdited) {
            val originalMessage = FlyDatabaseManager.MESSAGE.getMessage(chatMessage.mid)
            val recentMessage = FlyDatabaseManager.MESSAGE.getMessage("M" + chatMessage.chatUser)
            return originalMessage != null && recentMessage != null && recentMessage.msgTime <= (chatMessage.msgTime)
        } else {
            true
        }
    }

    /**
     * Marks the message read at once only when the recent chat exists, has no unread marker, and
     * its roster's messages were fetched from the server. In that case it passes 0, sets status
     * "S" and sends a read receipt. Otherwise it records the message with 1 and leaves it unread.
     */
    private fun updateRecentChatForReceived(chatMessage: Message, senderJid: String) {
        val recent = FlyDatabaseManager.RECENT_CHAT.getRecentChatOfUser(chatMessage.chatUser)
        if (recent != null && recent.unreadMessageId == null
            && recent.roster.isMessageFetchedFromServer
        ) {
            FlyDatabaseManager.RECENT_CHAT.updateRecentChat(
                chatMessage.mid,
                chatMessage.msgTime,
                chatMessage.chatUser,
                0,
                chatMessage.metaData,
                chatMessage.topicId
            )
            FlyDatabaseManager.MESSAGE.updateMessageStatus(chatMessage.mid, "S")
            FlyXMPP.getXMPPController().sendMessageReadReceipt(chatMessage.mid, senderJid, if("groupchat" == chatMessage.chatType) Constants.getGroupId(chatMessage.chatUser) else "", null)
        } else {
            FlyDatabaseManager.RECENT_CHAT.updateRecentChat(
                chatMessage.mid,
                chatMessage.msgTime,
                chatMessage.chatUser,
                1,
                chatMessage.metaData,
                chatMessage.topicId
            )
        }
    }

    /**
     * A separator is inserted only when a message with id "M" plus the chat user is stored. Unlike
     * markUnreadMessage, no mid is passed here.
     */
    private fun processNewUnreadMessages(iMessage: Message) {
        LogMessage.d(TAG, "#chat#group processNewUnreadMessages() user: " + iMessage.chatUser)
        val key = "M" + iMessage.chatUser
        if (FlyDatabaseManager.MESSAGE.getMessage(key) != null) {
            FlyDatabaseManager.MESSAGE.insertUnreadMessageSeparator(ChatManager.applicationContext, iMessage.chatUser, iMessage.msgTime, 1)
        }
    }

    /**
     * Decrypts the stanza body using the message id, UTF-decodes it, and parses the JSON into a
     * MessageDetail. It then builds the typed sub-object for media, contact, location or meet
     * messages. chatMessage.mid must already be set, because it is used both for decryption and as
     * the key of every sub-object. The result is stored in chatMessage with status "A" and replyTo
     * set to an empty string when it is null.
     */
    fun setMessageDetail(messageString: String, chatMessage: Message, isCarbon: Boolean) {
        val msgDetail = FlyUtils.decryptString(messageString, chatMessage.mid)
        val messageDetailStr = Utils.getUtfDecodedText(msgDetail)
        LogMessage.v(TAG, "#chat setMessageDetail: $messageDetailStr messageId:: ${chatMessage.mid}")

        val messageDetail = Utils.getGSONInstance().fromJson(messageDetailStr, MessageDetail::class.java)
        messageDetail.mid = chatMessage.mid
        chatMessage.msgType = messageDetail.messageType

        // Starts a media record with zero transferred bytes and no local path. Dimensions fall
        // back in layers: width 0 becomes 250 and height 0 becomes 320, and a non-zero
        // androidWidth or androidHeight overrides both. Example: width 0 and androidWidth 0 give
        // 250, while androidWidth 480 gives 480.
        if (MediaChecker.isMediaType(messageDetail.messageType)) {
            val media = MediaDetail(chatMessage.mid)
            setMediaStatus(isCarbon, media)
            media.dataTransferred = 0
            media.downloadedDataTransferred = 0
            media.progressStatus = 0
            media.localPath = ""
            media.duration = messageDetail.mediaFromJson.duration
            media.audioType = messageDetail.mediaFromJson.audioType
            media.webWidth = messageDetail.mediaFromJson.webWidth
            media.webHeight = messageDetail.mediaFromJson.webHeight
            val height = getHeightOrDefault(messageDetail.mediaFromJson)
            val width = getWidthOrDefault(messageDetail.mediaFromJson)
            media.androidWidth = getAndroidWidthOr(width, messageDetail.mediaFromJson)
            media.androidHeight = getAndroidHeightOr(height, messageDetail.mediaFromJson)
            media.caption = Utils.returnEmptyStringIfNull(messageDetail.mediaFromJson.caption)
            media.fileName = Utils.returnEmptyStringIfNull(messageDetail.mediaFromJson.fileName)
            media.fileSize = messageDetail.mediaFromJson.fileSize
            media.fileType = Utils.returnEmptyStringIfNull(messageDetail.mediaFromJson.fileType)
            media.fileKey = Utils.returnEmptyStringIfNull(messageDetail.mediaFromJson.fileKey)
            media.fileUrl = Utils.returnEmptyStringIfNull(messageDetail.mediaFromJson.fileUrl)
            media.thumbImage = Utils.returnEmptyStringIfNull(messageDetail.mediaFromJson.thumbImage)
            media.isLargeFile = messageDetail.mediaFromJson.isLargeFile
            messageDetail.media = media
        } else if ("contact" == messageDetail.messageType) {
            val contactMessage = ContactMessage(chatMessage.mid)
            contactMessage.name = messageDetail.contactFromJson.name
            contactMessage.phoneNumber = messageDetail.contactFromJson.phoneNumber
            contactMessage.activeStatus = messageDetail.contactFromJson.activeStatus
            messageDetail.contact = contactMessage

            processContactMessage(messageDetail.contact)
        } else if ("location" == messageDetail.messageType) {

            val location = LocationMessage(chatMessage.mid)
            location.latitude = messageDetail.locationFromJson.latitude
            location.longitude = messageDetail.locationFromJson.longitude
            messageDetail.location = location
        } else if ("meet" == messageDetail.messageType) {
            val metaMessage = MeetingMessage(chatMessage.mid)
            metaMessage.meetTitle = messageDetail.meetingFromJson?.meetTitle
            metaMessage.meetScheduledDateTime = messageDetail.meetingFromJson?.meetScheduledDateTime
            metaMessage.meetLink = messageDetail.meetingFromJson?.meetLink
            messageDetail.message = messageDetail.meetingFromJson?.meetLink
            messageDetail.meet = metaMessage
        }

        chatMessage.msgBody = messageDetail
        chatMessage.status = "A"
        chatMessage.replyTo = Utils.returnEmptyStringIfNull(messageDetail.replyTo)

        // msgBody was just set to messageDetail, so this reads the parsed mention list. A
        // non-empty list creates temporary roster entries for the mentioned users, and anything
        // else is normalised to an empty list.
        if (chatMessage.msgBody?.mentionedUsersIds != null && chatMessage.msgBody.mentionedUsersIds.size > 0) {
            messageDetail.mentionedUsersIds = chatMessage.msgBody.mentionedUsersIds
            LogMessage.d(TAG, "#chat#group handleReceivedMessage() message: " + Utils.getGSONInstance().toJson(chatMessage.msgBody.mentionedUsersIds))
            ChatUtils.insertTempRoster(messageDetail.mentionedUsersIds)
        } else {
            messageDetail.mentionedUsersIds = listOf()
        }
    }

    /**
     * Takes a body that is already parsed instead of an encrypted string. Each typed branch also
     * requires its payload object, so a media type without mediaFromJson keeps only its text
     * fields. The upload status is fixed at 2, the same value setMediaStatus uses for carbons.
     */
    fun setMessageDetail(messageDetail: MessageDetail, chatMessage: Message) {
        chatMessage.msgType = messageDetail.messageType

        if (MediaChecker.isMediaType(messageDetail.messageType) && messageDetail.mediaFromJson != null) {
            val media = MediaDetail(chatMessage.mid)
            media.mediaDownloadStatus = 5
            media.mediaUploadStatus = 2
            media.dataTransferred = 0
            media.downloadedDataTransferred = 0
            media.progressStatus = 0
            media.localPath = ""
            media.duration = messageDetail.mediaFromJson.duration
            media.audioType = messageDetail.mediaFromJson.audioType
            media.webWidth = messageDetail.mediaFromJson.webWidth
            media.webHeight = messageDetail.mediaFromJson.webHeight
            val height = getHeightOrDefault(messageDetail.mediaFromJson)
            val width = getWidthOrDefault(messageDetail.mediaFromJson)
            media.androidWidth = getAndroidWidthOr(width, messageDetail.mediaFromJson)
            media.androidHeight = getAndroidHeightOr(height, messageDetail.mediaFromJson)
            media.caption = Utils.returnEmptyStringIfNull(messageDetail.mediaFromJson.caption)
            media.fileName = Utils.returnEmptyStringIfNull(messageDetail.mediaFromJson.fileName)
            media.fileSize = messageDetail.mediaFromJson.fileSize
            media.fileType = Utils.returnEmptyStringIfNull(messageDetail.mediaFromJson.fileType)
            media.fileKey = Utils.returnEmptyStringIfNull(messageDetail.mediaFromJson.fileKey)
            media.fileUrl = Utils.returnEmptyStringIfNull(messageDetail.mediaFromJson.fileUrl)
            media.thumbImage = Utils.returnEmptyStringIfNull(messageDetail.mediaFromJson.thumbImage)
            media.isLargeFile = messageDetail.mediaFromJson.isLargeFile
            messageDetail.media = media
        } else if ("contact" == messageDetail.messageType && messageDetail.contactFromJson != null) {
            val contactMessage = ContactMessage(chatMessage.mid)
            contactMessage.name = messageDetail.contactFromJson.name
            contactMessage.phoneNumber = messageDetail.contactFromJson.phoneNumber
            contactMessage.activeStatus = messageDetail.contactFromJson.activeStatus
            messageDetail.contact = contactMessage
            processContactMessage(messageDetail.contact)
        } else if ("location" == messageDetail.messageType && messageDetail.locationFromJson != null) {
            val location = LocationMessage(chatMessage.mid)
            location.latitude = messageDetail.locationFromJson.latitude
            location.longitude = messageDetail.locationFromJson.longitude
            messageDetail.location = location
        } else if ("meet" == messageDetail.messageType && messageDetail.meetingFromJson != null) {
            val metaMessage = MeetingMessage(chatMessage.mid)
            metaMessage.meetTitle = messageDetail.meetingFromJson.meetTitle
            metaMessage.meetScheduledDateTime = messageDetail.meetingFromJson.meetScheduledDateTime
            metaMessage.meetLink = messageDetail.meetingFromJson.meetLink
            messageDetail.message = messageDetail.meetingFromJson.meetLink
            messageDetail.meet = metaMessage
        }

        chatMessage.msgBody = messageDetail
        chatMessage.status = "A"
        chatMessage.replyTo = Utils.returnEmptyStringIfNull(messageDetail.replyTo)

        if (chatMessage.msgBody?.mentionedUsersIds != null && chatMessage.msgBody.mentionedUsersIds.size > 0) {
            messageDetail.mentionedUsersIds = chatMessage.msgBody.mentionedUsersIds
            LogMessage.d(TAG, "#chat#group handleReceivedMessage() message: " + Utils.getGSONInstance().toJson(chatMessage.msgBody.mentionedUsersIds))
            ChatUtils.insertTempRoster(messageDetail.mentionedUsersIds)
        } else {
            messageDetail.mentionedUsersIds = listOf()
        }
    }

    /**
     * The download status is 5 in both cases; only the upload status depends on the carbon flag: 2
     * for carbons, 0 otherwise.
     */
    private fun setMediaStatus(isCarbon:Boolean, media:MediaDetail) {

        if (isCarbon) {
            media.mediaDownloadStatus = 5
            media.mediaUploadStatus = 2
        } else {
            media.mediaDownloadStatus = 5
            media.mediaUploadStatus = 0
        }
    }

    /**
     * Two paths. If the original is stored, its previous text or caption is saved as an
     * EditMessage under the old editMessageId. The original then takes the new editMessageId, is
     * flagged as edited, and gets the new text, caption and mentions. The stored original object
     * is returned instead of the incoming one, so its msgTime stays unchanged. If the original is
     * missing, the edit is parked and fetched from the server.
     */
    private fun setEditMessageDetail(messageString: String, chatMessage: Message): Message {
        var editedMessage = Message()

        val msgDetail = FlyUtils.decryptString(messageString, chatMessage.mid)
        val messageDetailStr = Utils.getUtfDecodedText(msgDetail)
        LogMessage.v(TAG, "#chat setEditMessageDetail: $messageDetailStr messageID: ${chatMessage.mid} editMessageId: ${chatMessage.editMessageId}")

        val messageDetail = Utils.getGSONInstance().fromJson(messageDetailStr, MessageDetail::class.java)
        val originalMessage = FlyDatabaseManager.MESSAGE.getMessage(chatMessage.mid)
        var existingMessageDetail: MessageDetail?
        existingMessageDetail = FlyDatabaseManager.MESSAGE_DETAIL.getMessageDetail(chatMessage.mid)
        LogMessage.i(TAG, "existingMessageDetail is not null->${existingMessageDetail != null}")
        if (originalMessage != null)  {
            originalMessage.isOriginalMessageAvailable = true
            // For media the text kept as history is the caption; for other types it is the message
            // text. A missing value is stored as an empty string.
            val originalMessageCaptionText = if (MediaChecker.isMediaType(messageDetail.messageType)) {
                existingMessageDetail?.media?.caption
            } else {
                existingMessageDetail?.message
            }
            val message = EditMessage(
                originalMessage.editMessageId,
                originalMessage.mid,
                originalMessageCaptionText ?: "",
                existingMessageDetail?.mentionedUsersIds,
            )
            FlyDatabaseManager.EDIT_MESSAGE.insertEditMessage(message)
            originalMessage.editMessageId = chatMessage.editMessageId
            originalMessage.isEdited = true
            if (existingMessageDetail != null) {
                if (MediaChecker.isMediaType(messageDetail.messageType)) {
                    existingMessageDetail.media.caption = messageDetail.mediaFromJson.caption
                }
                existingMessageDetail.message = messageDetail.message
                // A null mention list in the edit keeps the previous mentions instead of clearing
                // them.
                if (messageDetail.mentionedUsersIds != null) {
                    existingMessageDetail.mentionedUsersIds = messageDetail.mentionedUsersIds
                }
            }
            originalMessage.status = "A"
            // This is null when no detail row was stored for the original.
            originalMessage.msgBody = existingMessageDetail

            return originalMessage
        } else {
            // The edit is recorded in ReceivedEditData before the fetch, and both steps happen
            // under the lock. The listener completes deferredResult with the fetched message.
            val deferredResult = CompletableDeferred<Message?>()
            synchronized(lock) {
                ReceivedEditData.INSTANCE.setReceivedEditedData(ReceivedEditedData(chatMessage, messageDetailStr))
                FlyXMPP.getXMPPController().getMessageBy(chatMessage.mid, chatMessage.chatType,
                    SetEditMessageDetailListener(chatMessage, messageDetailStr, deferredResult))
            }

            // wait for the original message fetched from the server
            return runBlocking {
                deferredResult.await()?.let { editedMessage = it }
                editedMessage
            }
        }
    }

    /**
     * A zero height is treated as missing and replaced by 320.
     */
    private fun getHeightOrDefault(messageDetail: MediaDetail): Int {

        return if (messageDetail.height == 0) 320 else messageDetail.height
    }

    /**
     * A zero width is treated as missing and replaced by 250.
     */
    private fun getWidthOrDefault(messageDetail: MediaDetail): Int {
        return if (messageDetail.width == 0) 250 else messageDetail.width
    }

    /**
     * A non-zero androidWidth wins; otherwise the width passed in, already defaulted, is used.
     */
    private fun getAndroidWidthOr(width: Int, messageDetail: MediaDetail) = if (messageDetail.androidWidth != 0) messageDetail.androidWidth else width

    private fun getAndroidHeightOr(height: Int, messageDetail: MediaDetail) = if (messageDetail.androidHeight != 0) messageDetail.androidHeight else height

    /**
     * Builds the same typed sub-objects as setMessageDetail, but for the parent of a reply, keyed
     * by parentMessageMid. Every branch needs its payload object. The media statuses are fixed at
     * 5 and 2, and the parent is given status "A".
     */
    fun setParentMessageDetail(
        messageDetail: MessageDetail,
        replyParentChatMessage: ReplyParentMessage
    ) {

        replyParentChatMessage.parentMessageMsgType = messageDetail.messageType

        if (MediaChecker.isMediaType(messageDetail.messageType) && messageDetail.mediaFromJson != null) {
            val media =
                MediaDetail(replyParentChatMessage.parentMessageMid)
            media.duration = messageDetail.mediaFromJson.duration
            media.audioType = messageDetail.mediaFromJson.audioType
            media.webWidth = messageDetail.mediaFromJson.webWidth
            media.webHeight = messageDetail.mediaFromJson.webHeight
            media.mediaDownloadStatus = 5
            media.mediaUploadStatus = 2
            media.dataTransferred = 0
            media.downloadedDataTransferred = 0
            media.progressStatus = 0
            media.localPath = ""
            media.fileType = Utils.returnEmptyStringIfNull(messageDetail.mediaFromJson.fileType)
            media.fileKey = Utils.returnEmptyStringIfNull(messageDetail.mediaFromJson.fileKey)
            media.fileUrl = Utils.returnEmptyStringIfNull(messageDetail.mediaFromJson.fileUrl)
            media.thumbImage = Utils.returnEmptyStringIfNull(messageDetail.mediaFromJson.thumbImage)
            val height = getHeightOrDefault(messageDetail.mediaFromJson)
            val width = getWidthOrDefault(messageDetail.mediaFromJson)
            media.androidWidth = getAndroidWidthOr(width, messageDetail.mediaFromJson)
            media.androidHeight = getAndroidHeightOr(height, messageDetail.mediaFromJson)
            media.caption = Utils.returnEmptyStringIfNull(messageDetail.mediaFromJson.caption)
            media.fileName = Utils.returnEmptyStringIfNull(messageDetail.mediaFromJson.fileName)
            media.fileSize = messageDetail.mediaFromJson.fileSize
            media.isLargeFile = messageDetail.mediaFromJson.isLargeFile
            messageDetail.media = media
        } else if ("contact" == messageDetail.messageType && messageDetail.contactFromJson != null) {
            val contactMessage = ContactMessage(
                replyParentChatMessage.parentMessageMid
            )
            contactMessage.phoneNumber = messageDetail.contactFromJson.phoneNumber
            contactMessage.activeStatus = messageDetail.contactFromJson.activeStatus
            contactMessage.name = messageDetail.contactFromJson.name
            messageDetail.contact = contactMessage
            processContactMessage(messageDetail.contact)
        } else if ("location" == messageDetail.messageType && messageDetail.locationFromJson != null) {
            val location = LocationMessage(
                replyParentChatMessage.parentMessageMid
            )
            location.longitude = messageDetail.locationFromJson.longitude
            location.latitude = messageDetail.locationFromJson.latitude
            messageDetail.location = location
        } else if ("meet" == messageDetail.messageType && messageDetail.meetingFromJson != null) {
            val metaMessage = MeetingMessage(replyParentChatMessage.parentMessageMid)
            metaMessage.meetTitle = messageDetail.meetingFromJson.meetTitle
            metaMessage.meetLink = messageDetail.meetingFromJson.meetLink
            metaMessage.meetScheduledDateTime = messageDetail.meetingFromJson.meetScheduledDateTime
            messageDetail.meet = metaMessage
            messageDetail.message = messageDetail.meetingFromJson.meetLink
        }

        replyParentChatMessage.parentMessageMsgBody = messageDetail
        replyParentChatMessage.parentMessageStatus = "A"
        replyParentChatMessage.parentMessageReplyTo = Utils.returnEmptyStringIfNull(messageDetail.replyTo)

        // A non-empty mention list creates temporary roster entries for the mentioned users;
        // otherwise the list becomes empty.
        if (replyParentChatMessage.parentMessageMsgBody?.mentionedUsersIds != null &&
            replyParentChatMessage.parentMessageMsgBody.mentionedUsersIds.size > 0
        ) {
            messageDetail.mentionedUsersIds = replyParentChatMessage.parentMessageMsgBody.mentionedUsersIds
            ChatUtils.insertTempRoster(messageDetail.mentionedUsersIds)
        } else {
            messageDetail.mentionedUsersIds = listOf()
        }
    }

    /**
     * Handles copies of the login user's own messages. A new mid is inserted with one status row
     * per recipient, goes through broadcast handling, and may be recorded in the busy table
     * without sending anything. An existing mid that is an edit has its status rows rebuilt and
     * its edit text saved. An existing mid that is not an edit only has its time refreshed. The
     * method returns true only on insertion.
     */
    @Synchronized
    fun handleReceivedCarbonMessage(
        chatMessage: Message,
        prevMessageId: String?,
        messageDirection: String?
    ): Boolean {
        LogMessage.d(
            TAG,
            "#chat#group handleReceivedCarbonMessage() message: " + Utils.getGSONInstance().toJson(chatMessage)
        )
        val newMessageInserted: Boolean

        if (!FlyDatabaseManager.MESSAGE.isMessageExistWithDeleteIncluded(chatMessage.mid)) {
            // A temporary roster entry is created only when messageDirection is null or empty.
            if (messageDirection.isNullOrEmpty()) {
                //insert temp roster entry for unknown user
                insertRosterForNewSender(chatMessage)
            }

            // insert message
            LogMessage.i(TAG, "insert message from smack carbon-->")
            FlyDatabaseManager.MESSAGE.insertMessage(chatMessage)
            // The status rows are keyed by the mid before handleBroadcastMessage, which may change
            // chatMessage's mid, chatUser and chatType.
            insertMessageStatus(chatMessage, chatMessage.chatType)
            handleBroadcastMessage(prevMessageId, chatMessage, messageDirection)
            val settings = SharedPreferenceManager.instance
            // If handleBroadcastMessage turned the message into a broadcast copy, chatType is no
            // longer "chat" and this block is skipped.
            if (settings.getBoolean("com.norroria.is_busy_status_enabled")) {
                if (chatMessage.chatType == "chat") {
                    LogMessage.e(TAG, "#busy status enabled true-->")
                    FlyDatabaseManager.BUSY_STATUS.deleteAll(ChatUtils.getCurrentDate())
                    val busyStatusSent = BusyStatusModel()
                    busyStatusSent.busyStatusSentDate = ChatUtils.getCurrentDate()
                    busyStatusSent.busyStatusSentUsers = listOf(chatMessage.chatUser)
                    // This records the busy reply without sending one, and only when the carbon is
                    // itself an auto message. A reply sent from another device therefore counts
                    // for today.
                    saveBusyStatusForAutoMessage(chatMessage, busyStatusSent)
                }
            }

            newMessageInserted = true
        } else {
            if (chatMessage.isEdited) {
                // The old status rows are deleted and rebuilt for the edited version, so every
                // recipient's acknowledgement starts over.
                FlyDatabaseManager.MESSAGE_STATUS.deleteMessageStatusList(chatMessage.mid)
                FlyDatabaseManager.MESSAGE.updateMessage(chatMessage)
                insertMessageStatus(chatMessage, chatMessage.chatType)
                handleEditedMessageIfNotOriginal(chatMessage, prevMessageId, messageDirection)
                val message = EditMessage(
                    chatMessage.editMessageId,
                    chatMessage.mid,
                    chatMessage.msgBody.message,
                    chatMessage.msgBody.mentionedUsersIds
                )
                FlyDatabaseManager.EDIT_MESSAGE.insertOrUpdateEditMessage(message)
            } else {
                val chatMessageDate = FlyDatabaseManager.MESSAGE.getMessage(chatMessage.mid)
                // For one-to-one copies of an already stored message, only msgTime is replaced
                // with the carbon's time; group messages keep their stored time.
                if (chatMessageDate != null && !chatMessageDate.msgTime.isNullOrEmpty() && !isGroupMessage(chatMessage)) {
                    chatMessageDate.msgTime = chatMessage.msgTime
                    FlyDatabaseManager.MESSAGE.updateMessage(chatMessageDate)
                }
            }
            newMessageInserted = false
        }
        return newMessageInserted
    }

    private fun handleEditedMessageIfNotOriginal(
        chatMessage: Message,
        prevMessageId: String?,
        messageDirection: String?
    ) {
        // Broadcast handling runs again only for an edit whose original was not stored locally.
        if (chatMessage.isEdited && !chatMessage.isOriginalMessageAvailable) {
            handleBroadcastMessage(prevMessageId, chatMessage, messageDirection)
        }
    }

    /**
     * With no prevMessageId, the message only updates the recent chat with 0. With a
     * prevMessageId, a "broadcast" status row links the two ids. If no message is stored under
     * prevMessageId, chatMessage itself is changed into the broadcast copy and inserted a second
     * time. That copy takes prevMessageId as its mid and messageDirection plus "@" plus the domain
     * as its chat user. Example: messageDirection "list1" gives chat user "list1@" followed by the
     * domain. Media then auto-downloads without checking the per-network preferences.
     */
    private fun handleBroadcastMessage(
        prevMessageId: String?,
        chatMessage: Message,
        messageDirection: String?
    ) {
        if (prevMessageId == null) {
            FlyDatabaseManager.RECENT_CHAT.updateRecentChat(
                chatMessage.mid,
                chatMessage.msgTime,
                chatMessage.chatUser,
                0,
                chatMessage.metaData,
                chatMessage.topicId
            )
        }
        if (prevMessageId != null) {
            FlyDatabaseManager.MESSAGE_STATUS.insertMessageStatus(
                chatMessage.mid,
                chatMessage.chatUser,
                "broadcast",
                prevMessageId
            )
        }

        if (prevMessageId != null) {
            if (!FlyDatabaseManager.MESSAGE.isMessageExist(prevMessageId)) {
                chatMessage.chatUser = messageDirection + "@" + Constants.getDomain()
                chatMessage.mid = prevMessageId
                chatMessage.chatType = "broadcast"
                FlyDatabaseManager.MESSAGE.insertMessage(chatMessage)
                FlyDatabaseManager.RECENT_CHAT.updateRecentChat(
                    chatMessage.mid,
                    chatMessage.msgTime,
                    messageDirection + "@" + Constants.getDomain(),
                    0,
                    chatMessage.metaData,
                    chatMessage.topicId
                )
                FlyDatabaseManager.MESSAGE_STATUS.updateGroupMsgAckStatus(
                    prevMessageId,
                    "A",
                    Utils.getCurrentTime()
                )
            }
        }


        if ("image" == chatMessage.msgBody.messageType || "video" == chatMessage.msgBody.messageType || "audio" == chatMessage.msgBody.messageType || "file" == chatMessage.msgBody.messageType) {
            ChatUserUtils.mediaAutoDownload(chatMessage)
        }
    }

    /**
     * True only for an edited message whose mid is already stored, counting deleted rows.
     */
    private fun isEditOfExistingMessage(chatMessage: Message): Boolean {
        return chatMessage.isEdited && FlyDatabaseManager.MESSAGE.isMessageExistWithDeleteIncluded(chatMessage.mid)
    }

    /**
     * A null server value becomes the JSON text of an empty object, "{}", so metaData is never
     * null.
     */
    internal fun setMetaDataFromResponse(chatMessage: Message, responseGetMessage: ResponseGetMessage) {
        chatMessage.metaData = if (responseGetMessage.messageModel.metaData == null) JsonObject().toString()
        else responseGetMessage.messageModel.metaData.toString()
    }

    /**
     * This is the mirror of sendAutoMessage for carbons: it acts only when the message is an auto
     * message, and it writes the table but never sends anything. A user already recorded for today
     * leaves the table unchanged.
     */
    private fun saveBusyStatusForAutoMessage(chatMessage: Message, busyMessageSent: BusyStatusModel) {
        if (isAutoMessage(chatMessage)) {
            if (FlyDatabaseManager.BUSY_STATUS.busyStatusListAvailable()) {
                if (FlyDatabaseManager.BUSY_STATUS.userBusyStatusAlreadyAvailable(chatMessage.chatUser,
                        ChatUtils.getCurrentDate())
                ) {
                    LogMessage.e(TAG, "#busy #carbon already busy message sent user in table--->")
                } else {
                    LogMessage.e(TAG, "#busy #carbon update busy message sent user in table--->")
                    FlyDatabaseManager.BUSY_STATUS.updateBusyStatusSentDetails(busyMessageSent)
                }
            } else {
                LogMessage.e(TAG, "#busy #carbon insert busy message sent user in table--->")
                FlyDatabaseManager.BUSY_STATUS.insertBusyStatusSentDetails(busyMessageSent)

            }
        }
    }

    /**
     * A one-to-one chat gets a single status row for the peer; a group gets one row per member
     * other than the login user. Both are then acknowledged with "A" and the current time. Any
     * other chat type gets no rows.
     */
    private fun insertMessageStatus(chatMessage: Message, chatType: String) {
        LogMessage.v(TAG, "#chat#group insertStatus() for message: " + chatMessage.mid)
        val timeStamp = Utils.getCurrentTime()
        if ("chat" == chatType) {
            FlyDatabaseManager.MESSAGE_STATUS.insertMessageStatus(chatMessage.mid, chatMessage.chatUser, chatType)
            FlyDatabaseManager.MESSAGE_STATUS.updateGroupMsgAckStatus(chatMessage.mid, "A", timeStamp)
        } else if ("groupchat" == chatType) {
            insertGroupMessageStatus(chatMessage, chatType)
            FlyDatabaseManager.MESSAGE_STATUS.updateGroupMsgAckStatus(chatMessage.mid, "A", timeStamp)
        }
    }

    /**
     * Members are read for the group JID excluding the login user, so the login user never gets a
     * status row for a message they sent themselves.
     */
    private fun insertGroupMessageStatus(chatMessage: Message, chatType: String) {
        LogMessage.v(TAG, "#chat#group insertGroupMessageStatus() for message: " + chatMessage.mid)
        val users = FlyDatabaseManager.GROUP_USER.getGroupUsersExcludeLoginUser(chatMessage.chatUser)
        for (i in users.indices) {
            val user = users[i]
            FlyDatabaseManager.MESSAGE_STATUS.insertMessageStatus(chatMessage.mid, user.userJid, chatType)
        }

    }

    /**
     * Only the first number marked "1" in activeStatus is looked up, and the method returns after
     * it. Example: ["0","1","1"] fetches only the number at index 1. phoneNumber is read at the
     * same index, so both lists are parallel. The JID is built with the stored "countryCode"
     * preference.
     */
    private fun processContactMessage(contactMessage: ContactMessage) {
        LogMessage.d(TAG, "#chat#group processContactMessage()")
        if (contactMessage.activeStatus == null || contactMessage.activeStatus.isEmpty()) {
            return
        }
        for (i in contactMessage.activeStatus.indices) {
            if ("1" == contactMessage.activeStatus[i]) {
                val userJid = Utils.getJidFromPhoneNumber(ChatManager.applicationContext, contactMessage.phoneNumber[i], SharedPreferenceManager.instance.getString("countryCode"))
                fetchProfileIfMissing(userJid)
                return
            }
        }
    }

    /**
     * A profile is requested only when the JID resolved and there is no roster entry or no vcard
     * for it.
     */
    private fun fetchProfileIfMissing(userJID: String?) {
        if (userJID != null) {
            val roster = FlyDatabaseManager.ROSTER.getRoster(userJID)
            if (roster == null || roster.vcard == null) {
                FlyXMPP.getXMPPController().getProfile(userJID, false, null)
            }
        }
    }

    /**
     * convertGroupSmackMessage for group chat
     *
     * @param msgId
     * @param targetId
     * @param isCarbon  carbon copy of a message
     * @param isSender  is the login user (sender)
     */
    fun convertGroupSmackMessage(
        msgId: String,
        targetId: String,
        isCarbon: Boolean,
        isSender: Boolean,
        smackMessage: org.jivesoftware.smack.packet.Message
    ): Message {
        // The timestamp extension is cast without a null check, so a stanza without it throws
        // here. The chat content extension is optional.
        val timeStampExt =
            smackMessage.getExtensionElement("timestamp", "urn:xmpp:messagetime") as ResponseTimeStamp
        val messageTimeStamp = timeStampExt.getTimeStamp()
        val chatContentExt =
            smackMessage.getExtensionElement("chatcontent", "urn:xmpp:content") as? ChatContentExtension
        val chatMessage = Message()
        chatMessage.isCarbon = isCarbon
        chatMessage.isSender = isSender
        chatMessage.isDeleted = false
        chatMessage.isTranslated = false
        chatMessage.isRecall = false
        chatMessage.chatType = "groupchat"
        chatMessage.groupChatSender = targetId
        // In a group the chat user is the group JID, the bare sender address, and the member who
        // sent the message is stored as groupChatSender.
        chatMessage.chatUser = XmppUtils.getJidWithoutResource(smackMessage.from.toString())
        chatMessage.mid = msgId
        chatMessage.editMessageId = chatContentExt?.editMessageId
        chatMessage.metaData =
            if (chatContentExt?.metaData == null) JsonObject().toString() else chatContentExt.metaData.toString()
        // It counts as an edit when editMessageId is non-empty and differs from the stanza's mid.
        // In that case the merged or fetched original is returned and no new msgTime is computed.
        if (chatContentExt?.editMessageId != null && chatContentExt.editMessageId.isNotEmpty() && chatMessage.mid != chatContentExt.editMessageId) {
            return setEditMessageDetail(smackMessage.body, chatMessage)
        } else {
            chatMessage.msgTime = setMessageTimeWithOffsetForReceivedMessage(messageTimeStamp)
            setMessageDetail(smackMessage.body, chatMessage, isCarbon)
        }
        return chatMessage
    }

    /**
     * convertSingleChatSmackMessage for single chat
     * @param isCarbon
     */
    fun convertSingleChatSmackMessage(
        smackMessage: org.jivesoftware.smack.packet.Message,
        isCarbon: Boolean, isSender: Boolean
    ): Message {
        // Both extensions are cast without a null check, so a one-to-one stanza must carry a
        // timestamp and chat content.
        val timeStampExt =
            smackMessage.getExtensionElement("timestamp", "urn:xmpp:messagetime") as ResponseTimeStamp
        val messageTimeStamp = timeStampExt.getTimeStamp()
        val chatContentExt = smackMessage.getExtensionElement("chatcontent", "urn:xmpp:content") as ChatContentExtension

        val chatMessage = Message()
        chatMessage.isCarbon = isCarbon
        chatMessage.isSender = isSender
        chatMessage.isDeleted = false
        chatMessage.isTranslated = false
        chatMessage.chatType = "chat"
        // For a copy of the user's own sent message the peer is the recipient; otherwise the peer
        // is the sender.
        if (isSender) {
            chatMessage.chatUser =
                XmppUtils.getJidWithoutResource(smackMessage.to.toString())
        } else {
            chatMessage.chatUser =
                XmppUtils.getJidWithoutResource(smackMessage.from.toString())
        }
        chatMessage.mid = smackMessage.stanzaId
        chatMessage.broadcastMid = chatContentExt.broadcastMsgId
        if (chatContentExt.topicId != null) {
            chatMessage.topicId = chatContentExt.topicId
        } else {
            chatMessage.topicId = ""
        }
        chatMessage.metaData =
            if (chatContentExt.metaData == null) JsonObject().toString() else chatContentExt.metaData.toString()
        chatMessage.editMessageId = chatContentExt.editMessageId
        // The edit rule matches the group path: a non-empty editMessageId that differs from the
        // stanza id routes to setEditMessageDetail.
        if (!chatContentExt.editMessageId.isNullOrEmpty() && chatMessage.mid != chatContentExt.editMessageId) {
            return setEditMessageDetail(smackMessage.body, chatMessage)
        } else {
            chatMessage.msgTime = setMessageTimeWithOffsetForReceivedMessage(messageTimeStamp)
            setMessageDetail(smackMessage.body, chatMessage, isCarbon)
        }
        return chatMessage
    }

    /**
     * Adjusts the time only when the stored "time_offset" string contains "-". The millisecond
     * timestamp is cut to whole seconds, the stored offset seconds are added, 250 is subtracted,
     * and the result is scaled back to milliseconds. Example: "10000123" with offset 30 gives
     * (10000 + 30 − 250) × 1000 = 9780000. Without a "-" the timestamp is returned unchanged.
     */
    private fun setMessageTimeWithOffsetForReceivedMessage(messageTimeStamp: String): String {
        val timeDifferenceInSeconds: Int
        val timeDifference: String
        val currentMessageTimeStamp = messageTimeStamp.toLong() / 1000

        val sharedPref = SharedPreferenceManager.instance
        timeDifference = sharedPref.getString("time_offset")
        timeDifferenceInSeconds = sharedPref.getInt("time_offset_value")
        val offsetTimeStamp = if (timeDifference.contains("-")) {
            (currentMessageTimeStamp + timeDifferenceInSeconds - 250) * 1000
        } else {
            messageTimeStamp.toLong()
        }
        LogMessage.d(
            TAG,
            "[TIME_OFFSET] inside setMessageTimeWithOffsetForReceivedMessage $timeDifference $timeDifferenceInSeconds"
        )
        return offsetTimeStamp.toString()
    }

    /**
     * A notification is shown on the UI thread only when both a roster entry and a vcard exist for
     * the chat. Otherwise participants or the profile are requested and no notification is shown
     * for this message.
     */
    fun createNotification(message: Message) {
        if (FlyDatabaseManager.ROSTER.isRosterAvailable(message.chatUser) && FlyDatabaseManager.VCARD.isVcardAvailable(
                message.chatUser)
        ) {
            FlyExtensions.runOnUiThread { ShowNotificationFunction(message).invoke() }
        } else if ("groupchat" == message.chatType) {
            FlyXMPP.getXMPPController().getParticipants(message.chatUser)
        } else {
            FlyXMPP.getXMPPController().getProfile(message.chatUser, false, null)
        }
    }


    /**
     * This is the stored-original branch of setEditMessageDetail applied to a message passed in; a
     * null message does nothing. The earlier text or caption is saved under the old editMessageId.
     * The message then takes editMessageId and is updated in memory only; it is not written to the
     * message table here.
     */
    internal fun updateExistingMessage(message: Message? = null, messageDetail: MessageDetail, editMessageId: String) {
        if (message != null) {
            val existingMessageDetail = getMessageDetail(message)
            val editMessage = EditMessage(
                message.editMessageId,
                message.mid,
                (if (MediaChecker.isMediaType(messageDetail.messageType)) {
                    existingMessageDetail?.media?.caption
                } else {
                    existingMessageDetail?.message
                }) ?: "",
                existingMessageDetail?.mentionedUsersIds,
            )
            FlyDatabaseManager.EDIT_MESSAGE.insertEditMessage(editMessage)
            message.editMessageId = editMessageId
            message.isEdited = true
            if (existingMessageDetail != null) {
                if (MediaChecker.isMediaType(messageDetail.messageType)) {
                    existingMessageDetail.media.caption = messageDetail.mediaFromJson.caption
                }
                existingMessageDetail.message = messageDetail.message
                if (messageDetail.mentionedUsersIds != null) {
                    existingMessageDetail.mentionedUsersIds = messageDetail.mentionedUsersIds
                }
            }
            message.status = "A"
            message.msgBody = existingMessageDetail
        }
    }
    fun downloadMediaTypeMessage(message: Message) {
        // On Android 13 and later, downloads start only when the POST_NOTIFICATIONS permission is
        // granted; earlier versions skip this check. There must also be an active network that is
        // connected or connecting.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || FlyExtensions.isPermissionAllowed(ChatManager.applicationContext, Manifest.permission.POST_NOTIFICATIONS)) {
            val cm = ChatManager.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
            val isConnected: Boolean = activeNetwork?.isConnectedOrConnecting == true
            if (isConnected) {
                val mediaDownloadSettings = MediaDownloadSettingsModel()
                val userDownloadPreference = FlyMessenger.getMediaAutoDownloadOptions()
                // activeNetwork is non-null here because isConnected is true only when it exists.
                // Mobile data uses the mobile preferences, and every other network type uses the
                // Wi-Fi preferences.
                if (activeNetwork!!.type == ConnectivityManager.TYPE_MOBILE) {
                    mediaDownloadSettings.isShouldAutoDownloadPhotos =
                        userDownloadPreference.downloadPhotosOnMobileData
                    mediaDownloadSettings.isShouldAutoDownloadVideos =
                        userDownloadPreference.downloadVideosOnMobileData
                    mediaDownloadSettings.isShouldAutoDownloadAudios =
                        userDownloadPreference.downloadAudiosOnMobileData
                    mediaDownloadSettings.isShouldAutoDownloadDocuments =
                        userDownloadPreference.downloadDocumentsOnMobileData
                } else {
                    mediaDownloadSettings.isShouldAutoDownloadPhotos =
                        userDownloadPreference.downloadPhotosOnWifiData
                    mediaDownloadSettings.isShouldAutoDownloadVideos =
                        userDownloadPreference.downloadVideosOnWifiData
                    mediaDownloadSettings.isShouldAutoDownloadAudios =
                        userDownloadPreference.downloadAudiosOnWifiData
                    mediaDownloadSettings.isShouldAutoDownloadDocuments =
                        userDownloadPreference.downloadDocumentsOnWifiData
                }

                autoDownloadMedia(mediaDownloadSettings, message)
            }
        }
    }
}
