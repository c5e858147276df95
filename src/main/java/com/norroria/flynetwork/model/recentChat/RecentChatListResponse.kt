/*
 * Wraps the recent chat reply: an optional Data page with an error flag, a message and a status
 * code.
 */
package com.norroria.flynetwork.model.recentChat

import androidx.annotation.Keep

@Keep
data class RecentChatListResponse(
    val data: Data? = null,
    val error: Boolean? = null,
    val message: String? = null,
    val status: Int? = null
)
