package com.norroria.media

import android.content.Context
import android.util.Log
import com.norroria.TAG
import com.norroria.flycommons.FileEncryptDecryptLib
import com.norroria.flycommons.FlyUtils
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.Prefs
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

class MediaUploadService(private val context: Context) : FileUploadTask {

    /**
     * uploadHelper must be a MediaUploadHelper. The flow emits one result and then closes.
     */
    override fun uploadFile(taskId: String, uploadHelper: FileUpload.FileUploadHelper) = callbackFlow<UploadResult> {
        supervisorScope {
            val helper = uploadHelper as MediaUploadHelper
            if (helper.isEncryptionRequired) {
                encryptSmallFileAndUploadMedia(taskId, helper).collect{ uploadResult ->
                    offer(uploadResult)
                    close()
                }
            } else {
                uploadFileToApi(taskId, helper).collect{ uploadResult ->
                    offer(uploadResult)
                    close()
                }
            }
        }

        // awaitClose holds the flow open until close() follows the single result; callbackFlow
        // throws IllegalStateException if its block returns without it.
        awaitClose {
            /* no-op */
        }
    }

    private fun CoroutineScope.encryptSmallFileAndUploadMedia(
        taskId: String,
        helper: MediaUploadHelper
    ) = callbackFlow<UploadResult> {
        if (!isTaskCancelled(taskId)) {
            LogMessage.d(" #FileUploadTask ", "File Encryption Started..")
            changeTaskStatus(taskId)
            registerTaskId(taskId)
            // 32-character random key used to encrypt this file
            val sSKey = FlyUtils.getRandomString(32)
            launch {
                var isEncrypted = false
                try {
                    val sourceFile = helper.fileToBeUploaded!!
                    // The extension keeps its dot and is lowercased, so "photo.JPG" gives ".jpg".
                    val fileExtension = sourceFile.path.substring(sourceFile.path.lastIndexOf('.')).toLowerCase()
                    // A null type falls back to "image".
                    val destFile = getDestinationFile(helper.type ?: "image", fileExtension)

                    // The key is stored on the helper before encryption, so a later failure still
                    // reports it.
                    helper.fileKey = sSKey
                    val encryptDecryptLib = FileEncryptDecryptLib()

                    val fis = FileInputStream(sourceFile)
                    // Reads the whole file into one array, so its length must fit in an Int.
                    val temp = ByteArray(sourceFile.length().toInt())
                    fis.read(temp)
                    val encodedFileData =
                        encryptDecryptLib.encryptFile(temp, encryptDecryptLib.getSHA256(sSKey, 32), Prefs.getString("i_vector"))
                    val fos = FileOutputStream(destFile)
                    fos.write(encodedFileData)
                    fis.close()
                    fos.close()
                    // From here on the encrypted copy is uploaded, not the original file.
                    helper.fileToBeUploaded = destFile
                    isEncrypted = true

                } catch (e: Exception) {
                    LogMessage.e(TAG, "#chat#group#media exception occurred on encryption: $e")
                }
                finally {
                    // Upload starts only after encryption succeeded. Any exception above, such as
                    // a null source file, instead ends the flow with a cancelled result carrying
                    // helper.fileKey as it stands.
                    if (isEncrypted) {
                        launch {
                            uploadMediaFileToApi(taskId, sSKey, helper).collect{ uploadResult ->
                                offer(uploadResult)
                                close()
                            }
                        }
                    } else {
                        offer(UploadResult(taskId, "", helper.fileKey, isCancelledResult = true))
                        close()
                    }
                }
            }
        } else {
            // A task cancelled before it starts is never encrypted and reports an empty key.
            offer(UploadResult(taskId, "", "", isCancelledResult = true))
            close()
        }

        awaitClose {
            LogMessage.d(TAG, "#chat#group#media #encryption awaitClose called")
        }
    }

    private fun expireUploadUrlRequest(
        errorCode: Int,
        currentTransferData: Long,
        partCount: Int,
        helper: MediaUploadHelper,
        taskId: String
    ) = callbackFlow<UploadResult> {
        // 404 and 403 mean the upload url has expired, so a new one is requested
        if (errorCode != 404 && errorCode != 403) {
            Log.d(" #FileUploadTask ", "File Upload Failure..")
            // Any other error code ends the upload as cancelled, with no retry.
            offer(UploadResult(taskId, "", helper.fileKey, isCancelledResult = true))
            close()
        } else {
            Log.d(" #FileUploadTask ", "Upload Url Expired errorCode $errorCode..")
            Log.d(" #FileUploadTask ", "Before Expire Transfer Data..  " + currentTransferData + " PartCount " + partCount)
            resetUploadUrl(helper)
            launch {
                regenerateUploadUrlRequest(taskId, helper).collect {
                    offer(it)
                    close()
                }
            }
        }

        awaitClose {
            LogMessage.d(" #FileUploadTask ", "FileUpload Expired awaitClose called")
        }
    }

    private fun regenerateUploadUrlRequest(
        taskId: String,
        helper: MediaUploadHelper
    ) = callbackFlow<UploadResult> {
        launch {
            val file = helper.fileToBeUploaded!!
            val model = helper.generateUploadRequestModel()
            uploadUrlRequestToServer(taskId, file, model, helper).collect{
                offer(it)
                close()
            }
        }

        awaitClose {
            LogMessage.d(" #FileUploadTask ", "FileUpload Regenerate Request awaitClose called")
        }
    }
}
