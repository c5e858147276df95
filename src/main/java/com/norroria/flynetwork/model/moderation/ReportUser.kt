/*
 * Holds a chat report whose four optional strings Gson writes and reads under the JSON keys named
 * in the annotations.
 */
package com.norroria.flynetwork.model.moderation

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ReportUser(
    @SerializedName("chatType")
    var chatType: String? = null,

    @SerializedName("from")
    var from: String? = null,

    @SerializedName("to")
    var to: String? = null,

    @SerializedName("data")
    var data: String? = null
)
