// Stand-in for WebRTC's RTCStatsCollectorCallback (the native engine cannot load in a JVM).
package org.webrtc;

public interface RTCStatsCollectorCallback {
    void onStatsDelivered(RTCStatsReport report);
}
