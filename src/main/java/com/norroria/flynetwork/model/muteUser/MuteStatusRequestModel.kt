package com.norroria.flynetwork.model.muteUser

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

/**
 * muteSetting and action have no defaults and must always be given; the two id lists start empty
 * and can be added to.
 */
@Keep
data class MuteStatusRequestModel(
    @c_2("muteSetting")
    var muteSetting: Boolean,
    @c_2("action")
    var action: Int,
    @c_2("userIds")
    var userIds: MutableList<String> = ArrayList(),
    @c_2("groupIds")
    var groupIds: MutableList<String> = ArrayList()
)
