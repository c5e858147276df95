/*
 * Turns a push-notification payload into a SendCallMessageModel and routes it to the call service
 * according to its call status. processCallNotification reads each field through
 * returnEmptyIfNull, merges invited users into the receiver list, builds the model and hands it to
 * sendCallActionByCallStatus. That router fills in the caller jid, drops messages whose caller is
 * the current user, and chooses between a plain call message and an invite message. Any exception
 * while parsing or routing is logged and swallowed, so callers never see a failure.
 */
package com.norroria.flycall.webrtc.api

import android.content.Context
import com.norroria.FlyExtensions
import com.norroria.flycall.webrtc.CallLogger
import com.norroria.flycall.webrtc.Logger
import com.norroria.flycall.webrtc.WebRtcCallService
import com.norroria.flycall.webrtc.models.SendCallMessageModel

object FcmCallNotificationHandler {
    /**
     * Dispatch depends only on callStatus; statuses other than CALLING, ENDED, ENGAGED, BUSY and
     * INVITEUSERS fall through the when and send nothing.
     */
    private fun sendCallActionByCallStatus(
        getApplicationContext: Context,
        sendCallMessageModel: SendCallMessageModel
    ) {
        // The caller jid comes from the raw payload's caller_id key and is stored on the model
        // before any branch runs.
        var userJid =
            FlyExtensions.returnEmptyIfNull(sendCallMessageModel.notificationData?.get("caller_id"))
        sendCallMessageModel.userJid = userJid

        sendCallMessageModel.validateCall = false
        CallLogger.callLog(
            FlyExtensions.getTAG(this),
            " #callflow   sendCallMessage to WebRtcCallService!!"
        )
        when {

            sendCallMessageModel.callStatus.equals("CALLING") -> {
                // A notification whose caller is the signed-in user is not forwarded, so the
                // user's own call is ignored here.
                if (userJid != CallManager.getCurrentUserId()) {
                    WebRtcCallService.sendCallMessage(getApplicationContext, sendCallMessageModel)
                }
            }

            sendCallMessageModel.callStatus.equals("ENDED") ||
                    sendCallMessageModel.callStatus.equals("ENGAGED") ||
                    sendCallMessageModel.callStatus.equals("BUSY") -> {
                if (userJid != CallManager.getCurrentUserId()) {
                    // Terminal statuses are forwarded with call time and user list cleared, while
                    // type, mode, room and group stay as parsed.
                    sendCallMessageModel.callTime = ""
                    sendCallMessageModel.validateCall = false
                    sendCallMessageModel.userList = arrayListOf()
                    WebRtcCallService.sendCallMessage(getApplicationContext, sendCallMessageModel)
                }
            }


            // Invites skip the own-caller check here; sendInviteCallMessage applies it together
            // with the invite-list check.
            sendCallMessageModel.callStatus.equals("INVITEUSERS") -> {
                sendInviteCallMessage(userJid, getApplicationContext, sendCallMessageModel)
            }
        }
    }

    private fun sendInviteCallMessage(
        userJid: String,
        getApplicationContext: Context,
        sendCallMessageModel: SendCallMessageModel
    ) {
        // inviteUserList is never null here because processCallNotification, the only path in,
        // always sets it; an empty invite list sends nothing.
        if (userJid != CallManager.getCurrentUserId() && sendCallMessageModel.inviteUserList!!.isNotEmpty()) {
            WebRtcCallService.sendInviteCallMessage(getApplicationContext, sendCallMessageModel)
        }
    }
    /**
     * Handles incoming call notifications from Firebase Cloud Messaging (FCM).
     *
     * This method is triggered when a call notification is received. It parses the notification data
     * and performs appropriate actions based on the call status (e.g., receiving an incoming call,
     * ending a call, etc.). It processes the notification payload, including details such as call type,
     * participant users, call mode, and metadata.
     *
     * @param applicationContext The context of the application. Used for accessing resources and services.
     * @param data The notification payload received from Firebase Messaging. Contains details like
     *             call status, call type, call participants, etc.
     *
     * @see WebRtcCallService.sendCallMessage for more details on the call message processing
     * @see CallLogger.callLog for logging the call flow for debugging purposes
     */
    fun processCallNotification(applicationContext: Context, data: Map<String, String>?) {
        // A null data map throws at the first !! and, like any other failure below, is only logged
        // at verbose level.
        try {
            Logger.d(
                FlyExtensions.getTAG(this),
                " #avcall   #fcm  RemoteMessage:$data"
            )
            CallLogger.callLog(
                FlyExtensions.getTAG(this),
                " #callflow   processCallNotification parsing notification data!!"
            )
            val callStatus =
                FlyExtensions.returnEmptyIfNull(data!!["call_status"])
            val callType =
                FlyExtensions.returnEmptyIfNull(data["call_type"])
            val roomId =
                FlyExtensions.returnEmptyIfNull(data["room_id"])
            val groupId =
                FlyExtensions.returnEmptyIfNull(data["group_id"])
            val callMode =
                FlyExtensions.returnEmptyIfNull(data["call_mode"])
            val callTime =
                FlyExtensions.returnEmptyIfNull(data["call_time"])
            val usersString =
                FlyExtensions.returnEmptyIfNull(data["users"])
            Logger.d(
                FlyExtensions.getTAG(this),
                " #avcall   #fcm  RemoteMessage users:$usersString"
            )
            // Split keeps every piece, so an empty users value yields a list holding one empty
            // string, and "a,b" gives [a, b].
            val users = ArrayList(usersString.split(","))
            val inviteUsersString =
                FlyExtensions.returnEmptyIfNull(data["inviteusers"])
            Logger.d(
                FlyExtensions.getTAG(this),
                " #avcall   #fcm  RemoteMessage inviteUsers:$inviteUsersString"
            )
            // Invite entries are filtered for blanks: an inviteusers value of "a,,b" gives [a, b]
            // and an empty value gives an empty list.
            val inviteUsers = ArrayList<String>()
            for (user in inviteUsersString.split(",")) {
                if (!user.isNullOrEmpty()) {
                    inviteUsers.add(user)
                }
            }
            val inviteUsersFinal = ArrayList(inviteUsers)
            // The receiver list therefore holds both call users and invitees, and a jid present in
            // both appears twice.
            users.addAll(inviteUsersFinal) //Adding invite user list to receivers
            val metaData =
                FlyExtensions.returnEmptyIfNull(data["meta_data"])
            Logger.d(
                FlyExtensions.getTAG(this),
                " #avcall   #fcm  RemoteMessage callMetaData:$metaData"
            )
            // The whole raw payload is also kept as notificationData, which the router reads
            // caller_id from.
            val sendCallMessageModel = SendCallMessageModel().apply {
                this.callType = callType
                this.callMode = callMode
                this.callStatus = callStatus
                this.roomId = roomId
                this.userList = users
                this.groupId = groupId
                this.callTime = callTime
                this.notificationData = data
                this.inviteUserList = inviteUsersFinal
                this.callMetadata = metaData
            }
            sendCallActionByCallStatus(applicationContext, sendCallMessageModel)
        } catch (e: Exception) {
            Logger.v(FlyExtensions.getTAG(this), " #avcall   #fcm  $e")
        }
    }


}
