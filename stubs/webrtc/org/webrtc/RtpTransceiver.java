// Stand-in for WebRTC's RtpTransceiver (the native engine cannot load in a JVM): mid, kind, direction, sender and receiver.
package org.webrtc;

import java.util.UUID;

public class RtpTransceiver {
    final String kind;
    String mid;
    String direction;
    boolean receiving;
    final RtpSender sender = new RtpSender();
    private final RtpReceiver receiver;

    RtpTransceiver(String kind, String direction) {
        this.kind = kind;
        this.direction = direction;
        String trackId = UUID.randomUUID().toString();
        receiver = new RtpReceiver("audio".equals(kind) ? new AudioTrack(trackId) : new VideoTrack(trackId));
    }

    public RtpReceiver getReceiver() {
        return receiver;
    }
}
