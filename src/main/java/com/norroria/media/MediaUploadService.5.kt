package com.norroria.media

import android.os.SystemClock
import android.util.Log
import com.norroria.flycommons.LogMessage
import com.norroria.media.newfilecompression.controller.MediaController
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch
import java.io.File

class MediaUploadService {

    fun videoFileCompressAndUploadMedia(
        taskId: String,
        uploadHelper: MediaUploadHelper,
        inputPath: String,
        outputPath: String
    ) = callbackFlow {
        try {
            val compressStartTime = SystemClock.uptimeMillis()
            // Compress the video
            val compressListener = object : MediaController.VideoConvertorListener {
                private var availableSize: Long = 0

                // Cancels only if both the shared flag and the task are cancelled; throws if
                // videoEditedInfo is null.
                override fun checkConversionCanceled() = videoEditedInfo!!.canceled && isTaskCancelled(taskId)

                override fun compressCompleted() {

                    LogMessage.d(" #FileUploadTask ","FileCompression_Completed----${SystemClock.uptimeMillis() - compressStartTime}ms")

                    uploadHelper.compressionSuccess(inputPath, outputPath)
                    uploadHelper.fileToBeUploaded = File(inputPath)
                    taskMap?.get(taskId)?.inputPath = inputPath
                    // Launched in the producer scope so the stage can still send into this flow.
                    launch { compressCompletedStage(this@callbackFlow) }
                }

                override fun compressFailed() {
                    LogMessage.e(" #FileUploadTask ", "FileCompression_Failed----")
                    deleteFile(File(inputPath))
                    launch { compressFailedStage(this@callbackFlow) }
                }

                override fun onCompressedFile() {

                    LogMessage.d(" #FileUploadTask ","Is Already Compressed File---${ SystemClock.uptimeMillis() - compressStartTime }ms")

                    launch { onCompressedFileStage(this@callbackFlow) }
                }

                override fun didWriteData(a: Long, f: Float) {
                    availableSize = a
                    uploadHelper.fileCompressProgressChange(f, a)

                    LogMessage.d(" #FileUploadTask ","FileCompression_compressInprogress---available_size---${availableSize}---progres----$f")
                }
            }
            // Cleared first so a flag left set earlier cannot cancel this run.
            videoEditedInfo!!.canceled = false
            MediaController(outputPath, inputPath, compressListener, videoEditedInfo).processVideo()
        } catch (e: Exception) {
            // Failures are only logged; nothing is emitted, and the flow stays open.
            Log.e(" #FileUploadTask ", "Compress Exception $e")
        }
        // Keeps the flow alive until the collector cancels, so launched stages can emit later.
        awaitClose {
            channel.close()
        }
    }

}
