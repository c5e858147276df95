package com.norroria.flynetwork.model.createmeetlink

import com.google.gson.annotations.SerializedName

/**
 * Holds the behaviour, room id and room link found inside CreateMeetLinkResponse's "data" object;
 * every field is mutable.
 */
data class MeetLinkDetailsData(
    @SerializedName("behaviour")
    var behaviour: String,
    @SerializedName("roomId")
    var roomId: String,
    @SerializedName("roomLink")
    var roomLink: String
)
