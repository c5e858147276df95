package com.norroria.utils

/**
 * The details of an incoming call message, handed to the call service.
 */
data class IncomingCallData(
    val callStatus: String?,
    val roomId: String?,
    val groupId: String?,
    val callMode: String?,
    val callTime: String?,
    val callType: String?,
    val callerJid: String?,
    val sessionStatus: String?,
    val isCarbon: Boolean,
    val users: ArrayList<String>?,
    val callMetadata: String?
)
