/*
 * Runs as a function object that reports failure with a FlyException made from the response's HTTP
 * status message and code 801, passing the result map along.
 */
package com.norroria.flynetwork

import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.exception.FlyException
import retrofit2.Response

class ResponseErrorCallbackB(private val callback: FlyCallback,
                             private val response: Response<*>,
                             private val map: HashMap<String, Any>) : () -> Unit {
   override fun invoke() {
      callback.flyResponse(false, FlyException(response.message(), 801),
         map)
   }
}
