/*
 * Runs the upload check for the listener's video file and passes each result it emits into the
 * listener's producer channel.
 */
package com.norroria.media

import kotlinx.coroutines.flow.FlowCollector

internal class CompressCompleted(
    private val listener: CompressListener
) {
    @OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
    suspend operator fun invoke() {
        var videoFile = listener.videoFile
        var flow = videoFile.service.checkAndUploadFile(videoFile.taskId, videoFile.helper)
        flow.collect(object : FlowCollector<UploadResult> {
            override suspend fun emit(value: UploadResult) {
                listener.producerScope.offer(value)
                // Closing after the first value ends the channel, so its consumer receives at most
                // one result.
                listener.producerScope.close()
            }
        })
    }
}
