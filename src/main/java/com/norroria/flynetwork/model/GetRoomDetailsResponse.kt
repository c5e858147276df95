/*
 * Gson-mapped room-details response; data is nullable while message and status are declared
 * non-null.
 */
package com.norroria.flynetwork.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GetRoomDetailsResponse(
    @field:SerializedName("data") val data: RoomDetailsData?,
    @field:SerializedName("message") val message: String,
    @field:SerializedName("status") val status: Int
)
