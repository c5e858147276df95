package com.norroria.service

import com.norroria.flycommons.FlyCallback

/**
 * Callback whose response is not used
 */
object DiscardResponseCallback : FlyCallback {
    /**
     * Does nothing; success, errors and response contents are all dropped.
     */
    override fun flyResponse(
        isSuccess: Boolean,
        throwError: Throwable?,
        response: HashMap<String, Any>
    ) {

    }

}
