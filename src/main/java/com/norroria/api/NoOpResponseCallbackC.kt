/*
 * Callback whose response handler does nothing, so every outcome it receives is dropped.
 */
package com.norroria.api

import com.norroria.flycommons.FlyCallback

object NoOpResponseCallbackC : FlyCallback {
    override fun flyResponse(success: Boolean, error: Throwable?, data: HashMap<String, Any>) { }
}
