package com.norroria.media

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import java.io.File

@OptIn(ExperimentalCoroutinesApi::class)
internal suspend fun MediaUploadService.uploadStartbeforeFileCancelledChecked(
    producerScope: ProducerScope<UploadResult>,
    responseModel: MediaUploadResponseModel,
    file: File,
    taskId: String,
    fileName: String,
    helper: MediaUploadHelper
) {
    // The first chunk-upload result is offered, and then the channel is closed.
    producerScope.launch {
        uploadChunkToServer(responseModel, file, taskId, fileName, helper).collect { result ->
            producerScope.offer(result)
            producerScope.close()
        }
    }
    // Suspends until that close, which keeps the launched chunk upload running inside this
    // producer.
    producerScope.awaitClose(UploadCancelAwaitCloseAction)
}
