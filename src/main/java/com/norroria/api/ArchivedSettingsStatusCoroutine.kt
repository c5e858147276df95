/*
 * Saves an archive-settings status reply as a boolean preference and logs it.
 */
package com.norroria.api

import com.norroria.TAG
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.Prefs
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.ArchivedSettingsStatusCoroutine(response: Any?){
    try {
        // Only the string "1" gives true; a null response throws and is caught, so nothing is
        // saved.
        val status = response!! == "1"
        Prefs.save("com.norroria.is_archived_settings_enabled", status)
        LogMessage.e(TAG, "Archived Settings Status : $status")
    }catch (e: Exception){
        LogMessage.e(TAG, "Archived Settings Status: ${e.message}")
    }

}
