/*
 * Turns a WebRTC stats report into a three-level NetworkState for one call handle and reports it
 * through an optional callback. onStatsChecking walks every stats entry and branches on whether
 * userJid is the logged-in user from Prefs. For that user it collects outgoing figures (send
 * bandwidth, target bitrate, frame rate, outbound loss); for others it collects incoming packet
 * loss. Both branches take round-trip time from candidate pairs. callbackProcess repeats the same
 * JID comparison to pick the outbound or inbound classifier, logs the figures and passes the
 * result with handleId to the callback; nothing is kept between reports.
 */
package com.norroria.flycall.webrtc

import com.norroria.flycommons.Prefs

import java.math.BigInteger

import org.webrtc.RTCStatsReport

object CallAudioStatsChecking {


    /**
     * Called at most once per onStatsChecking call, and only when a callback was passed.
     */
    interface NetworkQualityCallback {
        fun onNetworkQualityEvaluated(handleId: BigInteger, networkState: NetworkState)
    }

    //inbound
    private const val PACKET_LOSS_RATE_POOR_THRESHOLD = 0.05
    /**
     * RTT thresholds are milliseconds, matching the seconds-to-milliseconds conversion in
     * onStatsChecking; loss thresholds are fractions, so 0.05 means 5 percent.
     */
    private const val RTT_POOR_THRESHOLD = 500

    private const val PACKET_LOSS_RATE_NORMAL_THRESHOLD = 0.02
    private const val RTT_NORMAL_THRESHOLD = 200

    //outbounds
    private const val AVAILABLE_BANDWIDTH_GOOD_THRESHOLD = 1500000
    /**
     * Compared against availableOutgoingBitrate, which WebRTC reports in bits per second.
     */
    private const val AVAILABLE_BANDWIDTH_NORMAL_MIN_THRESHOLD: Long = 700000

    private const val RTT_GOOD_LESS_THRESHOLD = 100
    private const val RTT_NORMAL_MORE_THRESHOLD = 100
    private const val RTT_NORMAL_LESS_THRESHOLD = 300

    /**
     * POOR is checked first, so either metric alone can lower the rating. Loss 0.03 with rtt 150
     * is not poor but exceeds 0.02, giving NORMAL. Loss 0.01 with rtt 600 gives POOR.
     */
    private fun calculateNetworkState(packetLossRate: Double, rtt: Double): NetworkState {
        return if (packetLossRate > PACKET_LOSS_RATE_POOR_THRESHOLD || rtt > RTT_POOR_THRESHOLD) {
            NetworkState.POOR
        } else if (packetLossRate > PACKET_LOSS_RATE_NORMAL_THRESHOLD || rtt > RTT_NORMAL_THRESHOLD) {
            NetworkState.NORMAL
        } else {
            NetworkState.GOOD
        }
    }

    /**
     * GOOD is checked first and either condition suffices, so rtt 50 is GOOD whatever the
     * bandwidth. With rtt 400, a bandwidth of 800000 gives NORMAL through the bandwidth test,
     * while 600000 gives POOR.
     */
    private fun calculateOutboundsNetworkState(rtt: Double, availableSendBandwidth: Double): NetworkState {
        return if (rtt < RTT_GOOD_LESS_THRESHOLD || availableSendBandwidth >= AVAILABLE_BANDWIDTH_GOOD_THRESHOLD) {
            NetworkState.GOOD
        } else if (rtt > RTT_NORMAL_MORE_THRESHOLD && rtt < RTT_NORMAL_LESS_THRESHOLD
            || (availableSendBandwidth < AVAILABLE_BANDWIDTH_GOOD_THRESHOLD
                    && availableSendBandwidth > AVAILABLE_BANDWIDTH_NORMAL_MIN_THRESHOLD)) {
            NetworkState.NORMAL
        } else {
            NetworkState.POOR
        }
    }

    private fun callbackProcess(
        senderJid: String,
        rtt: Double,
        availableSendBandwidth: Double,
        packetLossRate: Double,
        handleId: BigInteger,
        targetBitrate: Double,
        frameRateSent: Double,
        outboundPacketLossRate: Double,
        networkQualityCallback: NetworkQualityCallback?) {
        // targetBitrate, frameRateSent and outboundPacketLossRate are only logged; the outbound
        // rating uses just rtt and bandwidth, the inbound one just loss and rtt.
        if (senderJid == Prefs.getUserJID()) {
            val networkState = calculateOutboundsNetworkState(rtt, availableSendBandwidth)
            CallLogger.callQualityLog(
                "callAudioStatsChecking---> OUTGOING----availableSendBandwidth: " + availableSendBandwidth
                        + " targetBitrate: " + targetBitrate + " frameRateSent: " + frameRateSent
                        + " outboundPacketLossRate: " + outboundPacketLossRate + " rtt: " + rtt
                        + " networkState: " + networkState
            )
            if (networkQualityCallback != null) {
                networkQualityCallback.onNetworkQualityEvaluated(handleId, networkState)
            }
        } else {
            val networkState = calculateNetworkState(packetLossRate, rtt)
            CallLogger.callQualityLog(
                "callAudioStatsChecking---> INCOMING----packetLossRate: " + packetLossRate
                        + " rtt: " + rtt + " networkState: " + networkState
            )
            if (networkQualityCallback != null) {
                networkQualityCallback.onNetworkQualityEvaluated(handleId, networkState)
            }
        }
    }

    fun onStatsChecking(
        rtcStatsReport: RTCStatsReport,
        handleId: BigInteger,
        userJid: String,
        callback : NetworkQualityCallback?
    ) {
        val statsMap = rtcStatsReport.getStatsMap()
        // Accumulators start at zero, so a report with no matching entries gives rtt 0 and loss 0,
        // which both classifiers rate GOOD.
        var totalPacketLossRate = 0.0
        var rtt = 0.0
        var count = 0
        var countOutbound = 0
        var availableSendBandwidth = 0.0
        var targetBitrate = 0.0
        var frameRateSent = 0.0
        var outboundPacketLossRate = 0.0
        for ((_, value) in statsMap) {
            // Same comparison for every entry, so one report is read entirely as outgoing or
            // entirely as incoming.
            if(userJid == Prefs.getUserJID()){
                if (value.type == "outbound-rtp") {
                    if (value.members.containsKey("packetsSent")) {
                        // Missing or non-numeric counters fall back to 0.0. An entry with zero
                        // packetsSent adds no loss but still counts toward the average.
                        val packetsSent: Double = value.members["packetsSent"]?.
                        toString()?.toDoubleOrNull() ?: 0.0
                        if (packetsSent > 0) {
                            val packetsLost: Double = value.members["packetsLost"]?.
                            toString()?.toDoubleOrNull() ?: 0.0
                            outboundPacketLossRate += packetsLost / packetsSent
                        }
                        countOutbound++
                    }
                }

                // Read from any entry that carries the key, whatever its type; a later entry
                // overwrites an earlier one.
                if (value.members.containsKey("availableOutgoingBitrate")) {
                    availableSendBandwidth = value.members["availableOutgoingBitrate"]?.
                    toString()?.toDoubleOrNull() ?: 0.0
                }

                if (value.members.containsKey("targetBitrate")) {
                    targetBitrate = value.members["targetBitrate"]?.
                    toString()?.toDoubleOrNull() ?: 0.0
                }

                if (value.members.containsKey("framesPerSecond")) {
                    frameRateSent = value.members["framesPerSecond"]?.
                    toString()?.toDoubleOrNull() ?: 0.0
                }

                if (value.type == "candidate-pair") {
                    if (value.members.containsKey("currentRoundTripTime")) {
                        val currentRoundTripTime = value.members["currentRoundTripTime"]
                        if (currentRoundTripTime != null) {
                            // currentRoundTripTime is in seconds, so 0.25 becomes 250 ms. When
                            // several candidate pairs carry it, the last one read wins.
                            val rttSeconds: Double = currentRoundTripTime.toString().toDouble()
                            rtt = rttSeconds * 1000
                        }
                    }
                }
            } else{
                if (value.type == "inbound-rtp") {
                    if (value.members.containsKey("packetsLost")) {
                        val packetsLost: Any? = value.members["packetsLost"]
                        val packetsReceived: Any? = value.members["packetsReceived"]
                        if (packetsLost != null && packetsReceived != null) {
                            val packetsLostDouble: Double = packetsLost.toString().toDouble()
                            val packetsReceivedDouble: Double =
                                packetsReceived.toString().toDouble()
                            if (packetsReceivedDouble > 0) {
                                // Loss as a share of all expected packets: 5 lost and 95 received
                                // gives 5 / 100 = 0.05.
                                totalPacketLossRate += packetsLostDouble / (packetsLostDouble + packetsReceivedDouble)
                            }
                        }
                        // Counted even when packetsReceived is missing or zero, so such a stream
                        // adds no loss but still lowers the average.
                        count++
                    }
                }

                if (value.type == "candidate-pair") {
                    if (value.members.containsKey("currentRoundTripTime")) {
                        val currentRoundTripTime = value.members["currentRoundTripTime"]
                        if (currentRoundTripTime != null) {
                            val rttSeconds = currentRoundTripTime.toString().toDouble()
                            rtt = rttSeconds * 1000
                        }
                    }
                }
            }

        }
        // Mean over streams: 0.05 and 0.01 give 0.03. With no streams the total is still 0.0.
        val averagePacketLossRate: Double = if (count > 0) totalPacketLossRate / count else totalPacketLossRate
        val outboundPacketLoss = if(countOutbound > 0) { outboundPacketLossRate / countOutbound } else { outboundPacketLossRate}
        callbackProcess(userJid,rtt, availableSendBandwidth, averagePacketLossRate, handleId, targetBitrate, frameRateSent,outboundPacketLoss, callback)
    }

     /**
      * Ordered from worst to best.
      */
     enum class NetworkState {
        POOR, NORMAL, GOOD
    }
}
