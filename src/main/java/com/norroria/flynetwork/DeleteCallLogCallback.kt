/*
 * When invoked, wraps the result map and FlyCallback in a CommonDTO and hands it to the network
 * callback's deleteCallLog method.
 */
package com.norroria.flynetwork

import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.models.CommonDTO

class DeleteCallLogCallback(private val networkCallback: FlyNetworkCallbackInterface,
                            private val map: HashMap<String, Any>,
                            private val callback: FlyCallback) : () -> Unit {
   override fun invoke() {
      networkCallback.deleteCallLog(CommonDTO(map, callback))
   }

}
