/*
 * Logs a debug line when an upload producer's awaitClose block runs.
 */
package com.norroria.media

import com.norroria.flycommons.LogMessage

internal object UploadCancelAwaitCloseAction : () -> Unit {
    override fun invoke() {
        LogMessage.d(" #FileUploadTask ", "File Upload cancelled awaitClose called")
    }
}
