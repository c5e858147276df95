// Stand-in for WebRTC's Logging (the native engine cannot load in a JVM): writes to the Android log.
package org.webrtc;

import android.util.Log;

public class Logging {
    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
