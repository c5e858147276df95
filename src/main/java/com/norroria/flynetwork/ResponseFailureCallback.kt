/*
 * When invoked, reports failure with the Retrofit response's HTTP reason phrase and the map. The
 * code is fixed at 801, not the response's HTTP code.
 */
package com.norroria.flynetwork

import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.exception.FlyException
import retrofit2.Response
import java.util.HashMap

class ResponseFailureCallback(
    private val callback: FlyCallback,
    private val response: Response<*>,
    private val map: HashMap<String, Any?>
) : () -> Unit {
    override fun invoke() {
        callback.flyResponse(
            false,
            FlyException(response.message(), 801),
            map
        )
    }
}
