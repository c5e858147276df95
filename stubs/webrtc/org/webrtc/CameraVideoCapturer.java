// Stand-in for WebRTC's CameraVideoCapturer (the native engine cannot load in a JVM).
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {
    interface CameraEventsHandler {
        void onCameraError(String errorDescription);

        void onCameraDisconnected();

        void onCameraFreezed(String errorDescription);

        void onCameraOpening(String cameraName);

        void onFirstFrameAvailable();

        void onCameraClosed();
    }

    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    /**
     * WebRTC also declares a nameless switchCamera(handler); this stub lacks it.
     */
    void switchCamera(CameraSwitchHandler switchEventsHandler, String cameraName);
}
