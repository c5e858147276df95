/*
 * Holds a contact's optional mobile number and name, which Gson reads and writes under the keys
 * "mobileNumber" and "name".
 */
package com.norroria.flynetwork.model.contactsync

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class DeleteContactsItem(

    @SerializedName("mobileNumber")
    val mobileNumber: String? = null,

    @SerializedName("name")
    val name: String? = null

)
