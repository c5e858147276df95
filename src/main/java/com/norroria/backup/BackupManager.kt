/*
 * Exports the local chat database into a line-oriented backup file, then finalises it with an
 * optional whole-file encryption pass. startBackup checks state and storage permission, creates
 * the target file and launches a coroutine that runs writeBackupContents. That method writes
 * header lines and then three sections framed by "message-"/"message!", "recent-"/"recent!" and
 * "editMessage-"/"editMessage!", with one Gson-serialised record per line. Each line is encrypted
 * by encryptLine and appended through writeLine. The shared backupFile must be set before any
 * writer runs, because every writer dereferences it with !!. The atomic counters drive progress
 * until onBackupCompleted reports 100 and success.
 */
package com.norroria.backup

import android.Manifest
import androidx.core.content.ContextCompat
import com.norroria.R
import com.norroria.TAG
import com.norroria.api.ChatManager
import com.norroria.api.isAutoMessage
import com.norroria.api.isBroadcast
import com.norroria.api.isContactMessage
import com.norroria.api.isLocationMessage
import com.norroria.api.isMediaMessage
import com.norroria.api.isMeetMessage
import com.norroria.api.isNotificationMessage
import com.norroria.api.isRecalled
import com.norroria.api.isStarred
import com.norroria.api.isTextMessage
import com.norroria.appNameWithUserName
import com.norroria.backupIdentifierWithUserName
import com.norroria.emptyString
import com.norroria.flycommons.FlyUtils
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.Prefs
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.flydatabase.model.EditMessage
import com.norroria.flydatabase.model.Message
import com.norroria.flydatabase.model.MessageDetail
import com.norroria.flydatabase.model.Recent
import com.norroria.isWritePermissionAllowed
import com.norroria.nameForBackUp
import com.norroria.utils.Utils
import java.io.File
import java.io.FileWriter
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

/**
 * Holds one backup at a time: the file, job and progress counters are singleton state shared by
 * every caller.
 */
object BackupManager {

    /**
     * The counters are atomic because the backup coroutine updates them on a Default-dispatcher
     * thread while resetCounters can also run from the caller's thread.
     */
    private val totalCount = AtomicInteger(0)
    private val currentCount = AtomicInteger(0)

    private val lineSeparator = System.lineSeparator()

    /**
     * Assigned by startBackup before the job launches; the write helpers and cancelBackup read it.
     * It is not cleared after a backup finishes.
     */
    private var backupFile: File? = null

    /**
     * SupervisorJob keeps one failed or cancelled backup job from cancelling the scope, so later
     * startBackup calls can still launch.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    /**
     * Checked by startBackup to refuse a second run and cancelled by cancelBackup.
     */
    private var backupJob: Job? = null

    /**
     * Copies the common fields of a database message into the backup model, then fills exactly one
     * payload model picked by message kind. Sent messages also get their per-recipient statuses.
     */
    private fun convertMessage(
        messageModel: MessageModel,
        message: Message,
        messageDetail: MessageDetail
    ) {
        messageModel.messageTime = message.msgTime
        // A missing or empty status becomes 1, the same value mapMessageStatusToInt gives for "N".
        // An unknown letter becomes 0.
        messageModel.messageStatus =
            if (message.status.isNullOrEmpty()) 1 else mapMessageStatusToInt(message.status)
        messageModel.isCarbon = message.isCarbon
        messageModel.isSender = message.isSender
        messageModel.isRecalled = message.isRecalled()
        messageModel.isStarred = message.isStarred()
        messageModel.isDeleted = message.isDeleted
        messageModel.mentionedUsersIds = messageDetail.mentionedUsersIds ?: emptyList()
        messageModel.groupUserSenderJid = message.groupChatSender ?: emptyString()
        messageModel.replyToMessageId = message.replyTo ?: emptyString()
        messageModel.metaData = message.metaData ?: emptyString()
        messageModel.topicId = message.topicId ?: emptyString()
        messageModel.editMessageId = message.editMessageId ?: emptyString()
        messageModel.isEdited = message.isEdited

        // Branches are tested in order, so a message matching several predicates takes the first
        // one. A kind that matches none gets no payload model.
        when {
            message.isTextMessage() || message.isAutoMessage() || message.isNotificationMessage() -> {
                messageModel.textModel = TextModel(messageDetail.message ?: emptyString())
            }

            message.isLocationMessage() -> {
                messageModel.locationModel = LocationModel(
                    messageDetail.location.latitude,
                    messageDetail.location.longitude,
                )
            }

            message.isContactMessage() -> {
                messageModel.contactModel = ContactModel(messageDetail.contact.name)
                val numberModels = arrayListOf<NumberModel>()
                val numbers = messageDetail.contact.phoneNumber
                val status = messageDetail.contact.activeStatus
                // Numbers are walked from last to first, so the backup lists them in reverse of
                // their stored order. activeStatus is read at the same index and must be at least
                // as long as phoneNumber.
                for (index in numbers.indices.reversed()) {
                    numbers[index].let { number ->
                        val isAppUser = status[index]
                        numberModels.add(NumberModel(number, isAppUser))

                    }
                }
                messageModel.contactModel!!.numbers = numberModels
            }

            message.isMeetMessage() -> {
                LogMessage.d(
                    TAG,
                    "#meet #backup backup convertDatabaseMessagesToBackUpModel meetChat.mid: ${message.mid} \n message: $message"
                )
                messageModel.meetChat = MeetChat(
                    messageDetail.meet.meetTitle,
                    messageDetail.meet.meetLink,
                    messageDetail.meet.meetScheduledDateTime
                )
                LogMessage.i(
                    TAG,
                    "#meet #backup backup convertDatabaseMessagesToBackUpModel meetChat.mid: ${message.mid} \n meetChat: ${messageModel.meetChat}"
                )

            }

            // When the media detail is null, no mediaModel is set and the message keeps only its
            // common fields.
            message.isMediaMessage() -> {
                messageDetail.media?.let { media ->
                    val fileUrl = media.fileUrl
                    val fileType = media.fileType
                    val fileKey = media.fileKey
                    val fileSize = media.fileSize
                    val fileName = media.fileName
                    val caption = media.caption
                    val duration = media.duration
                    val thumbImage = media.thumbImage
                    // Only the file name is kept, for example "/storage/x/img.jpg" becomes
                    // "img.jpg". A null path becomes an empty string.
                    val localPath = media.localPath?.split("/")?.last() ?: emptyString()
                    val webWidth = media.webWidth
                    val webHeight = media.webHeight
                    val androidWidth = media.androidWidth
                    val androidHeight = media.androidHeight
                    messageModel.mediaModel = MediaModel(
                        fileUrl,
                        fileType,
                        fileKey,
                        fileSize,
                        fileName,
                        caption,
                        duration,
                        thumbImage,
                        localPath,
                        webWidth,
                        webHeight,
                        androidWidth,
                        androidHeight
                    )
                }
            }
        }
        addMessageStatuses(messageModel, message)
    }

    /**
     * Opens the file in append mode for every line and closes it at once. The file is never
     * truncated here, so the output only starts empty because generateBackUpFileAndReturnFile
     * deletes any earlier file.
     */
    private fun writeLine(file: File, content: String) {
        val encryptedContent = encryptLine(content)
        FileWriter(file, true).use {
            it.write("$encryptedContent$lineSeparator")
        }
    }

    private fun resetCounters() {
        currentCount.set(0)
        totalCount.set(0)
    }

    /**
     * Cancellation is cooperative: the job stops at its next ensureActive check. The file is also
     * deleted here directly, which removes it even when the job has already finished, since
     * backupFile still points to it.
     */
    @JvmStatic
    fun cancelBackup() {
        LogMessage.e(TAG,"#backup cancelBackup")
        backupJob?.cancel()
        backupFile?.let { deleteBackupFile(it) }
    }

    @JvmStatic
    @Synchronized
    fun startBackup(backupListener: BackupListener, backupEncryption: Boolean = false) {
        // A null job, or one that has completed, lets a new backup start. A cancelled job that is
        // still unwinding blocks it.
        if (backupJob?.isCompleted == false) {
            backupListener.onFailure("Backup already in progress")
            return
        }
        // The encryption flag is stored before the file is created, ahead of the permission check.
        Prefs.save("backup_file_encryption", backupEncryption)
        LogMessage.d(TAG, "#backup startBackup")
        if (!hasStoragePermission()) {
            val error = ChatManager.applicationContext.getString(
                R.string.fly_error_storage_permission_not_granted
            )
            backupListener.onFailure(error)
            return
        }

        // Counters and file are reset before launching, so progress in the new run never mixes
        // with a previous one.
        resetCounters()
        backupFile = generateBackUpFileAndReturnFile(nameForBackUp)

        backupJob = scope.launch {
            try {
                val messages = FlyDatabaseManager.MESSAGE.getAllMessagesIncludingDeleted()
                val recents = FlyDatabaseManager.RECENT_CHAT.recentChatWithArchivedList
                // Edit messages alone do not count: with no messages and no recent chats the run
                // fails even when edits exist.
                if (messages.isEmpty() && recents.isEmpty()) {
                    LogMessage.d(TAG, "#backup no messages or recent chats to backup")
                    backupListener.onFailure(
                        ChatManager.applicationContext.getString(
                            R.string.fly_error_no_backup
                        )
                    )
                    return@launch
                }
                writeBackupContents {
                    ensureActive()
                    currentCount.getAndIncrement()
                    // Progress is the completed share of all records. For example, with totalCount
                    // 200: after 150 records it is 75, and after 199 or 200 records the raw value
                    // is 99 or 100 and is sent as 99.
                    val progress = (currentCount.get() * 100) / totalCount.get()
                    // Completion fires only after every section, including its closing line, is
                    // written.
                    // 100 is reported only once the backup file is finalised
                    backupListener.onProgressChanged(if (progress in 99..100) 99 else progress)
                }
                // A cancel that arrives after the last record but before finalising still aborts
                // here, so the file is deleted and never reported as a success.
                ensureActive()
                LogMessage.d(TAG, "#backup completed")
                onBackupCompleted(backupFile, backupListener)
            } catch (e: CancellationException) {
                backupFile?.let { deleteBackupFile(it) }
                throw e
            } catch (e: Exception) {
                e.printStackTrace()
                resetCounters()
                backupListener.onFailure(e.localizedMessage ?: emptyString())
            }
        }
    }

    /**
     * Only sent messages get a status list, built fresh each time. Notification and broadcast
     * messages get an empty list, and received messages leave the field untouched.
     */
    private fun addMessageStatuses(message: MessageModel, dbMessage: Message) {
        if (message.isSender) {
            message.messageStatusList = arrayListOf()
            message.messageStatusList!!.clear()
            val statusList =
                if (dbMessage.isNotificationMessage() || dbMessage.isBroadcast()) null
                else FlyDatabaseManager.MESSAGE_STATUS.getMessageStatusList(dbMessage.mid)

            statusList?.forEach { status ->
                message.messageStatusList!!.add(
                    StatusModel(
                        status.id.toLong().toString(),
                        status.jid,
                        status.ackTime,
                        status.receivedTime,
                        status.seenTime,
                        status.broadcastMsgId
                    )
                )
            }
        }
    }

    /**
     * Writes one JSON line per stored edit and counts each edit toward progress.
     */
    private fun writeEditMessages(
        editMessages: List<EditMessage>,
        onProgress: () -> Unit
    ) {
        for (editMessage in editMessages) {
            val editMessageBackupRestoreModel = EditMessageBackupRestoreModel(
                editMessage.messageId,
                editMessage.parentMessageId,
                editMessage.editedTextContent,
                editMessage.mentionedUsersIds ?: emptyList(),
            )

            val editMessageBackUpModel =
                Utils.getGSONInstance().toJson(BackupEditMessageJSONModel(editMessageBackupRestoreModel))
            writeLine(backupFile!!, editMessageBackUpModel)

            onProgress()
        }
    }

    /**
     * Writes one JSON line per recent chat, merging the chat with its roster entry. When no roster
     * entry exists, mute defaults to false, access and message modes to 0, history and channel
     * status to 1, and text fields to empty.
     */
    private fun writeRecentChats(
        recents: List<Recent>,
        onProgress: () -> Unit
    ) {
        for (recent in recents) {
            // The last-sent id is blanked when that message would not be in the backup, so the
            // entry never points at a record the message section leaves out.
            val lastMessageId = getLastSentMessageId(recent.jid)
            val roster = FlyDatabaseManager.ROSTER.getRoster(recent.jid)
            val isMute = roster?.isMute ?: false
            val recentModel = RecentModel(
                recent.jid,
                lastMessageId,
                recent.msgTime,
                recent.unReadCount,
                recent.isArchive,
                isMute,
                recent.isPinned,
                recent.pinnedTime ?: "",
                recent.topicId ?: emptyString(),
                recent.metaData ?: emptyString(),
                roster?.accessMode ?: 0,
                roster?.messageMode ?: 0,
                roster?.history ?: 1,
                roster?.description ?: emptyString(),
                roster?.customFeatures ?: emptyString(),
                roster?.channelStatus ?: 1,
                roster?.inviteUri ?: emptyString(),
            )

            val recentModelJson = Utils.getGSONInstance().toJson(BackupRecentJSONModel(recentModel))
            writeLine(backupFile!!, recentModelJson)

            onProgress()
        }
    }

    /**
     * A failed delete is silent apart from the missing success log.
     */
    private fun deleteBackupFile(file: File) {
        LogMessage.d(TAG, "#backup deleteBackUpFile")
        if (file.delete()) {
            LogMessage.d(TAG, "#backup Deleted Backup  file!!")
        }
    }

    /**
     * Success needs both a true flag and a non-null file from the encryptor. Success reports that
     * returned file's path, not the plain backup's path.
     */
    private fun encryptBackupFile(fileName: String, listener: BackupListener) {
        try {
            val isEncrypted = SecureBackupFile.encryptbackupFile(fileName)
            // Any other result is reported with a generic message.
            if (isEncrypted.first && isEncrypted.second != null) {
                listener.onProgressChanged(100)
                resetCounters()
                makeReadOnly(isEncrypted.second!!)
                listener.onSuccess(isEncrypted.second!!.absolutePath)
                LogMessage.e("CleanUpWorker", "doWork fileToBeDeleted != null")
            } else {
                listener.onFailure("Something went wrong..")
            }
        } catch (e: Exception) {
            listener.onFailure(e.localizedMessage ?: emptyString())
            LogMessage.d("#backup", "encryptbackupFile exception: $fileName")
        }
    }

    /**
     * Each line is encrypted on its own with a key derived from the stored "licenseKey"
     * preference. Any exception makes it return the input unchanged.
     */
    private fun encryptLine(line: String) = try {
        // Plus signs in the converted text become "%20" before encryption.
        FlyUtils.encryptAPIString(
            Utils.convertUtfEncodedText(line).replace("+", "%20"),
            FlyUtils.keyText(Prefs.getString("licenseKey"), 3)
        )
    } catch (e: Exception) {
        e.printStackTrace()
        line
    }

    /**
     * Both paths report 100 before success and reset the counters, so the listener sees full
     * progress only on a finished file.
     */
    private fun onBackupCompleted(backupFile: File?, listener: BackupListener) {
        if (ChatManager.getBackupFileEncryption()) {
            encryptBackupFile(backupFile!!.absolutePath, listener)
        } else {
            listener.onProgressChanged(100)
            resetCounters()
            makeReadOnly(backupFile!!)
            listener.onSuccess(backupFile.absolutePath)
        }
    }

    /**
     * A failed permission change is only logged; success is still reported.
     */
    private fun makeReadOnly(file: File) {
        if (!file.setReadOnly()) {
            LogMessage.e("generateBackUpFile", "Failed to set the backup file as read-only")
        }
    }

    /**
     * Layout: identifier line, version line, a count line, then the three framed sections. For
     * example, 3 messages, 2 recents and 1 edit give "message-3|recent-2|editMessage-1" and 6
     * progress steps.
     */
    private fun writeBackupContents(onProgress: () -> Unit) {
        val messages = FlyDatabaseManager.MESSAGE.getAllMessagesIncludingDeleted()
        val recents = FlyDatabaseManager.RECENT_CHAT.recentChatWithArchivedList
        val editMessages = FlyDatabaseManager.EDIT_MESSAGE.allEditedMessages
        LogMessage.i(TAG, "#backup allMessages: ${messages.size} recentChats: ${recents.size}")
        // Header lines go through writeLine too, so they are encrypted like the records.
        writeLine(backupFile!!, backupIdentifierWithUserName)
        writeLine(backupFile!!, "backup_version-1.0")
        writeLine(
            backupFile!!,
            "message-" +
                messages.size + "|recent-" +
                recents.size + "|editMessage-" +
                editMessages.size
        )
        // The header counts are the full list sizes, including messages later skipped for a null
        // body or by isBackupable.
        writeLine(backupFile!!, "message-")
        // Set before the first onProgress call, so the division in startBackup never sees a zero
        // total.
        totalCount.set(messages.size + recents.size + editMessages.size)
        for (message in messages) {
            val messageModel: MessageModel
            // A message without a body is skipped but still advances progress, keeping
            // currentCount in step with totalCount.
            if (message.msgBody == null) {
                LogMessage.i(
                    TAG,
                    "#backup convertDatabaseMessagesToBackUpModel message.mid: ${message.mid} " + "\n ${message.chatUser}"
                )
                onProgress()
                continue
            } else {
                messageModel = MessageModel(
                    message.mid,
                    message.chatUser,
                    message.msgType ?: message.msgBody!!.messageType,
                    message.chatType
                )
                convertMessage(messageModel, message, message.msgBody!!)
            }
            // A filtered message still counts toward progress even though no line is written for
            // it.
            if (isBackupable(message)) {
                val backUpMessage = Utils.getGSONInstance().toJson(BackupMessageJSONModel(messageModel))
                writeLine(backupFile!!, backUpMessage)
            }
            onProgress()
        }
        writeLine(backupFile!!, "message!")
        writeLine(backupFile!!, "recent-")
        writeRecentChats(recents, onProgress)
        writeLine(backupFile!!, "recent!")
        writeLine(backupFile!!, "editMessage-")
        writeEditMessages(editMessages, onProgress)
        writeLine(backupFile!!, "editMessage!")
    }

    /**
     * Builds "<first external media dir>/<app name without spaces>/Backups". For example, an app
     * title of "My App" gives ".../MyApp/Backups".
     */
    private fun getInternalBackupFolderPath(): String {
        val backUpFolderPath = StringBuilder().apply {
            append(ChatManager.applicationContext.externalMediaDirs[0].absolutePath)
            append(File.separator)
            append(ChatManager.applicationContext.resources.getString(R.string.title_app_name)
                .replace(" ", ""))
            append(File.separator)
            append("Backups")
        }.toString()
        LogMessage.i(TAG, "#backup getBackUpFolderPath: Backups")
        return backUpFolderPath
    }

    /**
     * Same layout as getInternalBackupFolderPath, but rooted at the first app-specific external
     * files directory.
     */
    private fun getExternalBackupFolderPath(): String {
        val backUpFolderPath = StringBuilder().apply {
            append(ContextCompat.getExternalFilesDirs(ChatManager.applicationContext, null)[0])
            append(File.separator)
            append(ChatManager.applicationContext.resources.getString(R.string.title_app_name)
                .replace(" ", ""))
            append(File.separator)
            append("Backups")
        }.toString()
        LogMessage.i(TAG, "#backup getBackUpFolderPath: Backups")
        return backUpFolderPath
    }

    /**
     * Picks the folder, creates it if missing and guarantees that no stale file is reused. When no
     * file exists, none is created here; the first appended line creates it.
     */
    fun generateBackUpFileAndReturnFile(fileName: String, isFromCheckBackup: Boolean = false): File {
        // getting the directory
        val folderPath: String = if(ChatManager.getBackupFileEncryption() && !isFromCheckBackup)  {
            // This folder is used only when encryption is on and the call is not a backup check.
            // Every other case uses the media-dir folder.
            getExternalBackupFolderPath()
        } else {
            getInternalBackupFolderPath()
        }
        val folder = File(folderPath)

        if (!folder.exists())  folder.mkdirs()
        val backUpFile = File(folder, fileName)
        // An existing file is replaced by an empty one, so appended lines never follow old
        // content.
        if (backUpFile.exists()) {
            deleteBackupFile(backUpFile)
            backUpFile.createNewFile()
        }
        return backUpFile
    }

    /**
     * Excludes the group-created and broadcast-created notices, matched by exact text against the
     * resource strings, and media messages without an uploaded file URL. Callers must pass a
     * message with a non-null body for these two kinds.
     */
    private fun isBackupable(message: Message): Boolean {
        if (message.isNotificationMessage()) {
            if (message.msgBody!!.message ==
                ChatManager.applicationContext.resources
                    .getString(R.string.fly_info_group_created)
            ) {
                return false
            }
            if (message.msgBody!!.message ==
                ChatManager.applicationContext.resources
                    .getString(R.string.fly_info_broadcast_created)
            ) {
                return false
            }
        }

        if (message.isMediaMessage()) {
            if (message.msgBody!!.media?.fileUrl.isNullOrEmpty()) {
                return false
            }
        }
        return true
    }

    fun getBackupFileName(): String {
        return appNameWithUserName
    }

    /**
     * Maps the status letters to ordered integers, "N"=1, "A"=2, "D"=3, "S"=4. For example, "S"
     * gives 4, and any other string gives 0.
     */
    private fun mapMessageStatusToInt(status: String): Int {
        return when (status) {
            "N" -> 1
            "A" -> 2
            "D" -> 3
            "S" -> 4
            else -> 0
        }
    }

    /**
     * A null id from the database becomes an empty string. The id is kept only when the message
     * exists and passes isBackupable; otherwise it is empty.
     */
    private fun getLastSentMessageId(chatJid: String): String {
        var messageId = FlyDatabaseManager.MESSAGE.getLastSentMessageForAChatUser(chatJid) ?: emptyString()
        val message = FlyDatabaseManager.MESSAGE.getMessage(messageId)
        if (message == null){
            messageId = emptyString()
            return messageId
        }
        else{
            if (!isBackupable(message)) messageId = emptyString()
        }


        return messageId
    }

    /**
     * Storage writes are only allowed when the WRITE_EXTERNAL_STORAGE permission is granted;
     * startBackup fails fast otherwise.
     */
    private fun hasStoragePermission(): Boolean {
        return ChatManager.applicationContext.isWritePermissionAllowed(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }
}
