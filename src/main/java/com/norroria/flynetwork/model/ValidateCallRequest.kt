/*
 * Request body for validating a call, carrying a Long callingTime, the device type and the room
 * id.
 */
package com.norroria.flynetwork.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ValidateCallRequest(
    @field:SerializedName("callingTime") val callingTime: Long,
    @field:SerializedName("deviceType") val deviceType: String,
    @field:SerializedName("roomId") val roomId: String
)
