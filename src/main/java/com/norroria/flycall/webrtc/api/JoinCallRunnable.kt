/*
 * Runnable that asks CallManager to join the call with the given listener.
 */
package com.norroria.flycall.webrtc.api

class JoinCallRunnable(val listener: JoinCallActionListener): Runnable {
    override fun run() {
        CallManager.joinCall(listener)
    }
}
