/*
 * Adds an optional jid to the mobile number and name; each field stays null when its key is
 * absent.
 */
package com.norroria.flynetwork.model.contactsync

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class LiveContactsItem(

    @SerializedName("mobileNumber")
    val mobileNumber: String? = null,

    @SerializedName("name")
    val name: String? = null,

    @SerializedName("jid")
    val jid: String? = null,

)
