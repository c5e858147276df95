/*
 * Carries an integer mute status and the list of muted chats, each a MuteUsersData.
 */
package com.norroria.flynetwork.model.muteUser

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Data(
    @SerializedName("muteSettingStatus")
    val muteSettingStatus: Int = 0,
    val mutedChats: List<MuteUsersData> = arrayListOf()
)
