package com.norroria.flynetwork.model.contactsync

import androidx.annotation.Keep
import e5.c_2

@Keep
data class DeleteContactsItem(

    @c_2("mobileNumber")
    val mobileNumber: String? = null,

    @c_2("name")
    val name: String? = null

)
