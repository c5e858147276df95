/*
 * Fetches the group list from the server, then replies with profiles read from the local database,
 * so the server result itself is never put in the map.
 */
package com.norroria.api

import com.norroria.FlyExtensions
import com.norroria.R
import com.norroria.flycommons.Constants
import com.norroria.flycommons.FlyCallback
import com.norroria.xmpp.FlyXMPP
import com.norroria.xmpp.StanzaResponseListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal fun getAllGroupsTask(map: HashMap<String,Any>, callback: FlyCallback) {
    // The query target is made by formatting a domain string resource with the group host from
    // Constants.
    FlyXMPP.getXMPPController().getGroups(String.format(ChatManager.applicationContext.getString(R.string.fly_sample_domain),Constants.getGroupHost()),
        object : StanzaResponseListener {
            override fun onSuccess(result: Any?) {
                FlyExtensions.addData(map, GroupManager.groupsProfilesFromDB)
                GlobalScope.launch(Dispatchers.Main.immediate) {
                    callback.flyResponse(true, null, map)
                }
            }

            override fun onFailure(message: String) {
                FlyExtensions.addMessage(map,message)
                GlobalScope.launch(Dispatchers.Main.immediate) {
                    // Failure passes no exception here; only the message in the map describes it.
                    callback.flyResponse(false, null, map)
                }
            }
        })
}
