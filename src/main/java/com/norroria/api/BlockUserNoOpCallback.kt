/*
 * Callback that discards every result it receives, leaving the call's outcome unreported.
 */
package com.norroria.api

import com.norroria.flycommons.FlyCallback

object BlockUserNoOpCallback : FlyCallback {
    override fun flyResponse(success: Boolean, error: Throwable?, data: HashMap<String, Any>) { }
}
