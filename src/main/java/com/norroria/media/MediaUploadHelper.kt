/*
 * Prepares a single media upload, hands it to a bound MediaUploadService and passes progress and
 * the server's reply on to an OnUploadCompleted listener. The constructor starts an asynchronous
 * bind. uploadMedia registers a local broadcast receiver and then starts the upload, either at
 * once or, through a pending flag, when onServiceConnected runs. The request builders read fields
 * set beforehand (fileName, type, toUser, messageId, multiPartType, mediaType) and rewrite toUser
 * to bare ids as they go. A result broadcast whose ID equals fileName is parsed into a media
 * identifier or an all-empty failure result, and after it the receiver and binding are released.
 */
package com.norroria.media

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.net.Uri
import android.os.IBinder
import android.text.TextUtils
import android.webkit.MimeTypeMap

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.norroria.api.ChatManager
import com.norroria.flycommons.Constants
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.Prefs
import com.norroria.flynetwork.model.media.MediaUploadModel
import com.norroria.flynetwork.model.media.MediaUploadRequestModel
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import com.norroria.utils.MediaUtils
import com.norroria.utils.Utils
import com.norroria.videocompression.composer.Mp4Composer

import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.logging.Logger

import okio.Buffer
import okio.BufferedSink
import okio.source

import org.json.JSONObject

/**
 * Acts as the image-compression callback and the file-upload callback. After the first matching
 * result the binding is released, and nothing in this class binds again, so a later uploadMedia
 * call only sets the pending flag.
 */
class MediaUploadHelper: AsynTaskImageCompression.ImageCompressionListener, FileUpload.FileUploadHelper {

    /**
     * Non-null only between onServiceConnected and onServiceDisconnected. The !! uses rely on the
     * service being bound at that moment.
     */
    private var mediaUploadService: MediaUploadService? = null
    private var isServiceBound = false
    /**
     * Set when startUploadIfBound runs before the binding exists. It is cleared when the upload
     * starts, or when a non-retry cancel arrives while unbound.
     */
    private var pendingUploadOnBind = false

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The cast assumes the service returns a MediaUploadBinder; any other binder type
            // throws ClassCastException here.
            val binder = service as MediaUploadService.MediaUploadBinder
            mediaUploadService = binder.service
            isServiceBound = true

            // Handles uploadMedia or a compression callback that ran before the asynchronous bind
            // completed.
            if (pendingUploadOnBind) {
                startUploadIfBound()
            }
        }

        // The pending flag is left as it is, so a later onServiceConnected for the same binding
        // can still start a queued upload.
        override fun onServiceDisconnected(name: ComponentName) {
            mediaUploadService = null
            isServiceBound = false
        }
    }

    init {
        // BIND_AUTO_CREATE creates the service if it is not running. The connection arrives later,
        // so the service is not available when the constructor returns.
        val intent = Intent(ChatManager.applicationContext, MediaUploadService::class.java)
        ChatManager.applicationContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Selects the form "type" value in both request builders and, in startUploadIfBound, whether
     * the service uploads by name or copies the file first. Any comma in toUser forces
     * GROUPANDCHAT.
     */
    enum class MultiPartType { CHAT, GROUPCHAT, BROADCAST, PROFILE, GROUPANDCHAT}

    /**
     * Chooses the MIME fallback in setMediaType and the extension in getFileName.
     */
    enum class MediaFormat { AUDIO, VIDEO, IMAGE, TEXTFILE }

    private var uploadCompletedListener: OnUploadCompleted? = null
    /**
     * Set by setMediaType. It is used as the streamed body's content type and as the request
     * model's contentType string.
     */
    var mediaType : MediaType? = null
    private var okHttpClient: OkHttpClient? = null
    var mp4Composer: Mp4Composer? = null


    /**
     * Replaced by the compressed output in onCompressed, so later builders read the compressed
     * file.
     */
    var fileToBeUploaded: File? = null
    /**
     * Serves as the task ID: it is matched against broadcast ID extras and passed to the service
     * for progress, pause and cancel.
     */
    private var fileName: String? = null
    var type: String? = null
    /**
     * Comma-separated jids. Both request builders overwrite it with the converted ids.
     */
    var toUser: String? = null
    var toUserJid: String? = null
    var groupProfileId: String? = null
    var messageId: String? = null
    private var groupId: String? = null
    /**
     * Set from the file length in generateUploadRequestModel and on each streamed chunk. It is
     * reported to onApiResponse as a decimal string.
     */
    var fileSize = 0L
        private set
    /**
     * Bytes of the current file not yet written by the streaming body.
     */
    private var remainingBytes = 0L
    /**
     * Stored by setFileEncryptionKey. handleUploadResponse instead forwards the key carried by the
     * broadcast.
     */
    var fileKey = ""
    var enCodedImage: String? = null
    private var multiPartType: MultiPartType? = null

    var fileCompressedToBeSaved: String? = null

    /**
     * Sent as fileToken in generateUploadRequestModel.
     */
    var fileUploadedUrl = ""

    var uploadRequestResponse = ""

    var uploadFileEncryptState = ""

    /**
     * Stored together with fileUploadedPartCount by setFileTransferedDetails.
     */
    var fileTransferedData = 0L

    var fileUploadedPartCount = 0

    var isLargeFileUpload = false

    var s3FileuploadedRequestResponse = ""

    /**
     * Passed as the third argument of every upload and encryption progress callback. It comes from
     * setUploadProcessProgressValue or getUploadProgressvalue.
     */
    var uploadProcessTotalProgressValue = 0

    /** Folder a compressed image is written to; none writes it to the given destination. */
    var resourcePath: String? = null

    /** Small files are encrypted before upload when media encryption is on. */
    val isEncryptionRequired: Boolean
        get() = Prefs.getBoolean("media_encryption")

    /** The key of the encrypted upload file; setting it also hands it to the listener. */
    var fileEncryptKey = ""
        /**
         * The JvmName keeps this setter from clashing on the JVM with the member function
         * setFileEncryptKey(String).
         */
        @JvmName("updateFileEncryptKey") set(value) {
            field = value
            setFileEncryptKey(value)
        }

    /** The uploaded parts of a multipart upload, kept for a resume and handed to the listener. */
    var s3UploadedRequestResponse = ""
        /**
         * Renamed for the same reason: the function setS3UploadedRequestResponse(String?) would
         * otherwise share the generated setter's JVM signature.
         */
        @JvmName("updateS3UploadedRequestResponse") set(value) {
            field = value
            s3FileuploadedRequestResponse = value
            setS3UploadedRequestResponse(value)
        }

    /**
     * Returns an empty string when no file has been set.
     */
    fun getFilePath(): String = fileToBeUploaded?.absolutePath ?: ""

    /**
     * One receiver handles both the result action and the begin action. It is registered before
     * the upload starts so that an early broadcast is not missed.
     */
    fun uploadMedia() {

        val filter = IntentFilter("com.contusflysdk.broadcast.media_upload_service")
        filter.addAction("com.contusflysdk.broadcast.media_begin_upload_service")

        LocalBroadcastManager.getInstance(ChatManager.applicationContext).registerReceiver(uploadReceiver, filter)

        startUploadIfBound()
    }

    /**
     * Equivalent to isServiceBound && !isUploadCompleted(). When unbound it is false without
     * touching the service.
     */
    fun isUploading(): Boolean {
        return !(!isServiceBound || mediaUploadService!!.isUploadCompleted())
    }

    /**
     * Progress is dropped while unbound. When bound, fileName must already be set.
     */
    fun updateProgress(progress : Int) {
        LogMessage.d(TAG, "updateProgress: ")
        if (isServiceBound) mediaUploadService!!.setProgress(fileName!!,progress, toUserJid)
    }

    /**
     * When not bound, a cancel drops the pending upload and reports it as a bound cancel does. A
     * retry pauses the task; otherwise any running video composition is cancelled along with the
     * task.
     */
    fun cancelUpload(isRetry : Boolean) {
        if (isServiceBound)
        {
            if (isRetry) {
                mediaUploadService!!.pauseUploadFiles(fileName)
            } else {
                mp4Composer?.cancel()
                mediaUploadService!!.cancelTask(fileName)
            }
        } else if (!isRetry) {
            // Clearing the flag stops a later onServiceConnected from starting the cancelled
            // upload.
            pendingUploadOnBind = false
            LocalBroadcastManager.getInstance(ChatManager.applicationContext).unregisterReceiver(uploadReceiver)
            // The listener gets the same all-empty result that handleUploadResponse gives for a
            // failed upload.
            uploadCompletedListener?.onApiResponse("", "", "", "", "")
        }

    }

    /**
     * Broadcasts for other uploads are ignored by matching the ID extra against fileName. The
     * receiver unregisters itself and the helper unbinds from the service after the first matching
     * response, so each uploadMedia call handles one response.
     */
    private val uploadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent == null) return
            val action = intent.action
           if (action  == "com.contusflysdk.broadcast.media_upload_service") {
                val id = intent.getStringExtra("com.contusflysdk.ID_media_upload_service_data_extra")
                // A null ID, or one for another task, leaves the receiver registered.
                if (id != null &&  id == fileName) {
                    val uploadResponse = intent.getStringExtra("com.contusflysdk.media_upload__service_data_extra")
                    LogMessage.d(TAG, "#chat#group#media  media upload response: $id $uploadResponse")
                    val fileKey = intent.getStringExtra("com.contusflysdk.key_media_upload_service_data_extra")
                    // A missing key extra is forwarded as an empty string.
                    handleUploadResponse(uploadResponse!!, fileKey ?: "")
                    // Unregistering from inside onReceive is allowed by LocalBroadcastManager and
                    // stops any further result or begin broadcasts from reaching this helper.
                    LocalBroadcastManager.getInstance(ChatManager.applicationContext).unregisterReceiver(this)
                    if (isServiceBound) {
                        ChatManager.applicationContext.unbindService(serviceConnection)
                        isServiceBound = false
                    }
                }
            } else if (action == "com.contusflysdk.broadcast.media_begin_upload_service") {
                val id = intent.getStringExtra("com.contusflysdk.ID_media_upload_service_data_extra")
                // The begin action does not unregister, so each matching begin broadcast reaches
                // the listener.
                if (id != null &&  id == fileName) uploadCompletedListener!!.onMediaBeginUpload()
            }
        }
    }

    /**
     * Requires fileName and type to be set, and for every type other than PROFILE or null, also
     * fileToBeUploaded. When unbound it only queues the upload for onServiceConnected.
     */
    private fun startUploadIfBound() {
        if (isServiceBound) {
            pendingUploadOnBind = false
            when (multiPartType) {
                // A PROFILE or unset type uploads by name. Every other type passes the file's
                // absolute path so the service copies the file before uploading.
                MultiPartType.PROFILE, null -> {
                    mediaUploadService!!.uploadMediaFile(
                        fileName!!,
                        type!!,
                        toUserJid,
                        this
                    )
                }
                else -> {
                    mediaUploadService!!.copyAndUploadMediaFile(
                        fileName!!,
                        type!!,
                        fileToBeUploaded!!.absolutePath,
                        toUserJid,
                        this
                    )
                }
            }
            LogMessage.e(TAG,"#chat#group#media media uploading: ${fileName}")
        } else {
            pendingUploadOnBind = true
            LogMessage.d(TAG, "Service not bounded, retry on bounded")

        }
    }

    fun isMediaMessageExist(): Boolean {
        // The interface default returns false when the listener does not override it.
        return uploadCompletedListener!!.onMediaMessageAvailableOrNot()
    }

    /**
     * The file part streams through createRequestBody, and taskId is the ID checked for
     * cancellation after each chunk. The local builder is filled but only MediaUploadModel is
     * returned.
     */
    fun generateMultiPartRequestBody(taskId: String): MediaUploadModel {
        val requestBody: RequestBody = createRequestBody(mediaType, fileToBeUploaded, taskId)
        val multipartRequestBody = MultipartBody.Builder()
        multipartRequestBody.setType(MultipartBody.FORM)
        multipartRequestBody.addFormDataPart("file", fileName, requestBody)

        val mediaUploadModel = MediaUploadModel()
        mediaUploadModel.file = MultipartBody.Part.createFormData("file", fileName, requestBody)

        // Jids of groups contain "mix"; they are collected apart from the user jids
        if (toUser!!.contains(",")) {
            multiPartType = MultiPartType.GROUPANDCHAT
            val toUserList: Array<String> = toUser!!.split(",").toTypedArray()
            val jidParams = ArrayList<String?>()
            val midParams = ArrayList<String?>()
            for (userJid in toUserList) {
                if (userJid.contains("mix")) {
                    midParams.add(Utils.getIdFromJid(userJid))
                } else {
                    jidParams.add(Utils.getIdFromJid(userJid))
                }
            }
            // When no jid contains "mix", groupId becomes an empty string rather than null.
            toUser = TextUtils.join(",", jidParams)
            groupId = TextUtils.join(",", midParams)
        } else {
            // A single recipient is converted in place, so a second call works on the already
            // converted value.
            toUser = Utils.getIdFromJid(toUser)
        }
        // PROFILE sends only the type part. A null type adds no type, recipient or message parts.
        when (multiPartType) {
            MultiPartType.GROUPANDCHAT -> {
                LogMessage.e(TAG, "#chat#group#media  MultiPartRequestBody: toUser: $toUser groupId: $groupId messageId: $messageId")
                mediaUploadModel.type = MultipartBody.Part.createFormData("type", "groupandchat")
                mediaUploadModel.toUser = MultipartBody.Part.createFormData("toUser", toUser!!)
                mediaUploadModel.groupId = MultipartBody.Part.createFormData("groupId", groupId!!)
                mediaUploadModel.msgId = MultipartBody.Part.createFormData("messageId", messageId!!)
            }
            MultiPartType.GROUPCHAT -> {
                mediaUploadModel.type = MultipartBody.Part.createFormData("type", "groupchat")
                // Group chats send the id with everything from the first '@' removed.
                mediaUploadModel.toUser = MultipartBody.Part.createFormData("toUser", stripAtSuffix(toUser!!))
                mediaUploadModel.msgId = MultipartBody.Part.createFormData("messageId", messageId!!)
            }
            MultiPartType.BROADCAST -> {
                mediaUploadModel.type = MultipartBody.Part.createFormData("type", "broadcast")
                mediaUploadModel.toUser = MultipartBody.Part.createFormData("toUser", toUser!!)
                mediaUploadModel.msgId = MultipartBody.Part.createFormData("messageId", messageId!!)
            }
            MultiPartType.PROFILE -> {
                mediaUploadModel.type = MultipartBody.Part.createFormData("type", "profile")
            }
            MultiPartType.CHAT -> {
                mediaUploadModel.type = MultipartBody.Part.createFormData("type", "chat")
                mediaUploadModel.toUser = MultipartBody.Part.createFormData("toUser", toUser!!)
                mediaUploadModel.msgId = MultipartBody.Part.createFormData("messageId", messageId!!)
            }
            null -> {}
        }

        return mediaUploadModel
    }

    /**
     * Builds the request for the part-based upload. The part count comes from MediaUtils for the
     * current file, and fileToken carries fileUploadedUrl as set through
     * setUploadedFileTokenAndRequestUrl.
     */
    fun generateUploadRequestModel(): MediaUploadRequestModel {
        val requestBody = MediaUploadRequestModel()
        requestBody.parts = MediaUtils.getTotalFileParts(fileToBeUploaded)
        requestBody.contentType = mediaType?.toString()
        requestBody.extension = MediaUtils.getFileExtension(fileToBeUploaded!!)
        requestBody.fileToken = fileUploadedUrl


        // Uses the same recipient split as generateMultiPartRequestBody and likewise overwrites
        // toUser and groupId.
        if (toUser!!.contains(",")) {
            multiPartType = MultiPartType.GROUPANDCHAT
            val toUserList: Array<String> = toUser!!.split(",").toTypedArray()
            val jidParams = ArrayList<String?>()
            val midParams = ArrayList<String?>()
            for (userJid in toUserList) {
                if (userJid.contains("mix")) {
                    midParams.add(Utils.getIdFromJid(userJid))
                } else {
                    jidParams.add(Utils.getIdFromJid(userJid))
                }
            }
            toUser = TextUtils.join(",", jidParams)
            groupId = TextUtils.join(",", midParams)
        } else {
            toUser = Utils.getIdFromJid(toUser)
        }
        // The type strings and recipient rules match the multipart form values above, one for one.
        when (multiPartType) {
            MultiPartType.GROUPANDCHAT -> {
                requestBody.type = "groupandchat"
                requestBody.toUser = toUser
                requestBody.groupId = groupId
                requestBody.msgId = messageId
            }
            MultiPartType.GROUPCHAT -> {
                requestBody.type = "groupchat"
                requestBody.toUser = stripAtSuffix(toUser!!)
                requestBody.msgId = messageId
            }
            MultiPartType.BROADCAST -> {
                requestBody.type = "broadcast"
                requestBody.toUser = toUser
                requestBody.msgId = messageId
            }
            MultiPartType.PROFILE -> {
                requestBody.type = "profile"
            }
            MultiPartType.CHAT -> {
                requestBody.type = "chat"
                requestBody.toUser = toUser
                requestBody.msgId = messageId
            }
            null -> {}
        }

        // Gives fileSize the file's length before any bytes are streamed, so onApiResponse can
        // report a size.
        fileSize = fileToBeUploaded!!.length()

        return requestBody
    }


    private fun stripAtSuffix(groupJid: String): String {
        var groupJid = groupJid
        if (groupJid.contains("@")) {
            val groupParams: Array<String> = groupJid.split("@").toTypedArray()
            LogMessage.d(TAG, groupParams[0])
            groupJid = groupParams[0]
        }
        return groupJid
    }

    /**
     * An empty response string reports failure without parsing. Otherwise only status "200" counts
     * as success.
     */
    private fun handleUploadResponse(uploadResponse: String, fileKey: String) {
        if (uploadResponse.isEmpty()) {
            uploadCompletedListener!!.onApiResponse("", "", "", "", "")
            return
        }
        try {
            val safeResponse = Utils.returnEmptyStringIfNull(uploadResponse)
            val uploadResponseObj = JSONObject(safeResponse)
            // org.json's getString also converts a numeric status, so 200 and "200" both match
            // below.
            val status = uploadResponseObj.getString("status")
            LogMessage.d(
                " #FileUploadTask ",
                "#chat#group#media MultiPartRequestBody: " + Utils.getGSONInstance().toJson(uploadResponseObj)
            )
            if ("200" == status) {
                val data = uploadResponseObj.getJSONObject("data")
                // The media identifier is the last path segment of data.fileToken. Example: a
                // token ending in "/media/abc123" gives "abc123".
                val fileToken = data.getString("fileToken")
                val returnedUri = Uri.parse(fileToken)
                val mediaIdentifier = returnedUri.lastPathSegment
                LogMessage.d(TAG, mediaIdentifier)
                // Arguments in order: the identifier, fileSize as decimal text, enCodedImage,
                // groupProfileId, and the key from the broadcast.
                uploadCompletedListener?.onApiResponse(
                    mediaIdentifier,
                    java.lang.Long.toString(fileSize),
                    enCodedImage,
                    groupProfileId,
                    fileKey)
            } else if ("401" == status) {
                LogMessage.e(" #FileUploadTask ", "Token refresh error")
                LogMessage.d(
                    " #FileUploadTask ", "QCC : "
                            + okHttpClient?.dispatcher?.queuedCallsCount() + okHttpClient?.dispatcher?.runningCallsCount()
                )
            } else {
                uploadCompletedListener?.onApiResponse("", "", "", "", "")
            }
        } catch (e: Exception) {
            LogMessage.e(" #FileUploadTask ", e.message)
            uploadCompletedListener?.onApiResponse("", "", "", "", "")
        }
    }



    /**
     * The compressed file replaces the original, then the upload starts now or is queued for the
     * bind. messageId is not used.
     */
    override fun onCompressed(messageId: Int, compressedPath: String) {
        this.fileToBeUploaded = File(compressedPath);

        startUploadIfBound()
    }

    /**
     * On failure the original file is uploaded unchanged.
     */
    override fun onCompressionFailed(messageId: Int) {
        startUploadIfBound()
    }

    fun setMediaType(file: File, format: MediaFormat?) {
        when (format) {
            MediaFormat.AUDIO -> mediaType = resolveMimeType(file, "audio/*").toMediaType()
            MediaFormat.VIDEO -> mediaType = resolveMimeType(file, "video/*").toMediaType()
            MediaFormat.IMAGE -> mediaType = resolveMimeType(file, "image/*").toMediaType()
            MediaFormat.TEXTFILE -> mediaType = resolveMimeType(file, "application/*").toMediaType()
            null -> {}
        }
    }

    private fun resolveMimeType(fileToBeUploaded: File, anyType: String = "*/*"): String {
        // Spaces are removed because getFileExtensionFromUrl returns an empty extension for names
        // containing characters outside its accepted set.
        val fileName = fileToBeUploaded.toString().replace(" ", "")
        val fileExtension = MimeTypeMap.getFileExtensionFromUrl(fileName)
        if (fileExtension != null) {
            val mime = MimeTypeMap.getSingleton()
            // The extension is lowercased before lookup, so "JPG" and "jpg" resolve alike. An
            // empty extension finds no entry and falls back to anyType.
            val mimeType = mime.getMimeTypeFromExtension(fileExtension.lowercase())
            if (mimeType != null) {
                return mimeType
            }
        }
        return anyType
    }

    /**
     * The one-element array is a mutable flag shared by every writeTo call on this body. It turns
     * true only after a pass reaches its end, so the first pass reports no progress and each later
     * pass does.
     */
    private fun createRequestBody(contentType: MediaType?, file: File?, id: String): RequestBody {
        val firstTimeCall = booleanArrayOf(false)
        return object: RequestBody() {
            override fun contentType(): MediaType? {
                LogMessage.e(TAG, contentType.toString())
                return contentType
            }

            override fun contentLength(): Long {
                // Read from the file on each call, so the length reflects the file's size at that
                // moment.
                return file!!.length()
            }

            @Throws(java.io.IOException::class)
            override fun writeTo(sink: BufferedSink) {
                val source = file!!.source()
                try {
                    Buffer().use { buf ->
                        var remaining = contentLength()
                        val total = contentLength()
                        var totalBytes = 0L
                        var readCount: Long
                        // Streams the file in 1 MB chunks, stopping when a retry is shown
                        while (source.read(buf, 1048576L).also { readCount = it } != -1L) {
                            LogMessage.d(" #FileUploadTask ", "File Writting..." + file.name)
                            // On a retry the loop ends without writing the chunk just read.
                            if (mediaUploadService!!.isRetryShown) {
                                break
                            }
                            // Writing readCount bytes drains buf, so each read starts from an
                            // empty buffer.
                            sink.write(buf, readCount)
                            fileSize = contentLength()
                            remaining -= readCount
                            remainingBytes = remaining
                            totalBytes += readCount
                            LogMessage.d(TAG, "source size: ${contentLength()} remaining bytes: " + remainingBytes)
                            // Cancellation is checked after each written chunk. The
                            // CancellationException is not an IOException, so the catch below
                            // wraps it.
                            throwIfCancelled(id, file)
                            notifyUploadProgress(firstTimeCall, totalBytes, total)
                        }
                        firstTimeCall[0] = true
                    }
                } catch (e: Exception) {
                    LogMessage.e(" #FileUploadTask ", "#chat#group#media  write to exception: = ${e.message}")
                    // Re-throwing as IOException lets the HTTP client treat a cancel or any other
                    // failure as an I/O error, with the cause kept.
                    throw e as? IOException ?: IOException(e.message, e)
                } finally {
                    // The file source is closed whether the loop ends, breaks or throws.
                    source.close()
                }
            }
        }
    }

    @Throws(IOException::class)
    private fun throwIfCancelled(id: String, file: File) {
        // Asks the service whether the task with this ID was cancelled, using the same ID passed
        // to createRequestBody.
        if (mediaUploadService!!.isTaskCancelled(id)) {
            LogMessage.d(" #FileUploadTask ", "File Writting canceled..." + file.name)
            throw CancellationException("Upload cancelled")
        }
    }

    private fun notifyUploadProgress(firstTimeCall: BooleanArray, totalBytes: Long, total: Long) {
            // Only passes after the first complete one report, and each report carries the
            // cumulative bytes against the total.
            if (firstTimeCall[0]) {
                uploadCompletedListener!!.onUploadProgressChanged(
                    totalBytes,
                    total,
                    uploadProcessTotalProgressValue
                )
            }
    }

    fun setFileName(fileName: String?) {
        this.fileName = fileName
    }

    fun setMultiPartType(multiPartType: MultiPartType?) {
        this.multiPartType = multiPartType
    }

    fun setRemainingBytes(remainingBytes: Long) {
        this.remainingBytes = remainingBytes
    }

    fun setUploadTaskCompletedListener(uploadCompletedListener: OnUploadCompleted?) {
        this.uploadCompletedListener = uploadCompletedListener
    }

    fun setFileEncryptionKey(fileKey: String) {
        this.fileKey = fileKey
    }

    fun setAWSUploadedRequestResponse(s3FileuploadedRequestResponse: String) {
        this.s3FileuploadedRequestResponse = s3FileuploadedRequestResponse
    }

    /**
     * Forwards the token and request URL straight to the listener without storing them.
     */
    fun setFileUplodingToken(fileToken: String, fileUploadRequestUrl: String?) {
        uploadCompletedListener!!.onMediaFileUploadingToken(fileToken, fileUploadRequestUrl)
    }

    fun compressionSuccess(messageId: String?, compressedPath: String?) {
        uploadCompletedListener!!.onMediaCompressed(messageId, compressedPath)
    }

    fun encryptionSuccess(messageId: String?) {
        uploadCompletedListener!!.onMediaEncrypted(messageId)
    }

    fun setPartiallyUploadedFileEncryptState(uploadFileEncryptState: String) {
        this.uploadFileEncryptState = uploadFileEncryptState
    }

    /**
     * The token stored here becomes fileToken in generateUploadRequestModel.
     */
    fun setUploadedFileTokenAndRequestUrl(fileUploadedUrl: String, uploadRequestResponse: String) {
        this.fileUploadedUrl = fileUploadedUrl
        this.uploadRequestResponse = uploadRequestResponse
    }

    /**
     * Forwards the cumulative transferred bytes and part count; setFileTransferedDetails is the
     * method that stores them.
     */
    fun fileUploadedDataTransfer(fileTransferData: Long, fileTransferPart: Int) {
        LogMessage.d(" #FileUploadTask ", "MediaHelper interface called")
        uploadCompletedListener!!.onMediaUploadDataTransfered(fileTransferData, fileTransferPart)
    }

    fun setFileUploadEncryptedState(encyptedState: String) {
        uploadCompletedListener!!.onMediaUploadEncryptedState(encyptedState)
    }

    fun setFileEncryptKey(encryptKey: String) {
        LogMessage.d(" #FileUploadTask ", "MediaHelper interface called")
        uploadCompletedListener!!.onMediaFileEncryptedKey(encryptKey)
    }

    fun setFileTransferedDetails(fileTransferedData: Long, uploadedFileParts: Int) {
        this.fileTransferedData = fileTransferedData
        this.fileUploadedPartCount = uploadedFileParts
    }

    fun setS3UploadedRequestResponse(requestResponse: String?) {
        // A null response throws before the listener is called.
        uploadCompletedListener!!.onMediaS3UploadRequestResponse(requestResponse!!)
    }

    fun fileEncryptionProgressChange(totalBytes: Long, fileSize: Long) {
        uploadCompletedListener!!.onEncryptionFileProgressChanged(
            totalBytes,
            fileSize,
            uploadProcessTotalProgressValue
        )
    }

    fun fileuploadProgressChange(totalBytes: Long, fileSize: Long) {
        uploadCompletedListener!!.onUploadProgressChanged(totalBytes, fileSize, uploadProcessTotalProgressValue)
    }

    fun copyMediaFileCompleted(docFileToBeUploaded: String?) {
        uploadCompletedListener!!.copyMediaFileCompleted(docFileToBeUploaded)
    }

    fun fileCompressProgressChange(totalBytes: Float, fileSize: Long) {
        uploadCompletedListener!!.onCompressFileProgressChanged(totalBytes, fileSize)
    }

    fun setLargeFileUploadStatus(isLargeFileUpload: Boolean) {
        this.isLargeFileUpload = isLargeFileUpload
    }


    fun setUploadProcessProgressValue(uploadProgressValue: Int) {
        uploadProcessTotalProgressValue = uploadProgressValue
    }

    /**
     * Returns nothing. It stores the listener's value for use by later progress callbacks.
     */
    fun getUploadProgressvalue() {
        uploadProcessTotalProgressValue = uploadCompletedListener!!.onMediaGetUploadTotalProgressValue()
        LogMessage.d(" #FileUploadTask ", "getUploadProgressvalue...$uploadProcessTotalProgressValue")
    }

    /**
     * Sends 30 when the listener reports a positive total and 50 otherwise. The default listener
     * returns 0 and so gets 50.
     */
    fun uploadTotalProgressValueRecalculate() {
        if (uploadCompletedListener!!.onMediaGetUploadTotalProgressValue() > 0) {
            uploadCompletedListener!!.onTotalProgressValueUpdate(30)
        } else {
            uploadCompletedListener!!.onTotalProgressValueUpdate(50)
        }
    }

    /**
     * Names look like "<uuid>_<seconds>.<ext>", with the seconds being epoch milliseconds divided
     * by 1000 and truncated. For TEXTFILE the extension is the text after the last '.' in the
     * file name, and a name with no '.' gives an empty extension.
     */
    fun getFileName(format: MediaFormat?): String? {
        // Example: at 1700000000123 milliseconds an IMAGE name ends in "_1700000000.jpg". A null
        // format returns null, and TEXTFILE needs fileToBeUploaded to be set.
        val uuid = UUID.randomUUID()
        return when (format) {
            MediaFormat.AUDIO -> uuid.toString() + "_" + System.currentTimeMillis() / 1000 + ".aac"
            MediaFormat.IMAGE -> uuid.toString() + "_" + System.currentTimeMillis() / 1000 + ".jpg"
            MediaFormat.VIDEO -> uuid.toString() + "_" + System.currentTimeMillis() / 1000 + ".mp4"
            MediaFormat.TEXTFILE -> uuid.toString() + "_" + System.currentTimeMillis() / 1000 + "." + fileToBeUploaded!!.extension
            else -> null
        }
    }

    /**
     * onApiResponse is the only member without a default. The others either return false or 0, do
     * nothing, or log through TAG.
     */
    interface OnUploadCompleted {
        fun onMediaMessageAvailableOrNot(): Boolean {
            return false
        }

        /**
         * Every failure path in this class calls it with five empty strings. A success passes the
         * media identifier first.
         */
        fun onApiResponse(fileKey: String?, fileSize: String?, data: String?, serverUrl: String?, senderStoreFileUrl : String?)
        fun onMediaCompressed(msgId: String?, path:String?) {}
        fun onMediaEncrypted(msgId: String?) {}
        fun onMediaGetUploadTotalProgressValue(): Int {
            return 0
        }
        fun onMediaFileEncryptedKey(msgId: String?) {}

        fun onTotalProgressValueUpdate(progresRecalculate: Int) {
            LogMessage.i(TAG, "#chat#group#media File Length : total progress value$progresRecalculate")
        }

        fun onMediaS3UploadRequestResponse(requestResponse: String) {}
        fun onMediaUploadEncryptedState(encryptedState: String) {}
        fun onMediaUploadDataTransfered(fileDataTransfer: Long, fileDataTransferPart: Int) {}
        fun copyMediaFileCompleted(copiedFile: String?) {}
        fun onMediaBeginUpload() {}
        fun onMediaFileUploadingToken(fileToken: String, fileUploadRequestUrl: String?) {}
        fun onCompressFileProgressChanged(totalBytes: Float, fileSize: Long) {
            LogMessage.i(TAG, "#chat#group#media File Length : $fileSize;Uploaded:$totalBytes")
        }

        fun onEncryptionFileProgressChanged(totalBytes: Long, fileSize: Long, uploadProgressValue: Int) {
            LogMessage.i(TAG, "#chat#group#media File Length : $fileSize;Uploaded:$totalBytes")
        }

        fun onUploadProgressChanged(totalBytes: Long, fileSize: Long, uploadProgressValue: Int) {
            LogMessage.i(TAG, "#chat#group#media File Length : $fileSize;Uploaded:$totalBytes")
        }
    }

    companion object {
        const val GROUP_ID = "groupId"
        const val MESSAGE_ID = "messageId"
        @JvmField
        val TAG: String = MediaUploadHelper::class.java.simpleName
        @JvmField
        val UPLOAD_ENDPOINT: String = Constants.getBaseUrl() + "media/"
        private val logger = Logger.getLogger(AsynTaskImageCompression::class.java.name)
    }

}
