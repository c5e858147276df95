/*
 * Compresses the image at inputPath into outputPath at quality 95. Results go to a callback bound
 * to this object and the producer, and run then suspends until that producer is closed.
 */
package com.norroria.media

import com.norroria.flycommons.LogMessage
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

class CompressImageAndUploadMedia(
    val service: MediaUploadService,
    val inputPath: String,
    val outputPath: String,
    val helper: MediaUploadHelper,
    val taskId: String
) {
    suspend fun run(producerScope: ProducerScope<UploadResult>) {
        // The quality is set on the shared compression object just before compress, so this call
        // uses 95.
        AsynTaskImageCompression.setCompressionQuality(95)
        AsynTaskImageCompression.compress(
            inputPath,
            outputPath,
            CompressImageAndUploadMediaCallback(this, producerScope)
        )
        // Keeps run suspended until the compression callback closes the producer; without it run
        // would return before any result is reported.
        producerScope.awaitClose {
            LogMessage.d(" #FileUploadTask ", " #copy awaitClose called")
        }
    }
}
