// Stand-in for WebRTC's AudioSource (the native engine cannot load in a JVM): no native source to free.
package org.webrtc;

public class AudioSource {
    AudioSource() {
    }

    public void dispose() {
    }
}
