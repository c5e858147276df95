package com.norroria.flynetwork.model.muteUser

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

/**
 * All three fields are nullable, and mutedOn is held as a String.
 */
@Keep
data class MuteUsersData(
    @c_2("chatId")
    val chatId: String? = null,
    @c_2("chatType")
    val chatType: String? = null,
    @c_2("mutedOn")
    val mutedOn: String? = null
)
