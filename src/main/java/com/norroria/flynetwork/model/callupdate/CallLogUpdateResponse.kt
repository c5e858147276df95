package com.norroria.flynetwork.model.callupdate

import androidx.annotation.Keep

/**
 * Reply of the call-log and group-call update calls.
 */
@Keep
data class CallLogUpdateResponse(
    val status: Int? = null,
    val message: String? = null
)
