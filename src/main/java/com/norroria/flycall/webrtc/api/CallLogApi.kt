package com.norroria.flycall.webrtc.api

import com.norroria.FlyExtensions
import com.norroria.flycall.webrtc.Logger
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.SharedPreferenceManager
import com.norroria.flynetwork.di.NetworkComponent
import com.norroria.flynetwork.model.calllog.CallLogResponse

/** Fetches one page of the call history from the server into the local call log store. */
object CallLogApi {
    private const val PAGE_SIZE = 20

    /**
     * The page is stored and the paging progress saved on success; callback runs in either case,
     * so the caller can read what is stored.
     */
    fun getCallHistory(pageNumber: Int, networkComponent: NetworkComponent, callback: () -> Unit) {
        networkComponent.networkSdk.fetchCallLogs(0, pageNumber, PAGE_SIZE, object : FlyCallback {
            override fun flyResponse(result: Boolean, throwable: Throwable?, message: HashMap<String, Any>) {
                if (result) {
                    val response = FlyExtensions.getData(message) as CallLogResponse
                    CallLogManager.processCallLogs(CallManager.getCurrentUserId(), response.data.callLogs)
                    SharedPreferenceManager.instance.storeInt("call_log_last_page_fetched", pageNumber)
                    SharedPreferenceManager.instance.storeInt("call_log_total_page_size", response.data.totalPages)
                } else Logger.e("CallLogApi", " #callLog  getCallHistory failed: $throwable")
                callback()
            }
        })
    }
}
