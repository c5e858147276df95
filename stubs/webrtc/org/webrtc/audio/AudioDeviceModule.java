// Stand-in for WebRTC's AudioDeviceModule (the native engine cannot load in a JVM).
package org.webrtc.audio;

public interface AudioDeviceModule {
    void release();
}
