/*
 * Fetches the roster over XMPP and answers the caller through the callback on the main thread. On
 * failure the message goes into the map with error code 801. On success,
 * FlyCore.addRosterProfilesToResponse fills the map and answers the callback.
 */
package com.norroria.api

import com.norroria.addMessage
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.exception.FlyException
import com.norroria.xmpp.FlyXMPP
import com.norroria.xmpp.StanzaResponseListener
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal fun fetchFriendsList(map: HashMap<String, Any>, callback: FlyCallback) {
    FlyXMPP.getXMPPController().getRoster(object : StanzaResponseListener {
        override fun onFailure(message: String) {
            LogMessage.v("FlyCore", "#profile getFriendsList failed")
            // Main.immediate skips re-dispatch when already on the main thread, so the callback
            // may run within this call.
            GlobalScope.launch(Dispatchers.Main.immediate) {
                map.addMessage(message)
                callback.flyResponse(false, FlyException(message, 801), map)
            }
        }

        override fun onSuccess(t: Any?) {
            GlobalScope.launch(Dispatchers.Main.immediate) {
                LogMessage.v("FlyCore", "#profile getFriendsList success")
                FlyCore.addRosterProfilesToResponse(map, callback)
            }
        }
    })
}
