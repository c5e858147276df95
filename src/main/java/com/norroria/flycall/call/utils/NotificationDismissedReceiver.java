/*
 * Broadcast receiver that forwards the extra_action string from the received intent to
 * WebRtcCallService, but only while CallManager reports no connected call.
 */
package com.norroria.flycall.call.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.norroria.flycall.webrtc.CallLogger;
import com.norroria.flycall.webrtc.WebRtcCallService;
import com.norroria.flycall.webrtc.api.CallManager;

public final class NotificationDismissedReceiver extends BroadcastReceiver {

    /**
     * The extra is copied and the service started only when no call is connected. If startService
     * throws IllegalStateException, as Android does when a background app starts a service, the
     * same intent, already holding the extra, is sent through startForegroundService. Other
     * exceptions are only logged.
     */
    private final void dispatchServiceAction(Context context, String str) {
        Intent intent;
        intent = new Intent(context, WebRtcCallService.class);
        try {
            if (!CallManager.isCallConnected()) {
                intent.putExtra("extra_action", str);
                context.startService(intent);
            }
        } catch (IllegalStateException unused) {
            ContextCompat.startForegroundService(context, intent);
        } catch (Exception e) {
            CallLogger.callTestingLog("#NotificationDismissedReceiver #Exception " + e, true);

        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        CallLogger.callTestingLog("#NotificationDismissedReceiver Received", true);
        // A null intent is ignored; a missing extra is still forwarded as a null action.
        if (intent != null) {
            String action = intent.getStringExtra("extra_action");
            CallLogger.callTestingLog("#NotificationDismissedReceiver Received Action : "+action, true);
            dispatchServiceAction(context,action);

        }

    }
}
