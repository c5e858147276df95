/*
 * Decides call feature availability by passing the feature list to ChatManager and returning its
 * Boolean result unchanged.
 */
package com.norroria.api

import com.norroria.flycall.webrtc.api.CallFeatureAvailabilityListener
import com.norroria.flycommons.FeaturesList

class ChatCallValidationListener: CallFeatureAvailabilityListener {
    override fun validateCallFeatureAvailability(featureList: FeaturesList): Boolean {
        return ChatManager.validateFeatureAvailability(featureList)
    }

}
