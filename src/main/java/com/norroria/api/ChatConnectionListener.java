/*
 * Callbacks reporting chat connection state: connected, reconnecting, disconnected, or failed with
 * a FlyException describing the failure.
 */
package com.norroria.api;

import com.norroria.flycommons.exception.FlyException;

public interface ChatConnectionListener {
    /**
     * On connected.
     */
    void onConnected();

    /**
     * On reconnecting.
     */
    void onReconnecting();

    /**
     * On connection failed.
     *
     * @param flyException the fly exception
     */
    void onConnectionFailed(FlyException flyException);

    /**
     * On disconnected.
     */
    void onDisconnected();
}
