package com.norroria.flycall.webrtc.models

/** An incoming call kept aside while an outgoing call is being hung up. */
data class IncomingCallIntentData(
    val callStatus: String,
    val roomId: String,
    val groupId: String,
    val callMode: String,
    val callTime: String,
    val callType: String,
    val callerJid: String,
    val sessionStatus: String,
    val isCarbon: Boolean,
    val users: ArrayList<String>,
    val callMetadata: String?
)
