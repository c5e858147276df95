package com.norroria.flynetwork.model.contactsync

import androidx.annotation.Keep

/**
 * Reply of the contact sync: the synced contacts that use the app.
 */
@Keep
data class ContactSyncResponse(
    val status: Int? = null,
    val message: String? = null,
    val data: Data? = null
) {
    @Keep
    data class Data(val liveContacts: List<LiveContactsItem>? = null)
}
