package com.norroria.media

import com.norroria.media.newfilecompression.controller.MediaController
import kotlinx.coroutines.channels.ProducerScope

/**
 * A video compression listener that knows its upload task; each stage uploads the resulting file
 * and reports into the flow it is given.
 */
abstract class CompressListener(val videoFile: VideoFile) : MediaController.VideoConvertorListener {

    class VideoFile(val service: MediaUploadService, val taskId: String, val helper: MediaUploadHelper)

    lateinit var producerScope: ProducerScope<UploadResult>

    internal suspend fun compressCompletedStage(producer: ProducerScope<UploadResult>) {
        producerScope = producer
        CompressCompleted(this)()
    }

    internal suspend fun compressFailedStage(producer: ProducerScope<UploadResult>) {
        producerScope = producer
        CompressFailed(this)()
    }

    internal suspend fun onCompressedFileStage(producer: ProducerScope<UploadResult>) {
        producerScope = producer
        CompressOnCompressedFile(this)()
    }
}
