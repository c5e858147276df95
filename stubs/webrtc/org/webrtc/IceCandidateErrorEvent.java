// Stand-in for WebRTC's IceCandidateErrorEvent (the native engine cannot load in a JVM): host candidates on loopback raise none.
package org.webrtc;

public final class IceCandidateErrorEvent {
    private IceCandidateErrorEvent() {
    }
}
