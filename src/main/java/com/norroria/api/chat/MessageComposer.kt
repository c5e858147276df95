/*
 * Builds outgoing chat Message objects, each paired with a MessageDetail, for location, contact,
 * text, meet, audio, video, image and document sends, and rebuilds stored messages when their text
 * or caption is edited. Every compose method first calls createBaseMessage, which generates the
 * id, resolves the recipient through the roster and attaches the type-specific sub-object. The
 * method then fills the type fields, sets msgBody to the detail and turns metadata into JSON
 * through buildMetaDataJson. Composers taking a File read name and length from it and leave
 * mediaUploadStatus at the initial 1. Composers taking prepared values (a FileMessage, a
 * MessageComposeModel or a file URL) set it to 2 and set skipMediaCheck, while edit composers go
 * through prepareEditMessage, which changes the stored message in place.
 */
package com.norroria.api.chat

import android.graphics.Bitmap
import android.graphics.BitmapRegionDecoder
import android.media.ThumbnailUtils
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import com.google.gson.JsonObject
import com.norroria.api.ChatManager
import com.norroria.api.FlyMessenger
import com.norroria.api.isGroupChat
import com.norroria.api.models.MessageComposeModel
import com.norroria.api.utils.ImageUtils
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.Prefs
import com.norroria.flycommons.SharedPreferenceManager
import com.norroria.flycommons.models.MessageMetaData
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.flydatabase.model.ContactMessage
import com.norroria.flydatabase.model.LocationMessage
import com.norroria.flydatabase.model.MediaDetail
import com.norroria.flydatabase.model.MeetingMessage
import com.norroria.flydatabase.model.Message
import com.norroria.flydatabase.model.MessageDetail
import com.norroria.utils.CustomMediaMetadataRetriever
import com.norroria.utils.MediaUtils
import com.norroria.utils.Utils
import java.io.File
import java.io.IOException

object MessageComposer {

    private val TAG = MessageComposer::class.java.simpleName

    /**
     * Shared first step of every compose method: returns a new Message and its MessageDetail, both
     * keyed by one freshly generated id, so callers only add the fields specific to their type.
     */
    private fun createBaseMessage(
        toId: String,
        messageType: String,
        repliedMessageId: String?
    ): Pair<Message, MessageDetail> {
        // The roster lookup may return null for an unknown recipient; the message then falls back
        // to toId as chatUser and gets a null chatType, and no group sender is set.
        val rosterData = FlyDatabaseManager.ROSTER.getRoster(toId)
        val messageId = FlyMessenger.generateMessageId()
        val message = Message().apply {
            mid = messageId
            chatUser = rosterData?.jid ?: toId
            chatType = rosterData?.rosterType
            msgType = messageType
            isSender = true
            recall = false
            isDeleted = false
            // Every new outgoing message starts with status "N", the same value prepareEditMessage
            // resets an edited message to.
            status = "N"
            msgTime = Utils.getCurrentTime()
        }

        val messageDetail = MessageDetail(messageId).apply {
            this.messageType = messageType
            mentionedUsersIds = emptyList()
        }

        // The reply id is copied to both objects, but only when it is non-empty, so the composers'
        // default of "" leaves replyTo unset.
        if (!repliedMessageId.isNullOrEmpty()) {
            messageDetail.replyTo = repliedMessageId
            message.replyTo = repliedMessageId
        }

        // Only group chats record the current user's JID as groupChatSender; one-to-one messages
        // leave it unset.
        if (rosterData != null && rosterData.isGroupChat()) {
            message.groupChatSender = Prefs.getUserJID()
        }

        // Only meet, contact and location get a sub-object here, each keyed by the message id; the
        // four media types are listed with empty branches because their MediaDetail is created
        // below, and any other type, such as "text", is only logged.
        when (messageType) {
            "meet" -> { messageDetail.meet = MeetingMessage(messageId) }
            "file" -> {}
            "audio" -> {}
            "video" -> {}
            "image" -> {}
            "contact" -> { messageDetail.contact = ContactMessage(messageId) }
            "location" -> { messageDetail.location = LocationMessage(messageId) }
            else -> {
                LogMessage.v(TAG, "MessageType $messageType")
            }
        }

        // Media types start with nothing transferred and mediaUploadStatus 1; composers that
        // receive an already prepared file later overwrite the status with 2.
        if (arrayOf("file", "audio", "image", "video").contains(messageType)) {
            messageDetail.media = MediaDetail(messageId).apply {
                dataTransferred = 0
                progressStatus = 0
                mediaUploadStatus = 1
            }
        }
        return Pair(message, messageDetail)
    }

    /**
     * Callers must pass a non-null messageMetaData, because the !! below throws
     * NullPointerException on null despite the nullable type.
     */
    fun composeLocationMessage(toJid: String, latitude: Double, longitude: Double, replyMessageId: String = "", messageMetaData: List<MessageMetaData>? = listOf(),
                               topicId: String = ""):Message{
        val (message,messageDetail) = createBaseMessage(toJid, "location",replyMessageId)
        // Writes into the LocationMessage that createBaseMessage attached for the "location" type.
        messageDetail.location.apply {
            this.latitude = latitude
            this.longitude = longitude
        }
        message.msgBody = messageDetail
        message.metaData = buildMetaDataJson(messageMetaData!!)
        message.topicId = topicId
        return message
    }

    /**
     * Builds an activeStatus list that lines up index by index with contactNumbers, so the
     * recipient can tell which numbers belong to registered users.
     */
    fun composeContactMessage(toJid: String, contactName: String, contactNumbers: List<String>,replyMessageId: String = "",
                              messageMetaData: List<MessageMetaData>? = listOf(), topicId: String = ""):Message{
        val (message,messageDetail) = createBaseMessage(toJid, "contact",replyMessageId)
        val contactActiveStatus: MutableList<String> = java.util.ArrayList()
        for(phoneNumber in contactNumbers){
            // Each number is turned into a JID using the stored country code; numbers that cannot
            // be resolved yield null and are handled in the run branch below.
            val contactJId = Utils.getJidFromPhoneNumber(ChatManager.applicationContext,phoneNumber,
                SharedPreferenceManager.instance.getString("countryCode"))
            contactJId?.let {
                val roster = FlyDatabaseManager.ROSTER.getRoster(it)
                // A number counts as active ("1") when its roster entry is a "live_contact" or
                // when it is the current user's own JID. For example, numbers [A, B, C] where A is
                // a live contact, B has no roster entry and C cannot be resolved give ["1", "0",
                // "0"].
                if((roster != null &&  roster.isActiveType == "live_contact") || contactJId == SharedPreferenceManager.instance.getCurrentUserJid()){
                    contactActiveStatus.add("1")
                }else {
                    contactActiveStatus.add("0")
                }
            } ?: kotlin.run {
                contactActiveStatus.add("0")
            }

        }

        messageDetail.contact.apply {
            name = contactName
            phoneNumber = contactNumbers
            activeStatus = contactActiveStatus
        }
        message.msgBody = messageDetail
        message.metaData = buildMetaDataJson(messageMetaData!!)
        message.topicId = topicId
        return message
    }
    /**
     * Composes an audio message.
     * @param messageParams The message parameters.
     * @param isAudioRecorded A boolean value indicating whether the audio record or audio file.
     * @return A Message object representing the audio message.
     */
    fun composeAudioMessage(messageParams: FileMessage, isAudioRecorded: Boolean): Message {
        val (message, messageDetail) = createBaseMessage(
            messageParams.toId,
            "audio",
            messageParams.replyMessageId
        )
        messageDetail.media.apply {
            localPath = messageParams.fileMessage?.localFilePath
            duration = messageParams.fileMessage?.duration ?: 0
            audioType = if (isAudioRecorded) "recording" else "file"
            fileSize = messageParams.fileMessage?.fileSize ?: 0
            fileUrl = messageParams.fileMessage?.fileUrl
            // Replaces the initial status 1 with 2 and, together with skipMediaCheck below,
            // matches the other composers that take prepared media.
            mediaUploadStatus = 2
            isLargeFile = false
        }

        message.apply {
            msgBody = messageDetail
            skipMediaCheck = true
            metaData = buildMetaDataJson(messageParams.metaData)
            topicId = messageParams.topicId
        }
        return message
    }

    /**
     * Composes a text message.
     * @param toJid The recipient's JID (Jabber ID).
     * @param textMessage The text message content.
     * @param replyMessageId is message Id from the message we replied to. Optional parameter & default value will be "".
     * @param mentionedUsersIds Mentioned user IDs, default is an empty list.
     * @param topicId is the id of the topic the chat is being sent.
     * @param messageMetaData Metadata associated with the message, default is an empty list.
     * @return A Message object representing the text message.
     */
    fun composeTextMessage(
        toJid: String,
        textMessage: String,
        replyMessageId: String = "",
        mentionedUsersIds: List<String> = listOf(),
        topicId: String,
        messageMetaData: List<MessageMetaData>? = listOf(),
    ): Message {
        // "text" has no sub-object branch in createBaseMessage, so only the log line runs there
        // and the body lives in messageDetail.message.
        val (message, messageDetail) = createBaseMessage(toJid, "text", replyMessageId)
        messageDetail.apply {
            this.message = textMessage
        }
        message.apply {
            // editMessageId starts out equal to the message's own id; prepareEditMessage later
            // replaces it with a new id on each edit.
            this.editMessageId = mid
            msgBody = messageDetail
            this.topicId = topicId
            metaData = buildMetaDataJson(messageMetaData!!)
        }
        // Assigned after the apply block, replacing the empty list that createBaseMessage set.
        messageDetail.mentionedUsersIds = mentionedUsersIds
        return message
    }

    /**
     * Composes a Meet media message.
     * @param toJid refers the Jabber ID.
     * @param replyMessageId is message Id from the message we replied to. Optional parameter & default value will be "".
     * @param mentionedUsersIds Mentioned user IDs, default is an empty list.
     * @param topicId is the id of the topic the chat is being sent.
     * @param messageMetaData Metadata associated with the message, default is an empty list.
     * @param meetingTitle is the title of the meeting (Optional)
     * @param scheduledDateTime is the scheduled date time in milliseconds (Optional)
     * @param meetingLink is the meeting link (Optional)
     * @return A Message object representing the meet message.
     */
    fun composeMeetMessage(
        toJid: String,
        replyMessageId: String = "",
        mentionedUsersIds: List<String> = listOf(),
        topicId: String,
        messageMetaData: List<MessageMetaData>? = listOf(),
        meetingTitle: String? = null,
        scheduledDateTime: Long? = null,
        meetingLink: String? = null
    ): Message {
        // Fills the MeetingMessage created for the "meet" type; a missing scheduledDateTime is
        // stored as 0.
        val (message, messageDetail) = createBaseMessage(toJid, "meet", replyMessageId)
        messageDetail.meet.apply {
            meetTitle = meetingTitle
            meetScheduledDateTime = scheduledDateTime ?: 0
            this.meetLink = meetingLink
        }
        messageDetail.apply {
            this.mentionedUsersIds = mentionedUsersIds
            // The meeting link also becomes the plain message text, so it can be null when no link
            // is given.
            this.message = meetingLink
        }
        message.apply {
            msgBody = messageDetail
            this.topicId = topicId
            metaData = buildMetaDataJson(messageMetaData!!)
        }
        LogMessage.d(TAG, "#chat #group #meet composeMeetMessage message: $message")
        return message
    }



    /**
     * Reads everything from the local video file: a frame for sizing and the thumbnail, duration
     * and length. mediaUploadStatus stays at 1 and skipMediaCheck is not set.
     */
    fun composeVideoMessage(
        toJid: String,
        videoFile: File,
        videoCaption: String = "",
        replyMessageId: String = "",
        mentionedUsersIds: List<String> = listOf(),
        messageMetaData: List<MessageMetaData>? = listOf(),
        topicId: String = "",
        isLargeFile: Boolean
    ): Message {
        val (message, messageDetail) = createBaseMessage(toJid, "video", replyMessageId)

        // extractVideoFrame may return a null Bitmap; its possibly null width and height go
        // straight to the ImageUtils size helpers.
        val bitmap = extractVideoFrame(videoFile)
        val viewSize = ImageUtils.getWebWidthAndHeight(bitmap?.width, bitmap?.height)
        val viewSize1 = ImageUtils.getMobileWidthAndHeight(bitmap?.width, bitmap?.height)
        messageDetail.media.apply {
            fileName = videoFile.name
            localPath = videoFile.absolutePath
            // The thumbnail is derived from the frame sized for the mobile view (viewSize1), not
            // the web size.
            thumbImage = ImageUtils.getVideoThumbImage(bitmap, viewSize1)
            duration = MediaUtils.getMediaDuration(videoFile.absolutePath)
            fileSize = videoFile.length()
            this.caption = videoCaption
            webWidth = viewSize.first
            webHeight = viewSize.second
            androidWidth = viewSize1.first
            androidHeight = viewSize1.second
            this.isLargeFile = isLargeFile
        }

        messageDetail.apply {
            // The caption is stored twice, in the media detail and as the message text.
            this.message = videoCaption
            this.mentionedUsersIds = mentionedUsersIds
        }

        message.apply {
            editMessageId = mid
            msgBody = messageDetail
            metaData = buildMetaDataJson(messageMetaData!!)
            this.topicId = topicId
        }

        return message
    }

    /**
     * Returns the frame that the retriever gives for time 1000, or null if it produces none;
     * release runs in finally, so the retriever is freed even when setDataSource or getFrameAtTime
     * throws, and that exception still reaches the caller.
     */
    private fun extractVideoFrame(videoFile: File): Bitmap? {
        val mediaMetadataRetriever = CustomMediaMetadataRetriever()
        try {
            mediaMetadataRetriever.setDataSource(videoFile.absolutePath)
            return mediaMetadataRetriever.getFrameAtTime(1000)
        } finally {
            mediaMetadataRetriever.release()
        }
    }

    /**
     * File-based document composer; unlike the model-based overload it leaves mediaUploadStatus at
     * 1 and does not set skipMediaCheck.
     */
    fun composeDocumentsMessage(
        toJid: String,
        file: File,
        fileName: String,
        replyMessageId: String = "",
        messageMetaData: List<MessageMetaData>? = listOf(),
        topicId: String = "",
        isLargeFile: Boolean = false
    ):Message{
        val (message, messageDetail) = createBaseMessage(toJid, "file", replyMessageId)
        messageDetail.media.apply {
            localPath = file.absolutePath
            fileSize = file.length()
            // An empty fileName falls back to the file's own name, so callers can pass "" to keep
            // the name on disk.
            this.fileName = if(fileName.isEmpty()) file.name else fileName
            this.isLargeFile = isLargeFile
        }
        message.apply {
            msgBody = messageDetail
            metaData = buildMetaDataJson(messageMetaData!!)
            this.topicId = topicId
        }
        return message
    }

    /**
     * Turns at most the first three metadata entries into a flat JSON object string, with
     * lower-cased values and keys kept as given; an empty list gives "{}".
     */
    private fun buildMetaDataJson(messagePageMetaData: List<MessageMetaData>): String {
        val jsonObject = JsonObject()
        var messageMetaDataList: ArrayList<MessageMetaData> = ArrayList()
        messageMetaDataList.addAll(messagePageMetaData)
        if(messageMetaDataList.isNotEmpty()){
            // For example, five entries keep only indices 0 to 2; a single entry with key "k" and
            // value "ABC" becomes {"k":"abc"}.
            if(messageMetaDataList.size > 3){ // send at most 3 entries
                messageMetaDataList.clear()
                for(i in 0..2)
                    messageMetaDataList.add(messagePageMetaData[i])
            }

            for(messMetaData in messageMetaDataList){
                // With Gson, adding a property under a key that already exists replaces its value,
                // so of duplicate keys only the last kept entry remains.
                jsonObject.addProperty(messMetaData.key, messMetaData.value.lowercase())
            }
            return jsonObject.toString()
        }else{
            return jsonObject.toString()
        }
    }

    /**
     * BitmapRegionDecoder.newInstance throws IOException when the file cannot be opened or
     * decoded, which is why the method declares it.
     */
    @Throws(IOException::class)
    fun composeImageMessage(messageComposeModel: MessageComposeModel): Message {
        val (message, messageDetail) = createBaseMessage(
            messageComposeModel.toJid,
            "image",
            messageComposeModel.replyMessageId
        )

        val size: Pair<Int, Int>
        val mobileImageViewSize: Pair<Int, Int>

        //Image size from the local file
        val fileName = messageComposeModel.mediaFileLocalPath
        // The check goes by the file extension taken from the path, not the content; any extension
        // containing "gif" takes the first branch.
        val mime = MimeTypeMap.getFileExtensionFromUrl(fileName)
        if (mime.contains("gif")) {
            // For this branch the dimensions come from a Bitmap created by
            // ThumbnailUtils.createVideoThumbnail, which may be null, so null width and height can
            // reach ImageUtils.
            val bitmap = ThumbnailUtils.createVideoThumbnail(fileName, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND)
            size = ImageUtils.getWebWidthAndHeight(bitmap?.width, bitmap?.height)
            mobileImageViewSize = ImageUtils.getMobileWidthAndHeight(bitmap?.width, bitmap?.height)
        } else {
            // BitmapRegionDecoder reports width and height without decoding the whole image; it is
            // recycled once both sizes are computed.
            val decoder = BitmapRegionDecoder.newInstance(fileName, false)
            size = ImageUtils.getWebWidthAndHeight(decoder.width, decoder.height)
            mobileImageViewSize = ImageUtils.getMobileWidthAndHeight(decoder.width, decoder.height)
            decoder.recycle()
        }
        messageDetail.media.apply {
            this.fileName = messageComposeModel.mediaFileName
            localPath = messageComposeModel.mediaFileLocalPath
            caption = messageComposeModel.caption
            // mediaFileSize is converted with toLong() because MediaDetail.fileSize is assigned
            // Long values elsewhere in this object.
            fileSize = messageComposeModel.mediaFileSize.toLong()
            fileUrl = messageComposeModel.mediaFileUrl
            thumbImage = messageComposeModel.base64Thumbnail
            webWidth = size.first
            webHeight = size.second
            androidWidth = mobileImageViewSize.first
            androidHeight = mobileImageViewSize.second
            mediaUploadStatus = 2
            isLargeFile = false
        }

        messageDetail.apply {
            this.message = messageComposeModel.caption
            mentionedUsersIds = messageComposeModel.mentionedUsersIds
        }

        // Unlike the File-based image composer, this one does not set editMessageId, and it takes
        // topicId and metadata from the model.
        message.msgBody = messageDetail
        message.skipMediaCheck = true
        message.metaData = buildMetaDataJson(messageComposeModel.messageMetaData!!)
        message.topicId = messageComposeModel.topicId
        return message
    }

    /**
     * File-based audio overload: duration comes from the caller, not from the file, and
     * mediaUploadStatus stays at the initial 1.
     */
    fun composeAudioMessage(
        toJid: String,
        audioFile: File,
        audioDuration: Long,
        isAudioRecorded: Boolean,
        replyMessageId: String = "",
        messageMetaData: List<MessageMetaData>? = listOf(),
        topicId: String = "",
        isLargeFile: Boolean = false
    ): Message {
        val (message, messageDetail) = createBaseMessage(toJid, "audio", replyMessageId)
        messageDetail.media.apply {
            fileName = audioFile.name
            // Uses path rather than absolutePath, so a relative File keeps its relative form in
            // localPath, unlike the other File-based composers.
            localPath = audioFile.path
            fileSize = audioFile.length()
            duration = audioDuration
            audioType = if (isAudioRecorded) "recording" else "file"
            this.isLargeFile = isLargeFile
        }

        message.apply {
            msgBody = messageDetail
            metaData = buildMetaDataJson(messageMetaData!!)
            this.topicId = topicId
        }

        return message
    }

    /**
     * Composes a document message.
     * @param toJid refers the Jabber ID.
     * @param fileName The name of the document.
     * @param docSize The size of the document.
     * @param fileUrl The URL of the document.
     * @param localFilePath The local path of the document.
     * @param replyMessageId Message ID of the replied message.
     * @param documentMessageComposeModel A model containing information about the document message.
     * @return A Message object representing the document message.
     */
    fun composeDocumentsMessage(
        toJid: String,
        fileName: String,
        docSize: Long,
        fileUrl: String,
        localFilePath: String,
        replyMessageId: String = "",
        documentMessageComposeModel: MessageComposeModel
    ): Message {
        // Name, size, URL and path come from the explicit arguments, while metadata and topicId
        // come from documentMessageComposeModel, whose messageMetaData must not be null.
        val (message, messageDetail) = createBaseMessage(toJid, "file", replyMessageId)
        messageDetail.media.apply {
            this.fileName = fileName
            fileSize = docSize
            this.fileUrl = fileUrl
            localPath = localFilePath
            mediaUploadStatus = 2
            isLargeFile = false
        }
        message.apply {
            msgBody = messageDetail
            skipMediaCheck = true
            metaData = buildMetaDataJson(documentMessageComposeModel.messageMetaData!!)
            topicId = documentMessageComposeModel.topicId
        }
        return message
    }

    /**
     * Composes a video message.
     * @param messageComposeModel A model containing information about the video message.
     * @param messageMetaData Metadata associated with the message.
     * @param topicId Identifier for the topic the chat is being sent.
     * @return A Message object representing the video message.
     */
    fun composeVideoMessage(
        messageComposeModel: MessageComposeModel,
        messageMetaData: List<MessageMetaData>? = listOf(),
        topicId: String = ""
    ): Message {
        // The bitmap is used only to compute the view sizes; the stored thumbnail is the model's
        // base64Thumbnail.
        val (message, messageDetail) = createBaseMessage(
            messageComposeModel.toJid,
            "video",
            messageComposeModel.replyMessageId
        )
        val bitmap = ThumbnailUtils.createVideoThumbnail(
            messageComposeModel.mediaFileLocalPath,
            MediaStore.Video.Thumbnails.FULL_SCREEN_KIND
        )
        val viewSize = ImageUtils.getWebWidthAndHeight(bitmap?.width, bitmap?.height)
        val viewSize1 = ImageUtils.getMobileWidthAndHeight(bitmap?.width, bitmap?.height)
        messageDetail.media.apply {
            fileName = messageComposeModel.mediaFileName
            fileUrl = messageComposeModel.mediaFileUrl
            fileSize = messageComposeModel.videoFileSize
            localPath = messageComposeModel.mediaFileLocalPath
            duration = messageComposeModel.mediaDuration
            thumbImage = messageComposeModel.base64Thumbnail
            caption = messageComposeModel.caption
            webWidth = viewSize.first
            webHeight = viewSize.second
            androidWidth = viewSize1.first
            androidHeight = viewSize1.second
            mediaUploadStatus = 2
            isLargeFile = false
        }

        messageDetail.apply {
            this.message = messageComposeModel.caption
            mentionedUsersIds = messageComposeModel.mentionedUsersIds
        }
        message.apply {
            msgBody = messageDetail
            skipMediaCheck = true
            // Metadata and topicId come from this method's own parameters, not from
            // messageComposeModel, so callers must pass them separately.
            metaData = buildMetaDataJson(messageMetaData!!)
            this.topicId = topicId
        }
        return message
    }

    /**
     * File-based image overload that still requires a model, from which it takes only
     * messageMetaData and topicId; the file supplies name, size and dimensions.
     */
    @Throws(IOException::class)
    fun composeImageMessage(toJid: String, imageFile: File, imageCaption: String = "", base64Thumbnail: String,
                            replyMessageId: String = "", mentionedUsersIds: List<String> = listOf(),
                            messageComposeModel: MessageComposeModel, isLargeFile: Boolean): Message {
        val (message, messageDetail) = createBaseMessage(toJid, "image", replyMessageId)

        // newInstance throws IOException for an unreadable image before any media field is set, so
        // no partly filled message is returned.
        val decoder = BitmapRegionDecoder.newInstance(imageFile.absolutePath, false)
        val size = ImageUtils.getWebWidthAndHeight(decoder.width, decoder.height)
        val viewSize = ImageUtils.getMobileWidthAndHeight(decoder.width, decoder.height)
        decoder.recycle()
        messageDetail.media.apply {
            fileName = imageFile.name
            localPath = imageFile.absolutePath
            this.caption = imageCaption
            fileSize = imageFile.length()
            thumbImage = base64Thumbnail
            webWidth = size.first
            webHeight = size.second
            androidWidth = viewSize.first
            androidHeight = viewSize.second
            this.isLargeFile = isLargeFile
        }
        messageDetail.apply {
            this.message = imageCaption
            this.mentionedUsersIds = mentionedUsersIds
        }
        message.apply {
            editMessageId = mid
            msgBody = messageDetail
            metaData = buildMetaDataJson(messageComposeModel.messageMetaData!!)
            topicId = messageComposeModel.topicId
        }
        return message
    }

    /**
     * Changes the stored message in place rather than copying it: it clears its status records,
     * resets status to "N" and loads its detail, which must exist or the !! throws.
     */
    private fun prepareEditMessage(message: EditMessage, messageObject: Message): Pair<Message, MessageDetail> {
        FlyDatabaseManager.MESSAGE_STATUS.deleteMessageStatusList(messageObject.mid)
        messageObject.status = "N"
        val messageDetail = FlyDatabaseManager.MESSAGE_DETAIL.getMessageDetail(messageObject.mid)!!
        // Each edit gets a fresh editMessageId, so repeated edits of one message (same mid) stay
        // distinct from each other and from the original.
        messageObject.editMessageId = FlyMessenger.generateMessageId()
        messageObject.edited = true
        // Both the text and the mention list are replaced wholesale by the edit parameters.
        messageDetail.message = message.editedTextContent
        messageDetail.mentionedUsersIds = message.mentionedUsersIds
        return Pair(messageObject, messageDetail)
    }

    /**
     * prepareEditMessage already set the new text; this only attaches the updated detail as the
     * message body.
     */
    fun composeEditTextMessage(editMessageParams: EditMessage, existingMessage: Message): Message {
        val (message, messageDetail) = prepareEditMessage(editMessageParams, existingMessage)
        message.msgBody = messageDetail
        return message
    }

    /**
     * Besides the message text set by prepareEditMessage, the caption inside the media detail is
     * replaced too.
     */
    fun composeEditMediaCaptionMessage(editMessageParams: EditMessage, existingMessage: Message): Message {
        val (message, messageDetail) = prepareEditMessage(editMessageParams, existingMessage)
        messageDetail.media.apply {
            caption = editMessageParams.editedTextContent
            // skipMediaCheck is set only when the stored media already has upload status 2;
            // otherwise the existing flag is left as it was.
            if(mediaUploadStatus == 2)
                message.skipMediaCheck = true
        }
        message.msgBody = messageDetail
        return message
    }

}
