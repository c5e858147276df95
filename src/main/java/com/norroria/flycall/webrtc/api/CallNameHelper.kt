/*
 * Supplies a display name for a user jid and optional call metadata.
 */
package com.norroria.flycall.webrtc.api

import com.norroria.flycommons.models.CallMetaData

interface CallNameHelper {
    fun getDisplayName(userJid: String, callMetaData: Array<CallMetaData>? = arrayOf()): String?
}
