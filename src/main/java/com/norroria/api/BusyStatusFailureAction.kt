/*
 * No-argument function reporting failure, with no throwable, and the listener's busy status map to
 * its callback.
 */
package com.norroria.api

internal class BusyStatusFailureAction(private val listener: BusyStatusResponseListener) : () -> Unit {
    override fun invoke() {
        listener.flyCallback.flyResponse(
            false,
            null,
            listener.busyStatusSettings
        )
    }
}
