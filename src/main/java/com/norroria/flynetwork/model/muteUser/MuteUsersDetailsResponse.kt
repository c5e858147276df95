package com.norroria.flynetwork.model.muteUser

import androidx.annotation.Keep

/**
 * Reply of users/muted and users/mute.
 */
@Keep
data class MuteUsersDetailsResponse(
    val status: Int? = null,
    val message: String? = null,
    val data: Data? = null
)
