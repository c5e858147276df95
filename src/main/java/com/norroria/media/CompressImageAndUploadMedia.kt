package com.norroria.media

import com.norroria.flycommons.LogMessage
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

class CompressImageAndUploadMedia(
    private val service: MediaUploadService,
    private val inputPath: String,
    private val outputPath: String,
    private val helper: MediaUploadHelper,
    private val taskId: String
) {
    suspend fun run(producerScope: ProducerScope<UploadResult>) {
        // Quality is set on the shared compressor object before compressing, so it also applies to
        // any later compression.
        AsynTaskImageCompression.setCompressionQuality(95)
        AsynTaskImageCompression.compress(
            inputPath,
            outputPath,
            CompressImageAndUploadMediaCallback(this, producerScope)
        )
        // Keeps run suspended until the compression callback closes the channel or the scope is
        // cancelled; the block runs once at that point.
        producerScope.awaitClose {
            LogMessage.d(" #FileUploadTask ", " #copy awaitClose called")
        }
    }
}
