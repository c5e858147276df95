/*
 * Routes lifecycle events from a LifecycleOwner to a MessageStatusService. A stop event calls
 * onMoveToBackground and a start event calls onMoveToForeground. Destroy and every other event are
 * ignored.
 */
package com.norroria.service;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class MessageStatusService_LifecycleAdapter implements GeneratedAdapter {
    public final MessageStatusService mReceiver;

    public MessageStatusService_LifecycleAdapter(MessageStatusService mReceiver) {
        this.mReceiver = mReceiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // ON_ANY dispatches return at once because the receiver has no handler for them.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            // When a logger is present, it must approve each call, so the same method is not
            // invoked twice for one event.
            if (!hasLogger || logger.approveCall("onMoveToBackground", 1)) {
                this.mReceiver.onMoveToBackground();
            }
        } else if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                this.mReceiver.onMoveToForeground();
            }
        }
    }
}
