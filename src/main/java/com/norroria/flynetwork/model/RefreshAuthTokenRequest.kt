package com.norroria.flynetwork.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

/**
 * Mutable fields with null defaults allow creating an empty request and filling it later.
 */
@Keep
data class RefreshAuthTokenRequest(
    @field:c_2("username") var username: String? = null,
    @field:c_2("password") var password: String? = null,
    @field:c_2("type") var type: String? = null
)
