/*
 * Relays backup progress, success and failure to the Flutter side as chat events. Each callback
 * switches to the current activity's UI thread and posts one named event with the raw value
 * through ChannelRegistry.postChatEvent.
 */
package app.bridge

import com.norroria.backup.BackupListener

internal class BackupEventListener : BackupListener {
    override fun onFailure(reason: String) {
        // With no current activity the ?. call skips the block, so this event is not posted at
        // all.
        ActivityHolder.currentActivity()?.runOnUiThread {
            postBackupFailure(reason)
        }
    }

    override fun onProgressChanged(progress: Int) {
        ActivityHolder.currentActivity()?.runOnUiThread {
            postBackupProgress(progress)
        }
    }

    override fun onSuccess(backupFilePath: String) {
        ActivityHolder.currentActivity()?.runOnUiThread {
            postBackupSuccess(backupFilePath)
        }
    }

    private fun postBackupFailure(reason: String) {
        ChannelRegistry.postChatEvent("contus.ixvodor/onBackupFailure", reason)
    }

    private fun postBackupProgress(progress: Int) {
        ChannelRegistry.postChatEvent("contus.ixvodor/onBackupProgressChanged", progress)
    }

    private fun postBackupSuccess(backupFilePath: String) {
        ChannelRegistry.postChatEvent("contus.ixvodor/onBackupSuccess", backupFilePath)
    }
}
