package com.norroria.service

import com.norroria.flycommons.FlyCallback

/**
 * Callback whose response is not used
 */
object IgnoreResponseCallback : FlyCallback {
    /**
     * Same no-op as DiscardResponseCallback; every result, including errors, is ignored.
     */
    override fun flyResponse(
        isSuccess: Boolean,
        throwError: Throwable?,
        response: HashMap<String, Any>
    ) {

    }

}
