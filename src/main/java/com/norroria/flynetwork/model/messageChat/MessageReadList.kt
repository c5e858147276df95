/*
 * Holds one user's id, name, image and thumbnail strings, plus a time as both epoch number and
 * text; every field is optional.
 */
package com.norroria.flynetwork.model.messageChat

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class MessageReadList(
    val epochTimestamp: Long? = null,
    val image: String? = null,
    val thumbImage: String? = null,
    val timestamp: String? = null,
    val userid: String? = null,
    val username: String? = null
):Serializable
