/*
 * Callback for an unarchive request that discards every response it receives.
 */
package com.norroria.api

import com.norroria.flycommons.FlyCallback
import java.util.HashMap

object UnarchiveFlyCallbackB : FlyCallback {
    override fun flyResponse(
        isSuccess: Boolean,
        throwable: Throwable?,
        data: HashMap<String, Any>
    ) {
        // no ops
    }
}
