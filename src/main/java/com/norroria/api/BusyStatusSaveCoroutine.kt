/*
 * Stores busy settings from a map: whether busy mode is on goes to preferences, and the message
 * goes to the database. Any exception, such as input that is not a map, is only logged.
 */
package com.norroria.api

import com.norroria.getTAG
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.Prefs
import kotlinx.coroutines.CoroutineScope
import java.util.HashMap

internal fun saveBusyStatus(scope: CoroutineScope, busyData: Any?) {
    try {
        val busySettings = busyData as HashMap<*, *>
        // Only the string "1" means busy, so a missing key gives false.
        val isUserBusy = busySettings["busy_status"] == "1"
        val busyStatusMessage = busySettings["busy_message"].toString()
        Prefs.save("com.norroria.is_busy_status_enabled", isUserBusy)
        FlyCore.updateBusyStatusMessageInDb(busyStatusMessage)
        LogMessage.e(scope.getTAG(), "Busy Settings Status : $isUserBusy")
    } catch (e: Exception) {
        LogMessage.e(scope.getTAG(), "Busy Settings Status: ${e.message}")
    }
}
