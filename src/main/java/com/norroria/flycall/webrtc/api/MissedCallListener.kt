/*
 * One call per missed call; implementers must accept a null groupId and a null callMetaData array.
 */
package com.norroria.flycall.webrtc.api

import com.norroria.flycommons.models.CallMetaData

/** Told of each missed call. */
interface MissedCallListener {
    fun onMissedCall(
        isOneToOneCall: Boolean, userJid: String, groupId: String?, callType: String,
        userList: ArrayList<String>, callMetaData: Array<CallMetaData>?
    )
}
