package com.norroria.flynetwork.model.contactsync

import androidx.annotation.Keep

/**
 * Contacts to add and to delete on the server; forceDelete replaces the whole server list.
 */
@Keep
data class ContactSyncRequest(
    var addContacts: List<AddContactsItem> = arrayListOf(),
    var deleteContacts: List<DeleteContactsItem> = arrayListOf(),
    var forceDelete: Boolean = false,
    var contactPermission: Boolean = false
)
