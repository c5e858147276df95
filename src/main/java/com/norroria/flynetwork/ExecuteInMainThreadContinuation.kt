/*
 * Runs the given action immediately and synchronously in the calling coroutine.
 */
package com.norroria.flynetwork

suspend fun FlyNetworkSdk.executeInMainThreadContinuation(action: () -> Unit){
    action()
}
