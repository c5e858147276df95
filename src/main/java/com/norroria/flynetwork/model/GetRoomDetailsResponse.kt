package com.norroria.flynetwork.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

/**
 * Only data may be null; message and status are declared non-null.
 */
@Keep
data class GetRoomDetailsResponse(
    @field:c_2("data") val data: RoomDetailsData?,
    @field:c_2("message") val message: String,
    @field:c_2("status") val status: Int
)
