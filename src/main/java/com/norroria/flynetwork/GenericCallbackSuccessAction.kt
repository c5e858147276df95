/*
 * When invoked, reports success to the callback with a null error and the given map.
 */
package com.norroria.flynetwork

import com.norroria.flycommons.FlyCallback

class GenericCallbackSuccessAction(private val callback: FlyCallback, private val map: HashMap<String, Any?>) :() -> Unit {
    override fun invoke() {
        callback.flyResponse(true, null, map)
    }
}
