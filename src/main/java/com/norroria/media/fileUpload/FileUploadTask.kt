/*
 * Uploads a local file to remote storage in fixed-size chunks, one presigned URL per chunk index,
 * then finalizes the upload with a commit request. uploadFile opens the stream and skips any bytes
 * already sent by an earlier attempt, using state kept in MediaUploadHelper. processFileChunks
 * then sends each chunk through sendChunkToServer, and fileCommitProcess decides whether and how
 * to commit. After each successful chunk the byte counts, progress and, for non-oracle storage,
 * the collected ETag list are written back to the helper so a later task can resume. The listener
 * is polled for cancellation before every read and before the commit, and the shared cancelled
 * flag blocks the commit.
 */
package com.norroria.media.fileUpload

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.norroria.flycommons.LogMessage
import com.norroria.flynetwork.ApiCalls
import com.norroria.flynetwork.model.media.AwsFileCommitRequestModel
import com.norroria.flynetwork.model.media.AwsFileUploadRequestModel
import com.norroria.flynetwork.model.media.MediaUploadResponseModel
import com.norroria.media.MediaUploadHelper
import com.norroria.media.MediaUploadService
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import retrofit2.Response
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.lang.reflect.Type
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * One instance drives one upload run; the var fields below are progress state that uploadFile and
 * its helpers mutate in order, starting from zero or from the resumed values.
 */
class FileUploadTask(val apiCalls: ApiCalls, val file: File, val requestUrlResponsemodel: MediaUploadResponseModel, val mediaUploadHelper: MediaUploadHelper, val uploadTaskListener: MediaUploadService.MediaUploadTaskListener, val taskId: String) {
    /**
     * The non-null assertion throws at construction if the response model has no data.
     */
    var commitUrl = requestUrlResponsemodel.data!!.commitUrl
    private var cancelled = false
    /**
     * Holds the count from the last read; -1 means end of stream was reached, and
     * processFileChunks then returns true without reading again.
     */
    var bytesRead = 0
    /**
     * Bytes confirmed uploaded, including any offset restored by resumeFromTransferred.
     */
    var writtedData = 0L
    /**
     * Zero-based index into uploadUrls and the part index stored with each ETag;
     * buildCommitRequest adds one when committing.
     */
    var chunkNumber = 0
    /**
     * Stays equal to file length minus writtedData after each successful chunk.
     */
    var remaining = 0L
    var fis: FileInputStream? = null
    var isProcessCompleted = false

    private val LOG_TAG = " #FileUploadTask "
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes per read at most, so a 12 MiB file is sent as reads of up
     * to 5, 5 and 2 MiB, needing three upload URLs.
     */
    private val chunkSize = 5 * 1024 * 1024
    var uploadUrls = requestUrlResponsemodel.data!!.uploadUrls
    var fileS3UploadRequestList = ArrayList<AwsFileUploadRequestModel>()
    /**
     * Compared as a string with the status in the AWS commit response body.
     */
    private val STATUS_SUCCESS = "200"

    /**
     * Returns the result of fileCommitProcess, or false at once if the file is missing; any
     * exception while reading sets cancelled, so the commit step then returns false.
     */
    suspend fun uploadFile(): Boolean {
        return withContext(Dispatchers.IO) {
            if (!file.exists()) {
                LogMessage.e(LOG_TAG, "File not found.")
                return@withContext false
            }
            LogMessage.d(LOG_TAG, "File Upload File Path..." + file.absolutePath)
            try {
                fis = FileInputStream(file)
                LogMessage.d(LOG_TAG,"Total URL---------" + uploadUrls!!.size)
                remaining = file.length()
                // Must run after remaining is set to the full length, because it subtracts the
                // already sent bytes from it.
                resumeFromTransferred()
                LogMessage.d(LOG_TAG,"Starting_Chunk_Number--------$chunkNumber   Starting Writed Data  $writtedData Total File Size---------" + file.length())
                // A resumed run that is already past the last URL or the last byte skips reading
                // and goes straight to the commit.
                isProcessCompleted = if(chunkNumber >= uploadUrls!!.size || writtedData >= file.length()) {
                    true
                }else {
                    processFileChunks()
                }
            } catch (e: java.lang.Exception) {
                LogMessage.e(LOG_TAG,"Exception $e")
                cancelled = true
            } finally {
                // The stream is closed in finally, so it is released before the commit call even
                // on failure.
                fis?.let { closeStream(it) }
            }
            fileCommitProcess()
        }
    }

     /**
      * Runs only when storage is set and does not contain "oracle". It appends the response ETag
      * with the zero-based chunk index and stores the whole list as JSON in the helper for resume.
      * Errors are only logged, so the chunk still counts as sent.
      */
     internal fun storeS3UploadedPart(response: Response<*>, chunkNumber: Int) {
        try {
            if(requestUrlResponsemodel.data!!.storage != null && !requestUrlResponsemodel.data!!.storage!!.contains("oracle")){
                val etag = response.headers()["ETag"]
                fileS3UploadRequestList.add(AwsFileUploadRequestModel(etag, chunkNumber))
                val uploadedPart = Gson().toJson(fileS3UploadRequestList)
                mediaUploadHelper.s3UploadedRequestResponse = uploadedPart
                LogMessage.d(LOG_TAG, "S3 uploaded file part stored successfully...")
            }
        } catch (e: Exception) {
            LogMessage.e(LOG_TAG, "S3 uploaded file part store Exception ${e}")
        }
    }

    /**
     * Throws a RuntimeException subclass, which commitRequestToServer catches and turns into
     * false.
     */
    private  fun checkCancelTask() {
        if(uploadTaskListener.uploadTaskCancel(taskId)) {
            cancelled = true
            throw ConversionCanceledException()
        }
    }

    /**
     * Reads sequentially from the current stream position and uploads each chunk before reading
     * the next. A failed chunk returns false without setting cancelled; isProcessCompleted then
     * stays false, so no commit happens. Exceptions, including the cancellation exceptions thrown
     * here, set cancelled and return false.
     */
    private suspend fun processFileChunks(): Boolean {
        return try {
            val buffer = ByteArray(chunkSize)
            if (bytesRead == -1) {
                true // Last chunk already processed
            } else {
                while (true) {
                    // A file deleted in the middle of the upload is treated as a cancellation.
                    if (!file.exists()) {
                        LogMessage.e(LOG_TAG, "File not found...")
                        throw ConversionCanceledException()
                    }
                    cancelWithLog()
                    // Reading continues where the previous read or the resume skip left the
                    // stream.
                    bytesRead = fis!!.read(buffer)
                    if (bytesRead == -1) {
                        LogMessage.d(LOG_TAG, "Last Chunk Checking "+remaining)
                        // At end of stream, progress is reported as full.
                        mediaUploadHelper.fileuploadProgressChange(file.length(), file.length())
                        break
                    }else {
                        LogMessage.d(LOG_TAG, "Chunk prepared starting $chunkNumber TaskID $taskId")
                        // Trimming to bytesRead keeps a short final chunk from carrying stale
                        // bytes left in the buffer by the previous read.
                        val chunkDataToSend = copyChunk(buffer, bytesRead)
                        val chunkResponse = sendChunkToServer(apiCalls, chunkDataToSend, chunkNumber)

                        if(chunkResponse) {
                            // Example: after the first chunk of a 12,582,912-byte file,
                            // writtedData is 5,242,880 and remaining is 7,340,032.
                            writtedData +=  bytesRead
                            remaining -=  bytesRead
                            LogMessage.d(LOG_TAG, "Chunk data size ${chunkDataToSend.size}")
                            LogMessage.d(LOG_TAG,"Response Success $chunkNumber Writted Data  $writtedData  remaining Data  $remaining   file length  ${file.length()}")
                            // Stores the bytes sent and the index of the last completed chunk;
                            // resumeFromTransferred later starts at that index plus one.
                            mediaUploadHelper.fileUploadedDataTransfer(writtedData, chunkNumber)
                            mediaUploadHelper.setRemainingBytes(remaining)
                            mediaUploadHelper.fileuploadProgressChange(writtedData, file.length())
                            chunkNumber++
                        } else {
                            // chunkNumber - 1 is the index of the last chunk that succeeded.
                            uploadTaskListener.fileTransferedData(writtedData, chunkNumber-1)
                            LogMessage.d(LOG_TAG, "Failed to upload chunk $chunkNumber")
                            return false
                        }
                    }
                }
                true
            }
        } catch (e: CancellationException) {
            LogMessage.e(LOG_TAG, "Cancellation Exception $e")
            cancelled = true
            false
        } catch (e: RuntimeException) {
            LogMessage.e(LOG_TAG, "Runtime Exception $e")
            cancelled = true
            false
        } catch (e: Exception) {
            LogMessage.e(LOG_TAG, "Exception $e")
            cancelled = true
            false
        }
    }

    /**
     * Wraps a blocking upload call in a suspend point. It launches the call on a new IO scope and
     * resumes the continuation with true only for a successful response while the task is not
     * cancelled. The stored ETag is recorded before resuming.
     */
    suspend fun sendChunkToServer(apiCalls: ApiCalls, chunkData: ByteArray, chunkNumber: Int): Boolean {
        return suspendCancellableCoroutine { cancellableContinuation ->
            val coroutineScope = CoroutineScope(Dispatchers.IO)
            val job = coroutineScope.launch {
                try {
                    val requestBody =
                        RequestBody.create("application/octet-stream".toMediaTypeOrNull(), chunkData)
                    // An index beyond the URL list throws a RuntimeException, which is caught
                    // below and yields false.
                    val uploadUrlChunk = uploadUrls!![chunkNumber]
                    val response = apiCalls.uploadBinaryData(uploadUrlChunk, requestBody)
                    if(!response!!.isSuccessful) {
                        uploadTaskListener.errorCode(response.code())
                        LogMessage.d(LOG_TAG,"Failed to upload chunk $chunkNumber error code ${response.code()}")
                        cancellableContinuation.resume(false, null)
                    }else if(cancelled){
                        LogMessage.d(LOG_TAG, "Cancelled task success response skip..")
                        cancellableContinuation.resume(false, null)
                    }else {
                        storeS3UploadedPart(response, chunkNumber)
                        cancellableContinuation.resume(true, null)
                    }
                } catch (e: RuntimeException) {
                    e.printStackTrace()
                    cancellableContinuation.resume(false, null)
                } catch (e: IOException) {
                    e.printStackTrace()
                    cancellableContinuation.resume(false, null)
                }
            }

            // Cancelling the waiting caller also cancels the launched upload job.
            cancellableContinuation.invokeOnCancellation {
                // Handle cancellation by cancelling the coroutine job
                job.cancel()
            }
        }
    }

     /**
      * Syncs the descriptor, then closes the stream; IO errors are printed and not rethrown.
      */
     private fun closeStream(stream: FileInputStream) {
        try {
            stream.fd.sync()
            stream.close()
            LogMessage.d(LOG_TAG, "File inputStream Closed..")
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * The helper's stored byte count drives the resume. Example: 10,485,760 bytes with part count
     * 1 skips that many bytes, sets chunkNumber to 2, and leaves remaining at 2,097,152 for a 12
     * MiB file. The earlier ETags are reloaded from the helper.
     */
    private fun resumeFromTransferred() {
        val remainingData = mediaUploadHelper.fileTransferedData
        if(remainingData > 0) {
            fis!!.skip(remainingData)
            chunkNumber = mediaUploadHelper.fileUploadedPartCount + 1
            writtedData = remainingData
            remaining -= remainingData
            parseS3UploadedParts(mediaUploadHelper.s3FileuploadedRequestResponse)
        }
    }

    private fun copyChunk(buffer: ByteArray, bytesRead: Int): ByteArray {
        return buffer.copyOf(bytesRead)
    }

    /**
     * Storage that is set and does not contain "oracle" takes the AWS path with the ETag list; null
     * or oracle storage posts to commitUrl. Cancellation and request errors both give false.
     */
    suspend fun commitRequestToServer(storage: String?): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                checkCancelTask()
                return@withContext if(storage != null && !storage.contains("oracle")) {
                    LogMessage.d(LOG_TAG, "Commit Url AWS initiated..")
                    val commitRequestModel = buildCommitRequest()
                    // If building the request failed and returned null, the commit counts as
                    // failed.
                    commitRequestModel?.let {
                        fileUploadAWSCommitRequest(it)
                    } ?: false
                } else {
                    LogMessage.d(LOG_TAG, "Commit Url Oracle initiated..")
                    val commitResponse = apiCalls.fileUploadFinalOracleCommitUrl(commitUrl)
                    if(commitResponse!!.isSuccessful) {
                        LogMessage.d(LOG_TAG, "Commit Url Oracle SUCCESS..")
                        true
                    }else {
                        uploadTaskListener.errorCode(commitResponse.code())
                        LogMessage.d(LOG_TAG, "Commit Url Oracle FAILURE..")
                        false
                    }
                }
            } catch (e: RuntimeException) {
                e.printStackTrace()
                LogMessage.e(LOG_TAG, "Commit Url Exception $e")
                false
            } catch (e: IOException) {
                e.printStackTrace()
                LogMessage.e(LOG_TAG, "Commit Url IOException $e")
                false
            }
        }
    }

    /**
     * Commits only when the chunks finished and nothing cancelled. An empty commit URL counts as
     * success with no call when storage is null or contains "oracle", or when there is at most one
     * upload URL. Every other case sends the commit.
     */
    suspend fun fileCommitProcess(): Boolean {
        return withContext(Dispatchers.IO) {
            if(!cancelled && isProcessCompleted) {
                if(commitUrl!!.isEmpty() && ((requestUrlResponsemodel.data!!.storage == null) || requestUrlResponsemodel.data!!.storage!!.contains(
                        "oracle"
                    ))) {
                    true
                } else if(commitUrl!!.isEmpty() && uploadUrls!!.size <= 1) {
                    LogMessage.d(LOG_TAG, "AWS Commit Url SKIP....")
                    true
                } else {
                    commitRequestToServer(
                        requestUrlResponsemodel.data!!.storage
                    )
                }
            }else {
                false
            }
        }
    }
    /**
     * Same cancellation check as checkCancelTask, with a log line; it is called before every chunk
     * read.
     */
    private fun cancelWithLog(){
        if(uploadTaskListener.uploadTaskCancel(taskId)) {
            cancelled = true
            LogMessage.e(LOG_TAG, "File Upload Now Cancelled..")
            throw ConversionCanceledException()
        }
    }
    /**
     * Converts zero-based chunk indices to one-based part numbers, so chunk 0 is sent as
     * partNumber 1. Any error gives null.
     */
    private fun buildCommitRequest(): AwsFileCommitRequestModel? {
        return try {
            val jsonArr = JsonArray()
            for (i in fileS3UploadRequestList) {
                val jsonObj = JsonObject()
                jsonObj.addProperty("etag", i.etag)
                jsonObj.addProperty("partNumber", i.partNumber + 1)
                jsonArr.add(jsonObj)
            }
            AwsFileCommitRequestModel(requestUrlResponsemodel.data!!.fileToken, requestUrlResponsemodel.data!!.uploadId, jsonArr)
        } catch (e: Exception) {
            LogMessage.e(LOG_TAG, "S3 commit request model Exception ${e}")
            null
        }
    }


    /**
     * Appends parsed parts to the existing list, only for storage that is set and does not contain
     * "oracle". On parse failure the list is left as it was, and the same list object is returned.
     */
    private fun parseS3UploadedParts(s3UploadedRequestResponse: String): ArrayList<AwsFileUploadRequestModel> {
        if(requestUrlResponsemodel.data!!.storage != null && !requestUrlResponsemodel.data!!.storage!!.contains("oracle")) {
            try {
                val gson = Gson()
                val userType: Type = object : TypeToken<ArrayList<AwsFileUploadRequestModel?>>() {}.getType()
                val list = gson.fromJson<ArrayList<AwsFileUploadRequestModel>>(s3UploadedRequestResponse, userType)
                fileS3UploadRequestList.addAll(list)
            } catch (jse: JsonParseException) {
                LogMessage.e(LOG_TAG, "AwsFileUploadRequestModel class gson convert Exception $jse")
            } catch (e: Exception) {
                LogMessage.e(LOG_TAG, "AwsFileUploadRequestModel class gson convert Exception ${e}")
            }
        }
        return fileS3UploadRequestList
    }

    /**
     * Success needs both an HTTP success and a body status of "200"; an HTTP failure reports its
     * code to the listener, and any exception gives false.
     */
    suspend fun fileUploadAWSCommitRequest(postData: AwsFileCommitRequestModel): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                val commitResponse = apiCalls.fileUploadFinalAWSCommitUrl(postData)
                if(commitResponse.isSuccessful) {
                    if(commitResponse.body()!!.status.toString() == STATUS_SUCCESS) {
                        LogMessage.d(LOG_TAG, "Commit Url AWS SUCCESS..")
                        true
                    }else {
                        LogMessage.d(LOG_TAG, "Commit Url AWS FAILURE..")
                        false
                    }
                }else{
                    uploadTaskListener.errorCode(commitResponse.code())
                    LogMessage.d(LOG_TAG, "Commit Url AWS FAILURE..")
                    false
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogMessage.e(LOG_TAG, "Commit Url AWS IOException $e")
                false
            }
        }
    }

    /**
     * Being a RuntimeException, it is caught by the RuntimeException handlers in processFileChunks
     * and commitRequestToServer.
     */
    class ConversionCanceledException : RuntimeException("upload cancelled")
}
