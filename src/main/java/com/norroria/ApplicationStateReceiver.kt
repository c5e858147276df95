/*
 * Reconnects the chat after app-state broadcasts, using a one-second debounce. Each onReceive
 * cancels any reconnect still queued on the handler and schedules a new one, so a burst of
 * broadcasts leads to one attempt after the last broadcast. The delayed task needs a network
 * connection and a match on this app's own process. It then reads that process's state by
 * reflection and calls ChatManager.connect() only when the state counts as active.
 */
package com.norroria

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import com.norroria.api.ChatManager
import com.norroria.flycommons.LogMessage

class ApplicationStateReceiver : BroadcastReceiver() {
    /**
     * The no-argument Handler binds to the looper of the thread that creates the receiver, and
     * both the cancel and the delayed post go through it.
     */
    private val handler = Handler()
    /**
     * Holds the last scheduled reconnect so that the next broadcast can cancel it before it runs.
     */
    private var pendingRunnable: Runnable? = null

    private fun reconnect(context: Context) {
        if (AppUtils.isNetConnected(context)) {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val runProcesses = am.runningAppProcesses
            if (runProcesses != null) {
                for (processInfo in runProcesses) {
                    if (processInfo.processName == context.packageName) {
                        if (isProcessActive(processInfo)) {
                            ChatManager.connect()
                        }
                    }
                }
            }
        }
    }

    private fun isProcessActive(processInfo: ActivityManager.RunningAppProcessInfo): Boolean {
        var isActive = false
        try {
            // If the field is missing or cannot be read, the exception is logged and isActive
            // stays false, so no connect happens.
            val processStateField = processInfo.javaClass.getDeclaredField("processState")
            processStateField.isAccessible = true
            if (processStateField.isAccessible) {
                val state = processStateField.getInt(processInfo)
                // Any state value other than 10 counts as active.
                isActive = state != 10
            }
        } catch (e: IllegalAccessException) {
            LogMessage.e(e)
        } catch (e: IllegalArgumentException) {
            LogMessage.e(e)
        } catch (e: NoSuchFieldException) {
            LogMessage.e(e)
        }
        return isActive
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable!!)
        }
        pendingRunnable = Runnable {
            reconnect(context)
        }
        // With broadcasts 200 ms apart, each one removes the previous runnable, so only the last
        // one runs, 1000 ms after the final broadcast.
        handler.postDelayed(pendingRunnable!!,1000)
    }
}
