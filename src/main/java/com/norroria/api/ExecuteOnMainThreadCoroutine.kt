package com.norroria.api

/**
 * Body of the coroutine started by ChatEventsManager's executeOnMainThread: invokes [action].
 */
internal inline fun executeOnMainThread(crossinline action: () -> Unit) {
    // Runs the action synchronously on the calling thread and does no dispatching.
    action.invoke()
}
