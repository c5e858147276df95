package com.norroria.flynetwork.model

import androidx.annotation.Keep
import com.norroria.flycommons.models.ApiMessageData

/**
 * Reply of users/delivered: the delivered message itself comes back as data.
 */
@Keep
data class MessageDeliveryResponse(
    val status: String? = null,
    val message: String? = null,
    val data: ApiMessageData? = null
)
