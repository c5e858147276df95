package com.norroria.flynetwork.model.contactsync

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

@Keep
data class DeleteContactsItem(

    @c_2("mobileNumber")
    val mobileNumber: String? = null,

    @c_2("name")
    val name: String? = null

)
