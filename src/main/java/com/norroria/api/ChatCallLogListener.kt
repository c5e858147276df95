/*
 * Hands call log items to ChatManager so it can insert roster entries missing for them.
 */
package com.norroria.api

import com.norroria.flycall.webrtc.api.CallLogListener
import com.norroria.flycommons.models.CallLogDataItem

class ChatCallLogListener : CallLogListener {
    override fun validatecallLog(callLogDataItems: List<CallLogDataItem>) {
        ChatManager.insertMissingRostersForCallLogs(callLogDataItems)
    }
}
