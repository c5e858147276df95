package com.norroria.media

import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.Prefs
import com.norroria.getTAG
import com.norroria.utils.MediaUtils
import java.io.File
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * Each method returns a flow that delivers one UploadResult. The first value is offered and the
 * channel is closed at once.
 */
class MediaUploadService {

    fun checkAndUploadSmallMediaFile(filePath: String, mediaUploadHelper: MediaUploadHelper): Flow<UploadResult> {
        return channelFlow {
            // A cancelled task skips the upload and emits a single result immediately.
            if (!isTaskCancelled(filePath)) {
                // The "media_encryption" preference selects the encrypting path. Otherwise
                // uploadMediaFileToApi is called with an empty string.
                if(Prefs.getBoolean("media_encryption")) {
                    launch {  encryptSmallFileAndUpload(filePath = filePath, mediaUploadHelper).collect {
                        // Closing right after the first offer ends the flow with this result.
                        offer(it)
                        close()
                    }
                    }
                } else {
                    launch { uploadMediaFileToApi(filePath = filePath, "", mediaUploadHelper)
                        .collect {
                            offer(it)
                            close()
                        }
                    }
                }
            } else {
                offer(UploadResult(filePath, "", "",true))
                close()
            }
            // awaitClose keeps the producer suspended until close() runs, then logs that the flow
            // ended.
            awaitClose {
                LogMessage.d(getTAG(), "#chat#group#media #checkAndUploadSmallMediaFile awaitClose called")
            }
        }
    }

    fun checkCompressionAndUploadMedia(requestObject: RequestObject,
                                       fileKey: String
    ): Flow<UploadResult> {
        return channelFlow {
            launch {
                if (isCompressionNeeded(requestObject)) {
                    LogMessage.d(" #FileUploadTask ", "Compression Needed input Path "+requestObject.inputPath)
                    if (requestObject.mediaType == "image") {
                        // outputPath must be set before it is copied to the helper and passed on
                        // with !!. A null inputPath throws here.
                        requestObject.outputPath = MediaUtils.getImageFilePath(
                            requestObject.inputPath!!,this@MediaUploadService
                        )
                        requestObject.mediaUploadHelper.fileCompressedToBeSaved = requestObject.outputPath

                        compressImageAndUpload(
                            fileKey,
                            requestObject.inputPath!!,
                            requestObject.outputPath!!,
                            requestObject.mediaUploadHelper

                        ).collect{
                            offer(it)
                            close()
                        }
                    } else {
                        requestObject.outputPath = MediaUtils.getVideoFilePath(
                            requestObject.inputPath!!,this@MediaUploadService
                        )
                        requestObject.mediaUploadHelper.fileCompressedToBeSaved = requestObject.outputPath

                        compressVideoAndUpload(
                            fileKey,
                            requestObject.inputPath!!,
                            requestObject.outputPath!!,
                            requestObject.mediaUploadHelper
                        ).collect{
                            offer(it)
                            close()
                        }
                    }
                } else {
                    LogMessage.d(" #FileUploadTask ", "No need compression input Path "+ requestObject.inputPath)
                    // Without compression, the original input file is registered with the helper
                    // before uploadMedia runs.
                    requestObject.mediaUploadHelper.setFileToBeUploaded(File(requestObject.inputPath!!))
                    uploadMedia(fileKey, requestObject.mediaUploadHelper).collect {
                        offer(it)
                        close()
                    }
                }

            }
            awaitClose {
                LogMessage.d(getTAG(), "#chat#group#media #compressAndUploadMedia awaitClose called")
            }
        }
    }

}
