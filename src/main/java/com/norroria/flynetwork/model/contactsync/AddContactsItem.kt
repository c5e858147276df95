/*
 * One contact to add on sync; both fields may be null.
 */
package com.norroria.flynetwork.model.contactsync

import androidx.annotation.Keep

@Keep
data class AddContactsItem(
    val mobileNumber: String? = null,
    val name: String? = null
)
