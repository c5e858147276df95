/*
 * A switchable wrapper over android.util.Log that every part of the call module logs through. The
 * message-only calls, verbose through error, first check one process-wide flag, so turning debug
 * logging off silences all of them. The overloads that take a Throwable ignore the flag and always
 * write the stack trace at error level.
 */
package com.norroria.flycall.webrtc

import android.util.Log

/** Console logging of the call module; everything but stack traces is dropped while debug logging is off. */
object Logger {
    /**
     * Starts true, so messages are logged until enableDebugLogging(false) is called.
     */
    private var isDebugEnabled = true

    @JvmStatic
    fun enableDebugLogging(isDebugEnabled: Boolean) {
        this.isDebugEnabled = isDebugEnabled
    }

    @JvmStatic
    fun isDebug(): Boolean = isDebugEnabled

    @JvmStatic
    fun v(tag: String?, message: String?) {
        // In Kotlin, a null message becomes the text "null" through toString() instead of
        // throwing.
        if (isDebugEnabled) Log.v(tag, message.toString())
    }

    @JvmStatic
    fun d(tag: String?, message: String?) {
        if (isDebugEnabled) Log.d(tag, message.toString())
    }

    @JvmStatic
    fun i(tag: String?, message: String?) {
        if (isDebugEnabled) Log.i(tag, message.toString())
    }

    @JvmStatic
    fun w(tag: String?, message: String?) {
        if (isDebugEnabled) Log.w(tag, message.toString())
    }

    @JvmStatic
    fun e(message: String?) {
        if (isDebugEnabled) Log.e("Logger", message.toString())
    }

    @JvmStatic
    fun e(tag: String?, message: String?) {
        if (isDebugEnabled) Log.e(tag, message.toString())
    }

    @JvmStatic
    fun e(tag: String?, throwable: Throwable) {
        Log.e(tag, Log.getStackTraceString(throwable))
    }

    @JvmStatic
    fun e(throwable: Throwable) {
        e("Logger", throwable)
    }

    @JvmStatic
    fun e(tag: String?, message: String?, throwable: Throwable) {
        Log.e(tag, message.toString() + "\n" + Log.getStackTraceString(throwable))
    }
}
