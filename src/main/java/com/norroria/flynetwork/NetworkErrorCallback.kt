/*
 * When invoked, reports failure to the callback with the given map and a FlyException holding the
 * fly_network_error string and code 805. The string is looked up at invocation, not at
 * construction.
 */
package com.norroria.flynetwork

import com.norroria.R
import com.norroria.FlyExtensions
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.exception.FlyException
import java.util.HashMap

class NetworkErrorCallback(private val callback: FlyCallback, private val map: HashMap<String, Any?>) : () -> Unit{
    override fun invoke() {
        callback.flyResponse(
            false,
            FlyException(
                FlyExtensions.getString(R.string.fly_network_error),
                805
            ),
            map
        )
    }
}
