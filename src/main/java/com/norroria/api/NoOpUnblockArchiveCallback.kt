package com.norroria.api

import com.norroria.flycommons.FlyCallback

/** Shared no-op callback used for the optional unblock-archive update. */
internal object NoOpUnblockArchiveCallback : FlyCallback {
    /**
     * The archive update after an unblock is best-effort; its result is discarded.
     */
    override fun flyResponse(success: Boolean, throwable: Throwable?, data: HashMap<String, Any>) = Unit
}
