package com.norroria.flycommons;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

@Keep
public class LogMessage {

    private static boolean isDebugEnabled = true;


    private LogMessage() {
    }


    /**
     * Print verbose log messages with given tag and message
     * @param tag log tag
     * @param message log message
     * @see android.util.Log
     */
    public static void v(String tag, String message) {
        if (isDebugEnabled) {
            Log.v(tag, message);
        }
    }

    /**
     * Print debug log messages with given tag and given message
     * @param tag log tag
     * @param message log message
     */
    public static void d(String tag, String message) {
        if (isDebugEnabled) {
            Log.d(tag, message);
        }
    }

    /**
     * Print info log messages with given tag and given message
     * @param tag log tag
     * @param message log message
     */
    public static void i(String tag, String message) {
        if (isDebugEnabled) {
            Log.i(tag, message);
        }
    }

    /**
     * Print the stack trace with tag "error::" and, when enabled, the message with tag "ERROR:"
     * @param e error to log
     */
    public static void e(Throwable e) {
        Log.e("error::", TextUtils.join("\r\n", e.getStackTrace()));
        if (isDebugEnabled) {
            Log.e("ERROR:", e.getMessage() == null ? "Eorror " : e.getMessage());
        }
    }

    /**
     * Print error log messages with given tag and given message
     * @param tag log tag
     * @param message log message
     */
    public static void e(String tag, String message) {
        if (isDebugEnabled) {
            Log.e(tag, message);
        }
    }

    /**
     * Print error log messages with given tag and stacktrace
     * @param tag log tag
     * @param throwable error to log
     */
    public static void e(String tag, Throwable throwable) {
        StringBuilder stringBuilder = new StringBuilder();
        Log.e("error::", TextUtils.join("\r\n", throwable.getStackTrace()));
        if (isDebugEnabled) {
            Log.e(tag, stringBuilder.append("ERROR").append(throwable.getMessage()).toString());
        }
    }

    /**
     * Print lengthy log messages which are not able to print directly to logcat with given tag
     * @param tag log tag
     * @param message log message
     */
    public static void logLongErrorMessage(String tag, String message) {
        logLongErrorMessage(tag, message, 4000);
    }

    /**
     * Print lengthy messages by creating separate chunks
     *
     * @param tag log tag
     * @param message log message
     * @param maxLogSize maximum length of one chunk
     */
    public static void logLongErrorMessage(String tag, String message, Integer maxLogSize) {
        if (isDebugEnabled) {
            int strLength = message.length();
            for (int i = 0; i < strLength; i += maxLogSize) {
                Log.e(tag, message.substring(i, Math.min(strLength, i + maxLogSize)));
            }
        }
    }

    /**
     * Turns the debug log output on or off
     * @param isDebugEnabled whether messages are logged
     */
    public static void enableDebugLogging(boolean isDebugEnabled){
        LogMessage.isDebugEnabled = isDebugEnabled;
    }


}
