package com.norroria.backup

/**
 * Reports the progress and the end of a restore.
 */
interface RestoreListener {
    fun onProgressChanged(progress: Int)
    fun onSuccess()
    fun onFailure(reason: String)
}
