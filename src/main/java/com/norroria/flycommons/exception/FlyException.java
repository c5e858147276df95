/*
 * Checked exception that carries an integer error code beside the usual message and cause.
 */
package com.norroria.flycommons.exception;

import androidx.annotation.Keep;

@Keep
public class FlyException extends Exception {
    private final int errorCode;

    public FlyException(String message, int errorCode) {
        // The code is appended to the text, so ("Upload failed", 5) yields the message "Upload
        // failed ErrorCode => 5".
        super(message + " ErrorCode => " + errorCode);
        this.errorCode = errorCode;
    }

    public FlyException(Throwable cause, int errorCode) {
        super(cause);
        this.errorCode = errorCode;
    }

    public FlyException(String message, Throwable cause, int errorCode) {
        super(message + " ErrorCode => " + errorCode, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    /**
     * The message stays null here, and only getErrorCode carries the code.
     */
    public FlyException(int errorCode) {
        this.errorCode = errorCode;
    }
}
