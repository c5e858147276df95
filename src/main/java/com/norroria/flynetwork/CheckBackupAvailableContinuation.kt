/*
 * Asks the backup API whether a backup exists and branches on the status field inside the response
 * body. Status 200 fills the map with code, message, an availability flag and a BackupInfo built
 * from the data's size and last-update time, saves restore preferences, and queues
 * StatusSuccessActionA; 204 sets the flag false and queues StatusSuccessActionB; any other status
 * queues StatusFailureAction. Each action receives the map and callback wrapped in a
 * CheckBackupAvailableContinuation. HTTP failures go to handleErrorResponse and thrown exceptions
 * go to handleException.
 */
package com.norroria.flynetwork

import com.norroria.FlyExtensions
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.FlyUtils
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.Prefs
import com.norroria.flycommons.models.BackupInfo
import java.util.HashMap

internal suspend fun FlyNetworkSdk.checkBackupAvailable(
    map: HashMap<String, Any?>,
    callback: FlyCallback
) {
    try {
        val response = backupApiCalls.checkBackupAvailable()
        if (response.isSuccessful) {
            LogMessage.d(
                "FLyNetwork",
                "#apicall checkBackupAvailable response success"
            )
            // An HTTP success can still carry 204 or another code in the body, so the body status,
            // not the HTTP code, picks the branch.
            when (response.body()!!.status) {
                200 -> {
                    FlyExtensions.addHttpStatusCode(map, 200)
                    FlyExtensions.addMessage(map, "Backup Available")
                    map["is_backup_available"] = true
                    val data = response.body()!!.data!!
                    val backupInfo = BackupInfo(data.size!!.toString(), data.lastUpdated!!, true)
                    Prefs.save("should_show_restore", true)
                    Prefs.save("backup_info", FlyUtils.getGSONInstance().toJson(backupInfo))
                    FlyExtensions.addData(map, backupInfo)
                    runOnBackground(FlyNetworkSdk.StatusSuccessActionA(CheckBackupAvailableContinuation(map, callback)))
                }
                204 -> {
                    map["is_backup_available"] = false
                    runOnBackground(FlyNetworkSdk.StatusSuccessActionB(CheckBackupAvailableContinuation(map, callback)))
                }
                else -> {
                    runOnBackground(FlyNetworkSdk.StatusFailureAction(CheckBackupAvailableContinuation(map, callback)))
                }
            }
        } else {
            LogMessage.d(
                "FLyNetwork",
                "#apicall checkBackupAvailable response failure"
            )
            // On this path the map gets no is_backup_available entry; the HTTP code and reason
            // phrase are passed on instead.
            handleErrorResponse(
                map,
                response.code(),
                response.message(),
                callback
            )
        }
    } catch (e: Exception) {
        LogMessage.d(
            "FLyNetwork",
            "#apicall checkBackupAvailable response Exception"
        )
        handleException(e, map, callback)
    }
}

/**
 * The result map and callback of one backup check, read by the status actions of FlyNetworkSdk.
 */
class CheckBackupAvailableContinuation(val map: HashMap<String, Any?>, val callback: FlyCallback)
