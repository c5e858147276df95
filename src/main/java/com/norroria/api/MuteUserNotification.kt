/*
 * Handles the account-wide mute-notification setting, as opposed to per-chat mutes.
 * userNotificationMuteStatusUpdateToServer is the entry point. When online, it sends the request
 * and, on success, applies the action returned by the server. When offline, it applies the setting
 * locally and queues an offline action under the settings action type. Failures are reported to
 * the listener on the UI thread, and muteNotificationsStatusDeleteOfflineTable clears the queued
 * entry for the current user.
 */
package com.norroria.api

import logging.ErrorLogger
import com.norroria.AppUtils
import com.norroria.getData
import com.norroria.getMessage
import com.norroria.runOnUiThread
import com.norroria.api.network.FlyNetwork
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.Prefs
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.flynetwork.model.muteUser.MuteStatusRequestModel

object MuteUserNotification {
    /**
     * The current setting is read from ChatManager when the callback runs, not passed in, so the
     * listener sees the stored value after any local change.
     */
    private fun notifyMuteSettingsCallback(isSuccess: Boolean, message: String) {
        runOnUiThread {
            ChatEventsManager.muteEventsListener?.updateMuteSettings(
                isSuccess,
                message,
                ChatManager.isMuteSettingsEnabled()
            )
        // The log line is inside the posted block, so it is written only once the UI-thread task
        // runs.
        LogMessage.d(
            " #muteStatus ",
            "#mute #settings #callback send success.."
        )
        }
    }

    /**
     * Used only on the offline path. It applies the setting locally and queues it, with action 1
     * meaning mute.
     */
    private fun updateLocalMuteSettings(muteStatusRequestModel: MuteStatusRequestModel){
        try {
            ChatManager.updateMuteNotification(muteStatusRequestModel.action == 1)

            FlyDatabaseManager.OFFLINE_ACTION
                .insertUserSettingsMuteStatus(
                    muteStatusRequestModel.action == 1,
                    "com.contus.mute.settings.update"
                )
        } catch (e: Exception) {
            ErrorLogger.logException("#mute #settings offline action exception ", e, " #muteStatus ")
        }
    }

    /**
     * The queued entry is looked up by the logged-in user's JID and the settings action type used
     * in updateLocalMuteSettings.
     */
    internal fun muteNotificationsStatusDeleteOfflineTable() {
        try {
            FlyDatabaseManager.OFFLINE_ACTION
                .deleteOfflineUserSettingsMuteAction(
                    Prefs.getUserJID(),
                    "com.contus.mute.settings.update"
                )
        } catch (e: Exception) {
            ErrorLogger.logException("#mute #settings offline action exception ", e, " #muteStatus ")
        }
    }

    internal fun userNotificationMuteStatusUpdateToServer(muteStatusRequestModel: MuteStatusRequestModel){
        try {
            if(AppUtils.isNetConnected(ChatManager.applicationContext)) {
                FlyNetwork.updateMuteStatus(muteStatusRequestModel, object : FlyCallback {
                    override fun flyResponse(
                        isSuccess: Boolean, throwable: Throwable?, response: HashMap<String, Any>
                    ) {
                        val getResponse = response.getData() as MuteStatusRequestModel
                        if(isSuccess) {
                            // On success the setting follows the action in the server's reply, not
                            // the one in the request.
                            ChatManager.updateMuteNotification(getResponse.action == 1)
                        } else {
                            notifyMuteSettingsCallback(false, response.getMessage())
                        }
                    }
                })
            } else {
                updateLocalMuteSettings(muteStatusRequestModel)
            }
        } catch (exception : Exception){
            ErrorLogger.logException("#mute #settings #status update exception " , exception ," #muteStatus ")
        }
    }

}
