/*
 * Carries a title and description, sent as "title" and "description"; both are non-null Kotlin
 * strings.
 */
package com.norroria.flynetwork.model.contactus

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ContactUsRequest(

    @SerializedName("title")
    val title: String,

    @SerializedName("description")
    val description: String,
)
