/*
 * Declares the callbacks raised while the call's peer connections are negotiated and run. Events
 * that belong to one connection carry its handle id or its JanusConnection, so the listener can
 * tell the publisher from each subscriber. The removal, close, error and local video track events
 * carry neither.
 */
package com.norroria.flycall.call.janusvideoroom

import java.math.BigInteger
import org.webrtc.AudioTrack
import org.webrtc.IceCandidate
import org.webrtc.RTCStatsReport
import org.webrtc.SessionDescription
import org.webrtc.VideoTrack

/** Events of the call's peer connections, each for the handle it belongs to. */
interface PeerConnectionEvents {
    fun onLocalDescription(sdp: SessionDescription, handleId: BigInteger)
    /**
     * The candidate may be null, and listeners must handle that case.
     */
    fun onIceCandidate(candidate: IceCandidate?, handleId: BigInteger)
    fun onIceCandidatesRemoved(candidates: Array<IceCandidate>)
    fun onIceConnected(connection: JanusConnection)
    fun onIceDisconnected(connection: JanusConnection)
    fun onIceFailed(connection: JanusConnection)
    fun onIceClosed(connection: JanusConnection)
    fun onPeerConnectionClosed()
    fun onPeerConnectionStatsReady(reports: RTCStatsReport, handleId: BigInteger)
    fun onPeerConnectionError(description: String)
    fun onLocalVideoTrack(videoTrack: VideoTrack)
    fun onRemoteVideoTrackAdded(connection: JanusConnection, videoTrack: VideoTrack)
    fun onRemoteAudioTrackAdded(connection: JanusConnection, audioTrack: AudioTrack)
}
