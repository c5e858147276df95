package com.norroria.backup

/**
 * Reports the progress and the end of a backup; onSuccess gets the path of the backup file.
 */
interface BackupListener {
    fun onProgressChanged(progress: Int)
    fun onSuccess(backupFilePath: String)
    fun onFailure(reason: String)
}
