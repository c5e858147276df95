package com.norroria.media

import android.util.Log
import com.norroria.FlyExtensions
import com.norroria.flycommons.LogMessage
import com.norroria.flynetwork.model.media.MediaUploadRequestModel
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class MediaUploadService {

    /**
     * Returns a flow that emits one UploadResult and then closes; every branch below offers a
     * single result before calling close().
     */
    fun compressImageAndUploadMedia(uploadIdentifier: String, helper: MediaUploadHelper): Flow<UploadResult>? {
        return callbackFlow {
            // Registered first so the taskMap lookup by uploadIdentifier after compression finds
            // this task.
            addTaskMap(uploadIdentifier, helper)
            val filePath = helper.getFilePath()
            val file = File(filePath)
            val requestModel = helper.generateUploadRequestModel()
            if (requestModel != null) {
                // Keeps a file already set on the helper and falls back to the original path only
                // when none is set.
                if (helper.fileToBeUploaded == null) helper.fileToBeUploaded = File(filePath)
                // GIFs skip compression. The extension check is case-sensitive, so only a
                // lowercase "gif" is excluded.
                if (isImage(filePath) && !file.extension.equals("gif")) {
                    LogMessage.d(" #FileUploadTask ", "Processing to Image Compression..")
                    val resourcePath = helper.resourcePath
                    val imageCompressionListener = object : AsynTaskImageCompression.ImageCompressionListener {

                        override fun onCompressed(mediaId: Int, compressedPath: String) {
                            LogMessage.d(" #FileUploadTask ", "Image File Compress Completed..")
                            helper.compressionSuccess(compressedPath, uploadIdentifier)
                            helper.fileToBeUploaded = File(compressedPath)
                            // The task entry now points at the compressed file rather than the
                            // original.
                            taskMap?.get(uploadIdentifier)?.inputPath = compressedPath
                            launch {
                                // Only the first result is forwarded, because close() runs right
                                // after the first offer.
                                checkAndUploadFile(uploadIdentifier, helper).collect { uploadResult ->
                                    offer(uploadResult)
                                    close()
                                }
                            }
                        }

                        override fun onCompressionFailed(mediaId: Int) {
                            LogMessage.e(" #FileUploadTask ", "Image File Compress Failed..")
                            deleteFile(File(filePath))
                            launch {
                                checkAndUploadFile(uploadIdentifier, helper).collect { uploadResult ->
                                    offer(uploadResult)
                                    close()
                                }
                            }
                        }
                    }

                    val asynTaskImageCompression = AsynTaskImageCompression(
                        resourcePath,
                        file,
                        file,
                        30,
                        imageCompressionListener
                    )
                    with(Dispatchers.IO) { asynTaskImageCompression.compressImage() }
                } else {
                    launch {
                        checkAndUploadFile(uploadIdentifier, helper).collect { uploadResult ->
                            offer(uploadResult)
                            close()
                        }
                    }
                }
            } else {
                // With no request model, nothing is uploaded. The result carries empty strings and
                // a true flag, the same shape as the cancelled result.
                offer(UploadResult(uploadIdentifier, "", "", true))
                close()
            }

            // callbackFlow requires awaitClose. It holds the flow open until a branch calls
            // close(), including after an asynchronous compression callback.
            awaitClose {
                LogMessage.d(
                    FlyExtensions.getTAG(this),
                    "#chat#group#media #image#compression awaitClose called"
                )
            }
        }
    }

    // Resumes with the stored upload URL response when available, otherwise requests a new upload URL.
    private fun checkNeedToGetUploadUrlRequest(
        taskId: String,
        helper: MediaUploadHelper,
        file: File,
        requestModel: MediaUploadRequestModel
    ): Flow<UploadResult> = callbackFlow {
        // A cancelled task emits the empty result without any network request.
        if (!isTaskCancelled(taskId)) {
            // Resuming needs both a stored uploaded URL and a non-empty stored response. If either
            // is missing, a fresh upload URL is requested.
            if (helper.fileUploadedUrl.isNotEmpty() && helper.uploadRequestResponse?.isNotEmpty() == true) {
                Log.d(" #FileUploadTask ", "onResume File Upload started..")
                val uploadRequestResponse = parseUploadResponse(helper.uploadRequestResponse)
                if (uploadRequestResponse != null) {
                    launch {
                        uploadFileStartBeforeCancelCheck(uploadRequestResponse, file, taskId, helper.uploadRequestResponse, helper).collect { uploadResult ->
                            offer(uploadResult)
                            close()
                        }
                    }
                } else {
                    // The stored response could not be parsed, so a new URL is requested using the
                    // helper's current file and a newly generated request model.
                    Log.d(" #FileUploadTask ", "File Upload Requested Url getting Process..")
                    launch {
                        uploadUrlRequestToServer(taskId, helper.fileToBeUploaded!!, helper.generateUploadRequestModel(), helper).collect { uploadResult ->
                            offer(uploadResult)
                            close()
                        }
                    }
                }
            } else {
                Log.d(" #FileUploadTask ", "File Upload Requested Url getting Process..")
                launch {
                    uploadUrlRequestToServer(taskId, file, requestModel, helper).collect { uploadResult ->
                        offer(uploadResult)
                        close()
                    }
                }
            }
        } else {
            offer(UploadResult(taskId, "", "", true))
            close()
        }

        awaitClose {
            LogMessage.d(
                FlyExtensions.getTAG(this),
                "File Upload onResume Or RequestUrl awaitClose called"
            )
        }
    }

}
