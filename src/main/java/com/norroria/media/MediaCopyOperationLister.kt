package com.norroria.media

/**
 * Told how a media file copy ended: copied, cancelled, or refused for lack of storage.
 */
interface MediaCopyOperationLister {
    fun onCopyCompleted()
    fun onCancel()
    fun onMemoryError()
}
