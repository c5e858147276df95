/*
 * Reports failure to the callback by turning the given message into a FlyException with code 801,
 * delivered with the map on the main dispatcher.
 */
package com.norroria.api

import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.exception.FlyException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal fun getGroupProfileFailureTask(it:String,map:HashMap<String,Any>,callback: FlyCallback) {
    GlobalScope.launch(Dispatchers.Main.immediate) {
        callback.flyResponse(
            false,
            FlyException(it,801),
            map
        )
    }
}
