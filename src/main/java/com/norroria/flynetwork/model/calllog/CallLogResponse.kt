/*
 * Top-level call-log reply pairing a Data page with an error flag, message and text status.
 */
package com.norroria.flynetwork.model.calllog

import androidx.annotation.Keep

@Keep
data class CallLogResponse(val data: Data, val error: Boolean, val message: String, val status:String)
