/*
 * When invoked, reports failure to the FlyCallback with a FlyException holding the HTTP status
 * line message and code 801, plus the result map; the body is never read.
 */
package com.norroria.flynetwork

import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.exception.FlyException
import retrofit2.Response

class ResponseErrorCallback(private val callback: FlyCallback,
                            private val response: Response<*>,
                            private val map: HashMap<String, Any>) : () -> Unit {
   override fun invoke() {
      callback.flyResponse(false, FlyException(response.message(), 801),
         map)
   }

}
