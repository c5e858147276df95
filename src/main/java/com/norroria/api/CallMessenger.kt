/*
 * Sends outgoing group call signals and records group call logs on the server. sendCallMessage
 * checks network access, then the XMPP session, and only then hands the call details to
 * OutgoingMessageHandler; if either check fails it reports an error action through CallManager.
 * sendCallGroupApi is a suspend function that builds a field map from the call details, posts it
 * through the SDK API service, and shows toasts on the main thread when the result is unwelcome.
 */
package com.norroria.api

import android.widget.Toast
import com.norroria.R as AppResources
import com.norroria.AppUtils
import com.norroria.FlyExtensions
import com.norroria.flycall.webrtc.CallLogger
import com.norroria.flycall.webrtc.GroupCallDetails
import com.norroria.flycall.webrtc.api.CallManager
import com.norroria.flycommons.FlyUtils
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.SharedPreferenceManager
import com.norroria.flycommons.models.CallMetaData
import com.norroria.service.OutgoingMessageHandler
import com.norroria.xmpp.FlyXMPP
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object CallMessenger {
    private val TAG = "CallMessenger"

    /**
     * The message depends on call state. With a call already connected it uses the invite-users
     * error and false as the last argument. Otherwise it uses the process-call error and true.
     * Both pass code 100630.
     */
    private fun showMakeCallError() {
        if (CallManager.isCallConnected())
            CallManager.sendCallActionMessage(
                FlyExtensions.getString(AppResources.string.fly_info_action_make_call_error_invite_users),
                false, 100630, false
            )
        else
            CallManager.sendCallActionMessage(
                FlyExtensions.getString(AppResources.string.fly_info_action_make_call_error_process_call),
                false, 100630,true)
    }

    //call messages
    @JvmStatic
    fun sendCallMessage(
        callDetails: GroupCallDetails,
        mUsers: List<String>,
        invitedUsers: List<String>,
        modeString: Array<CallMetaData> = emptyArray(),
    ) {
        // The order of checks decides the error path. With no network, code 800 is reported
        // directly. With network but no authenticated XMPP session, the error goes through
        // showMakeCallError instead.
        if (AppUtils.isNetConnected(ChatManager.applicationContext)) {
            if (FlyXMPP.isConnectedAndAuthenticated()) {
                LogMessage.d(TAG, "#avcall sending sendGroupCallMessage via XMPP")
                CallLogger.callLog(
                    TAG,
                    " #callsametime  outgoing call make done xmpp connected"
                )
                // This is the only branch that actually sends the call. modeString is passed
                // through and is an empty array unless the caller supplies one.
                OutgoingMessageHandler.sendGroupCallMessageToServer(callDetails, mUsers, invitedUsers, modeString)
            } else {
                CallLogger.callLog(
                    TAG,
                    " #callsametime  outgoing call make done xmpp not connected"
                )
                LogMessage.e(TAG, "#avcall can't send calling message since xmpp is not connected")
                CallLogger.callLog(
                    TAG,
                    " #callflow  can't send calling message since xmpp is not connected"
                )
                showMakeCallError()
            }
        } else {
            LogMessage.e(TAG, "#avcall no internet connection available")
            CallLogger.callLog(
                TAG,
                " #callflow  can't send calling message since no internet connection available"
            )
            CallManager.sendCallActionMessage(
                FlyExtensions.getString(AppResources.string.fly_info_action_make_call_error_process_call),
                false, 800,true)
        }
    }

    suspend fun sendCallGroupApi(callDetails: GroupCallDetails, users: List<String>, invitedUsers: List<String>) {
        LogMessage.v("#avcall callApi", "sendCallGroupApi")
        val mMap = hashMapOf<String, Any>()
        mMap["callMode"] = callDetails.callMode
        mMap["callStatus"] = callDetails.callStatus
        mMap["callType"] = callDetails.callType
        // Only callingTime takes the current time. startTime and endTime are fixed at "0" when the
        // log is first recorded.
        mMap["callingTime"] = FlyUtils.getCurrentTime()
        mMap["callFrom"] = SharedPreferenceManager.instance.getCurrentUserJid()
        mMap["roomId"] = callDetails.roomId
        mMap["groupId"] = callDetails.groupId
        mMap["startTime"] = "0"
        mMap["endTime"] = "0"
        mMap["users"] = users
        mMap["invitedUsers"] = invitedUsers
        val apiService = ChatManager.getSdkComponent().exposeApiCalls()
        val result = apiService.sendGroupCallLogAsync(mMap)
        if (result.isSuccessful) {
            val response = result.body()!!
            val responseStatus = response.status.toString()
            LogMessage.d(TAG, "#avcall Call api response is $responseStatus")
            // The status is compared as text, so 200 and 401 both stay silent. Any other status,
            // for example 500, toasts the server's own message.
            if (responseStatus != "200" && responseStatus != "401") {
                // show toast message if response is anything except 200 and 401
                withContext(Dispatchers.Main) {
                    Toast.makeText(ChatManager.applicationContext, response.message, Toast.LENGTH_SHORT).show()
                } // main
            }
        } else {
            // An unsuccessful HTTP response shows a fixed text rather than anything from the
            // response body.
            withContext(Dispatchers.Main) {
                val responseMsg = ("Server error, kindly try again later")
                Toast.makeText(ChatManager.applicationContext, responseMsg, Toast.LENGTH_SHORT).show()
            } // main
        }
    }

}
