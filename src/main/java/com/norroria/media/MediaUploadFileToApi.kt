/*
 * Starts one task's upload into a producer channel of UploadResult and keeps the channel open
 * until a result has been sent. If the task is already cancelled, it sends a result with empty
 * strings and the flag set. Otherwise it installs a cancel listener, builds a multipart body
 * through the helper and launches a coroutine that forwards the first upload result and closes the
 * channel. An IOException raised while building clears the listener and job and sends a flagged
 * result that carries the file name.
 */
package com.norroria.media

import com.norroria.TAG
import com.norroria.flynetwork.model.media.MediaUploadModel
import com.norroria.flycommons.LogMessage
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import java.io.IOException

@OptIn(ExperimentalCoroutinesApi::class)
internal suspend fun MediaUploadService.uploadMediaFileToApi(
    producerScope: ProducerScope<UploadResult>,
    taskId: String,
    helper: MediaUploadHelper,
    fileName: String
) {

    if (!isTaskCancelled(taskId)) {

        LogMessage.d(" #FileUploadTask ", "uploadMediaFileToApi getting Started..")
        try {
            // Each check asks cancelJobIfTaskCancelled for this taskId at the time it is called.
            uploadTaskCancelListener = object : MediaUploadService.MediaUploadTaskCancelListener {
                override fun checkConversionCanceled(): Boolean {
                    LogMessage.d(" #FileUploadTask ", "Upload cancellation checking..")
                    return cancelJobIfTaskCancelled(taskId)
                }
            }

            val model: MediaUploadModel = helper.generateMultiPartRequestBody(taskId)

            // Only the synchronous steps above reach the catch below; an exception inside this
            // launched coroutine does not.
            producerScope.launch {
                uploadFileWithUploadModel(model, taskId, fileName).collect { result ->
                    producerScope.offer(result)
                    // Closing right after the first value ends the channel on the first result,
                    // which lets awaitClose below return.
                    producerScope.close()
                }

            }

        } catch (ex: IOException) {
            uploadTaskCancelListener = null
            job = null
            ex.printStackTrace()
            producerScope.offer(
                UploadResult(
                    taskId,
                    "",
                    fileName,
                    true
                )
            )

            producerScope.close()
        }
    } else {
        producerScope.offer(
            UploadResult(
                taskId,
                "",
                "",
                true
            )
        )
        producerScope.close()
    }

    // Whichever branch ran, the function stays suspended here until the channel is closed or
    // cancelled.
    producerScope.awaitClose { LogMessage.d(producerScope.TAG, "#chat#group#media awaitClose called") }

}
