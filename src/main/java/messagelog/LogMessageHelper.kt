package messagelog

import com.norroria.flycommons.LogMessage

/**
 * Logs a message followed by a value, as debug output under the given tag.
 */
object LogMessageHelper {

    @JvmStatic
    fun log(message: String, value: Any?, tag: String) = LogMessage.d(tag, message + value)
}
