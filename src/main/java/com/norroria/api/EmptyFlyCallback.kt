package com.norroria.api

import com.norroria.flycommons.FlyCallback
import java.util.HashMap

/**
 * Shared callback for calls whose outcome is ignored; success and failure are both dropped.
 */
object EmptyFlyCallback : FlyCallback {
    override fun flyResponse(
        isSuccess: Boolean,
        throwable: Throwable?,
        data: HashMap<String, Any>
    ) {
        // No op
    }

    /**
     * It holds no state, so one instance serves every use.
     */
    val EMPTY_CALLBACK = EmptyFlyCallback
}
