/*
 * No-argument function that reports success, with no throwable, to the listener's callback along
 * with its archive settings map.
 */
package com.norroria.api

internal class ArchivedSettingsSuccessAction(private val listener: ArchivedSettingsResponseListener) : () -> Unit {
    override fun invoke() {
        listener.flyCallback.flyResponse(
            true,
            null,
            listener.archiveSettingsData
        )
    }
}
