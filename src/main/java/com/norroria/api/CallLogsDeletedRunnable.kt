package com.norroria.api

import com.norroria.flycall.webrtc.api.CallLogManager
import kotlin.jvm.internal.Ref

/**
 * Notifies the call logs listener that call logs were deleted.
 */
class CallLogsDeletedRunnable(
    private val flag: Ref.BooleanRef,
    private val callLogs: ArrayList<String>
) : Function0<Unit> {
    override fun invoke() {
        // Reads flag.element only when invoked, so later writes to the shared ref are seen.
        CallLogManager.getCallLogsListener()?.onCallLogsDeleted(this.flag.element, this.callLogs)
    }
}
