// Stand-in for WebRTC's CandidatePairChangeEvent (the native engine cannot load in a JVM): the stand-in selects its pair once.
package org.webrtc;

public final class CandidatePairChangeEvent {
    private CandidatePairChangeEvent() {
    }
}
