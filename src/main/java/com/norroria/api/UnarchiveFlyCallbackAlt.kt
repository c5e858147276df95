/*
 * Callback for an unarchive request; success, failure and returned data are all ignored.
 */
package com.norroria.api

import com.norroria.flycommons.FlyCallback
import java.util.HashMap

object UnarchiveFlyCallbackAlt : FlyCallback {
    override fun flyResponse(
        isSuccess: Boolean,
        throwable: Throwable?,
        data: HashMap<String, Any>
    ) {
        // no ops
    }
}
