/*
 * Run by UnauthorizedCallback; reports logout to the profile listener, then redirects to the start
 * activity.
 */
package com.norroria.api

internal object LogoutRedirectAction : () -> Unit {

    override fun invoke() {
        ChatEventsManager.profileEventsListener?.onLoggedOut()
        FlyCore.redirectToStartActivity()
    }
}
