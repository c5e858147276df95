/*
 * Uploads one media part to the server and reports the outcome to the producer as a single
 * UploadResult, then closes the producer. Before the call it marks server uploading as started and
 * refreshes progress. A 200 success sends the response body as a non-cancelled result, and every
 * other outcome sends a cancelled result with empty data.
 */
package com.norroria.media

import com.norroria.flycommons.LogMessage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.ProducerScope

class MediaFileUploadCoroutine(
    private val service: MediaUploadService,
    private val taskId: String,
    private val parts: SmallMediaFileRequest,
    private val fileType:String,
    private val producer: ProducerScope<UploadResult>,
) {
    suspend fun run() {
        LogMessage.d(" #FileUploadTask ", "uploadMediaFile Job Started..")

        service.markServerUploadingStarted(taskId)

        try {
            service.refreshUploadProgress(taskId)
            // A null apiCalls throws here and is reported through the generic Exception catch.
            val response = service.apiCalls!!.uploadMediaCallForService(
                parts.file,
                parts.groupId,
                parts.toUser,
                parts.msgId,
                parts.type
            )
            // Both checks must pass, so a successful code such as 201 is still treated as a
            // failure.
            if (response.isSuccessful && response.code().toString() == "200") {
                // The service's listener and job are cleared on success and on a generic
                // exception, but not on a non-200 response or a cancellation.
                service.uploadTaskCancelListener = null
                service.job = null
                LogMessage.d(" #FileUploadTask ", "file upload server response received..")
                // The body is assumed to be non-null, and string() reads the whole body.
                val jsonString = response.body()!!.string()
                producer.offer(UploadResult(taskId, jsonString ?: "", fileType, false))
                producer.close()
            } else {
                LogMessage.d(" #FileUploadTask ", "File Upload Failure..")
                producer.offer(UploadResult(taskId, "", fileType, true))
                producer.close()
            }
        } catch (e: CancellationException) {
            LogMessage.e(" #FileUploadTask ", "Upload Job Cancelled..")
            e.printStackTrace()
            producer.offer(UploadResult(taskId, "", fileType, true))
            producer.close()
        } catch (e: Exception) {
            service.uploadTaskCancelListener = null
            service.job = null
            LogMessage.e(" #FileUploadTask ", "Upload Cancelled With Exception..")
            e.printStackTrace()
            producer.offer(UploadResult(taskId, "", fileType, true))
            producer.close()
        }
    }
}
