// Stand-in for WebRTC's VideoFrame (the native engine cannot load in a JVM): the type a VideoSink receives; no frames are produced here.
package org.webrtc;

public class VideoFrame {
}
