/*
 * Takes task ids from uploadFlow and, for each one, runs an inner flow that looks the task up in
 * taskMap, marks it as uploading and chooses a path. If isCopyNeeded is true, the file is copied
 * and then uploaded; otherwise the compression check and upload run, unless the request is already
 * cancelled. UploadResultForwarder re-emits the chosen path's results into the inner flow, and
 * each result is broadcast with its response data and encryption key. Any exception is logged and
 * broadcast with empty data instead.
 */
package com.norroria.media

import com.norroria.api.ChatManager
import com.norroria.flycommons.LogMessage
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow

@OptIn(ExperimentalCoroutinesApi::class, kotlinx.coroutines.InternalCoroutinesApi::class)
internal suspend fun MediaUploadService.listenUploadFlow() {
    // Ids are handled one at a time, in order of arrival; buffer lets later ids queue while a task
    // runs.
    uploadFlow.buffer().collect { taskId ->
        flow<UploadResult> {
            try {
                LogMessage.d(" #FileUploadTask ", "uploadflow called-->taskmap size--" + taskUserMap?.size + " --taskid already available--" + taskMap?.containsKey(taskId))
                // An id missing from taskMap emits nothing, so no broadcast is sent; a null
                // taskMap throws here and ends in the NullPointerException branch.
                if (taskMap!!.size != 0 && taskMap!!.containsKey(taskId)) {
                    val fileUploadRequest = taskMap!![taskId]!!
                    fileUploadRequest.isCurrentlyUploading = true
                    LogMessage.d(
                        " #FileUploadTask ",
                        "Uploading Started task id: " + taskId + " isCurrentlyUploading: " + fileUploadRequest.isCurrentlyUploading
                                + " isPrivateStorageEnabled:  " + ChatManager.isPrivateStorageEnable()
                    )

                    if (isCopyNeeded(fileUploadRequest)) {
                        copyAndUploadMedia(taskId, fileUploadRequest)
                            .collect(UploadResultForwarder(this))
                    } else {
                        if (!(fileUploadRequest.isCancelled)) {
                            checkCompressionAndUploadMedia(taskId, fileUploadRequest)
                                .collect(UploadResultForwarder(this))
                        } else {
                            emit(UploadResult(taskId, "", "", true))
                        }
                    }
                }
            } catch (e: NullPointerException) {
                LogMessage.e(" #FileUploadTask ", e.toString())
                // A failed task ends as a failure, with empty response data, so its caller hears of it.
                sendUploadResponseBroadcast(taskId, "", "")
            } catch (e: Exception) {
                LogMessage.e(" #FileUploadTask ", e.toString())
                sendUploadResponseBroadcast(taskId, "", "")
            }
        }.collect { result ->
            val taskId = result.taskId
            val responseData = result.responseData
            sendUploadResponseBroadcast(taskId, responseData, result.encryptionKey)
        }
    }
}
