package com.norroria.flynetwork.model.contactsync

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field is nullable with a null default, so callers must handle a missing jid.
 */
@Keep
data class LiveContactsItem(

    @c_2("mobileNumber")
    val mobileNumber: String? = null,

    @c_2("name")
    val name: String? = null,

    @c_2("jid")
    val jid: String? = null,

)
