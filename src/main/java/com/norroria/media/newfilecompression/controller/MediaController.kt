/*
 * Copies a video from the source path to the destination path while reporting to a
 * VideoConvertorListener. If both absolute paths are the same, no copy is made and only
 * onCompressedFile is reported. Otherwise the file is copied in 1 MiB chunks. Cancellation is
 * checked before each read, and the bytes written and the fraction done are reported after each
 * write. The copy ends in exactly one of compressCompleted or compressFailed.
 */
package com.norroria.media.newfilecompression.controller

import com.norroria.media.newfilecompression.helper.VideoEditedInfo
import java.io.File

/**
 * Stand-in for the vendored video compressor, which is not in the tree: with no codec available it
 * copies the video to the destination, reporting progress and honouring cancellation.
 */
class MediaController(
    private val sourcePath: String,
    private val destinationPath: String,
    private val listener: VideoConvertorListener,
    private val videoEditedInfo: VideoEditedInfo?
) {

    interface VideoConvertorListener {
        fun checkConversionCanceled(): Boolean
        fun compressCompleted()
        fun compressFailed()
        fun onCompressedFile()
        fun didWriteData(availableSize: Long, progress: Float)
    }

    fun processVideo() {
        val source = File(sourcePath)
        val destination = File(destinationPath)
        if (source.absolutePath == destination.absolutePath) {
            listener.onCompressedFile()
            return
        }
        try {
            destination.parentFile?.mkdirs()
            val total = source.length()
            var written = 0L
            source.inputStream().use { input ->
                destination.outputStream().use { output ->
                    val buffer = ByteArray(1024 * 1024)
                    while (true) {
                        // A cancel ends in compressFailed, and the partly written destination file
                        // is left in place.
                        if (listener.checkConversionCanceled()) {
                            listener.compressFailed()
                            return
                        }
                        val read = input.read(buffer)
                        if (read == -1) break
                        output.write(buffer, 0, read)
                        written += read
                        // The fraction is of the source size, e.g. 3 MiB of 12 MiB gives 0.25; a
                        // source size of zero reports 1 instead of dividing by zero.
                        listener.didWriteData(written, if (total > 0) written.toFloat() / total else 1f)
                    }
                }
            }
            listener.compressCompleted()
        } catch (e: Exception) {
            listener.compressFailed()
        }
    }
}
