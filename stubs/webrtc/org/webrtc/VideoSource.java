// Stand-in for WebRTC's VideoSource (the native engine cannot load in a JVM): capturer state and the output format asked for.
package org.webrtc;

public class VideoSource {
    private boolean capturing;
    private int outputWidth;
    private int outputHeight;
    private int outputFps;
    private final CapturerObserver capturerObserver = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
            capturing = success;
        }

        @Override
        public void onCapturerStopped() {
            capturing = false;
        }
    };

    VideoSource() {
    }

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }

    public void adaptOutputFormat(int width, int height, int fps) {
        outputWidth = width;
        outputHeight = height;
        outputFps = fps;
    }

    public void dispose() {
        capturing = false;
    }
}
