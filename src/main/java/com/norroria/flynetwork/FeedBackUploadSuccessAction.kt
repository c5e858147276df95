/*
 * When invoked, wraps the map and callback in a CommonDTO and passes it to fnci's
 * feedBackMediaUploadSuccess hook.
 */
package com.norroria.flynetwork

import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.models.CommonDTO

class FeedBackUploadSuccessAction(private val fnci: FlyNetworkCallbackInterface, private val map: HashMap<String, Any?>, private val callback: FlyCallback) :() -> Unit {
    override fun invoke() {
        fnci.feedBackMediaUploadSuccess(CommonDTO(map as HashMap<String, Any>, callback))
    }
}
