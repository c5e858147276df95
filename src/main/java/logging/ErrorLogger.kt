package logging

import com.norroria.flycommons.LogMessage

/**
 * Logs a message followed by the exception, as an error under the given tag.
 */
object ErrorLogger {

    @JvmStatic
    fun log(message: String, throwable: Throwable?, tag: String) = LogMessage.e(tag, message + throwable)

    @JvmStatic
    fun logError(message: String, throwable: Throwable?, tag: String) = log(message, throwable, tag)

    @JvmStatic
    fun logException(message: String, throwable: Throwable?, tag: String) = log(message, throwable, tag)

    @JvmStatic
    fun record(message: String, throwable: Throwable?, tag: String) = log(message, throwable, tag)

    operator fun invoke(message: String, throwable: Throwable?, tag: String) = log(message, throwable, tag)
}
