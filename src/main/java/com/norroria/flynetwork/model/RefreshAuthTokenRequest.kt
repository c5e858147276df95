/*
 * Request body for a token refresh; mutable nullable fields let callers fill credentials after
 * construction.
 */
package com.norroria.flynetwork.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RefreshAuthTokenRequest(
    @field:SerializedName("username") var username: String? = null,
    @field:SerializedName("password") var password: String? = null,
    @field:SerializedName("type") var type: String? = null
)
