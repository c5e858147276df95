package com.norroria.flynetwork.model.createmeetlink

import com.google.gson.annotations.SerializedName as c_2

/**
 * All three fields are non-null vars, so they can be reassigned after construction.
 */
data class MeetLinkDetailsData(
    @c_2("behaviour")
    var behaviour: String,
    @c_2("roomId")
    var roomId: String,
    @c_2("roomLink")
    var roomLink: String
)
