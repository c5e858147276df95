package com.norroria.flycall.call.janusvideoroom

/** Told once the peer connection factory exists. */
interface PeerConnectionFactoryEvents {
    fun peerConnectionFactoryReady()
}
