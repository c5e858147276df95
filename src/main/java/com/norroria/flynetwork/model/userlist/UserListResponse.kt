/*
 * Top-level user-list response: nullable Data payload plus nullable error, message and status.
 */
package com.norroria.flynetwork.model.userlist

import androidx.annotation.Keep

@Keep
data class UserListResponse(
        val data: Data? = null,
        val error: Boolean? = null,
        val message: String? = null,
        val status: Int? = null
)
