package com.norroria.flycommons.models

import androidx.annotation.Keep

/**
 * The sender's profile carried with a pushed message; name, email and number come encrypted.
 */
@Keep
data class VcardDetails(
    var userName: String? = null,
    var nickName: String? = null,
    var email: String? = null,
    var mobileNumber: String? = null,
    var image: String? = null,
    var thumbImage: String? = null,
    var status: String? = null
)
