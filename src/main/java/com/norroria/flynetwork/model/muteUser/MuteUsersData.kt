/*
 * Describes one muted chat by ID, type and muted time, each null when its key is absent.
 */
package com.norroria.flynetwork.model.muteUser

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class MuteUsersData(
    @SerializedName("chatId")
    val chatId: String? = null,
    @SerializedName("chatType")
    val chatType: String? = null,
    @SerializedName("mutedOn")
    val mutedOn: String? = null
)
