/*
 * Holds the media options that a call's peer connections are built with. Every field except
 * videoCall is fixed at construction, so one set can be switched between audio and video without
 * rebuilding it. getDefaultParameters gives the starting set.
 */
package com.norroria.flycall.webrtc;

/**
 * Media settings of a call's peer connections. A zero video size or fps lets the media manager
 * pick its own defaults.
 */
public class PeerConnectionParameters {
    /**
     * This is the only field that is not final, and setVideoCall is its only writer after
     * construction.
     */
    private boolean videoCall;
    private final boolean tracing;
    private final int videoWidth;
    private final int videoHeight;
    private final int videoFps;
    private final String videoCodec;
    private final boolean videoCodecHwAcceleration;
    private final int audioStartBitrate;
    private final String audioCodec;
    private final boolean noAudioProcessing;
    private final boolean disableBuiltInAEC;
    private final boolean disableBuiltInNS;

    /**
     * All twelve arguments are positional and follow the field order, so two neighbouring booleans
     * or ints can be swapped without any compile error. getDefaultParameters is a worked example
     * of the order.
     */
    public PeerConnectionParameters(boolean videoCall, boolean tracing, int videoWidth, int videoHeight,
                                    int videoFps, String videoCodec, boolean videoCodecHwAcceleration,
                                    int audioStartBitrate, String audioCodec, boolean noAudioProcessing,
                                    boolean disableBuiltInAEC, boolean disableBuiltInNS) {
        this.videoCall = videoCall;
        this.tracing = tracing;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.videoFps = videoFps;
        this.videoCodec = videoCodec;
        this.videoCodecHwAcceleration = videoCodecHwAcceleration;
        this.audioStartBitrate = audioStartBitrate;
        this.audioCodec = audioCodec;
        this.noAudioProcessing = noAudioProcessing;
        this.disableBuiltInAEC = disableBuiltInAEC;
        this.disableBuiltInNS = disableBuiltInNS;
    }

    /**
     * A new audio-call set each time (the caller may switch it to video): VP8 with hardware
     * coding, OPUS, audio processing on, and the media manager's default capture format.
     */
    public static PeerConnectionParameters getDefaultParameters() {
        // The arguments in order are: videoCall false, tracing false, width 0, height 0, fps 0,
        // video codec VP8, hardware acceleration true, audio start bitrate 0, audio codec OPUS,
        // noAudioProcessing false, and built-in AEC and NS not disabled.
        return new PeerConnectionParameters(false, false, 0, 0, 0, "VP8", true,
                0, "OPUS", false, false, false);
    }

    public boolean isVideoCall() {
        return videoCall;
    }

    /**
     * This changes only this instance, and getDefaultParameters builds a new instance on each
     * call, so a switch made here never carries over to a later default set.
     */
    public void setVideoCall(boolean videoCall) {
        this.videoCall = videoCall;
    }

    public boolean isTracing() {
        return tracing;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoFps() {
        return videoFps;
    }

    public String getVideoCodec() {
        return videoCodec;
    }

    public boolean isVideoCodecHwAcceleration() {
        return videoCodecHwAcceleration;
    }

    public int getAudioStartBitrate() {
        return audioStartBitrate;
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    public boolean isNoAudioProcessing() {
        return noAudioProcessing;
    }

    public boolean isDisableBuiltInAEC() {
        return disableBuiltInAEC;
    }

    public boolean isDisableBuiltInNS() {
        return disableBuiltInNS;
    }
}
