package com.norroria.flynetwork

import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.exception.FlyException
import retrofit2.Response

class DeleteMediaMessageContinuation(private val callback: FlyCallback, private val map: HashMap<String, Any?>) {
    /**
     * Reports failure with the response's HTTP message and code 801, using the continuation's
     * callback and map.
     */
    class ResponseFailure(private val continuation: DeleteMediaMessageContinuation, private val response: Response<*>) : () -> Unit {
        override fun invoke() {
            continuation.callback.flyResponse(false, FlyException(response.message(), 801), continuation.map)
        }
    }
    /**
     * Reports success with no exception and the same map.
     */
    class ResponseSuccess(private val continuation: DeleteMediaMessageContinuation) : () -> Unit {
        override fun invoke() {
            continuation.callback.flyResponse(true, null, continuation.map)
        }
    }
}
