// Stand-in for WebRTC's AudioTrack (the native engine cannot load in a JVM).
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) {
        super(id, "audio");
    }
}
