/*
 * A FlyCallback whose flyResponse does nothing, whatever flag, error or data arrives.
 */
package com.norroria.api

import com.norroria.flycommons.FlyCallback

internal object EmptyFlyCallback2 : FlyCallback {

    override fun flyResponse(
        isSuccess: Boolean,
        throwable: Throwable?,
        data: HashMap<String, Any>
    ) {
    }
}
