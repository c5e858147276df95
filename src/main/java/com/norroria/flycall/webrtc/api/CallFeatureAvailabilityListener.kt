package com.norroria.flycall.webrtc.api

import com.norroria.flycommons.FeaturesList

/** Tells the call module whether a feature is available to this user. */
interface CallFeatureAvailabilityListener {
    fun validateCallFeatureAvailability(featureList: FeaturesList): Boolean
}
