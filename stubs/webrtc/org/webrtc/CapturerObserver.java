// Stand-in for WebRTC's CapturerObserver (the native engine cannot load in a JVM).
package org.webrtc;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();
}
