// Stand-in for WebRTC's MediaStreamTrack (the native engine cannot load in a JVM): id, kind, enabled flag and state.
package org.webrtc;

public class MediaStreamTrack {
    public enum State { LIVE, ENDED }

    private final String id;
    private final String kind;
    private boolean enabled = true;
    State state = State.LIVE;

    MediaStreamTrack(String id, String kind) {
        this.id = id;
        this.kind = kind;
    }

    public String id() {
        return id;
    }

    public String kind() {
        return kind;
    }

    public boolean enabled() {
        return enabled;
    }

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }

    public State state() {
        return state;
    }
}
