package com.norroria.flycall.webrtc.api

import com.norroria.flycommons.models.CallLogDataItem

/** Told of call logs fetched from the server and of call logs deleted. */
interface CallLogListener {
    fun validatecallLog(callLogDataItems: List<CallLogDataItem>)
    fun onCallLogsDeleted(isClearAll: Boolean, callLogIds: List<String>) {}
}
