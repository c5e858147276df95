/*
 * Runs the upload check for the listener's video file using its task id and helper, and forwards
 * what it emits into the listener's producer channel.
 */
package com.norroria.media

import kotlinx.coroutines.flow.FlowCollector

internal class CompressOnCompressedFile  (
    private val listener: CompressListener
) {
    @OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
    suspend operator fun invoke() {
        //On file compress completed task to call server and upload file
        var videoFile = listener.videoFile
        var flow = videoFile.service. checkAndUploadFile(videoFile.taskId, videoFile.helper)
        flow.collect(object : FlowCollector<UploadResult> {
            override suspend fun emit(value: UploadResult) {
                listener.producerScope.offer(value)
                // Closing right after forwarding tells the channel's consumer that no further
                // upload result will follow.
                listener.producerScope.close()
            }
        })
    }
}
