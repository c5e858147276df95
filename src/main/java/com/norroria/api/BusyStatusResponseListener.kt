/*
 * Handles the reply to a busy-status change: it saves a preference flag, then posts a success or
 * failure action to the UI thread that reports busyStatusSettings to flyCallback.
 */
package com.norroria.api

import com.norroria.addMessage
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.Prefs
import com.norroria.runOnUiThread
import com.norroria.xmpp.StanzaResponseListener

class BusyStatusResponseListener(
    private val enableBusyStatus: Boolean,
    val flyCallback: FlyCallback,
    val busyStatusSettings: HashMap<String, Any>
) : StanzaResponseListener {

    override fun onFailure(message: String) {
        // On failure this saves the opposite of the requested value.
        Prefs.save("com.norroria.is_busy_status_enabled", !enableBusyStatus)
        busyStatusSettings.addMessage(message)
        runOnUiThread(BusyStatusFailureAction(this))
    }

    override fun onSuccess(response: Any?) {
        Prefs.save("com.norroria.is_busy_status_enabled", enableBusyStatus)
        runOnUiThread(BusyStatusSuccessAction(this))
    }
}
