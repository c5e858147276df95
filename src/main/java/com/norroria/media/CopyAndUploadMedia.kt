/*
 * Copies the request's input file to a file chosen by the service, working on an IO coroutine,
 * then runs the service's compression-and-upload flow and forwards its result to the producer. The
 * copy job is stored in service.copyfileJob, and the completion, cancel, storage-error and
 * exception paths each set it back to null. The error and cancel paths offer a cancelled
 * UploadResult with empty data and close the producer; onCancel does so only while the copy
 * coroutine is still active. Meanwhile run suspends in awaitClose until the producer is closed.
 */
package com.norroria.media

import android.widget.Toast
import com.norroria.FlyExtensions
import com.norroria.flycommons.LogMessage
import com.norroria.utils.MediaUtils
import java.io.File
import java.io.InterruptedIOException
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class CopyAndUploadMedia(
    private val service: MediaUploadService,
    private val taskId: String,
    private val request: MediaUploadService.RequestObject,
) {
    suspend fun run(producer: ProducerScope<UploadResult>) {
        // An already cancelled task skips the copy and reports a cancelled result at once.
        if (!service.isTaskCancelled(taskId)) {
            // The copy runs in a new scope on Dispatchers.IO, not in the caller's scope, so it is
            // reached through copyfileJob rather than through the caller's job.
            service.copyfileJob = CoroutineScope(Dispatchers.IO).launch {
                try {

                    // A null inputPath throws here, and the generic Exception catch reports the
                    // task as cancelled.
                    val filePath = request.inputPath!!
                    // The extension keeps its dot, e.g. "/a/IMG.JPG" gives ".JPG", which is
                    // lowercased to ".jpg". A path with no dot makes lastIndexOf return -1, so
                    // substring throws and the generic catch handles it.
                    val ext = filePath.substring(filePath.lastIndexOf('.'))
                    val file = service.resolveUploadFile(request.mediaType, ext.lowercase(Locale.getDefault()))
                    MediaUtils.copy(File(filePath), file, object : MediaCopyOperationLister {

                        override fun onCopyCompleted() {
                            service.copyfileJob = null
                            LogMessage.d(
                                " #FileUploadTask ",
                                "File Copy Completed.."
                            )
                            // The helper and the request are pointed at the copied file, so the
                            // compression and upload that follow read the copy instead of the
                            // original.
                            request.mediaUploadHelper.copyMediaFileCompleted(file?.absolutePath)
                            request.mediaUploadHelper.fileToBeUploaded = file
                            request.inputPath = file?.absolutePath
                            // The callback is not suspending, so collect runs in a child coroutine
                            // launched from the copy coroutine's scope.
                            launch {
                                // Cancellation is checked again because the request may have been
                                // cancelled while the copy was running.
                                if (!request.isCancelled) {
                                    service.checkCompressionAndUploadMedia(taskId, request).collect {
                                        producer.offer(it)
                                        producer.close()
                                    }
                                } else {
                                    producer.offer(UploadResult(taskId, "", "", true))
                                    producer.close()
                                }
                            }
                        }


                        override fun onCancel() {
                            service.copyfileJob = null
                            LogMessage.e(" #FileUploadTask ", "File Copy cancel..")
                            // A cancelled copy job is reported by the CancellationException catch below.
                            if (isActive) {
                                producer.offer(UploadResult(taskId, "", "", true))
                                producer.close()
                            }
                        }

                        override fun onMemoryError() {
                            service.copyfileJob = null
                            LogMessage.e(
                                " #FileUploadTask ",
                                "Not enough storage space on your device. Please free up space in your phone's memory."
                            )
                            // The copy runs on an IO thread, so the Toast is posted to the UI
                            // thread.
                            FlyExtensions.runOnUiThread {
                                Toast.makeText(
                                    service.mContext,
                                    "Not enough storage space on your device. Please free up space in your phone's memory.",
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                            // A storage failure is reported as a cancelled result, just like the
                            // cancel paths.
                            producer.offer(UploadResult(taskId, "", "", true))
                            producer.close()
                        }
                    })

                } catch (e: InterruptedException) {
                    service.copyfileJob = null
                    LogMessage.e(" #FileUploadTask ", "#InterruptedException File Cancelled try to copy $e")
                    producer.offer(UploadResult(taskId, "", "", true))
                    producer.close()
                } catch (e: InterruptedIOException) {
                    service.copyfileJob = null
                    LogMessage.e(" #FileUploadTask ", "#InterruptedIOException File Cancelled try to copy $e")
                    producer.offer(UploadResult(taskId, "", "", true))
                    producer.close()
                } catch (e: CancellationException) {
                    service.copyfileJob = null
                    LogMessage.e(" #FileUploadTask ", "#CancellationException File Cancelled try to copy $e")
                    producer.offer(UploadResult(taskId, "", "", true))
                    producer.close()
                } catch (e: Exception) {
                    service.copyfileJob = null
                    LogMessage.e(" #FileUploadTask ", "#Exception File Cancelled try to copy $e")
                    producer.offer(UploadResult(taskId, "", "", true))
                    producer.close()
                }
            }
        } else {
            LogMessage.e(" #FileUploadTask ", "File Cancelled try to copy..")
            producer.offer(UploadResult(taskId, "", "", true))
            producer.close()
        }
        // Suspends until one of the paths above closes the producer, then AwaitCloseLogger logs
        // the close.
        producer.awaitClose(AwaitCloseLogger)
    }
}
