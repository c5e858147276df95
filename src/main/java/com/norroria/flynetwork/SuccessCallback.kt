package com.norroria.flynetwork

/**
 * Reports success with no exception and the map held by the given coroutine.
 */
class SuccessCallback(private val coroutine: DeleteAccountCoroutine) : () -> Unit {
    override fun invoke() {
        coroutine.callback.flyResponse(
            true,
            null,
            coroutine.map
        )
    }
}
