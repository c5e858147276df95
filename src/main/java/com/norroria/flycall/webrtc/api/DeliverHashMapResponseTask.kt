/*
 * Reports a prepared data map to a callback as a success with no throwable when invoked.
 */
package com.norroria.flycall.webrtc.api

import com.norroria.flycommons.FlyCallback

class DeliverHashMapResponseTask(private val flyCallback: FlyCallback, private val data: HashMap<String, Any>): () -> Unit {
    override fun invoke() {
        flyCallback.flyResponse(true, null, data)
    }
}
