package com.norroria.flycall.call.janusvideoroom

import org.json.JSONObject

/** Video room events of one handle. */
interface JanusHandleEvents {
    fun onJoined(handle: JanusHandle)
    fun onLeaving(handle: JanusHandle)
    fun onRemoteJsep(handle: JanusHandle, jsep: JSONObject)
}
