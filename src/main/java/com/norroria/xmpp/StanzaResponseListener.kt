/*
 * Callback pair that request methods use to report a result or an error.
 */
package com.norroria.xmpp

interface StanzaResponseListener {
    fun onSuccess(data: Any? = null)
    fun onFailure(message: String)
}
