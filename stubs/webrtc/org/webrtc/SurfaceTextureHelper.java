// Stand-in for WebRTC's SurfaceTextureHelper (the native engine cannot load in a JVM): no texture or thread, since no camera frames are made.
package org.webrtc;

public class SurfaceTextureHelper {
    private SurfaceTextureHelper() {
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper();
    }

    public void dispose() {
    }
}
