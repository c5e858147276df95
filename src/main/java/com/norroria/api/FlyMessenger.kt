/*
 * Moves outgoing messages from storage to the server and turns stored Message rows into the
 * ChatMessage models that listeners receive. sendMessage stores the message, its status rows and
 * its recent chat, then either hands media that isn't uploaded yet to MediaUploadDownloadManager
 * or sends the message through OutgoingMessageHandler when the network and the XMPP session are
 * both up. Upload and download results come back through handleMediaOperationCompletion, which
 * records the status, sends the message once its upload reaches 2, and notifies the message event
 * listener on the UI thread. convertMessageToChatMessageModel, with fillAttachments and
 * toReplyParent, builds every model those callbacks carry. The auto-download choices are read and
 * written under the same nine preference keys.
 */
package com.norroria.api

import android.content.Context
import com.norroria.AppUtils
import com.norroria.api.contacts.ContactManager
import com.norroria.api.models.ChatMessage
import com.norroria.api.models.ContactChatMessage
import com.norroria.api.models.LocationChatMessage
import com.norroria.api.models.MediaChatMessage
import com.norroria.api.models.MeetChatMessage
import com.norroria.api.models.ReplyParentChatMessage
import com.norroria.flycommons.ChatTypeEnum
import com.norroria.flycommons.Constants
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.Prefs
import com.norroria.flycommons.models.ForwardMessage
import com.norroria.flycommons.models.MessageMetaData
import com.norroria.flycommons.models.MessageType
import com.norroria.flydatabase.DatabaseUtils
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.flydatabase.model.Message
import com.norroria.flydatabase.model.MessageDetail
import com.norroria.media.MediaUploadDownloadManager
import com.norroria.models.MediaAutoDownloadOption
import com.norroria.runOnUiThread
import com.norroria.service.OutgoingMessageHandler
import com.norroria.service.UserOperations
import com.norroria.utils.ChatUtils
import com.norroria.xmpp.FlyXMPP
import org.json.JSONObject
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Sending, storing and converting chat messages, and the media state of message attachments.
 */
object FlyMessenger {

    private const val TAG = "FlyMessenger"

    /**
     * A random UUID string; forwardMessagesToMultipleUsers takes a fresh one for each forward copy
     * it builds.
     */
    @JvmStatic
    fun generateMessageId(): String = UUID.randomUUID().toString()

    /**
     * Auto-download choices the user saved per network type.
     */
    fun getMediaAutoDownloadOptions(): MediaAutoDownloadOption {
        val prefs = com.norroria.flycommons.SharedPreferenceManager.instance
        // Each flag reads the key that saveMediaAutoDownloadOptions writes for it, so a key
        // renamed in only one of the two functions loses the stored choice.
        return MediaAutoDownloadOption().apply {
            autoDownloadEnabled = prefs.getBoolean("com.norroria.media_auto_download")
            downloadPhotosOnMobileData = prefs.getBoolean("com.norroria.photo_auto_download_mobile_data")
            downloadPhotosOnWifiData = prefs.getBoolean("com.norroria.photo_auto_download_wifi_data")
            downloadVideosOnMobileData = prefs.getBoolean("com.norroria.video_auto_download_mobile_data")
            downloadVideosOnWifiData = prefs.getBoolean("com.norroria.video_auto_download_wifi_data")
            downloadAudiosOnMobileData = prefs.getBoolean("com.norroria.audio_auto_download_mobile_data")
            downloadAudiosOnWifiData = prefs.getBoolean("com.norroria.audio_auto_download_wifi_data")
            downloadDocumentsOnMobileData = prefs.getBoolean("com.norroria.document_auto_download_mobile_data")
            downloadDocumentsOnWifiData = prefs.getBoolean("com.norroria.document_auto_download_wifi_data")
        }
    }

    fun saveMediaAutoDownloadOptions(options: MediaAutoDownloadOption) {
        val prefs = com.norroria.flycommons.SharedPreferenceManager.instance
        prefs.storeBoolean("com.norroria.media_auto_download", options.autoDownloadEnabled)
        prefs.storeBoolean("com.norroria.photo_auto_download_mobile_data", options.downloadPhotosOnMobileData)
        prefs.storeBoolean("com.norroria.photo_auto_download_wifi_data", options.downloadPhotosOnWifiData)
        prefs.storeBoolean("com.norroria.video_auto_download_mobile_data", options.downloadVideosOnMobileData)
        prefs.storeBoolean("com.norroria.video_auto_download_wifi_data", options.downloadVideosOnWifiData)
        prefs.storeBoolean("com.norroria.audio_auto_download_mobile_data", options.downloadAudiosOnMobileData)
        prefs.storeBoolean("com.norroria.audio_auto_download_wifi_data", options.downloadAudiosOnWifiData)
        prefs.storeBoolean("com.norroria.document_auto_download_mobile_data", options.downloadDocumentsOnMobileData)
        prefs.storeBoolean("com.norroria.document_auto_download_wifi_data", options.downloadDocumentsOnWifiData)
    }

    /**
     * Adds unReadCount over every recent chat row, so a chat with 3 unread messages and another
     * with 2 give 5.
     */
    fun getUnreadMessagesCount(): Int =
        FlyDatabaseManager.RECENT_CHAT.getRecentChatsSize().sumOf { it.unReadCount }

    /**
     * Null when no row has this id.
     */
    fun getMessageOfId(messageId: String): ChatMessage? =
        FlyDatabaseManager.MESSAGE.getMessage(messageId)?.let { convertMessageToChatMessageModel(it) }

    /**
     * Replies whose parent is the message this edit changed; null when there are none.
     */
    fun getRepliedMessagesOfEditedParentMessage(editMessageId: String?): List<ChatMessage>? {
        // A null or empty id returns null before any database lookup.
        if (editMessageId.isNullOrEmpty()) return null
        // When an edit record exists for the id, its parentMessageId is used; otherwise the id
        // itself is taken as the parent.
        val parentId = FlyDatabaseManager.EDIT_MESSAGE.getEditedMessageUsingMessageId(editMessageId)?.parentMessageId ?: editMessageId
        // A null query result passes through as null, and each row found is converted to a
        // ChatMessage.
        return FlyDatabaseManager.MESSAGE.getRefreshNeededRepliedMessages(parentId)?.map { convertMessageToChatMessageModel(it) }
    }

    fun deleteUnreadMessageSeparatorOfAConversation(jid: String) {
        FlyDatabaseManager.MESSAGE.deleteUnreadMessageSeparator(jid)
    }

    /**
     * Status rows for a message this user sent: the peer of a one-to-one chat, or each member of a group;
     * a broadcast is fanned out to its list's members (a copy, status and recent chat each).
     */
    fun insertMessage(message: Message, chatType: String) {
        // Chat types are compared as literal strings, and a type other than these three inserts
        // nothing.
        if ("chat" == chatType) {
            FlyDatabaseManager.MESSAGE_STATUS.insertMessageStatus(message.mid, message.chatUser, chatType)
        } else if ("groupchat" == chatType) {
            // Group status rows are inserted by the async variant, which takes the whole message
            // rather than only its id.
            FlyDatabaseManager.MESSAGE_STATUS.insertMessageStatusAsync(message.chatUser, message, chatType)
        } else if ("broadcast" == chatType) {
            DatabaseUtils.insertMessage(message, chatType)
        }
    }

    /**
     * Stores the message and its recent chat; it goes out now when connected, otherwise with the offline messages.
     */
    fun sendMessage(message: Message) {
        // A missing chat type is inferred from the JID: one containing the group host counts as a
        // group chat, and anything else as one-to-one.
        if (message.chatType == null) message.chatType = if (message.chatUser.contains(Constants.getGroupHost())) "groupchat" else "chat"
        // Only one-to-one peers get a temporary roster entry before the message is stored.
        if (message.chatType == "chat") UserOperations.insertTempRoster(message.chatUser, "chat")
        // The message row goes in first, and the status rows and the recent chat that follow are
        // keyed by its mid.
        FlyDatabaseManager.MESSAGE.insertMessage(message)
        insertMessage(message, message.chatType)
        FlyDatabaseManager.RECENT_CHAT.updateRecentChat(message.mid, message.msgTime, message.chatUser, 0)
        // This is true only when the body has media whose upload status isn't 2; a null body or a
        // body without media compares null with true and falls through to the send branches.
        if (message.msgBody?.media?.let { it.mediaUploadStatus != 2 } == true) {
            // Media not yet uploaded goes first; its message follows once the upload is done.
            uploadMedia(message.mid)
        } else if (AppUtils.isNetConnected(ChatManager.applicationContext) && FlyXMPP.isConnectedAndAuthenticated()) {
            // Both the device network and the authenticated XMPP session must be up; otherwise the
            // stored message waits.
            OutgoingMessageHandler.sendUserMessageToServer(message)
        } else {
            LogMessage.d(TAG, "sendMessage: ${message.mid} kept until connected")
        }
    }

    /**
     * A forwarded message is shown at once and then sent like any other.
     */
    @JvmStatic
    fun sendForwardMessage(context: Context, message: Message, chatType: String) {
        // The caller's chat type replaces any stored one, so sendMessage never infers it from the
        // JID.
        message.chatType = chatType
        sendMessage(message)
        // The model is built after sendMessage has stored the message, and no event is raised when
        // no listener is set.
        runOnUiThread { ChatEventsManager.getMessageEventListener()?.onMessageReceived(convertMessageToChatMessageModel(message)) }
    }

    /**
     * Forwards the stored messages to each user: media once the server granted the users access to its files, the rest at once.
     */
    fun forwardMessagesToMultipleUsers(messageIds: List<String>, jids: List<String>, listener: ChatActionListener) {
        // Ids without a stored row are dropped, and the rest are split by whether their body
        // carries media.
        val (media, others) = messageIds.mapNotNull { FlyDatabaseManager.MESSAGE.getMessage(it) }.partition { it.msgBody?.media != null }
        // Messages without media go to each recipient at once, with each recipient's chat type
        // taken from ChatManager.chatTypeOf.
        for (jid in jids) ChatUtils.INSTANCE.forwardMessages(others, jid, ChatManager.chatTypeOf(jid), ChatManager.applicationContext)
        // With no media, the listener hears success straight away, even when the other list is
        // empty too.
        if (media.isEmpty()) return listener.onResponse(true, "Messages forwarded")
        // One ForwardMessage is built per recipient and media message, each with its own new id; 2
        // recipients and 3 media messages give 6.
        val forwards = jids.flatMap { jid -> media.map { ForwardMessage(generateMessageId(), it.mid, it.msgBody.media.fileUrl, it.msgTime, jid, ChatManager.chatTypeOf(jid)) } }
        GlobalScope.launch(Dispatchers.IO) {
            // Only the forwards that the callback returns as granted are sent, and only when
            // isSuccess is true.
            requestForwardAccess1(forwards, forwards) { granted, isSuccess ->
                if (isSuccess) ChatUtils.INSTANCE.forwardMessagesWithMedia(granted, ChatManager.applicationContext)
                // The listener hears isSuccess whether or not anything was forwarded.
                listener.onResponse(isSuccess, "Messages forwarded")
            }
        }
    }

    /** Uploads the media of a sent message, again after a cancel or a failure. */
    fun uploadMedia(messageId: String) {
        // An id with no stored row does nothing.
        FlyDatabaseManager.MESSAGE.getMessage(messageId)?.let { MediaUploadDownloadManager.INSTANCE.startUploadMedia(ChatManager.applicationContext, it) }
    }

    fun downloadMedia(messageId: String) {
        FlyDatabaseManager.MESSAGE.getMessage(messageId)?.let { MediaUploadDownloadManager.INSTANCE.downloadMedia(ChatManager.applicationContext, it) }
    }

    fun cancelMediaUploadOrDownload(messageId: String) {
        // Passes false here, where the network-loss path in isNetworkDisconnected passes true.
        MediaUploadDownloadManager.INSTANCE.cancelMediaOperation(messageId, false)
    }

    /**
     * On losing the network the running uploads are paused; they resume with the offline messages.
     */
    fun isNetworkDisconnected(isDisconnected: Boolean) {
        // A reconnect (false) does nothing here.
        if (!isDisconnected) return
        // Loops over a copy of the keys, so the live map isn't iterated while cancelMediaOperation
        // runs against it.
        for (messageId in ArrayList(MediaUploadDownloadManager.INSTANCE.mediaOperationsMap.keys)) {
            MediaUploadDownloadManager.INSTANCE.cancelMediaOperation(messageId, true)
        }
    }

    fun updateAndNotifyMediaStatus(message: Message, messageDetail: MessageDetail) {
        // The new detail replaces the body, so the model sent to the listener shows the updated
        // media state.
        message.msgBody = messageDetail
        runOnUiThread { ChatEventsManager.getMessageEventListener()?.onMediaStatusUpdated(convertMessageToChatMessageModel(message)) }
    }

    /**
     * The status is an upload status while this user's upload is unfinished, a download status otherwise.
     * A finished upload (2) sends the message.
     */
    @JvmStatic
    fun handleMediaOperationCompletion(message: Message, messageDetail: MessageDetail, status: Int) {
        val media = messageDetail.media
        if (media != null) {
            // A sender whose upload is at 1 and gets status 2 has its upload status set to 2; once
            // the upload is already 2, further statuses go to the download status, as they always
            // do for a received message.
            if (message.isSender && media.mediaUploadStatus != 2) media.mediaUploadStatus = status
            else media.mediaDownloadStatus = status
            // The media state is saved before the message is sent or the listener is notified.
            FlyDatabaseManager.MESSAGE_DETAIL.updateMediaDetails(media)
        }
        // The send happens only while the session is authenticated; with no session, nothing in
        // this method sends the message.
        if (message.isSender && status == 2 && FlyXMPP.isConnectedAndAuthenticated()) {
            message.msgBody = messageDetail
            OutgoingMessageHandler.sendUserMessageToServer(message)
        }
        // The listener is notified whether or not the message was sent.
        updateAndNotifyMediaStatus(message, messageDetail)
    }

    fun convertMessageToChatMessageModel(message: Message): ChatMessage {
        val detail = message.msgBody
        // A message sent by this user takes the user's own JID; otherwise the sender comes from
        // the message.
        val senderJid = if (message.isSender) Prefs.getUserJID() else message.getSenderJid()
        val senderProfile = ContactManager.getProfileDetails(senderJid)
        return ChatMessage().apply {
            messageId = message.mid
            chatUserJid = message.chatUser
            senderUserJid = senderJid
            senderUserName = ContactManager.getDisplayName(senderJid)
            senderNickName = senderProfile?.nickName
            senderProfileImage = senderProfile?.image
            // The type is matched to a MessageType name ignoring case, and an unmatched or null
            // type gives null.
            messageType = toMessageType(message.msgType)
            // Only "groupchat" maps to the group type, while broadcast and every other value map
            // to chat.
            messageChatType = if (message.chatType == "groupchat") ChatTypeEnum.groupchat else ChatTypeEnum.chat
            // msgTime is stored as text, and null or non-numeric text gives 0.
            messageSentTime = message.msgTime?.toLongOrNull() ?: 0L
            isMessageSentByMe = message.isSender
            isMessageDeleted = message.isDeleted
            isMessageRecalled = message.isRecall
            isMessageStarred = message.isFavourite
            isItCarbonMessage = message.isCarbon
            isEdited = message.isEdited
            topicId = message.topicId ?: ""
            messageStatus = toMessageStatus(message.status)
            messageTextContent = detail?.message ?: ""
            metaData = toMetaData(message.metaData)
            detail?.let { fillAttachments(it, this) }
            // Mentioned ids that have no profile are dropped from the list.
            setMentionedUsersIds(detail?.mentionedUsersIds.orEmpty().mapNotNull { ContactManager.getProfileDetails(it) })
            val replyTo = message.replyTo
            isThisAReplyMessage = !replyTo.isNullOrEmpty()
            // The reply parent stays null when the parent row can't be found.
            if (!replyTo.isNullOrEmpty()) replyParentChatMessage = toReplyParent(replyTo)
        }
    }

    /**
     * Media, contact, location and meet are each checked on their own, so a detail with several of
     * them fills several fields.
     */
    private fun fillAttachments(detail: MessageDetail, chatMessage: ChatMessage) {
        detail.media?.let { media ->
            chatMessage.mediaChatMessage = MediaChatMessage().apply {
                messageId = detail.mid
                messageType = toMessageType(detail.messageType)
                mediaCaptionText = media.caption ?: ""
                mediaFileName = media.fileName
                mediaFileSize = media.fileSize
                mediaFileType = media.fileType
                mediaLocalStoragePath = media.localPath ?: ""
                mediaFileUrl = media.fileUrl
                mediaUploadStatus = media.mediaUploadStatus
                mediaDownloadStatus = media.mediaDownloadStatus
                mediaProgressStatus = media.progressStatus
                mediaFileWidth = media.androidWidth
                mediaFileHeight = media.androidHeight
                mediaDuration = media.duration
                mediaThumbImage = media.thumbImage
                // True only when audioType is exactly "recording".
                isAudioRecorded = media.audioType == "recording"
            }
        }
        detail.contact?.let { contact ->
            chatMessage.contactChatMessage = ContactChatMessage().apply {
                messageId = detail.mid
                contactName = contact.name
                contactPhoneNumbers = contact.phoneNumber
                // Each status "1" becomes true and any other value false, so ["1","0"] gives
                // [true,false]; a null list stays null.
                isChatAppUser = contact.activeStatus?.map { it == "1" }
            }
        }
        detail.location?.let { location ->
            chatMessage.locationChatMessage = LocationChatMessage().apply {
                messageId = detail.mid
                latitude = location.latitude
                longitude = location.longitude
            }
        }
        detail.meet?.let { meet ->
            chatMessage.meetChatMessage = MeetChatMessage().apply {
                messageId = detail.mid
                setTitle(meet.meetTitle)
                setLink(meet.meetLink)
                setScheduledDateTime(meet.meetScheduledDateTime)
            }
        }
    }

    private fun toReplyParent(replyTo: String): ReplyParentChatMessage? {
        // Deleted parents are included, so a reply can still show what it answered; null is
        // returned only when no parent row exists.
        val parent = FlyDatabaseManager.PARENTMESSAGE.getParentMessageIncludingDeleted(replyTo) ?: return null
        val parentDetail = parent.parentMessageMsgBody
        // This throwaway model exists only so fillAttachments can be reused; its attachment fields
        // are copied into the reply parent below.
        val holder = ChatMessage()
        parentDetail?.let { fillAttachments(it, holder) }
        val parentSender = DaoExtensionsKt.getSenderJid(parent)
        return ReplyParentChatMessage().apply {
            messageId = parent.parentMessageMid
            chatUserJid = parent.parentMessageChatUser
            messageType = toMessageType(parent.parentMessageMsgType)
            messageTextContent = parentDetail?.message ?: ""
            // The reply counts as sent by me when its sender equals this user's JID.
            isMessageSentByMe = parentSender == Prefs.getUserJID()
            isMessageRecalled = parent.parentMessageRecall
            isMessageStarred = parent.parentMessageFavourite
            senderUserName = ContactManager.getDisplayName(parentSender)
            mediaChatMessage = holder.mediaChatMessage
            contactChatMessage = holder.contactChatMessage
            locationChatMessage = holder.locationChatMessage
            setMeetingChatMessage(holder.meetChatMessage)
        }
    }

    private fun toMessageType(type: String?): MessageType? =
        MessageType.values().firstOrNull { it.name.equals(type, ignoreCase = true) }

    /**
     * The status letters map as shown, for example "D" to DELIVERED, and a null or unknown status
     * gives RECEIVED.
     */
    private fun toMessageStatus(status: String?): MessageStatus = when (status) {
        "N" -> MessageStatus.SENT.INSTANCE
        "A" -> MessageStatus.ACKNOWLEDGED.INSTANCE
        "D" -> MessageStatus.DELIVERED.INSTANCE
        "S" -> MessageStatus.SEEN.INSTANCE
        else -> MessageStatus.RECEIVED.INSTANCE
    }

    /**
     * Metadata is stored as one JSON object of key and value pairs (see MessageComposer).
     */
    private fun toMetaData(json: String?): List<MessageMetaData> {
        // A null or empty string returns an empty list without parsing.
        if (json.isNullOrEmpty()) return emptyList()
        return try {
            val jsonObject = JSONObject(json)
            // Each key becomes one entry with its value as a string, so {"a":"1","b":2} gives
            // ("a","1") and ("b","2").
            jsonObject.keys().asSequence().map { MessageMetaData(it, jsonObject.optString(it)) }.toList()
        } catch (e: Exception) {
            // Text that isn't a JSON object is logged and gives an empty list.
            LogMessage.e(TAG, "toMetaData: $e")
            emptyList()
        }
    }
}
