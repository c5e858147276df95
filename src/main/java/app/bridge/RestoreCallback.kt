/*
 * Forwards backup restore updates to Flutter as events. Each listener method looks up the current
 * activity, drops the update if there is none, and posts the emit onto that activity's UI thread.
 * The companion helpers map success, progress and failure each to its own event name through
 * EventEmitter.
 */
package app.bridge

import com.norroria.backup.RestoreListener

/**
 * Implementation of RestoreListener that emits events
 * to notify about restore operation status changes.
 */
class RestoreCallback : RestoreListener {

    override fun onSuccess() {
        // With no live activity there is no UI thread to post to, so the event is dropped rather
        // than queued; the same holds for progress and failure.
        val activity = ActivityHolder.currentActivity() ?: return

        // Emit the event on the UI thread.
        activity.runOnUiThread {
            notifyRestoreSuccess()
        }
    }

    override fun onProgressChanged(progress: Int) {
        val activity = ActivityHolder.currentActivity() ?: return

        activity.runOnUiThread {
            notifyRestoreProgress(progress)
        }
    }

    override fun onFailure(reason: String) {
        val activity = ActivityHolder.currentActivity() ?: return

        activity.runOnUiThread {
            notifyRestoreFailure(reason)
        }
    }

    /**
     * Each helper emits on a fixed channel name, and the Flutter side must listen on exactly these
     * strings to receive the events.
     */
    companion object {
        private fun notifyRestoreSuccess() {
            EventEmitter.emit("contus.ixvodor/onRestoreSuccess", true)
        }

        private fun notifyRestoreProgress(progress: Int) {
            EventEmitter.emit("contus.ixvodor/onRestoreProgressChanged", progress)
        }

        private fun notifyRestoreFailure(error: String) {
            EventEmitter.emit("contus.ixvodor/onRestoreFailure", error)
        }
    }
}
