/*
 * Starts and cancels the upload or download of one media message and relays the upload's stages to
 * a MediaCompletionListener. Each upload call fills the one lazily built MediaUploadHelper from
 * the message's stored media details, including any saved token, transferred bytes and key, then
 * calls uploadMedia. The helper reports back through the inner UploadStages, which updates the
 * message's media where a stage changes it and forwards every stage with the message. A download
 * keeps its MediaDownloadHelper until clearDownloadTask drops it, and while it is held,
 * cancelUpload acts on the download instead of the upload.
 */
package com.norroria.media

import android.content.Context
import com.norroria.flycommons.LogMessage
import com.norroria.flydatabase.model.Message
import com.norroria.flydatabase.model.MessageDetail
import java.io.File

/**
 * The upload or download of one media message. The upload helper reports each stage back here,
 * and every stage is handed on to the completion listener with the message.
 */
class MediaOperation(
    private val context: Context,
    override val message: Message,
    override val mediaCompletionListener: MediaCompletionListener
) : MediaOperationsInterface {

    private var mediaDownloadHelper: MediaDownloadHelper? = null

    /**
     * Built on first use with UploadStages as its completion listener, so every upload of this
     * operation goes through the same helper and listener.
     */
    override val mediaUploadHelper: MediaUploadHelper by lazy {
        MediaUploadHelper().apply { setUploadTaskCompletedListener(UploadStages()) }
    }

    fun uploadImage(messageDetail: MessageDetail) = upload(messageDetail, "image", MediaUploadHelper.MediaFormat.IMAGE)

    fun uploadVideo(message: Message, messageDetail: MessageDetail) = upload(messageDetail, "video", MediaUploadHelper.MediaFormat.VIDEO)

    fun uploadAudio(messageDetail: MessageDetail) = upload(messageDetail, "audio", MediaUploadHelper.MediaFormat.AUDIO)

    fun uploadFile(messageDetail: MessageDetail) = upload(messageDetail, "file", MediaUploadHelper.MediaFormat.TEXTFILE)

    /** A share to several chats sends the comma-separated jids, which the helper uploads as one. */
    private fun upload(messageDetail: MessageDetail, type: String, format: MediaUploadHelper.MediaFormat) {
        val media = messageDetail.media
        val file = File(media.localPath)
        LogMessage.d(" #FileUploadTask ", "#chat#group#media upload $type ${message.mid}")
        mediaUploadHelper.apply {
            setFileName(message.mid)
            this.type = type
            messageId = message.mid
            // A multiple share with a non-empty jid list sends to that list; otherwise, including
            // an empty list, it sends to the chat's user. toUserJid stays the chat user either
            // way.
            toUser = if (media.isMultipleShare && !media.usersJIDForShare.isNullOrEmpty()) media.usersJIDForShare else message.chatUser
            toUserJid = message.chatUser
            // Group and broadcast chat types pick their own multipart type; any other value,
            // including null, is treated as a one-to-one chat.
            setMultiPartType(when (message.chatType) {
                "groupchat" -> MediaUploadHelper.MultiPartType.GROUPCHAT
                "broadcast" -> MediaUploadHelper.MultiPartType.BROADCAST
                else -> MediaUploadHelper.MultiPartType.CHAT
            })
            fileToBeUploaded = file
            setMediaType(file, format)
            setLargeFileUploadStatus(media.isLargeFile)
            // Values saved by an earlier attempt are handed to the helper, and absent ones become
            // an empty string or zero first.
            setUploadedFileTokenAndRequestUrl(media.fileUrl ?: "", media.uploadRequestResponse ?: "")
            setFileTransferedDetails(media.uploadedDataTransferred ?: 0L, media.uploadedFilePart)
            setAWSUploadedRequestResponse(media.awsUploadedFileRequestResponse ?: "")
            setFileEncryptionKey(media.fileKey ?: "")
            setUploadProcessProgressValue(media.uploadProcessTotalProgressValue)
            uploadMedia()
        }
    }

    fun downloadFileFromServer(message: Message) {
        // The helper receives this operation as its MediaOperationsInterface and is kept so that
        // cancelUpload can reach it; a second download replaces the reference.
        mediaDownloadHelper = MediaDownloadHelper(message, this).also { it.downloadMediaFile() }
    }

    /** Pauses (retry) or cancels the running download, or else the upload. */
    fun cancelUpload(isRetry: Boolean) {
        val downloadHelper = mediaDownloadHelper
        // While a download helper is held, the upload helper is never cancelled here, even if an
        // upload is also running.
        if (downloadHelper != null) downloadHelper.cancelDownload(isRetry) else mediaUploadHelper.cancelUpload(isRetry)
    }

    override fun clearDownloadTask() {
        // Once the reference is dropped, later cancelUpload calls fall through to the upload
        // helper.
        mediaDownloadHelper = null
    }

    private inner class UploadStages : MediaUploadHelper.OnUploadCompleted {

        /**
         * Read afresh on each access, so every stage acts on the message's current media detail.
         */
        private val media get() = message.msgBody.media

        override fun onMediaMessageAvailableOrNot() = mediaCompletionListener.onMediaMessageAvailableOrNot(message)

        /** All empty values mean the upload failed; otherwise the file token and key are stored. */
        override fun onApiResponse(fileKey: String?, fileSize: String?, data: String?, serverUrl: String?, senderStoreFileUrl: String?) {
            val detail = message.msgBody
            // A null or empty key counts as a failure: status 0 is sent and the media is left
            // unchanged.
            if (fileKey.isNullOrEmpty()) {
                mediaCompletionListener.onMediaOperationCompleted(message, detail, 0)
                return
            }
            media.fileUrl = fileKey
            // A size that does not parse as a number keeps the stored size, e.g. "2048" sets 2048,
            // while "" keeps the old value.
            fileSize?.toLongOrNull()?.let { media.fileSize = it }
            // Only a non-empty sender URL overwrites the stored file key.
            if (!senderStoreFileUrl.isNullOrEmpty()) media.fileKey = senderStoreFileUrl
            // Status 2 is written to the media before the listener is told, so the listener sees
            // the updated media.
            media.mediaUploadStatus = 2
            mediaCompletionListener.onMediaOperationCompleted(message, detail, 2)
        }

        /**
         * The original path handed on is the media's local path, which copyMediaFileCompleted may
         * have replaced earlier.
         */
        override fun onMediaCompressed(msgId: String?, path: String?) =
            mediaCompletionListener.onMediaCompressed(message, msgId, media.localPath)

        override fun onMediaEncrypted(msgId: String?) = mediaCompletionListener.onMediaEncrypted(message, msgId)

        override fun onMediaGetUploadTotalProgressValue() = mediaCompletionListener.onMediaGetUploadTotalProgressValue(message)

        override fun onMediaFileEncryptedKey(msgId: String?) = mediaCompletionListener.onMediaFileEncryptedKey(message, msgId)

        override fun onTotalProgressValueUpdate(progresRecalculate: Int) =
            mediaCompletionListener.onTotalProgressValueUpdate(message, progresRecalculate)

        override fun onMediaS3UploadRequestResponse(requestResponse: String) =
            mediaCompletionListener.onMediaS3UploadRequestResponse(message, requestResponse)

        override fun onMediaUploadEncryptedState(encryptedState: String) =
            mediaCompletionListener.onMediaUploadEncryptState(message, encryptedState)

        override fun onMediaUploadDataTransfered(fileDataTransfer: Long, fileDataTransferPart: Int) =
            mediaCompletionListener.onMediaUploadDataTransfered(message, fileDataTransfer, fileDataTransferPart)

        override fun copyMediaFileCompleted(copiedFile: String?) {
            // A null path keeps the old local path, but the listener is still told that the copy
            // completed.
            if (copiedFile != null) media.localPath = copiedFile
            mediaCompletionListener.copyMediaFileCompleted(message)
        }

        override fun onMediaBeginUpload() = mediaCompletionListener.onMediaBeginUpload(message)

        override fun onMediaFileUploadingToken(fileToken: String, fileUploadRequestUrl: String?) =
            mediaCompletionListener.onMediaFileUploadingToken(message, fileToken, fileUploadRequestUrl)

        /** Progress past the stages already done: with 50 done, half of the file gives 75. */
        override fun onUploadProgressChanged(totalBytes: Long, fileSize: Long, uploadProgressValue: Int) {
            // A zero or negative size would divide by zero, so no progress is sent.
            if (fileSize <= 0) return
            // The product is a Long, so large files do not overflow before the division, and
            // integer division rounds down: with 20 done and 3 of 8 bytes sent, 20 + 80*3/8 = 50.
            val progress = uploadProgressValue + ((100 - uploadProgressValue) * totalBytes / fileSize).toInt()
            mediaCompletionListener.onMediaUploadProgressChanged(message, progress)
        }
    }
}
