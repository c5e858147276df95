// Stand-in for WebRTC's SoftwareVideoEncoderFactory (the native engine cannot load in a JVM): VP8 and VP9 only.
package org.webrtc;

public class SoftwareVideoEncoderFactory implements VideoEncoderFactory {
}
