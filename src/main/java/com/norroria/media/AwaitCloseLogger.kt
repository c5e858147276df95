/*
 * Logs a fixed debug line; it is passed to a producer's awaitClose so the line appears once that
 * producer's channel closes.
 */
package com.norroria.media

import com.norroria.flycommons.LogMessage

object AwaitCloseLogger : () -> Unit {
    override fun invoke() {
        LogMessage.d(" #FileUploadTask ", "#chat#group#media #copy awaitClose called")
    }
}
