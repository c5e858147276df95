/*
 * Starts the small-file upload in its own IO-dispatcher coroutine, stores that job on the service,
 * and suspends until the channel is closed.
 */
package com.norroria.media

import com.norroria.flynetwork.model.media.MediaUploadModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.launch

/** The multipart parts of a small media upload. */
typealias SmallMediaFileRequest = MediaUploadModel

@OptIn(ExperimentalCoroutinesApi::class)
internal suspend fun smallMediaFileAPIRequest(channel: ProducerScope<UploadResult>, service: MediaUploadService, taskId : String, model: MediaUploadModel, path: String) {
    // A fresh CoroutineScope makes this job independent of the channel's scope, so closing the
    // channel does not cancel it by itself.
    val job = CoroutineScope(Dispatchers.IO).launch {
        MediaFileUploadCoroutine(service, taskId, model, path, channel).run()
    }
    service.job = job
    channel.awaitClose {
        MediaUploadApiLogger(channel).process("media #chat #UploadMedia #uploadMedia #mediaUploadService small media file request awaitClose called.")
    }
}
