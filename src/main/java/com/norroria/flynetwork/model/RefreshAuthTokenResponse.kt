package com.norroria.flynetwork.model

import androidx.annotation.Keep

/**
 * Unlike the other models, these fields carry no SerializedName annotation; all default to null.
 */
@Keep
data class RefreshAuthTokenResponse(
    val data: Token? = null,
    val error: Boolean? = null,
    val message: String? = null,
    val status: Int? = null
)
