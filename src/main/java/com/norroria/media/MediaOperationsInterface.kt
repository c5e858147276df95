package com.norroria.media

import com.norroria.flydatabase.model.Message

/**
 * What the upload and download helpers need from the operation of one media message.
 */
interface MediaOperationsInterface {
    val message: Message
    val mediaCompletionListener: MediaCompletionListener
    val mediaUploadHelper: MediaUploadHelper
    fun clearDownloadTask()
}
