/*
 * Carries on a compress-then-upload task: either compression outcome leads to one upload, whose
 * first result is offered to the producer before the producer is closed.
 */
package com.norroria.media

import com.norroria.flycommons.LogMessage
import java.io.File
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * Uploads the compressed image, or the original when compression failed, and forwards the first
 * result.
 */
class CompressImageAndUploadMediaCallback(
    private val task: CompressImageAndUploadMedia,
    private val producerScope: ProducerScope<UploadResult>
) : AsynTaskImageCompression.ImageCompressionListener {

    override fun onCompressed(mediaId: Int, compressedPath: String) {
        LogMessage.d(" #FileUploadTask ", "Image File Compress Completed..")
        // Points the helper and the task's entry in the service map at the compressed file, so the
        // upload sends that file instead of the input.
        task.helper.compressionSuccess(compressedPath, task.inputPath)
        task.helper.fileToBeUploaded = File(compressedPath)
        task.service.taskMap[task.taskId]?.inputPath = compressedPath
        upload()
    }

    override fun onCompressionFailed(mediaId: Int) {
        LogMessage.e(" #FileUploadTask ", "Image File Compress Failed..")
        // Removes any partial output; the upload then sends the file the helper already holds.
        File(task.outputPath).delete()
        upload()
    }

    private fun upload() {
        producerScope.launch {
            task.service.checkAndUploadFile(task.taskId, task.helper).collect {
                producerScope.offer(it)
                // Closing after the first result means only that one result is forwarded.
                producerScope.close()
            }
        }
    }
}
