/*
 * Asks the XMPP controller to delete a group and, once the server confirms, clears that group's
 * local records before replying through the callback. Both outcomes add to the shared map and
 * deliver the reply on the main dispatcher.
 */
package com.norroria.api

import com.norroria.FlyExtensions
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.exception.FlyException
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.xmpp.FlyXMPP
import com.norroria.xmpp.StanzaResponseListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal fun deleteGroupTask(groupJid:String,map:HashMap<String,Any>,callback:FlyCallback) {
    FlyXMPP.getXMPPController().sendDeleteGroup(groupJid, object : StanzaResponseListener {
        override fun onSuccess(result: Any?) {
            // The cleanup uses the jid returned in the listener result, not groupJid. A non-String
            // result throws here, before any local records are removed.
            val jid = result as String
            FlyDatabaseManager.GROUP_USER.deleteGroupUsers(jid)
            FlyDatabaseManager.MESSAGE.deleteMessagesOfUser(jid)
            FlyDatabaseManager.RECENT_CHAT.deleteRecentChat(jid)
            FlyDatabaseManager.ROSTER.deleteRosterFromDB(jid)
            FlyExtensions.addData(map,jid)
            FlyExtensions.addMessage(map, "Group Deleted jid => $jid")

            // The callback runs before the group listener, so callers see the response first. The
            // listener call is skipped when no listener is registered.
            GlobalScope.launch(Dispatchers.Main.immediate) {
                callback.flyResponse(true, null, map)
                ChatEventsManager.groupEventsListener?.onGroupDeletedLocally(jid)
            }

        }

        override fun onFailure(message: String) {
            FlyExtensions.addMessage(map, message)
            GlobalScope.launch(Dispatchers.Main.immediate) {
                callback.flyResponse(false, FlyException(message, 801), map)
            }
        }
    })
}
