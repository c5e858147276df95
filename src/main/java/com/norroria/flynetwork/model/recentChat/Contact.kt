/*
 * Holds a shared contact's id, resolved key, name and phone numbers.
 */
package com.norroria.flynetwork.model.recentChat

import androidx.annotation.Keep

@Keep
data class Contact(
    val mid: String? = null,
    val contactResolvedKey: String? = null,
    val phoneNumber: List<String>? = null,
    val name: String? = null,
) {
    /**
     * Gives the same text as the generated data-class toString.
     */
    override fun toString(): String {
        return "Contact(mid=$mid, contactResolvedKey=$contactResolvedKey, phoneNumber=$phoneNumber, name=$name)"
    }
}
