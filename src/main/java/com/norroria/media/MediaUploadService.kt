package com.norroria.media

import com.norroria.TAG
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.Prefs
import java.io.File
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class MediaUploadService {

    fun checkAndUploadFile(taskId: String, helper: MediaUploadHelper): Flow<UploadResult> = channelFlow {
        if (isTaskCancelled(taskId)) {
            // A cancelled task still yields exactly one result, with empty strings and the final
            // flag set, instead of an empty flow.
            offer(UploadResult(taskId, "", "", true))
            close()
        } else {
            LogMessage.d(" #FileUploadTask ", "isLargeFile Upload : ${helper.isLargeFileUpload()}")
            if (helper.isLargeFileUpload()) {
                launch {
                    checkAndUploadLargeFile(taskId, helper).collect { result ->
                        offer(result)
                        // Closing after the first result means the caller receives at most one
                        // UploadResult, and later emissions from the inner flow are not forwarded.
                        close()
                    }
                }
            } else {
                launch {
                    checkAndUploadSmallFile(taskId, helper).collect { result ->
                        offer(result)
                        close()
                    }
                }
            }
        }

        // Keeps the flow open until one of the branches above calls close(), so the launched
        // collector has time to deliver its result.
        awaitClose { LogMessage.d(TAG, "#chat#group#media #checkAndUploadFile awaitClose called") }
    }

    fun checkAndUploadLargeMediaFile(taskId: String, helper: MediaUploadHelper): Flow<UploadResult> = channelFlow {
        if (isTaskCancelled(taskId)) {
            offer(UploadResult(taskId, "", "", true))
            close()
        } else if (Prefs.getBoolean("media_encryption") && isEncryptionNeeded(taskId) && !isM4aAudioTask(taskId)) {
            launch {
                encryptLargeFileAndUpload(taskId, helper).collect { result ->
                    offer(result)
                    close()
                }
            }
        } else {
            LogMessage.d(" #FileUploadTask ", "No Need Encryption..")
            launch {
                // Throws if the helper has no file to upload.
                checkUploadUrlRequest(taskId, helper.fileToBeUploaded!!, helper.generateUploadRequestModel(), helper).collect { result ->
                    offer(result)
                    close()
                }
            }
        }

        awaitClose { LogMessage.d(TAG, "#chat#group#media #checkAndUploadLargeMediaFile awaitClose called") }
    }

    /**
     * The flow completes once the launched collector finishes.
     */
    fun checkAndUploadSmallMediaFile(taskId: String, helper: MediaUploadHelper): Flow<UploadResult> = channelFlow {
        launch {
            encryptSmallFileAndUpload(taskId, helper).collect { result ->
                offer(result)
                close()
            }
        }
    }

    fun isTaskCancelled(fileUploadTask: String): Boolean {
        return false
    }

    fun isEncryptionNeeded(fileUploadTask: String): Boolean {
        return false
    }

    fun isM4aAudioTask(fileUploadTask: String): Boolean {
        return false
    }

    fun checkAndUploadLargeFile(fileUploadTask: String, helper: MediaUploadHelper): Flow<UploadResult> {
        return channelFlow { }
    }

    fun checkAndUploadSmallFile(fileUploadTask: String, helper: MediaUploadHelper): Flow<UploadResult> {
        return channelFlow { }
    }

    fun encryptLargeFileAndUpload(fileUploadTask: String, helper: MediaUploadHelper): Flow<UploadResult> {
        return channelFlow { }
    }

    fun encryptSmallFileAndUpload(fileUploadTask: String, helper: MediaUploadHelper): Flow<UploadResult> {
        return channelFlow { }
    }

    fun checkUploadUrlRequest(taskId: String, file: File, generateUploadRequestModel: MediaUploadRequestModel, helper: MediaUploadHelper): Flow<UploadResult> {
        return channelFlow { }
    }


}
