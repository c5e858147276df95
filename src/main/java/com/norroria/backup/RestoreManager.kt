/*
 * Restores chat data from a backup file into the local database on a background coroutine.
 * restoreData chooses a path by file name. A plain backup is read directly. An encrypted backup is
 * first decrypted to a temporary file by SecureBackupFile. Both paths then go through
 * restoreFromReader, which decrypts each line, checks a three-line header (identifier, version,
 * counts) and passes every later line to processLine. processLine switches between message, recent
 * and edit-message sections on marker lines, parses each entry with Gson, writes it through
 * FlyDatabaseManager and reports a percentage. Counters, the header line number, the section flags
 * and the cancel flag live in this object and are reset by restoreData around each run.
 */
package com.norroria.backup

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.norroria.R
import com.norroria.TAG
import com.norroria.getString
import com.norroria.api.ChatManager
import com.norroria.api.isLocationMessage
import com.norroria.api.isMediaMessage
import com.norroria.api.isContactMessage
import com.norroria.api.isMeetMessage
import com.norroria.backupIdentifierWithUserName
import com.norroria.emptyString
import com.norroria.encryptedBackupFileName
import com.norroria.nameForBackUp
import com.norroria.flycommons.FlyUtils
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.Prefs
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.flydatabase.model.ChannelDetails
import com.norroria.flydatabase.model.ContactMessage
import com.norroria.flydatabase.model.EditMessage
import com.norroria.flydatabase.model.LocationMessage
import com.norroria.flydatabase.model.MediaDetail
import com.norroria.flydatabase.model.MeetingMessage
import com.norroria.flydatabase.model.Message
import com.norroria.flydatabase.model.MessageDetail
import com.norroria.flydatabase.model.MsgStatus
import com.norroria.flydatabase.model.Recent
import com.norroria.service.UserOperations
import com.norroria.utils.FilePathUtils
import com.norroria.utils.MediaChecker
import com.norroria.utils.SettingsUtil
import com.norroria.utils.Utils
import com.norroria.xmpp.FlyXMPP
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.util.concurrent.atomic.AtomicInteger

/**
 * A singleton, so the counters, flags and line number below are shared by every caller.
 */
object RestoreManager {

    /**
     * With a SupervisorJob, a failed or cancelled restore job does not cancel the scope, so later
     * restoreData calls can still launch.
     */
    private val restoreScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Holds the most recently launched restore so that cancelRestore can cancel it.
     */
    private var restoreJob: Job? = null
    /**
     * The reading loop does not check coroutine cancellation, so this flag is what stops it. It is
     * volatile so the IO thread sees a value written by cancelRestore on another thread, and it is
     * checked once per line.
     */
    @Volatile
    private var restoreCancelled = false

    /**
     * Set from the header's count line. processedCount rises by one per restored entry, and the
     * ratio of the two gives the reported percentage.
     */
    private val totalCount = AtomicInteger(0)
    private val processedCount = AtomicInteger(0)

    private var lineNumber: Int = 0

    /**
     * Turned on and off by section marker lines. If a marker is never closed, processLine still
     * checks message mode first, then recent, then edit.
     */
    private var isMessageMode = false
    private var isRecentMode = false
    private var isEditMessageMode = false

    internal fun restoreFromReader(
        reader: FileReader,
        listener: RestoreListener
    ) {
        BufferedReader(reader).use {
            var line: String?
            while (it.readLine().also { s -> line = s } != null) {
                // Checked before decrypting, so a cancel takes effect at the next line boundary
                // and no further entries are written.
                if (restoreCancelled) break
                // decryptLine hands back the raw text on failure, so header lines stored as plain
                // text still compare correctly below.
                val decryptedLine = decryptLine(line!!)
                when (lineNumber) {
                    // First line identifies the backup file
                    0 -> {
                        // Incremented before the check, so a valid identifier moves on to the
                        // version line. On a mismatch it stops at 1, which keeps restoreData from
                        // also calling onSuccess after this failure.
                        lineNumber++
                        if (decryptedLine == "NorroRia" ||
                            decryptedLine == backupIdentifierWithUserName) {
                            continue
                        }
                        listener.onFailure("This is not a valid backup file")
                        LogMessage.e(TAG, "This is not a valid backup file")
                        break
                    }
                    // Second line holds the backup version
                    1 -> {
                        lineNumber++
                        LogMessage.d(TAG, "backupVersion: $decryptedLine")
                    }
                    // Third line holds the entry counts used for progress
                    2 -> {
                        lineNumber++
                        val (msgCount, rsnCount, editMsgCount) = parseCountLine(decryptedLine)
                        totalCount.set(msgCount + rsnCount + editMsgCount)
                    }
                    else -> {
                        // Every line after the header goes here, including section markers.
                        processLine(decryptedLine, listener)
                    }
                }
            }
        }
    }

    @JvmStatic
    @Synchronized
    fun cancelRestore() {
        LogMessage.d(TAG, "cancelRestore")
        // The flag is set before cancelling the job because the blocking read loop only notices
        // the flag.
        restoreCancelled = true
        restoreJob?.cancel()
    }

    /**
     * Clears counts and section flags but not lineNumber, which restoreData resets on its own.
     */
    internal fun resetCounters() {
        totalCount.set(0)
        processedCount.set(0)
        isMessageMode = false
        isRecentMode = false
        isEditMessageMode = false
    }

    @Synchronized
    private fun processLine(line: String, listener: RestoreListener) {
        // Markers are tested before the mode flags, so a marker line is never parsed as JSON. A
        // line that arrives when no section is open is skipped without counting progress.
        when {
            line == "message-" -> isMessageMode = true
            line == "message!" -> isMessageMode = false
            line == "recent-" -> isRecentMode = true
            line == "recent!" -> isRecentMode = false
            line == "editMessage-" -> isEditMessageMode = true
            line == "editMessage!" -> isEditMessageMode = false
            isMessageMode -> {
                val messageJSONModel = Utils.getGSONInstance().fromJson(line, BackupMessageJSONModel::class.java)
                restoreMessage(messageJSONModel.message)
                // Each entry advances processedCount by one. The 66th of 132 entries reports 6600
                // / 132 = 50.
                listener.onProgressChanged(nextBackupFlowPercentage(processedCount, totalCount))
            }
            isRecentMode -> {
                val recentJSONModel = Utils.getGSONInstance().fromJson(line, BackupRecentJSONModel::class.java)
                restoreRecent(recentJSONModel.recentMessages)
                listener.onProgressChanged(nextBackupFlowPercentage(processedCount, totalCount))
            }
            isEditMessageMode -> {
                val editMessageJSONModel = Utils.getGSONInstance().fromJson(line, BackupEditMessageJSONModel::class.java)
                restoreEditMessage(editMessageJSONModel.editMessages)
                listener.onProgressChanged(nextBackupFlowPercentage(processedCount, totalCount))
            }
        }
    }

    private fun restoreRecentRoster(recentMessage: RecentModel) {
        if (!FlyDatabaseManager.ROSTER.isRosterAvailable(recentMessage.jid)) {
            if (recentMessage.jid.contains("@mix.xmpp")) {
                UserOperations.insertTempRoster(recentMessage.jid, "groupchat")
            } else {
                UserOperations.insertTempRoster(recentMessage.jid, "chat")
            }

            ChannelDetails(recentMessage.jid, recentMessage.accessMode,
                recentMessage.messageMode, recentMessage.history, recentMessage.description,
                recentMessage.customFeatures, recentMessage.channelStatus, recentMessage.inviteUri).let {
                FlyDatabaseManager.ROSTER.updateRosterDetails(recentMessage.isMuted, it)
            }
            if (FlyXMPP.isConnected()) {
                if (recentMessage.jid.contains("@mix.xmpp")) {
                    FlyXMPP.getXMPPController().getGroups(recentMessage.jid, null)
                } else {
                    FlyXMPP.getXMPPController().getProfile(recentMessage.jid, false, null)
                }
            }
        }
    }

    // Falls back to the raw line when it cannot be decrypted
    private fun decryptLine(line: String): String {
        // The key comes from the stored licenseKey preference through FlyUtils.keyText with
        // argument 3. The decrypted text is then UTF-decoded.
        return try {
            Utils.getUtfDecodedText(
                FlyUtils.decryptAPIString(line, FlyUtils.keyText(Prefs.getString("licenseKey"), 3))
            )
        } catch (e: Exception) {
            // Plain-text lines also land here, so a stack trace is printed for each of them.
            e.printStackTrace()
            line
        }
    }

    @Synchronized
    private fun restoreEditMessage(editMessageBackupModel: EditMessageBackupRestoreModel) {
        LogMessage.d(TAG, "editMessage = ${editMessageBackupModel.messageId}")
        // Copies the ids, edited text and mentions from the backup model into a database
        // EditMessage and stores it.
        EditMessage(
            editMessageBackupModel.messageId,
            editMessageBackupModel.parentMessageId,
            editMessageBackupModel.editedTextContent,
            editMessageBackupModel.mentionedUsersIds
        ).let {
            FlyDatabaseManager.EDIT_MESSAGE.insertOrUpdateEditMessage(it)
        }
    }

    @Synchronized
    private fun parseCountLine(line: String): Triple<Int, Int, Int> {
        // With no "|" the whole line is a single count, which may be either the message or the
        // recent count.
        val counts = if (line.contains("|")) line.split("|") else listOf(line)
        return when (counts.size) {
            1 -> when {
                // "recent-8" alone gives (0, 8, 0). Text after the prefix that is not a number
                // makes toInt throw, and restoreData's catch reports that as a failure.
                counts[0].contains("message-") -> Triple(counts[0].substringAfter("message-").toInt(), 0, 0)
                counts[0].contains("recent-") -> Triple(0, counts[0].substringAfter("recent-").toInt(), 0)
                else -> Triple(0, 0, 0)
            }
            // Two parts are read positionally: message count first, recent count second.
            2 -> Triple(counts[0].substringAfter("message-").toInt(), counts[1].substringAfter("recent-").toInt(), 0)
            3 -> Triple(
                counts[0].substringAfter("message-").toInt(),
                counts[1].substringAfter("recent-").toInt(),
                counts[2].substringAfter("editMessage-").toInt()
            )
            else -> Triple(0, 0, 0)
        }
    }

    private fun restoreMessage(messageModel: MessageModel) {
        LogMessage.d(TAG, "Message = ${messageModel.messageId}")
        // buildMessage also builds the body and may flag the message as carbon when its media file
        // is missing locally.
        val message = buildMessage(messageModel)

        val textMsg = message.msgBody
        // Each part is taken only when the message type matches, and is null otherwise, so
        // insertMessages gets at most one typed part.
        val location = if (message.isLocationMessage()) message.msgBody?.location else null
        val media = if (message.isMediaMessage()) message.msgBody?.media else null
        val contact = if (message.isContactMessage()) message.msgBody?.contact else null
        val meetingMessage = if (message.isMeetMessage()) message.msgBody?.meet else null

        if(message.isMeetMessage())
            LogMessage.d(TAG, "#meet restore processMessage mid:${message.mid} meet = $meetingMessage")

        val msgStatusList = mutableListOf<MsgStatus>()
        // Delivery statuses are rebuilt only for messages the user sent. Received messages are
        // inserted with an empty status list.
        if (messageModel.isSender) {
            // map is used only for its side effect of filling msgStatusList.
            messageModel.messageStatusList?.map {
                msgStatusList.add(buildMsgStatus(it, messageModel.messageId, messageModel.chatType))
            }
        }

        FlyDatabaseManager.MESSAGE.insertMessages(message, textMsg, media,
            location, contact, meetingMessage, msgStatusList)
    }


    @Synchronized
    private fun restoreRecent(recentMessage: RecentModel) {
        // The roster entry is created before the recent row that refers to it.
        restoreRecentRoster(recentMessage)
        LogMessage.d(TAG, "Recent = ${recentMessage.jid}")
        val recentManager = FlyDatabaseManager.RECENT_CHAT
        val tempRecentChat = recentManager.getRecentChatOfUser(recentMessage.jid)

        if (recentManager.getRecentChatOfUser(recentMessage.jid) == null) {
            // No local row exists, so the backup row is inserted as it stands. Unread is true only
            // when the count is above zero.
            Recent().apply {
                jid = recentMessage.jid
                mid = recentMessage.messageId
                msgTime = recentMessage.messageTime
                unReadCount = recentMessage.unreadCount
                unread = recentMessage.unreadCount > 0
                archive = recentMessage.isArchived
                setIsPinned(recentMessage.isPinned)
                // An empty pinned time is stored as null.
                pinnedTime = if (recentMessage.pinnedTime != "") recentMessage.pinnedTime else null
                topicId = recentMessage.topicId
                metaData = recentMessage.metaData
            }.let {
                ChatManager.getDaoSession().insertOrReplace(it)
            }
        } else {
            // Merging with an existing row: the last message is taken from the backup when the
            // local mid is empty or contains "groupcreated", kept when the local time is empty,
            // and otherwise replaced only if the backup time is later.
            when {
                tempRecentChat!!.mid.isNullOrEmpty() -> {
                    tempRecentChat.mid = recentMessage.messageId
                    tempRecentChat.msgTime = recentMessage.messageTime
                }
                tempRecentChat.mid.contains("groupcreated") -> {
                    tempRecentChat.mid = recentMessage.messageId
                    tempRecentChat.msgTime = recentMessage.messageTime
                }
                tempRecentChat.msgTime.isNullOrEmpty() -> {}
                else -> {
                    // msgTime values are compared as strings, so the order is numeric only when
                    // the timestamps have the same length, e.g. "1700000000400" < "1700000000500".
                    if (tempRecentChat.msgTime < recentMessage.messageTime!!) {
                        tempRecentChat.mid = recentMessage.messageId
                        tempRecentChat.msgTime = recentMessage.messageTime
                    }
                }
            }

            // Unread counts are added, not replaced: a local count of 2 and a backup count of 3
            // give 5.
            tempRecentChat.unReadCount = tempRecentChat.unReadCount + recentMessage.unreadCount
            tempRecentChat.unread = tempRecentChat.unReadCount > 0
            // Archive state, topic and metadata from the backup overwrite the local values.
            tempRecentChat.archive = recentMessage.isArchived
            tempRecentChat.topicId = recentMessage.topicId
            tempRecentChat.metaData = recentMessage.metaData

            recentManager.updateRecentChat(tempRecentChat)
        }
    }

    private fun buildMessage(messageModel: MessageModel): Message {
        return Message().apply {
            mid = messageModel.messageId
            chatType = messageModel.chatType
            chatUser = messageModel.chatUserJid
            groupChatSender = messageModel.groupUserSenderJid ?: emptyString()
            // mapMessageStatus turns the stored integer code into the letter form.
            status = mapMessageStatus(messageModel.messageStatus)
            msgType = messageModel.messageType
            msgTime = messageModel.messageTime
            replyTo = messageModel.replyToMessageId ?: emptyString()
            isSender = messageModel.isSender
            isCarbon = messageModel.isCarbon
            isDeleted = messageModel.isDeleted
            recall = messageModel.isRecalled
            favourite = messageModel.isStarred
            // Translation state is not restored and always starts as false.
            translated = false
            metaData = messageModel.metaData
            topicId = messageModel.topicId
            editMessageId = messageModel.editMessageId
            isEdited = messageModel.isEdited
            // The message under construction is passed in so that media handling can set isCarbon
            // on it.
            msgBody = buildMessageDetail(messageModel, this)
        }
    }

    private fun buildMessageDetail(messageModel: MessageModel, chatMessage: Message): MessageDetail {
        return MessageDetail().apply {
            // A missing text model becomes an empty string, which later branches may replace.
            message = messageModel.textModel?.text ?: emptyString()
            messageType = messageModel.messageType
            replyTo = messageModel.replyToMessageId
            mid = messageModel.messageId
            mentionedUsersIds = messageModel.mentionedUsersIds

            // Media is recognised by MediaChecker. The other kinds are matched on the exact
            // messageType string.
            if (MediaChecker.isMediaType(messageModel.messageType)) {
                media = buildMessageMedia(messageModel, this@apply, chatMessage)
            } else if (messageType == "contact") {
                val contactMessage = ContactMessage(mid)
                val numbers = messageModel.contactModel?.numbers ?: emptyList()
                // Numbers and their active statuses come back as two parallel lists that share
                // indexes.
                val contactLists = extractContactLists(numbers)
                contactMessage.name = messageModel.contactModel?.name ?: ""
                contactMessage.phoneNumber = contactLists.first
                contactMessage.activeStatus = contactLists.second
                contact = contactMessage
            } else if (messageType == "location") {
                location = LocationMessage(mid).apply {
                    // Missing coordinates default to 0.0.
                    latitude = messageModel.locationModel?.latitude ?: 0.0
                    longitude = messageModel.locationModel?.longitude ?: 0.0
                }
            } else if (messageType == "meet") {
                meet = MeetingMessage(mid).apply {
                    meetTitle = messageModel.meetChat?.title ?: null
                    meetLink = messageModel.meetChat?.link ?: null
                    meetScheduledDateTime = messageModel.meetChat?.scheduledDateTime ?: null
                }
                // For meet messages the body text becomes the meeting link, or null when there is
                // none.
                message = messageModel.meetChat?.link ?: null
            }
        }
    }

    private fun buildMessageMedia(messageModel: MessageModel, messageDetail: MessageDetail, chatMessage: Message): MediaDetail {
        return MediaDetail(messageDetail.mid).apply {
            // These are defaults. The file check below overwrites them.
            mediaDownloadStatus = 5
            mediaUploadStatus = 0
            dataTransferred = 0
            progressStatus = 0
            duration = messageModel.mediaModel?.duration ?: 0L
            caption = Utils.returnEmptyStringIfNull(messageModel.mediaModel?.caption)
            fileName = Utils.returnEmptyStringIfNull(messageModel.mediaModel?.fileName)
            fileSize = messageModel.mediaModel?.fileSize ?: 0
            fileType = Utils.returnEmptyStringIfNull(messageModel.mediaModel?.fileType)
            fileKey = Utils.returnEmptyStringIfNull(messageModel.mediaModel?.fileKey)
            fileUrl = Utils.returnEmptyStringIfNull(messageModel.mediaModel?.fileUrl)
            webWidth = messageModel.mediaModel?.webWidth ?: 0
            webHeight = messageModel.mediaModel?.webHeight ?: 0
            // A missing or zero size falls back to 250 wide and 320 high.
            androidWidth = if (messageModel.mediaModel?.androidWidth == null || messageModel.mediaModel!!.androidWidth == 0) {
                250
            } else {
                messageModel.mediaModel!!.androidWidth
            }
            androidHeight = if (messageModel.mediaModel?.androidHeight == null || messageModel.mediaModel!!.androidHeight == 0) {
                320
            } else {
                messageModel.mediaModel!!.androidHeight
            }
            // Removes literal backslash-n pairs (two characters), not real newline characters.
            thumbImage = Utils.returnEmptyStringIfNull(messageModel.mediaModel?.thumbImage).replace("\\n", "")

            // mediaModel is asserted non-null here. A null throws, and restoreData's catch reports
            // it.
            val isExists = checkMediaFile(messageDetail.messageType, messageModel.mediaModel!!.localFileName, messageModel.isSender)
            // When the file exists, the local path is kept and progress is set to 100. Sent media
            // also gets its upload status, and received media its download status.
            if (isExists.second) {
                if (messageModel.isSender) {
                    mediaUploadStatus = 2
                    mediaDownloadStatus = 5
                } else {
                    mediaDownloadStatus = 4
                }
                progressStatus = 100
                localPath = isExists.first
            } else {
                // When the file is missing, the transfer fields are reset, the path is left empty
                // and the owning message is marked carbon.
                if (messageModel.isSender) {
                    mediaUploadStatus = 0
                }
                mediaDownloadStatus = 5
                dataTransferred = 0
                progressStatus = 0
                localPath = ""
                chatMessage.isCarbon = true
            }

            LogMessage.d(TAG, "isExists ${isExists.first} ${isExists.second} $localPath  $fileName $fileUrl")
        }
    }

    private fun buildMsgStatus(
        statusModel: StatusModel,
        messageId: String,
        chatType: String?
    ): MsgStatus {
        return MsgStatus().apply {
            // An id made only of digits is parsed as a Long. Any other id uses its string hash,
            // e.g. "abc" becomes 96354.
            id = if (statusModel.id.matches(Regex("\\d+?"))) statusModel.id.toLong() else statusModel.id.hashCode().toLong()
            mid = messageId
            jid = statusModel.jid
            this.chatType = chatType
            // A broadcast message id also forces chatType to "broadcast".
            statusModel.broadcastMessageId?.let {
                broadcastMsgId = it
                this.chatType = "broadcast"
            }
            // Only non-null times are copied, so absent ones keep whatever MsgStatus starts with.
            statusModel.acknowledgedTime?.let { ackTime = it }
            statusModel.seenTime?.let { seenTime = it }
            statusModel.receivedTime?.let { receivedTime = it }
        }
    }

    private fun checkMediaFile(messageType: String, mediaFileName: String, isSender: Boolean): Pair<String, Boolean> {
        val filePath = buildFilePath(isSender, messageType, mediaFileName)
        val mediaFilePath = File(filePath)
        // The containment check runs before exists(). A backup file name such as "../x" that
        // resolves outside the expected folder is treated as missing.
        val isExists = isInsideFolder(mediaFilePath, File(filePath.removeSuffix(mediaFileName))) && mediaFilePath.exists()
        LogMessage.d(TAG,"checkMediaFile Path: $filePath exists: $isExists")
        if (isExists) {
            return Pair(filePath, true)
        }
        // The empty path returned with false is what buildMessageMedia stores as localPath.
        return Pair(emptyString(), false)
    }

    private fun isInsideFolder(file: File, folder: File): Boolean {
        return try {
            // Canonical paths resolve ".." and symbolic links before comparing. Any IO error
            // counts as outside.
            val basePath = folder.canonicalPath
            val targetPath = file.canonicalPath
            // Adding the separator stops "/m/Sent" from matching "/m/Sentx/file".
            val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
            targetPath == basePath || targetPath.startsWith(prefix)
        } catch (e: Exception) {
            false
        }
    }

    private fun buildFilePath(isMyMessage: Boolean, messageType: String, fileName: String): String {
        val mediaFileFolderPath = ChatManager.getMediaFolderName()
        val mediaRootPath =
            "${FilePathUtils.getExternalStorage()}${File.separator}$mediaFileFolderPath${File.separator}"
        // For a sent image, with saving to the gallery off, this gives
        // "<storage>/<folder>/Image/.Sent" followed by "/" and the file name.
        val folderName = buildMediaPath(mediaRootPath, isMyMessage, messageType)
        return "${folderName}${File.separator}$fileName"
    }

    private fun buildMediaPath(
        mediaRootPath: String,
        isMyMessage: Boolean,
        messageType: String
    ): String {
        return when {
            messageType.equals("image", ignoreCase = true) ->
                "${mediaRootPath}Image${File.separator}${getMediaDirName(isMyMessage, "Images")}"

            messageType.equals("audio", ignoreCase = true) ->
                "${mediaRootPath}Audio${File.separator}${getMediaDirName(isMyMessage, "Audio")}"

            messageType.equals("video", ignoreCase = true) ->
                "${mediaRootPath}Video${File.separator}${getMediaDirName(isMyMessage, "Videos")}"

            messageType.equals("file", ignoreCase = true) ->
                "${mediaRootPath}File${File.separator}${getMediaDirName(isMyMessage, "Files")}"

            else -> ""
        }
    }

    // Folders are hidden with a leading dot unless media is saved to the gallery
    private fun getMediaDirName(isMyMessage: Boolean, mediaType: String): String {
        val mediaDirName = if (isMyMessage) "Sent" else ChatManager.getMediaFolderName()
        val dot = if (SettingsUtil().shouldSaveToGallery()) "" else "."
        // Received images give ".<folder> Images", or "<folder> Images" when saving to the gallery
        // is on.
        return if (isMyMessage) "$dot$mediaDirName" else "$dot$mediaDirName $mediaType"
    }

    private fun nextBackupFlowPercentage(numerator: AtomicInteger, denominator: AtomicInteger, increment: Int = 1): Int {
        // Uses integer division after incrementing: the first of 3 entries reports 33, and the
        // third reports 100.
        repeat(increment) { numerator.getAndIncrement() }
        return (numerator.get() * 100) / denominator.get()
    }

    private fun extractContactLists(numbers: List<NumberModel>): Pair<List<String>, List<String>> {
        val phoneNumbers = mutableListOf<String>()
        val phoneNumbersStatus = mutableListOf<String>()
        // Each number and its status go into the same index of the two lists.
        numbers.forEach {
            phoneNumbers.add(it.number)
            phoneNumbersStatus.add(it.activeStatus)
        }
        return Pair(phoneNumbers, phoneNumbersStatus)
    }

    private fun mapMessageStatus(status: Int): String {
        // Codes 1 to 4 map to single letters. Any other code stores an empty status.
        return when (status) {
            1 -> "N"
            2 -> "A"
            3 -> "D"
            4 -> "S"
            else -> emptyString()
        }
    }

    @JvmStatic
    @Synchronized
    fun restoreData(file: File, restoreListener: RestoreListener) {
        LogMessage.d(TAG,"restoreData")
        // Cleared before launching, so a cancel from an earlier run does not stop this one.
        restoreCancelled = false
        restoreJob = restoreScope.launch {
            withContext(Dispatchers.IO) {
                var reader: FileReader? = null
                try {
                    resetCounters()
                    // Reset here because resetCounters leaves lineNumber alone, and
                    // restoreFromReader starts its header check from 0.
                    lineNumber = 0
                    reader = FileReader(file.absolutePath)

                    // The route is chosen only by the file's name. This reader is used only for
                    // the plain backup, and the encrypted route opens its own reader on the
                    // decrypted copy.
                    val fileName = File(file.toString()).name
                    LogMessage.d(TAG, "restoreData called fileName: $fileName getNameForBackUp : ${nameForBackUp} encryptedbackupName: ${encryptedBackupFileName}")

                    when(fileName) {
                        nameForBackUp -> restoreFromReader(reader, restoreListener)
                        encryptedBackupFileName -> {
                            // A false result means failure has already been reported, so return
                            // without the success check.
                            if (!processEncryptbackup(file, restoreListener))
                                return@withContext
                        }
                        else -> {
                            restoreListener.onFailure(getString(R.string.fly_invalid_backup))
                            return@withContext
                        }
                    }

                    // Success requires the full header to have been read and no cancellation. A
                    // rejected identifier leaves lineNumber at 1.
                    if (lineNumber > 2 && !restoreCancelled) {
                        restoreListener.onSuccess()
                    }
                    reader.close()
                    resetCounters()
                } catch (e: Exception) {
                    // Any exception thrown while parsing or writing ends the run with counters
                    // cleared and the exception's message passed to onFailure.
                    resetCounters()
                    restoreListener.onFailure(e.localizedMessage ?: emptyString())
                } finally {
                    reader?.close()
                }
            }
        }
    }

    suspend fun processEncryptbackup(backupFile: File, listener: RestoreListener): Boolean {
        // Decrypts into a temporary file, restores from it, and deletes that file in finally, even
        // when restoreFromReader throws. The exception then reaches restoreData's catch.
        return withContext(Dispatchers.IO) {
            val decryptor = SecureBackupFile
            val decryptionResult = decryptor.decryptBackupFile(backupFile)
            LogMessage.d(TAG,"decryptBackupFile restoreData isDecryptionCompleted: ${decryptionResult.first}")

            // Both a completed flag and a non-null output file are required. Otherwise failure is
            // reported here and false is returned.
            if (decryptionResult.first && decryptionResult.second != null) {
                try {
                    restoreFromReader(FileReader(decryptionResult.second!!), listener)
                } finally {
                    decryptor.deleteFileByPath(decryptionResult.second!!.absolutePath)
                }
                true
            } else {
                listener.onFailure("This is not valid backup file")
                false
            }
        }
    }
}
