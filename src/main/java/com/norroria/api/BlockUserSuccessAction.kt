/*
 * No-argument function that reports block success, with no throwable, and the listener's
 * blockUserData to its callback.
 */
package com.norroria.api

internal class BlockUserSuccessAction(private val listener: BlockUserResponseListener) : () -> Unit {
    override fun invoke() {
        listener.flyCallback.flyResponse(true, null, listener.blockUserData)
    }
}
