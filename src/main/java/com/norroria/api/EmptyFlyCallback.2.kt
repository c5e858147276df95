/*
 * FlyCallback that ignores every response and is exposed as one shared instance.
 */
package com.norroria.api

import com.norroria.flycommons.FlyCallback
import java.util.HashMap

private class EmptyFlyCallback : FlyCallback {
    override fun flyResponse(isSuccess: Boolean, throwable: Throwable?, response: HashMap<String, Any>) {}

    companion object {
        /**
         * It holds no state, so one instance serves every use.
         */
        val EMPTY_CALLBACK = EmptyFlyCallback()
    }
}
