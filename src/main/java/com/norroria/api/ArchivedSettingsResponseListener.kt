/*
 * Handles the reply to an archive-settings change: it stores a preference flag, then posts a
 * success or failure action to the UI thread that reports archiveSettingsData to flyCallback.
 */
package com.norroria.api

import com.norroria.addMessage
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.Prefs
import com.norroria.runOnUiThread
import com.norroria.xmpp.StanzaResponseListener

class ArchivedSettingsResponseListener(
    private val enableArchivedSettings: Boolean,
    val flyCallback: FlyCallback,
    val archiveSettingsData: HashMap<String, Any>
) : StanzaResponseListener {

    override fun onFailure(message: String) {
        // On failure this saves the opposite of the requested value: requesting true saves false,
        // and the error message is added to the map.
        Prefs.save("com.norroria.is_archived_settings_enabled", !enableArchivedSettings)
        archiveSettingsData.addMessage(message)
        runOnUiThread(ArchivedSettingsFailureAction(this))
    }

    override fun onSuccess(response: Any?) {
        Prefs.save("com.norroria.is_archived_settings_enabled", enableArchivedSettings)
        runOnUiThread(ArchivedSettingsSuccessAction(this))
    }
}
