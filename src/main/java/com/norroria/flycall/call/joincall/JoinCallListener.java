/*
 * Callback contract for joining a call: subscription success, the local video track, updated
 * online user JIDs, and errors.
 */
package com.norroria.flycall.call.joincall;

import java.util.List;

import org.webrtc.VideoTrack;

public interface JoinCallListener {
    void onSubscribeSuccess();
    void onLocalTrack(VideoTrack videoTrack);
    void onUsersUpdated(List<String> onlineUsersJID);
    void onError(com.norroria.flycommons.Error error);
}
