/*
 * When invoked, wraps the result map and FlyCallback in a CommonDTO and hands it to the network
 * callback's configSuccess method.
 */
package com.norroria.flynetwork

import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.models.CommonDTO

class ConfigSuccessCallback(private val networkCallback: FlyNetworkCallbackInterface,
                            private val map: HashMap<String, Any>,
                            private val callback: FlyCallback) : () -> Unit {
   override fun invoke() {
      networkCallback.configSuccess(CommonDTO(map, callback))
   }

}
