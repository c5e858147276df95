/*
 * No-argument function reporting success, with no throwable, and the listener's busy status map to
 * its callback.
 */
package com.norroria.api

internal class BusyStatusSuccessAction(private val listener: BusyStatusResponseListener) : () -> Unit {
    override fun invoke() {
        listener.flyCallback.flyResponse(
            true,
            null,
            listener.busyStatusSettings
        )
    }
}
