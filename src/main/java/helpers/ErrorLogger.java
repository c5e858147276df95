package helpers;

import com.norroria.flycommons.LogMessage;

/**
 * Logs a message followed by the exception, as an error under the given tag.
 */
public final class ErrorLogger {

    private ErrorLogger() {
    }

    public static void log(String message, Throwable throwable, String tag) {
        LogMessage.e(tag, message + throwable);
    }
}
