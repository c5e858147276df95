// Stand-in for WebRTC's Camera1Enumerator (the native engine cannot load in a JVM): names the cameras android.hardware.Camera reports.
package org.webrtc;

import android.hardware.Camera;
import java.util.Arrays;

/**
 * The deprecated android.hardware.Camera API is used here, as in WebRTC.
 */
@SuppressWarnings("deprecation")
public class Camera1Enumerator implements CameraEnumerator {
    /**
     * captureToTexture is ignored here; WebRTC's Camera1Enumerator keeps it and hands it to the
     * capturer it creates.
     */
    public Camera1Enumerator(boolean captureToTexture) {
    }

    @Override
    public String[] getDeviceNames() {
        String[] names = new String[Camera.getNumberOfCameras()];
        for (int i = 0; i < names.length; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            String facing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back";
            names[i] = "Camera " + i + ", Facing " + facing + ", Orientation " + info.orientation;
        }
        return names;
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        int index = Arrays.asList(getDeviceNames()).indexOf(deviceName);
        if (index < 0) {
            throw new IllegalArgumentException("No such camera: " + deviceName);
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(index, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        // This capturer never opens the device, unlike WebRTC's Camera1Capturer.
        return new CameraCapturer(deviceName, eventsHandler, this);
    }
}
