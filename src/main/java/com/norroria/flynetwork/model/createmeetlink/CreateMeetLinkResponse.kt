package com.norroria.flynetwork.model.createmeetlink

import com.google.gson.annotations.SerializedName

/**
 * Maps the JSON "data" key to meetLinkDetailsData, the only nullable field, alongside message,
 * status and a mutable error flag.
 */
data class CreateMeetLinkResponse(
    @SerializedName("data")
    val meetLinkDetailsData: MeetLinkDetailsData?,
    @SerializedName("message")
    val message: String,
    @SerializedName("status")
    val status: Int,
    @SerializedName("error")
    var error: Boolean
)
