/*
 * Runs a large-file upload on an IO coroutine stored in the service's job field and reports the
 * outcome through the producer channel, which stays open until closed. A listener stored in
 * largeFilecancelListener lets FileUploadTask record error codes, byte counts and part counts, and
 * lets cancellation stop the job. Success sends one result. Failure passes the recorded counters
 * to expireUploadUrlRequest and forwards its results. Exceptions send a result flagged true. Every
 * path clears the shared listener and job before closing.
 */
package com.norroria.media

import android.util.Log
import com.norroria.FlyExtensions
import com.norroria.flycommons.LogMessage
import com.norroria.flynetwork.model.media.MediaUploadResponseModel
import com.norroria.media.fileUpload.FileUploadTask
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

@Suppress("HardCodedStringLiteral")
internal suspend fun MediaUploadService.uploadChunkFileToServer(taskId: String, fileUploadResponse: MediaUploadHelper,
  fileUrlResponse: MediaUploadResponseModel,  file: File,fileName: String,callbackFlow: ProducerScope<UploadResult>
) {
    job = CoroutineScope(Dispatchers.IO).launch {
        // Written by the listener callbacks while uploadFile runs, and read only after it returns
        // false.
        var errorCode = 0
        var fileTransferedData: Long = 0
        var fileuploadedPartCount = 0
        try {
            largeFilecancelListener = object : MediaUploadService.MediaUploadTaskListener {
                // Cancels the shared job only when the service reports this task as cancelled;
                // otherwise the call does nothing.
                override fun cancelJob() {
                    job?.run {
                        if (isTaskCancelled(taskId)) {
                            job?.cancel()
                            return
                        }
                    }
                }

                override fun errorCode(error: Int) {
                    errorCode = error
                }

                override fun fileTransferedData(size: Long, count: Int) {
                    fileTransferedData = size
                    fileuploadedPartCount = count
                }

                override fun uploadTaskCancel(taskId: String): Boolean {
                    return isTaskCancelled(taskId)
                }
            }

            Log.d(" #FileUploadTask ", "Media file url ${fileUploadResponse.fileUploadedUrl}")

            Log.d(" #FileUploadTask ", "File Upload started type ${fileUrlResponse.data!!.storage}..")
            // Marks the task as uploading and refreshes its progress before FileUploadTask is
            // created.
            markServerUploadingStarted(taskId)
            refreshUploadProgress(taskId)

            // Both apiCalls and the listener are force-unwrapped, so a null here throws and is
            // handled by the generic catch below.
            val fileUploadTask= FileUploadTask(apiCalls!!, file, fileUrlResponse, fileUploadResponse, largeFilecancelListener!!,taskId)
            if (fileUploadTask.uploadFile()) {
                Log.d(" #FileUploadTask ", "File Upload Completed..")
                largeFilecancelListener = null
                job = null
                callbackFlow.offer(UploadResult(taskId, fileName, fileUploadResponse.fileKey, false))
                callbackFlow.close()
            } else {
                largeFilecancelListener = null
                job = null
                // Runs as a child of the upload coroutine, passing the error code, byte count and
                // part count recorded by the listener.
                launch {
                    expireUploadUrlRequest(errorCode, fileTransferedData, fileuploadedPartCount, fileUploadResponse, taskId).collect {
                        callbackFlow.offer(it)
                        callbackFlow.close()
                    }
                }
            }
        } catch (e: CancellationException) {
            Log.e(" #FileUploadTask ", "File Upload Exception...$e")
            LogMessage.e(FlyExtensions.getTAG(this),e.toString())
            largeFilecancelListener = null
            job = null
            callbackFlow.offer(UploadResult(taskId, "", fileUploadResponse.fileKey, true))
            callbackFlow.close()
        } catch (e: Exception) {
            Log.e(" #FileUploadTask ", "File Upload Exception...$e")

            LogMessage.e(FlyExtensions.getTAG(this),e.toString())
            largeFilecancelListener = null
            job = null
            callbackFlow.offer(UploadResult(taskId, "", fileUploadResponse.fileKey, true))
            callbackFlow.close()
        }
    }
    callbackFlow.awaitClose {
        Log.d(" #FileUploadTask ", "FileUpload awaitClose called")
    }
}
