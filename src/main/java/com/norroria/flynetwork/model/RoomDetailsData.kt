/*
 * Gson-mapped room details; the JSON key "behaviour" binds to the property roomBehavior.
 */
package com.norroria.flynetwork.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RoomDetailsData(
    @field:SerializedName("roomId") val roomId: String,
    @field:SerializedName("roomStatus") val roomStatus: String,
    @field:SerializedName("behaviour") val roomBehavior: String
)
