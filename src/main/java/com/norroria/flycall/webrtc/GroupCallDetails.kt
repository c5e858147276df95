package com.norroria.flycall.webrtc

/** A call message (calling, invite, status) sent to the other users of a call. */
class GroupCallDetails {
    val messageId: String = MessageUtils.generateUUIDForMessage()
    var id: String = ""
    var roomId: String = ""
    var groupId: String = ""
    var callMode: String = ""
    var callType: String = ""
    var callTime: String = ""
    var startTime: String = ""
    var endTime: String = ""
    var callFrom: String = ""
    var callStatus: String = ""
    var callLink: String = ""
    var callerName: String = ""
    var sessionStatus: String = ""
}
