package errorlog

import com.norroria.flycommons.LogMessage

/**
 * Logs a message followed by the exception, as an error under the given tag.
 */
object ErrorLogger {

    @JvmStatic
    fun logError(message: String, throwable: Throwable?, tag: String) = LogMessage.e(tag, message + throwable)
}
