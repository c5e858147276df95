package com.norroria.flynetwork.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

/**
 * The property roomBehavior is tagged "behaviour", so the two spellings differ.
 */
@Keep
data class RoomDetailsData(
    @field:c_2("roomId") val roomId: String,
    @field:c_2("roomStatus") val roomStatus: String,
    @field:c_2("behaviour") val roomBehavior: String
)
