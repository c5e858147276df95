/*
 * Asks the server for upload URLs for one file and reports the outcome as UploadResult values on
 * the caller's producer channel. A 200 reply with at least one URL stores the serialized response
 * under its file token and launches the upload, forwarding its first result. Any other reply, or
 * an IOException, sends one result with its last argument true. Every path closes the channel.
 */
package com.norroria.media

import android.util.Log
import com.google.gson.Gson
import com.norroria.flynetwork.model.media.MediaUploadRequestModel
import com.norroria.flycommons.LogMessage
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collect
import java.io.File
import java.io.IOException

internal class UploadUrlRequestToServer(
    private val service: MediaUploadService,
    private val model: MediaUploadRequestModel,
    private val helper: MediaUploadHelper,
    private val file: File,
    private val fileKey: String
) {

    suspend operator fun invoke(p: ProducerScope<UploadResult>) {
        try {
            Log.d(" #FileUploadTask ", "File Upload Requested Url sent to Server..")
            val api = service.apiCalls!!.getMediaUploadRequestUrl(model)
            // Both checks must pass; a 201 reply, for example, is successful but still takes the
            // else branch below.
            if (api.isSuccessful && api.code().toString() == "200") {
                val responseModel = api.body()!!
                val data = responseModel.data
                if (data != null && data.uploadUrls!!.size > 0) {
                    val requestJson = Gson().toJson(api.body())
                    helper.setFileUplodingToken(data.fileToken!!, requestJson)
                    helper.setUploadedFileTokenAndRequestUrl(data.fileToken!!, requestJson)
                    // Launching in the producer scope lets invoke reach awaitClose while the
                    // upload is still running.
                    p.launch {
                        service.uploadStartbeforeFileCancelledChecked(api.body()!!, file, fileKey, requestJson, helper)
                            .collect { result ->
                                p.offer(result)
                                p.close()
                            }
                    }
                } else {
                    p.offer(UploadResult(fileKey, "",helper.fileKey, true))
                    p.close()
                }
            } else {
                p.offer(UploadResult(fileKey, "", helper.fileKey, true))
                p.close()
            }
        }
        catch (e: IOException) {
            e.printStackTrace()
            p.offer(UploadResult(fileKey, "", helper.fileKey, true))
            p.close()
        }
        // Suspends until one of the branches above closes the channel.
        p.awaitClose {
            LogMessage.d(" #FileUploadTask ", "File Upload Url Request awaitClose called")
        }
    }
}
