/*
 * Routes lifecycle events to MediaDownloadService: stop calls onMoveToBackground, start calls
 * onMoveToForeground and destroy calls onAppDestroyed. Calls flagged onAny and all other events do
 * nothing.
 */
package com.norroria.media;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class MediaDownloadService_LifecycleAdapter implements GeneratedAdapter {
    public final MediaDownloadService mReceiver;

    public MediaDownloadService_LifecycleAdapter(MediaDownloadService receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger;
        if (logger != null) {
            hasLogger = true;
        } else {
            hasLogger = false;
        }

        if (!onAny) {
            if (event == Lifecycle.Event.ON_STOP) {
                // When a logger is given, each method runs only if the logger approves it, so the
                // same method is not invoked twice for one event.
                if (!hasLogger || logger.approveCall("onMoveToBackground", 1)) {
                    this.mReceiver.onMoveToBackground();
                }

            } else if (event == Lifecycle.Event.ON_START) {
                if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                    this.mReceiver.onMoveToForeground();
                }

            } else if (event == Lifecycle.Event.ON_DESTROY) {
                if (!hasLogger || logger.approveCall("onAppDestroyed", 1)) {
                    this.mReceiver.onAppDestroyed();
                }

            }
        }
    }
}
