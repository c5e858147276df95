/*
 * Reports logout to the profile listener, then calls FlyCore.redirectToStartActivity.
 */
package com.norroria.api

internal object LogoutNotifier : () -> Unit {

    override fun invoke() {
        ChatEventsManager.profileEventsListener?.onLoggedOut()
        FlyCore.redirectToStartActivity()
    }
}
