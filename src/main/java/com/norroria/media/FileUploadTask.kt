package com.norroria.media

import kotlinx.coroutines.flow.Flow

/**
 * Uploads the file a helper describes; the flow delivers one result for the task.
 */
interface FileUploadTask {
    fun uploadFile(taskId: String, uploadHelper: FileUpload.FileUploadHelper): Flow<UploadResult>
}
