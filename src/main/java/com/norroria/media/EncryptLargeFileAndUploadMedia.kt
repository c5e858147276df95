/*
 * Encrypts the helper's file into a separate path under a new random key, reading it in 5 MiB
 * chunks and checking for cancellation and reporting progress on each chunk. Whether the loop ends
 * by success, cancellation or error, the streams are closed and encryptLargeFileCompleteProcess is
 * run. Its first result is offered to the caller's channel, and the channel is then closed.
 */
package com.norroria.media

import com.norroria.TAG
import com.norroria.flycommons.FileCryptLib
import com.norroria.flycommons.FlyUtils
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.Prefs
import com.norroria.media.fileUpload.FileUploadTask.ConversionCanceledException
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import java.io.FileInputStream
import java.io.FileOutputStream

@OptIn(ExperimentalCoroutinesApi::class)
internal suspend fun encryptLargeFileAndUploadMedia(channel: ProducerScope<UploadResult>, service: MediaUploadService, taskId: String, mediaUploadHelper: MediaUploadHelper) {
    LogMessage.d(" #FileUploadTask ", "File Encryption Started..")
    var fileEncryptionPath =""
    var isSuccess = false
    var isFailed = false
    var fileInputStream: FileInputStream? = null
    var fileOutputStream: FileOutputStream? = null
    service.recalculateUploadProgress(taskId)
    service.refreshUploadProgress(taskId)
    service.resetUploadHelper(mediaUploadHelper)
        // The key is hashed with getSHA256 to build the cipher, and the same string goes to the
        // completion step, where it is stored on the helper as the file's key.
        val fileKey = FlyUtils.getRandomString(32)
    channel.launch {
        try {
            val fileToUploaded = mediaUploadHelper.fileToBeUploaded!!
            val mediaType = mediaUploadHelper.type ?: "image"
            fileEncryptionPath = service.getMediaEncryptPath(mediaType, fileToUploaded.absolutePath)
            val fileCryptLib = FileCryptLib()
            val iV = Prefs.getString("i_vector")
            val cipher = fileCryptLib.encryptFile(fileCryptLib.getSHA256(fileKey, 32), iV)
            // The buffer holds 5,242,880 bytes. If each read fills it, a 12 MiB file takes three
            // passes, reporting progress of 5, 10 and then 12 MiB out of 12 MiB.
            val bufferSize = (5 * 1024 * 1024).toLong()
            val buffer = ByteArray(bufferSize.toInt())
            //FileInputStream is used to read the file
            fileInputStream = FileInputStream(fileToUploaded)
            //FileOutputStream is used to write the file.
            fileOutputStream = FileOutputStream(fileEncryptionPath)
            //Running count of bytes encrypted so far, used for progress updates.
            var temporaryBufferSize: Long = 0
            var bytesRead = 0
            while (bytesRead != -1) {
                if (service.isTaskCancelled(taskId)) {
                    // Cancellation is checked before every read. The exception lands in the catch
                    // below, which sets isFailed and sends the run down the completion step's
                    // failure branch.
                    throw ConversionCanceledException()
                }
                val read = fileInputStream!!.read(buffer)
                bytesRead = read
                if (read == -1) {
                    break
                }
                temporaryBufferSize += bytesRead
                val update = cipher?.update(buffer, 0, bytesRead)
                fileOutputStream!!.write(update)
                mediaUploadHelper.fileEncryptionProgressChange(temporaryBufferSize, fileToUploaded.length())
            }
            val cipherUpdate = cipher?.doFinal()
            fileOutputStream!!.write(cipherUpdate)
            isSuccess = true
        } catch (ex: Exception) {
            LogMessage.e(" #FileUploadTask ", "File Encryption Exception..$ex")
            isFailed = true
        } finally {
            fileInputStream?.close()
            fileOutputStream?.flush()
            fileOutputStream?.close()
            // Completion runs from finally, so it happens on success, cancellation and error
            // alike. The two flags tell it which case occurred.
            launch {
                service.encryptLargeFileCompleteProcess(taskId, mediaUploadHelper, isSuccess, isFailed, fileEncryptionPath, fileKey).collect { result ->
                    channel.offer(result)
                    channel.close()
                }
            }
        }
    }

    // Keeps the producer suspended until the completion result has been offered and the channel
    // closed.
    channel.awaitClose {
        LogMessage.d(channel.TAG, "#chat#group#media #encryption awaitClose called")
    }
}
