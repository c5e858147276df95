// Stand-in for WebRTC's RtpReceiver (the native engine cannot load in a JVM): the remote track and the SSRC the remote announced.
package org.webrtc;

public class RtpReceiver {
    private final MediaStreamTrack track;
    long ssrc;

    RtpReceiver(MediaStreamTrack track) {
        this.track = track;
    }

    public MediaStreamTrack track() {
        return track;
    }
}
