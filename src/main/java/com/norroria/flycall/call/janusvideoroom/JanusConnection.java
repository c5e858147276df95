/*
 * Holds the state that ties one WebRTC peer connection to its Janus handle, filled only through
 * the setters. Nothing here creates, negotiates or closes the connection.
 */
package com.norroria.flycall.call.janusvideoroom;

import java.math.BigInteger;
import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.PeerConnection;

/**
 * One peer connection of a call, for the publisher or for one subscriber, keyed by its Janus
 * handle id.
 */
public class JanusConnection {
    /**
     * This field is public and is also reachable through getHandleId and setHandleId; both paths
     * read and write the same field.
     */
    public BigInteger handleId;
    private PeerConnection peerConnection;
    private PeerConnectionClient.SDPObserver sdpObserver;
    private boolean publisher;
    /**
     * Stays null until setCurrentIceConnectionState is first called.
     */
    private PeerConnection.IceConnectionState currentIceConnectionState;
    private final AtomicBoolean connectionDisposed = new AtomicBoolean(false);

    public BigInteger getHandleId() {
        return handleId;
    }

    public void setHandleId(BigInteger handleId) {
        this.handleId = handleId;
    }

    public PeerConnection getPeerConnection() {
        return peerConnection;
    }

    public void setPeerConnection(PeerConnection peerConnection) {
        this.peerConnection = peerConnection;
    }

    public PeerConnectionClient.SDPObserver getSdpObserver() {
        return sdpObserver;
    }

    public void setSdpObserver(PeerConnectionClient.SDPObserver sdpObserver) {
        this.sdpObserver = sdpObserver;
    }

    public boolean isPublisher() {
        return publisher;
    }

    public void setPublisher(boolean publisher) {
        this.publisher = publisher;
    }

    public PeerConnection.IceConnectionState getCurrentIceConnectionState() {
        return currentIceConnectionState;
    }

    public void setCurrentIceConnectionState(PeerConnection.IceConnectionState currentIceConnectionState) {
        this.currentIceConnectionState = currentIceConnectionState;
    }

    /** Set once the peer connection has been disposed. */
    public AtomicBoolean isConnectionDisposed() {
        // Returns the shared flag object rather than its value, so callers can test and set it
        // atomically. For example, compareAndSet(false, true) succeeds for just one caller, which
        // lets a disposal run only once.
        return connectionDisposed;
    }
}
