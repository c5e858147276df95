/*
 * Routes lifecycle events from a LifecycleOwner to a ContactSyncService. A stop event calls
 * onMoveToBackground, a start event calls onMoveToForeground, and a destroy event calls
 * onAppDestroyed. Every other event is ignored.
 */
package com.norroria.service;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class ContactSyncService_LifecycleAdapter implements GeneratedAdapter {
    public final ContactSyncService mReceiver;

    public ContactSyncService_LifecycleAdapter(ContactSyncService mReceiver) {
        this.mReceiver = mReceiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // ON_ANY dispatches return at once because the receiver has no handler for them; the owner
        // argument is never used.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            // When a logger is given, the call runs only if the logger approves it, which keeps
            // one method from running twice for the same event.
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
