/*
 * When invoked, reports failure to the FlyCallback with a FlyException built from the parsed
 * body's message and code 801, along with the result map. The error text comes from the body, not
 * the HTTP status line.
 */
package com.norroria.flynetwork

import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.exception.FlyException
import com.norroria.flynetwork.model.DefaultResponse
import retrofit2.Response

class DefaultResponseErrorCallback(private val callback: FlyCallback,
                                   private val response: Response<DefaultResponse>,
                                   private val map: HashMap<String, Any>) : () -> Unit {
   override fun invoke() {
      callback.flyResponse(false, FlyException(response.body()!!.message!!, 801),
         map)
   }
}
