package com.norroria.flycommons

import androidx.annotation.Keep

/**
 * The feature flags of the licence, one for each entry of FeaturesList.
 */
@Keep
data class Features(
    var isChatHistoryEnabled: Boolean = false,
    var isGroupCallEnabled: Boolean = false,
    var isGroupChatEnabled: Boolean = false,
    var isOneToOneCallEnabled: Boolean = false
)
