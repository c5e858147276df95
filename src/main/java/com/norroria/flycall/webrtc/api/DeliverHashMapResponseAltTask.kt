/*
 * Deferred success delivery: invoking passes the held map to the callback with a null throwable.
 */
package com.norroria.flycall.webrtc.api

import com.norroria.flycommons.FlyCallback

class DeliverHashMapResponseAltTask(private val flyCallback: FlyCallback, private val data: HashMap<String, Any>): () -> Unit {
    override fun invoke() {
        flyCallback.flyResponse(true, null, data)
    }
}
