package com.norroria.flydatabase

import android.content.Context
import com.norroria.R
import com.norroria.TAG
import com.norroria.emptyStringFE
import com.norroria.returnEmptyIfNull
import com.norroria.flycommons.FlyUtils
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.Prefs
import com.norroria.flycommons.SharedPreferenceManager
import com.norroria.flycommons.models.ApiMessageData
import com.norroria.flycommons.models.CallLogDataItem
import com.norroria.flydatabase.dao.CallLogsDao
import com.norroria.flydatabase.model.CallLogs
import com.norroria.flydatabase.model.ContactMessage
import com.norroria.flydatabase.model.GroupUser
import com.norroria.flydatabase.model.LocationMessage
import com.norroria.flydatabase.model.MediaDetail
import com.norroria.flydatabase.model.MeetingMessage
import com.norroria.flydatabase.model.Message
import com.norroria.flydatabase.model.MessageDetail
import com.norroria.flydatabase.model.OfflineReceipt
import com.norroria.flydatabase.model.Status
import java.net.URL
import java.util.UUID

object DatabaseUtils {

    /**
     * Null metadata becomes an empty string instead of the text "null" that toString would give.
     */
    private fun getMetaDataString(data: ApiMessageData): String {
        var metaData = ""
        if (null == data.metaData) {
            metaData = ""
        } else {
            metaData = data.metaData.toString()
        }
        return metaData
    }

    private fun copyMessageDetail(messageDetail: MessageDetail): MessageDetail {
        val msgBody = MessageDetail()
        msgBody.message = messageDetail.message
        // A missing messageType defaults to "text".
        msgBody.messageType = messageDetail.messageType ?: "text"
        msgBody.replyTo = messageDetail.replyTo
        return msgBody
    }

    /**
     * Builds a single chat copy of the given broadcast message for one recipient
     *
     * @param message   : Message object which contains details about message
     * @param messageId : unique identifier of the copy
     * @param groupUser : recipient of the copy
     * @return Message object addressed to [groupUser] with given messageId
     */
    private fun buildBroadcastMessage(message: Message, messageId: String, groupUser: GroupUser): Message {
        // Each copy is a one-to-one "chat" message addressed to one member under its own id.
        // broadcastMid links it back to the original. Child objects are created with the new id so
        // their rows belong to the copy.
        val broadcastMsg = Message()
        broadcastMsg.mid = messageId
        broadcastMsg.broadcastMid = message.broadcastMid
        broadcastMsg.chatType = "chat"
        broadcastMsg.chatUser = groupUser.userJid
        broadcastMsg.favourite = message.favourite
        broadcastMsg.groupChatSender = message.groupChatSender
        broadcastMsg.isCarbon = message.isCarbon
        broadcastMsg.isDeleted = message.isDeleted
        broadcastMsg.isSender = message.isSender
        broadcastMsg.messageInfo = message.messageInfo
        broadcastMsg.msgTime = message.msgTime
        broadcastMsg.msgType = message.msgType
        broadcastMsg.recall = message.recall
        broadcastMsg.replyTo = message.replyTo
        broadcastMsg.isSkipMediaCheck = message.isSkipMediaCheck
        broadcastMsg.status = message.status
        broadcastMsg.translated = message.translated
        broadcastMsg.translatedString = message.translatedString
        val msgDetail = message.msgBody
        val messageDetail = MessageDetail(messageId)
        messageDetail.message = msgDetail.message
        messageDetail.messageType = msgDetail.messageType
        messageDetail.replyTo = msgDetail.replyTo
        if (FlyUtils.isMediaType(message.msgType)) {
            val mediaDetail = MediaDetail(messageId)
            mediaDetail.caption = msgDetail.media.caption
            mediaDetail.dataTransferred = msgDetail.media.dataTransferred
            mediaDetail.duration = msgDetail.media.duration
            mediaDetail.audioType = msgDetail.media.audioType
            mediaDetail.fileName = msgDetail.media.fileName
            mediaDetail.fileSize = msgDetail.media.fileSize
            mediaDetail.fileType = msgDetail.media.fileType
            mediaDetail.fileKey = msgDetail.media.fileKey
            mediaDetail.fileUrl = msgDetail.media.fileUrl
            mediaDetail.mediaDownloadStatus = msgDetail.media.mediaDownloadStatus
            mediaDetail.mediaUploadStatus = msgDetail.media.mediaUploadStatus
            mediaDetail.webWidth = msgDetail.media.webWidth
            mediaDetail.webHeight = msgDetail.media.webHeight
            // The size falls back in order: the android value if it is nonzero, then the media
            // value if it is nonzero, then 250 wide by 320 high. With width 640 and androidWidth 0
            // the result is 640. With both 0 it is 250.
            var height = getMediaHeightOrDefault(msgDetail)
            var width = getMediaWidthOrDefault(msgDetail)
            if (msgDetail.media.androidWidth != 0) width = msgDetail.media.androidWidth
            mediaDetail.androidWidth = width
            if (msgDetail.media.androidHeight != 0) height = msgDetail.media.androidHeight
            mediaDetail.androidHeight = height
            mediaDetail.localPath = msgDetail.media.localPath
            mediaDetail.isMultipleShare = msgDetail.media.isMultipleShare
            mediaDetail.progressStatus = msgDetail.media.progressStatus
            mediaDetail.thumbImage = msgDetail.media.thumbImage
            mediaDetail.usersJIDForShare = msgDetail.media.usersJIDForShare
            messageDetail.media = mediaDetail
        } else if (message.msgType == "contact") {
            val contactMessage = ContactMessage(messageId)
            contactMessage.name = msgDetail.contact.name
            contactMessage.activeStatus = msgDetail.contact.activeStatus
            contactMessage.phoneNumber = msgDetail.contact.phoneNumber
            messageDetail.contact = contactMessage
        } else if (message.msgType == "location") {
            val locationMessage = LocationMessage(messageId)
            locationMessage.latitude = msgDetail.location.latitude
            locationMessage.longitude = msgDetail.location.longitude
            messageDetail.location = locationMessage
        } else if (messageDetail.messageType == "meet") {
            val meetingMessage = MeetingMessage(messageId)
            meetingMessage.meetTitle = msgDetail.meetingFromJson.meetTitle
            meetingMessage.meetScheduledDateTime =
                msgDetail.meetingFromJson.meetScheduledDateTime
            meetingMessage.meetLink = msgDetail.meetingFromJson.meetLink
            messageDetail.meet = meetingMessage
            messageDetail.message = msgDetail.meetingFromJson.meetLink
        }
        broadcastMsg.msgBody = messageDetail
        return broadcastMsg
    }

    /**
     * Get the media height of the given message detail
     *
     * @param messageDetail : MessageDetail object which contains details about media
     * @return media height, or 320 when it is not set
     */
    private fun getMediaHeightOrDefault(messageDetail: MessageDetail): Int {
        var height = 320
        if (messageDetail.media.height != 0) height = messageDetail.media.height
        return height
    }

    /**
     * Get the media width of the given message detail
     *
     * @param messageDetail : MessageDetail object which contains details about media
     * @return media width, or 250 when it is not set
     */
    private fun getMediaWidthOrDefault(messageDetail: MessageDetail): Int {
        var width = 250
        if (messageDetail.media.width != 0) width = messageDetail.media.width
        return width
    }

    /**
     * Insert a copy of the broadcast [message] for every member of the broadcast list
     *
     * @param message Message object which contains details about message
     * @param chatType chat type stored with each message status
     */
    private fun insertBroadcastMessages(message: Message, chatType: String) {
        // Each member gets a message row, a status row that carries the broadcast mid, and a
        // recent-chat entry. An empty member list inserts nothing.
        val groupUsers = FlyDatabaseManager.GROUP_USER.getGroupUsers(message.chatUser)
        val broadcastMid = message.mid
        for (groupUser in groupUsers) {
            // A fresh id is needed for every member because each copy is stored as its own message
            // row.
            val userMessageId = getMessageId()
            FlyDatabaseManager.MESSAGE.insertMessage(buildBroadcastMessage(message, userMessageId, groupUser))
            FlyDatabaseManager.MESSAGE_STATUS.insertMessageStatus(
                userMessageId,
                groupUser.userJid,
                chatType,
                broadcastMid
            )
            FlyDatabaseManager.RECENT_CHAT.updateRecentBroadcastChat(
                userMessageId,
                message.msgTime,
                groupUser.userJid,
                0
            )
        }

    }

    /**
     * Insert default busy statuses for every user
     *
     * @param context from where the method is used
     */
    @JvmStatic
    private fun insertDefaultBusyStatuses(context: Context) {
        // Defaults are inserted only when no status of this type exists, so repeated calls add
        // nothing. The resource array must not be empty, because first() throws on an empty array.
        if (FlyDatabaseManager.STATUS.getStatusCount("user_busy_status") == 0L) {
            val defaultStatus = context.resources
                .getStringArray(R.array.fly_default_busy_status_values)
            for (status in defaultStatus) {
                val userStatus = Status()
                userStatus.statusText = status
                userStatus.type = "user_busy_status"
                FlyDatabaseManager.STATUS.insertStatus(userStatus)
            }
            // The first default becomes the saved current busy status.
            Prefs.save("user_busy_status", defaultStatus.first())
        }
    }

    /**
     * Get MessageDetail object from [messageBody] and [messageId]
     *
     * @param messageId : unique message identifier
     * @param messageBody : encrypted content that is used to build MessageDetail object
     * @return MessageDetail : MessageDetail instance from [messageBody] and [messageId]
     */
    @JvmStatic
    fun getMessageDetail(
        messageId: String,
        messageBody: String
    ): MessageDetail? {
        // The body is decrypted with the message id, UTF-decoded and then parsed as JSON. The
        // result can be null, so callers must check it.
        val decryptedMessage = FlyUtils.decryptString(messageBody, messageId)
        val metaDataString = FlyUtils.getUtfDecodedText(decryptedMessage)
        return FlyUtils.getGSONInstance().fromJson(metaDataString, MessageDetail::class.java)
    }

    /**
     * Get Unique String
     *
     * @return A unique auto generated string
     */
    @JvmStatic
    fun getMessageId(): String {
        val uuid = UUID.randomUUID().toString()
        // Hyphens are removed from a random UUID, leaving 32 hex characters, and the whole seconds
        // since the epoch are appended. Dividing the millisecond clock by 1000 drops the
        // remainder, so 1234567 ms gives the suffix 1234.
        return uuid.replace("-", emptyStringFE()) + System.currentTimeMillis() / 1000
    }

    @JvmStatic
    fun getMessageSenderJid(chatMessage: Message): String? {
        // In a group chat chatUser holds the group jid, so the sender comes from groupChatSender
        // (none for the group's own notices). In every other chat type it is chatUser.
        return if ("groupchat" == chatMessage.chatType) {
            chatMessage.groupChatSender
        } else {
            chatMessage.chatUser
        }
    }

    /**
     * Get a notification Message object for the given group
     *
     * @param groupJid jid of the group
     * @param messageText notification text
     * @param messageTime message time, converted to epoch time when it contains ':'
     * @return notification message object
     */
    @JvmStatic
    fun getNotificationMessage(groupJid: String, messageText: String?, messageTime: String?): Message {
        val message = Message()
        // The id is the millisecond clock followed by the group jid, so notifications for
        // different groups created at the same instant still get different ids.
        val messageId = System.currentTimeMillis().toString() + groupJid
        message.mid = messageId
        message.isSender = false
        if (null != messageTime) {
            // A time containing ':' is taken as a formatted time and converted with getEpochTime.
            // Any other value is stored as given. A null time falls back to the current time.
            message.msgTime = if (messageTime.contains(":")) FlyUtils.getEpochTime(
                messageTime
            ) else messageTime
        } else {
            message.msgTime = FlyUtils.getCurrentTime()
        }
        message.chatUser = groupJid
        message.msgType = "notification"
        message.msgBody = MessageDetail(messageId)
        message.msgBody.messageType = "notification"
        message.msgBody.message = messageText
        return message
    }

    /**
     * Method to get new OfflineReceipt instance
     * with specified field value
     *
     * @param messageId : message id to be saved
     * @param doesReceivedReceiptAcknowledged  : whether the received receipt is acknowledged
     * @param doesSeenReceiptAcknowledged  : whether the seen receipt is acknowledged
     * @param toJid message to whom
     * @return OfflineReceipt instance with specified values
     */
    @JvmStatic
    fun getOfflineReceipt(
        messageId: String?,
        doesReceivedReceiptAcknowledged: Boolean,
        doesSeenReceiptAcknowledged: Boolean,
        toJid: String?
    ): OfflineReceipt {
        val offlineReceipt = OfflineReceipt()
        offlineReceipt.mid = messageId
        offlineReceipt.doesReceivedReceiptAcknowledged = doesReceivedReceiptAcknowledged
        offlineReceipt.doesSeenReceiptAcknowledged = doesSeenReceiptAcknowledged
        offlineReceipt.toJid = toJid
        return offlineReceipt
    }



    /**
     * Insert default statuses for every user
     *
     * @param context from where the method is used
     */
    private fun insertDefaultStatuses(context: Context) {
        if (FlyDatabaseManager.STATUS.getStatusCount("user_status") == 0L) {
            val defaultStatus =
                context.resources.getStringArray(R.array.fly_default_status_values)
            for (status in defaultStatus) {
                val userStatus = Status()
                userStatus.statusText = status
                userStatus.type = "user_status"
                FlyDatabaseManager.STATUS.insertStatus(userStatus)
            }
            // The first default becomes the saved current status.
            Prefs.save("user_status", defaultStatus.first())
        }
    }

    /**
     * Insert group MessageStatus objects for given message
     *
     * @param message Message object which contains details about message
     * @param chatType group or single chat type
     */
    private fun insertGroupMessageStatuses(message: Message, chatType: String) {
        val messageId = message.mid
        // The logged-in user is excluded, so status rows are created only for the other members. A
        // group with no other members gets none.
        val groupUsers = FlyDatabaseManager.GROUP_USER.getGroupUsersExcludeLoginUser(message.chatUser)
        val size = groupUsers.size
        for (i in 0 until size) {
            val groupUser = groupUsers[i]
            FlyDatabaseManager.MESSAGE_STATUS.insertMessageStatus(messageId, groupUser.userJid, chatType)
        }
    }

    /**
     * Check if message contains link in it
     *
     * @param msgType : type of the message
     * @param messageDetail : MessageDetail object which need to be searched for links
     * @return : true -> if message contains link
     *           false -> if message does not contains link
     */
    @JvmStatic
    fun isMessageContainLink(
        msgType: String,
        messageDetail: MessageDetail
    ): Boolean {
        // Text messages are checked on their text, and image and video only on a non-empty
        // caption. Meet messages are checked on their link. Every other type returns false.
        if (msgType == "text") {
            return isTextContainLink(messageDetail.message)
        } else if (msgType == "image" || msgType == "video") {
            if (messageDetail.media.caption.length > 0) {
                return isTextContainLink(messageDetail.media.caption)
            }
        } else if (msgType == "meet") {
            return isTextContainLink(messageDetail.meet.meetLink)
        }
        return false
    }

    @JvmStatic
    fun isTextContainLink(text: String): Boolean {
        var isLink = false
        LogMessage.d(TAG,"isTextContainLink text: $text")
        // The text is split on runs of whitespace. A token counts as a link only if java.net.URL
        // accepts it, which needs a known protocol such as http. A bare host name without a scheme
        // is therefore not a link. The loop stops at the first match.
        val splitStrings = text.split("\\s+".toRegex()).toTypedArray()
        for (splitString in splitStrings) {
            LogMessage.d(TAG, "isTextContainLink splitString: $splitString")
            isLink = try {
                URL(splitString)
                true
            } catch (e: Exception) {
                false
            }
            if (isLink) {
                break
            }
        }
        return isLink
    }

    /**
     * Insert broadcast message with given [message] and [chatType]
     *
     * @param message Message object which contains details about message
     * @param chatType chat type of the message
     */
    private fun insertBroadcastMessage(message: Message, chatType: String) {
        LogMessage.d("Insertingmessage", "AppUtils validateAndInsertMessage -> ")
        // Copies are fanned out here only when the body type is not media. A media broadcast gets
        // no per-member copies on this path.
        if (!FlyUtils.isMediaType(message.msgBody.messageType)) {
            insertBroadcastMessages(message, chatType)
        }
    }

    fun getLastSyncedCallLogTime(): Long {
        val callLogs = FlyDatabase.getDaoSession().queryBuilder(CallLogs::class.java)
            .where(CallLogsDao.Properties.IsSynced.eq(true))
            .orderDesc(CallLogsDao.Properties.CallTime).list()
        // All synced logs are loaded newest first and the first call time is taken. The result is
        // 0 when none are synced.
        return if (callLogs != null && callLogs.isNotEmpty()) callLogs[0].callTime else 0L
    }

    fun getUnSyncedCallLogs(): List<CallLogs> {
        // Unsynced logs are returned newest first.
        return  FlyDatabase.getDaoSession().queryBuilder(CallLogs::class.java)
            .where(CallLogsDao.Properties.IsSynced.eq(false))
            .orderDesc(CallLogsDao.Properties.CallTime)
            .list()
    }

    fun insertCarbonMessage(apiMessageData: ApiMessageData) {
        val message = Message()
        val messageDetail : MessageDetail? = getMessageDetail(apiMessageData.messageId, apiMessageData.messageContent)
        if (null != messageDetail) {
            // Any chat type other than "chat" is stored as a group chat. There chatUser is the
            // group (messageFrom) and groupChatSender is sentFrom. In a one-to-one chat the peer
            // is messageTo.
            if (apiMessageData.chatType != "chat") {
                message.chatType = "groupchat"
                message.chatUser = apiMessageData.messageFrom
                message.groupChatSender = apiMessageData.sentFrom
            } else {
                message.chatType = "chat"
                message.chatUser = apiMessageData.messageTo
            }
            message.mid = apiMessageData.messageId
            // The copy carries only text, type (defaulting to "text") and replyTo. The typed parts
            // below are rebuilt from the decrypted detail under the same id.
            val msgDetail = copyMessageDetail(messageDetail)
            msgDetail.mid = apiMessageData.messageId
            message.msgType = messageDetail.messageType
            message.msgTime = apiMessageData.messageTime
            message.recall = false
            message.favourite = false
            message.translated = false
            message.status = "A"
            // The message is stored as sent by this user and flagged as a carbon.
            message.isSender = true
            message.isCarbon = true
            message.isDeleted = false
            message.replyTo = returnEmptyIfNull(messageDetail.replyTo)
            if (FlyUtils.isMediaType(messageDetail.messageType)) {
                val mediaDetail = MediaDetail(apiMessageData.messageId)
                // Transfer counters start at zero. Transfer state is not taken from the incoming
                // detail.
                mediaDetail.mediaDownloadStatus = 5
                mediaDetail.mediaUploadStatus = 0
                mediaDetail.dataTransferred = 0
                mediaDetail.progressStatus = 0
                mediaDetail.duration = messageDetail.media.duration
                mediaDetail.audioType = messageDetail.media.audioType
                mediaDetail.webWidth = messageDetail.media.webWidth
                mediaDetail.webHeight = messageDetail.media.webHeight
                // The same size fallback as for broadcast copies applies: android value, then
                // media value, then 250 by 320.
                var height = getMediaHeightOrDefault(messageDetail)
                var width = getMediaWidthOrDefault(messageDetail)
                if (null == messageDetail.media || messageDetail.media.androidWidth != 0) width =
                    messageDetail.media.androidWidth
                mediaDetail.androidWidth = width
                if (messageDetail.media.androidHeight != 0) height =
                    messageDetail.media.androidHeight
                mediaDetail.androidHeight = height
                mediaDetail.caption = FlyUtils.returnEmptyStringIfNull(messageDetail.media.caption)
                mediaDetail.fileName = FlyUtils.returnEmptyStringIfNull(messageDetail.media.fileName)
                mediaDetail.fileSize = messageDetail.media.fileSize
                mediaDetail.fileType = FlyUtils.returnEmptyStringIfNull(messageDetail.media.fileType)
                mediaDetail.fileKey = FlyUtils.returnEmptyStringIfNull(messageDetail.media.fileKey)
                mediaDetail.fileUrl = FlyUtils.returnEmptyStringIfNull(messageDetail.media.fileUrl)
                mediaDetail.thumbImage = FlyUtils.returnEmptyStringIfNull(messageDetail.media.thumbImage)
                msgDetail.media = mediaDetail
            } else if (msgDetail.messageType == "contact") {
                val contactMessage = ContactMessage(apiMessageData.messageId)
                contactMessage.name = messageDetail.contact.name
                contactMessage.phoneNumber = messageDetail.contact.phoneNumber
                contactMessage.activeStatus = messageDetail.contact.activeStatus
                msgDetail.contact = contactMessage
            } else if (msgDetail.messageType == "location") {
                val locationMessage = LocationMessage(apiMessageData.messageId)
                locationMessage.latitude = messageDetail.location.latitude
                locationMessage.longitude = messageDetail.location.longitude
                msgDetail.location = locationMessage
            } else if (msgDetail.messageType == "meet") {
                val meetingMessage = MeetingMessage(apiMessageData.messageId)
                meetingMessage.meetTitle = messageDetail.meetingFromJson.meetTitle
                meetingMessage.meetScheduledDateTime =
                    messageDetail.meetingFromJson.meetScheduledDateTime
                meetingMessage.meetLink = messageDetail.meetingFromJson.meetLink
                msgDetail.meet = meetingMessage
                msgDetail.message = messageDetail.meetingFromJson.meetLink
            }
            message.msgBody = msgDetail
            FlyDatabaseManager.MESSAGE.insertMessage(message)
            insertMessage(message, message.chatType)
            // The recent chat is keyed on the group for group messages and on the peer for
            // one-to-one messages. Only one-to-one messages pass metadata and topic id.
            if (apiMessageData.chatType != "chat") {
                FlyDatabaseManager.RECENT_CHAT.updateRecentChat(
                    apiMessageData.messageId,
                    apiMessageData.messageTime,
                    apiMessageData.messageFrom,
                    0
                )
            } else {
                FlyDatabaseManager.RECENT_CHAT.updateRecentChat(
                    apiMessageData.messageId, apiMessageData.messageTime, apiMessageData.messageTo,
                    0,
                    getMetaDataString(apiMessageData),
                    apiMessageData.topicId
                )
            }
        }
    }

    /**
     * Insert all the dependency message to corresponding tables using given message and chatType
     *
     * @param message: message object which contains details about message
     * @param chatType message chat type
     */
    fun insertMessage(message: Message, chatType: String) {
        FlyDatabaseManager.MESSAGE.insertMessage(message)
        // A "chat" message gets one status row for the peer. A "groupchat" message gets one row
        // per member other than the logged-in user. A "broadcast" message is fanned out to its
        // members. Any other chat type stores only the message row.
        if (("chat" == chatType)) {
            FlyDatabaseManager.MESSAGE_STATUS.insertMessageStatus(message.mid, message.chatUser, chatType)
        } else if ("groupchat" == chatType) {
            insertGroupMessageStatuses(message, chatType)
        } else if ("broadcast" == chatType) insertBroadcastMessage(
            message,
            chatType
        )
    }

    /**
     * Insert default UserStatus and UserBusyStatus defined
     * in array.xml [R.array.fly_default_status_values]
     *
     * @param context from where the method is used
     */
    fun insertUserAndBusyDefaultStatuses(context: Context) {
        // Regular statuses and busy statuses are seeded independently, each only if its own type
        // is still empty.
        insertDefaultStatuses(context)
        insertDefaultBusyStatuses(context)
    }

    fun processCallLogs(callLogDataItems: List<CallLogDataItem>) {
        LogMessage.i("FlyDatabase", "Call logs list size: ${callLogDataItems.size}")
    }

    fun setDefaultValues(context: Context) {
        // Defaults are written only when the sound key is absent from the preferences file named
        // by fly_title_app_name, so values already there are never overwritten. The vibration and
        // change-flag defaults are considered only inside that branch.
        if (!context.getSharedPreferences(
            context.resources.getString(R.string.fly_title_app_name), Context.MODE_PRIVATE).contains(
                "com.norroria.notification_sound")) {
            val preferenceManager = SharedPreferenceManager.instance
            preferenceManager.storeBoolean("com.norroria.notification_sound", true)
            if (!context.getSharedPreferences(
                context.resources.getString(R.string.fly_title_app_name), Context.MODE_PRIVATE).contains(
                    "com.norroria.vibration")) {
                preferenceManager.storeBoolean("com.norroria.vibration", false)
                preferenceManager.storeBoolean("com.norroria.change.flag", false)
            }
        }
    }
}
