/*
 * Handles the reply to removing a participant from a group, where jid is the group's JID. On
 * success it also keeps the local database in step: if the reply names a removed user and that
 * user is still stored as a member of the group, the row is deleted before the listener gets the
 * reply's result. An error-typed IQ yields a localized failure message. Any exception, including a
 * failed cast, is reported with its message and then logged.
 */
package com.norroria.xmpp

import com.norroria.R
import com.norroria.flycommons.FlyCommons
import com.norroria.flycommons.LogMessage
import com.norroria.flydatabase.FlyDatabaseManager
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.Stanza
import com.norroria.xmpp.chat.iqresponse.ResponseIQGroup

internal class XMPPControllerExitParticipantFromGroupListener(
    private val jid: String, private val listener: StanzaResponseListener
) : StanzaListener {
    override fun processStanza(stanza: Stanza) {
        try {
            val responseIQ = stanza as ResponseIQGroup?
            if (IQ.Type.error == responseIQ!!.type) {
                LogMessage.d(
                    XMPPController.TAG,
                    "#group exitParticipantFromGroup IQ response failure groupJid => $jid"
                )
                listener.onFailure(FlyCommons.applicationContext.getString(R.string.fly_error_iq_error_response))
            } else {
                LogMessage.e(
                    XMPPController.TAG,
                    "#group group id->" + jid + " ::removed jid->" + (stanza as ResponseIQGroup).removedUserJid
                )
                // When the reply has no removedUserJid, the database is left untouched and success
                // is still reported.
                if ((stanza as ResponseIQGroup).removedUserJid != null) {
                    val groupUser = FlyDatabaseManager.GROUP_USER
                        .getGroupUser(jid, (stanza as ResponseIQGroup).removedUserJid)
                    // A null lookup is only logged: nothing is deleted, and success still follows.
                    if (groupUser != null) {
                        LogMessage.e(XMPPController.TAG, "#group removed group user in db")
                        FlyDatabaseManager.GROUP_USER.removeGroupParticipant(groupUser)
                    } else LogMessage.e(
                        XMPPController.TAG,
                        "#group removed group user " + (stanza as ResponseIQGroup).removedUserJid + " not available or already removed in db"
                    )
                }
                LogMessage.d(
                    XMPPController.TAG,
                    "#group exitParticipantFromGroup IQ response success groupJid => $jid"
                )
                listener.onSuccess(responseIQ.getResult())
            }

        } catch (exception: Exception) {
            LogMessage.d(
                XMPPController.TAG,
                "#group exitParticipantFromGroup IQ response failure groupJid => $jid"
            )
            listener.onFailure(exception.localizedMessage!!)
            LogMessage.e(XMPPController.TAG, exception)
        }
    }
}
