// Stand-in for WebRTC's DataChannel (the native engine cannot load in a JVM): the stand-in opens no data channels.
package org.webrtc;

public class DataChannel {
    private final String label;

    DataChannel(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }
}
