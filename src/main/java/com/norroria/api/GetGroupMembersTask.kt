/*
 * Asks the server for a group's participants and, on success, replies with the participant
 * profiles GroupManager returns for that jid. Failures report exception code 804, and the message
 * is also added to the map.
 */
package com.norroria.api

import com.norroria.FlyExtensions
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.exception.FlyException
import com.norroria.xmpp.FlyXMPP
import com.norroria.xmpp.StanzaResponseListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal fun getGroupMembersTask(groupJid:String,map:HashMap<String,Any>,callback:FlyCallback) {
    FlyXMPP.getXMPPController().getParticipants(groupJid, object : StanzaResponseListener {
        override fun onSuccess(result: Any?) {
            // The lookup uses the requested groupJid, and the listener's result is ignored.
            FlyExtensions.addData(map,GroupManager.getGroupParticipantsProfile(groupJid))
            GlobalScope.launch(Dispatchers.Main.immediate) {
                callback.flyResponse(true, null, map)
            }
        }

        override fun onFailure(message: String) {
            FlyExtensions.addMessage(map, message)
            GlobalScope.launch(Dispatchers.Main.immediate) {
                callback.flyResponse(false, FlyException(message,804), map)
            }
        }
    })
}
