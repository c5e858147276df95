/*
 * Runs a chunked upload into a producer channel of UploadResult in two layers. The class's invoke
 * checks cancellation and then launches the extension function. That function launches the chunk
 * upload, forwards its first result and closes the channel. A task that is already cancelled, or
 * an IOException, gets a single result with the flag set instead.
 */
package com.norroria.media

import com.norroria.flynetwork.model.media.MediaUploadResponseModel
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import java.io.File
import java.io.IOException

@OptIn(ExperimentalCoroutinesApi::class)
internal suspend fun MediaUploadService.uploadStartbeforeFileCancelledChecked(
    producerScope: ProducerScope<UploadResult>,
    responseModel: MediaUploadResponseModel,
    file: File,
    taskId: String,
    fileName: String,
    helper: MediaUploadHelper
) {
    producerScope.launch {
        uploadChunkFiletoServer(responseModel, file, taskId, fileName, helper).collect { result ->
            producerScope.offer(result)
            producerScope.close()
        }
    }
    producerScope.awaitClose(UploadCancelAwaitCloseAction)
}

internal class UploadStartBeforeFileCancelledChecked(
    private val service: MediaUploadService,
    private val taskId: String,
    private val model: MediaUploadResponseModel,
    private val file: File,
    private val fileKey: String,
    private val helper: MediaUploadHelper
) {

    suspend operator fun invoke(p: ProducerScope<UploadResult>) {
        try {
            if (!service.isTaskCancelled(taskId)) {
                p.launch {  //To upload file in background.
                    service.uploadStartbeforeFileCancelledChecked(p, model, file, taskId, fileKey, helper)
                }
            } else {
                p.offer(UploadResult (taskId, "","", true))
                p.close()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            p.offer(UploadResult (taskId, "",helper.fileKey, true))
            p.close()
        }
        // This outer call and the inner function wait on the same channel, so one close releases
        // both.
        p.awaitClose(UploadCancelAwaitCloseAction)
    }
}
