package com.norroria.flynetwork.model.createmeetlink

import com.google.gson.annotations.SerializedName as c_2

/**
 * Only meetLinkDetailsData is nullable; error is a var, so it can change after construction.
 */
data class CreateMeetLinkResponse(
    @c_2("data")
    val meetLinkDetailsData: MeetLinkDetailsData?,
    @c_2("message")
    val message: String,
    @c_2("status")
    val status: Int,
    @c_2("error")
    var error: Boolean
)
