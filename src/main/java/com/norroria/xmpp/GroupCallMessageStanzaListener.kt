/*
 * Handles the server's reply to a group call message IQ. It logs the raw reply, reports a
 * successful make-call action to the call layer and, only when the message was an invite, tells
 * the call service that inviting users succeeded.
 */
package com.norroria.xmpp

import com.norroria.FlyExtensions
import com.norroria.R
import com.norroria.flycall.webrtc.CallLogger
import com.norroria.flycall.webrtc.WebRtcCallService
import com.norroria.flycall.webrtc.api.CallManager
import com.norroria.flycommons.FlyCommons
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.Stanza
import com.norroria.xmpp.chat.models.GroupCallMessageParams

class GroupCallMessageStanzaListener(private val groupCallMessageParams: GroupCallMessageParams) : StanzaListener {
    override fun processStanza(packet: Stanza) {
        CallLogger.callLog(
            XMPPController.TAG,
            " #callflow  response for sendGroupCallMessage IQ sent to receiver\n ${packet.toXML()}", false)

        CallManager.sendCallActionMessage(FlyExtensions.getString(R.string.fly_info_action_make_call_success), true, 100500, false)

        // The comparison is exact and case-sensitive, so any other callStatus value skips the
        // invite-success action.
        if(groupCallMessageParams.callStatus.equals("INVITEUSERS"))
            WebRtcCallService.sendCallAction(FlyCommons.applicationContext, "INVITE_USERS_SUCCESS")
    }
}
