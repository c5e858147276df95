/*
 * Finishes a large-file encryption. On success it points the helper at the encrypted file, records
 * the key on it and forwards the first result of checkUploadUrlRequest. Otherwise it calls
 * deleteEncryptedFile and emits a single UploadResult with its last flag set to true.
 */
package com.norroria.media

import com.norroria.TAG
import com.norroria.flycommons.LogMessage
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import java.io.File

internal fun MediaUploadService.encryptLargeFileCompleteProcess(taskId: String, mediaUploadHelper: MediaUploadHelper, isSuccess: Boolean, isFailed: Boolean, fileEncryptionPath: String, fileKey: String): Flow<UploadResult> = callbackFlow {
    if (isSuccess && !isFailed) {
            mediaUploadHelper.fileToBeUploaded = File(fileEncryptionPath)
            mediaUploadHelper.encryptionSuccess(fileEncryptionPath)
            mediaUploadHelper.fileEncryptKey = fileKey
            mediaUploadHelper.fileKey = fileKey
            LogMessage.d(" #FileUploadTask ", "File Encryption Completed..")
            launch {
                val fileToUploadFile: File = mediaUploadHelper.fileToBeUploaded!!
                // Only the first upload result is forwarded. Closing right after it ends the
                // awaitClose below.
                checkUploadUrlRequest(taskId,  fileToUploadFile, mediaUploadHelper.generateUploadRequestModel(), mediaUploadHelper).collect { result ->
                    offer(result)
                    close()
                }
            }

    } else {
        // Cancellation and errors both reach this branch, since each leaves isSuccess false.
        deleteEncryptedFile(taskId, fileKey, fileEncryptionPath)
        offer(UploadResult(taskId, "", "", true))
        close()
    }
    awaitClose {  LogMessage.d(TAG, "#chat#group#media #encryptLargeFileCompleteProcess awaitClose called") }
}
