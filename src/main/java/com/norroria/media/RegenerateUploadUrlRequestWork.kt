package com.norroria.media

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.collect

/**
 * Asks for a new upload URL for the task's file and forwards the first result.
 */
internal class RegenerateUploadUrlRequestWork(
    private val service: MediaUploadService,
    private val taskId: String,
    private val helper: MediaUploadHelper,
    private val producer: ProducerScope<UploadResult>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        service.uploadUrlRequestToServer(taskId, helper.fileToBeUploaded!!, helper.generateUploadRequestModel(), helper).collect {
            producer.offer(it)
            producer.close()
        }
    }
}
