/*
 * Mute request body: muteSetting and action have no defaults and must be passed, while userIds and
 * groupIds start as empty lists callers can fill.
 */
package com.norroria.flynetwork.model.muteUser

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class MuteStatusRequestModel(
    @SerializedName("muteSetting")
    var muteSetting: Boolean,
    @SerializedName("action")
    var action: Int,
    @SerializedName("userIds")
    var userIds: MutableList<String> = ArrayList(),
    @SerializedName("groupIds")
    var groupIds: MutableList<String> = ArrayList()
)
