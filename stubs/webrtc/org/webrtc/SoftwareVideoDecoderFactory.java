// Stand-in for WebRTC's SoftwareVideoDecoderFactory (the native engine cannot load in a JVM).
package org.webrtc;

public class SoftwareVideoDecoderFactory implements VideoDecoderFactory {
}
