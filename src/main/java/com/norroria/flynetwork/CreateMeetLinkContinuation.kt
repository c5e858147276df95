/*
 * Requests a meeting link and reports the outcome through the callback. Success needs both an HTTP
 * success and a body status of 200. In that case the body message goes into the map, the room link
 * is added when details are present, and the callback gets true with no exception. Any other
 * outcome adds the body message and reports false with a FlyException carrying that message and
 * code 804. Exceptions go to handleException.
 */
package com.norroria.flynetwork

import com.norroria.FlyExtensions
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.exception.FlyException
import com.norroria.flycommons.LogMessage
import com.norroria.flynetwork.model.createmeetlink.MeetLinkDetailsData
import java.util.HashMap

internal suspend fun FlyNetworkSdk.createMeetLink(map: HashMap<String, Any?>, callback: FlyCallback) {
    try {
        val response = apiCalls.createMeetLink()
        if (response.isSuccessful && response.body()!!.status == 200) {
            LogMessage.d("FLyNetwork", "#apicall createMeetLink response success")
            FlyExtensions.addMessage(map, response.body()!!.message)
            val meetLinkDetailsData: MeetLinkDetailsData? = response.body()?.meetLinkDetailsData
            // Without details the map holds only the message, yet the call still reports success.
            if (meetLinkDetailsData != null) {
                FlyExtensions.addData(map, meetLinkDetailsData.roomLink)
            }
            runOnBackground {
                callback.flyResponse(
                    true,
                    null,
                    map
                )
            }
        } else {
            LogMessage.d("FLyNetwork", "#apicall createMeetLink response failure")
            FlyExtensions.addMessage(map, response.body()!!.message)
            runOnBackground {
                callback.flyResponse(
                    false,
                    FlyException(
                        response.body()!!.message,
                        804
                    ),
                    map
                )
            }
        }
    } catch (e: Exception) {
        LogMessage.d("FLyNetwork", "#apicall createMeetLink response Exception")
        handleException(e, map, callback)
    }
}
