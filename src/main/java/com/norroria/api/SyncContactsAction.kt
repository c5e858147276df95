/*
 * Starts a FlyCore contact sync, passing false as its only argument.
 */
package com.norroria.api

internal object SyncContactsAction : () -> Unit {

    override fun invoke() {
        FlyCore.syncContacts(false)
    }
}
