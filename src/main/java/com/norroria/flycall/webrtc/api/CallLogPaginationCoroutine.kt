/*
 * Fetches one page of call logs from the server, stores them locally, then reads back a page of
 * stored logs and hands them with the total page count to the caller's callback. The network
 * response drives everything: success processes and persists the page, records paging progress in
 * shared preferences and fills the caller's data map, while failure copies the server message into
 * that map and reports false.
 */
package com.norroria.flycall.webrtc.api

import com.norroria.FlyExtensions
import com.norroria.flycall.call.database.model.CallLog
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.SharedPreferenceManager
import com.norroria.flycommons.models.CallLogDataItem
import com.norroria.flynetwork.model.calllog.CallLogResponse

suspend fun callLogPaginationFetchFromServer(
    page: Int,
    data: HashMap<String, Any>,
    flyCallback: FlyCallback
) {
    CallManager.networkComponent.networkSdk
        .fetchCallLogs(0, page, 20, object : FlyCallback {
            override fun flyResponse(
                result: Boolean, throwable: Throwable?, message: HashMap<String, Any>
            ) {
                if (result) {
                    val responseObj: CallLogResponse =
                        FlyExtensions.getData(message) as CallLogResponse
                    val callLogList: List<CallLogDataItem> = responseObj.data.callLogs
                    CallLogManager.processCallLogs(CallManager.getCurrentUserId(), callLogList)
                    var callLogData: List<CallLog>? = null
                    // The first entry's call time anchors the local page query; an empty page uses
                    // 0, and a null call time skips the local read so no log data is added to the
                    // map.
                    val timestamp: Long? = if (callLogList.isNotEmpty()) callLogList[0].callTime else 0L
                    if (timestamp != null) {
                        callLogData = CallLogManager.getCallLogsByPage(
                            20,
                                timestamp
                        )
                    }

                    LogMessage.v(
                        "CALL_LOG",
                            " #callLog  getCallLogs pageNumber:---TOTAL_PAGE----" + responseObj.data.totalPages
                    )
                    // Saving the last fetched page and the total page count lets later requests
                    // know where paging stands.
                    SharedPreferenceManager.instance
                        .storeInt("call_log_last_page_fetched", (page))
                    SharedPreferenceManager.instance
                        .storeInt("call_log_total_page_size", responseObj.data.totalPages)

                    if (callLogData != null)
                        FlyExtensions.addData(data, callLogData)
                    FlyExtensions.addParams(data, responseObj.data.totalPages, "total_pages")
                    flyCallback.flyResponse(true, throwable, data)
                    LogMessage.v(
                        "CALL_LOG",
                            " #callLog  getCallLogs pageNumber:---SERVER_POST_DATA_SUCCESS"
                    )
                } else {
                    // The caller's map receives every server entry, so the callback sees the
                    // failure details alongside anything already in it.
                    data.putAll(message)
                    flyCallback.flyResponse(false, throwable, data)
                }

            }
        })
}
