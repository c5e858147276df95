/*
 * Bridges java.util.logging to the Android log. publish maps each record's level and logger name
 * to a Log priority and tag. reset installs one handler as the root logger's sole output, so
 * records from any logger that reach the root land in logcat.
 */
package com.norroria.flycall.webrtc

import android.util.Log
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogManager
import java.util.logging.LogRecord

/** Sends java.util.logging records (as the socket library writes them) to the Android log. */
class AndroidLoggingHandler : Handler() {

    override fun publish(record: LogRecord) {
        if (!isLoggable(record)) return
        val name = record.loggerName ?: "java.util.logging"
        // Keeps the last 23 characters, Android's classic tag limit; for example, a 30-character
        // logger name loses its first 7.
        val tag = if (name.length > MAX_TAG_LENGTH) name.substring(name.length - MAX_TAG_LENGTH) else name
        // SEVERE maps to ERROR, WARNING to WARN and INFO to INFO, while CONFIG, FINE and lower
        // levels map to DEBUG.
        val level = when {
            record.level.intValue() >= Level.SEVERE.intValue() -> Log.ERROR
            record.level.intValue() >= Level.WARNING.intValue() -> Log.WARN
            record.level.intValue() >= Level.INFO.intValue() -> Log.INFO
            else -> Log.DEBUG
        }
        val thrown = record.thrown?.let { "\n" + Log.getStackTraceString(it) } ?: ""
        Log.println(level, tag, record.message.toString() + thrown)
    }

    override fun flush() {}

    override fun close() {}

    companion object {
        private const val MAX_TAG_LENGTH = 23

        /** Makes the given handler the only one of the root logger. */
        @JvmStatic
        fun reset(rootHandler: Handler) {
            val rootLogger = LogManager.getLogManager().getLogger("")
            for (handler in rootLogger.handlers) rootLogger.removeHandler(handler)
            rootLogger.addHandler(rootHandler)
        }
    }
}
