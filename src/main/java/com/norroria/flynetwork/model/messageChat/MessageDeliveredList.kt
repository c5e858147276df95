/*
 * Holds one recipient's delivery record for a message: user id, name, images and the time as both
 * text and an epoch number.
 */
package com.norroria.flynetwork.model.messageChat

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class MessageDeliveredList(
    val epochTimestamp: Long? = null,
    val image: String? = null,
    val thumbImage: String? = null,
    val timestamp: String? = null,
    val userid: String? = null,
    val username: String? = null
) : Serializable
