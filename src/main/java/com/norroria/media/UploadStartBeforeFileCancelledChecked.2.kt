package com.norroria.media

import com.norroria.flynetwork.model.media.MediaUploadResponseModel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.launch
import java.io.File
import java.io.IOException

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
            // Only a task that is still live gets uploaded. A cancelled one sends a single result
            // flagged true with an empty key, then closes.
            if (!service.isTaskCancelled(taskId)) {
                p.launch {  //To upload file in background.
                    service.uploadFileInBackground(model, file, fileKey, helper)
                }
            } else {
                p.offer(UploadResult (taskId, "","", true))
                p.close()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            // On an IOException the result carries the helper's fileKey, not the empty key sent on
            // cancellation.
            p.offer(UploadResult (taskId, "",helper.fileKey, true))
            p.close()
        }
        // Nothing here closes the channel on the upload branch, so this suspends until it is
        // closed elsewhere or collection is cancelled.
        p.awaitClose(UploadCancelAwaitCloseAction)
    }
}
