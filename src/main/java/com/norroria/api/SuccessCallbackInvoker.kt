/*
 * Defers a success report: invoking it sends the callback true, no error and the stored data map.
 */
package com.norroria.api

import com.norroria.flycommons.FlyCallback

/**
 * Success-callback invocation.
 */
internal class SuccessCallbackInvoker(private val callback: FlyCallback, private val data: HashMap<String, Any>) :
    Function0<Unit> {
    override fun invoke() {
        callback.flyResponse(true, null, data)
    }
}
