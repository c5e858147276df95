// Stand-in for WebRTC's ThreadUtils (the native engine cannot load in a JVM).
package org.webrtc;

import android.os.Looper;

public class ThreadUtils {
    public static void checkIsOnMainThread() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("Not on main thread!");
        }
    }
}
