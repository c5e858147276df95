/*
 * Callback for an unarchive request that ignores the result, error and data.
 */
package com.norroria.api

import com.norroria.flycommons.FlyCallback
import java.util.HashMap

object UnarchiveFlyCallback : FlyCallback {
    override fun flyResponse(
        isSuccess: Boolean,
        throwable: Throwable?,
        data: HashMap<String, Any>
    ) {
        // no ops
    }
}
