// Stand-in for WebRTC's JavaAudioDeviceModule (the native engine cannot load in a JVM): keeps the hardware effect choices; no audio device is opened.
package org.webrtc.audio;

import android.content.Context;

/**
 * The builder keeps both hardware effect flags, but nothing here reads them.
 */
public class JavaAudioDeviceModule implements AudioDeviceModule {
    private final boolean useHardwareAcousticEchoCanceler;
    private final boolean useHardwareNoiseSuppressor;

    private JavaAudioDeviceModule(boolean useHardwareAcousticEchoCanceler, boolean useHardwareNoiseSuppressor) {
        this.useHardwareAcousticEchoCanceler = useHardwareAcousticEchoCanceler;
        this.useHardwareNoiseSuppressor = useHardwareNoiseSuppressor;
    }

    public static Builder builder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private boolean useHardwareAcousticEchoCanceler = true;
        private boolean useHardwareNoiseSuppressor = true;

        private Builder() {
        }

        public Builder setUseHardwareAcousticEchoCanceler(boolean useHardwareAcousticEchoCanceler) {
            this.useHardwareAcousticEchoCanceler = useHardwareAcousticEchoCanceler;
            return this;
        }

        public Builder setUseHardwareNoiseSuppressor(boolean useHardwareNoiseSuppressor) {
            this.useHardwareNoiseSuppressor = useHardwareNoiseSuppressor;
            return this;
        }

        public JavaAudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule(useHardwareAcousticEchoCanceler, useHardwareNoiseSuppressor);
        }
    }

    /**
     * Empty here, unlike WebRTC, which frees the native audio module.
     */
    @Override
    public void release() {
    }
}
