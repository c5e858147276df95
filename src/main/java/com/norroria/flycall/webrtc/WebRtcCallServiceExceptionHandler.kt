/*
 * Acts as a coroutine exception handler for the call service: any uncaught coroutine failure in a
 * scope carrying this element is logged, then the call is ended through disconnectCall.
 */
package com.norroria.flycall.webrtc

import com.norroria.FlyExtensions
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class WebRtcCallServiceExceptionHandler(val service: WebRtcCallService) : AbstractCoroutineContextElement(
    CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Logger.e(FlyExtensions.getTAG(service), " #avcall   Coroutine exception: $exception")
        service.disconnectCall(reason = "exceptionHandler")
    }
}
