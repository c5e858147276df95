package helpers;

import com.norroria.flycommons.LogMessage;

/**
 * Logs a message followed by a value, as debug output under the given tag.
 */
public final class TagMessageLogger {

    private TagMessageLogger() {
    }

    public static void log(String message, Object value, String tag) {
        LogMessage.d(tag, message + value);
    }
}
