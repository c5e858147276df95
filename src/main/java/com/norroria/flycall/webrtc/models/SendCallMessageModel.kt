package com.norroria.flycall.webrtc.models

/** A call message (calling, ended, invite, ...) handed to the call service. */
class SendCallMessageModel {
    var userJid: String? = null
    var callType: String? = null
    var callMode: String? = null
    var callStatus: String? = null
    var roomId: String? = null
    var groupId: String? = null
    var callTime: String? = null
    var callMetadata: String? = null
    var userList: ArrayList<String>? = null
    var inviteUserList: ArrayList<String>? = null
    var notificationData: Map<String, String>? = null
    var validateCall: Boolean = true
}
