// Stand-in for WebRTC's CameraCapturer (the native engine cannot load in a JVM): starts, stops and switches by name without opening a device.
package org.webrtc;

import android.content.Context;
import java.util.Arrays;

class CameraCapturer implements CameraVideoCapturer {
    private final CameraEnumerator enumerator;
    private final CameraEventsHandler eventsHandler;
    private String cameraName;
    private CapturerObserver capturerObserver;
    private boolean capturing;

    CameraCapturer(String cameraName, CameraEventsHandler eventsHandler, CameraEnumerator enumerator) {
        this.cameraName = cameraName;
        this.eventsHandler = eventsHandler;
        this.enumerator = enumerator;
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
        this.capturerObserver = capturerObserver;
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        // Opening, a successful start and a first frame are reported at once on the calling
        // thread, with no device opened and no frames delivered; WebRTC reports them as its camera
        // session opens and frames arrive.
        eventsHandler.onCameraOpening(cameraName);
        capturing = true;
        capturerObserver.onCapturerStarted(true);
        eventsHandler.onFirstFrameAvailable();
    }

    @Override
    public void stopCapture() throws InterruptedException {
        if (capturing) {
            capturing = false;
            capturerObserver.onCapturerStopped();
            eventsHandler.onCameraClosed();
        }
    }

    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler, String cameraName) {
        if (!Arrays.asList(enumerator.getDeviceNames()).contains(cameraName)) {
            switchEventsHandler.onCameraSwitchError("Attempted to switch to unknown camera device " + cameraName);
        } else if (!capturing) {
            switchEventsHandler.onCameraSwitchError("switchCamera: camera is not running.");
        } else {
            eventsHandler.onCameraClosed();
            this.cameraName = cameraName;
            eventsHandler.onCameraOpening(cameraName);
            switchEventsHandler.onCameraSwitchDone(enumerator.isFrontFacing(cameraName));
        }
    }

    @Override
    public void dispose() {
        capturing = false;
    }

    @Override
    public boolean isScreencast() {
        return false;
    }
}
