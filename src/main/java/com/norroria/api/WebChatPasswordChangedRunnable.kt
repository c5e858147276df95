/*
 * Passes the web chat password change result to the login listener, if one is set.
 */
package com.norroria.api

class WebChatPasswordChangedRunnable(private val isChanged: Boolean) : Function0<Unit> {
    override fun invoke() {
        ChatEventsManager.loginEventsListener?.onWebChatPasswordChanged(isChanged)
    }
}
