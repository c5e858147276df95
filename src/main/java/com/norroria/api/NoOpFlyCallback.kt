package com.norroria.api

import com.norroria.flycommons.FlyCallback

/**
 * Internal no-op [FlyCallback] that ignores the response.
 */
internal object NoOpFlyCallback : FlyCallback {
    /**
     * Ignores every response, so callers needing no result can share one instance.
     */
    override fun flyResponse(success: Boolean, throwable: Throwable?, data: HashMap<String, Any>) = Unit
}
