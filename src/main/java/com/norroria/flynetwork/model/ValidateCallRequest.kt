package com.norroria.flynetwork.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

/**
 * All three fields are required with no defaults; callingTime is a Long.
 */
@Keep
data class ValidateCallRequest(
    @field:c_2("callingTime") val callingTime: Long,
    @field:c_2("deviceType") val deviceType: String,
    @field:c_2("roomId") val roomId: String
)
