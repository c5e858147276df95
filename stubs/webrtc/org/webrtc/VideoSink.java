// Stand-in for WebRTC's VideoSink (the native engine cannot load in a JVM).
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
