package com.norroria.flynetwork.model.moderation

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field is nullable with a null default, so a report can be created empty and filled in
 * through the setters.
 */
@Keep
data class ReportUser(
    @c_2("chatType")
    var chatType: String? = null,

    @c_2("from")
    var from: String? = null,

    @c_2("to")
    var to: String? = null,

    @c_2("data")
    var data: String? = null
)
