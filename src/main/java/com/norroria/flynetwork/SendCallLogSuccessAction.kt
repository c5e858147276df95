/*
 * When invoked, wraps the call-log result map and callback in a CommonDTO and forwards it to
 * fnci's createCallLogSuccess hook.
 */
package com.norroria.flynetwork

import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.models.CommonDTO

class SendCallLogSuccessAction(private val fnci: FlyNetworkCallbackInterface, private val map: HashMap<String, Any?>, private val callback: FlyCallback) :() -> Unit {
    override fun invoke() {
        fnci.createCallLogSuccess(CommonDTO(map as HashMap<String, Any>, callback))
    }
}
