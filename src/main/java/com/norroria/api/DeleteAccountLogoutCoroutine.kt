/*
 * Notifies the profile events listener of logout, doing nothing when no listener is set.
 */
package com.norroria.api

internal suspend fun DeleteAccountLogoutCoroutine() {
    ChatEventsManager.profileEventsListener?.onLoggedOut()
}
