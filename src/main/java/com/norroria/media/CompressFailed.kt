/*
 * On this path, runs the same upload check as the completion path for the listener's video file
 * and sends the first result into the listener's producer channel.
 */
package com.norroria.media

import kotlinx.coroutines.flow.FlowCollector

internal class CompressFailed(
    private val listener: CompressListener
) {
    @OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
    suspend operator fun invoke() {
        var videoFile = listener.videoFile
        var flow = videoFile.service.checkAndUploadFile(videoFile.taskId, videoFile.helper)
        flow.collect(object : FlowCollector<UploadResult> {
            override suspend fun emit(value: UploadResult) {
                listener.producerScope.offer(value)
                listener.producerScope.close()
            }
        })
    }
}
