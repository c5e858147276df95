/*
 * Supplies notification text for a user jid and optional call metadata.
 */
package com.norroria.flycall.webrtc.api

import com.norroria.flycommons.models.CallMetaData

interface CallHelper {
    fun getNotificationContent(userJid: String, callMetaData: Array<CallMetaData>? = arrayOf()): String?
}
