package com.norroria.flycall.call.janusvideoroom

import org.json.JSONObject

/** Reply to one Janus request. */
interface TransactionCallback {
    fun onSuccess(jo: JSONObject)
    fun onError(jo: JSONObject)
}
