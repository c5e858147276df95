// Stand-in for WebRTC's MediaStream (the native engine cannot load in a JVM): the stream id a remote track is announced with.
package org.webrtc;

public class MediaStream {
    private final String id;

    MediaStream(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "[" + id + "]";
    }
}
