/*
 * Profile upload reply: a status code, a message and nullable token data.
 */
package com.norroria.flynetwork.model.profile

import androidx.annotation.Keep

@Keep
data class ProfileUploadResponse(
    val data: Data?,
    val message: String,
    val status: Int
)
