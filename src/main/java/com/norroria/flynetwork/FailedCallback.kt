/*
 * When invoked, reports failure to the callback with FlyException("Failed", 801) and the given
 * map.
 */
package com.norroria.flynetwork

import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.exception.FlyException
import java.util.HashMap

class FailedCallback(private val callback: FlyCallback, private val map: HashMap<String, Any?>) : () -> Unit {
    override fun invoke() {
        callback.flyResponse(false, FlyException("Failed", 801), map)
    }
}
