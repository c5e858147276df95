package com.norroria.flycall.call.janusvideoroom

import java.math.BigInteger

/** A handle attached to the video room plugin: the publisher's, or a subscriber's for one feed. */
class JanusHandle(@JvmField val handleId: BigInteger) {
    private var display: String = ""
    private var feedId: String? = null
    var handleEvents: JanusHandleEvents? = null

    fun getHandleId(): BigInteger = handleId

    fun getDisplay(): String = display

    fun setDisplay(display: String) {
        this.display = display
    }

    fun getFeedId(): String? = feedId

    fun setFeedId(feedId: String) {
        this.feedId = feedId
    }
}
