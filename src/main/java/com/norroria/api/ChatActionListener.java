package com.norroria.api;

/**
 * Callback for the result of a chat action.
 *
 */

public interface ChatActionListener {

    /**
     * Called with the result of the action.
     *
     * @param isSuccess - True if the message action is success else false
     * @param message - failure error message
     */

    public abstract void onResponse(boolean isSuccess, String message);

}
