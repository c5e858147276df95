package com.norroria.flynetwork.model.contactus

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2

/**
 * Title and description are non-null with no defaults, so both must be supplied.
 */
@Keep
data class ContactUsRequest(

    @c_2("title")
    val title: String,

    @c_2("description")
    val description: String,
)
