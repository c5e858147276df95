package com.norroria.flynetwork.model.calllogsync

import androidx.annotation.Keep

/**
 * Reply of the call-log sync and delete calls.
 */
@Keep
data class CallLogSyncResponse(
    val status: Int? = null,
    val message: String? = null
)
