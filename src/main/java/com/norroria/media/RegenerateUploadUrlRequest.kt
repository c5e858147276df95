/*
 * Starts upload-URL regeneration for a task as a child coroutine of the producer scope, or, if the
 * task is already cancelled or an IOException is thrown while starting it, sends one result with
 * its last flag true and closes the channel. In every case it then suspends until the channel
 * closes.
 */
package com.norroria.media

import android.util.Log
import java.io.IOException
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.launch

@Suppress("HardCodedStringLiteral")
suspend fun MediaUploadService.regenerateUploadUrlRequest(taskId: String, fileUploadResponse: MediaUploadHelper,
                                                                  callbackFlow: ProducerScope<UploadResult>
) {
    try {
        if (!isTaskCancelled(taskId)) {
            Log.d(" #FileUploadTask ", "Regenerate Upload Request Url File Token ${fileUploadResponse.fileUploadedUrl}")
            callbackFlow.launch(block= RegenerateUploadUrlRequestWork(this,taskId,fileUploadResponse,callbackFlow))


        } else {
            callbackFlow.offer(UploadResult(taskId, "", "", true))
            callbackFlow.close()
        }
    }catch (e: IOException){
        e.printStackTrace()
        callbackFlow.offer(UploadResult(taskId, "", fileUploadResponse.fileKey, true))
        callbackFlow.close()
    }
    // Keeps this function suspended, so the producer stays open until a result closes the channel.
    callbackFlow.awaitClose {
        Log.d(" #FileUploadTask ", "FileUpload awaitClose called")
    }
}
