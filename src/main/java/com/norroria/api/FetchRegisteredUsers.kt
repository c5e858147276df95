/*
 * Fetches the roster over XMPP, then gives the callback a list of profile details built from it,
 * on the main thread. On failure the message goes into the map and error 801 is reported.
 */
package com.norroria.api

import com.norroria.addData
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

internal fun fetchRegisteredUsers(map: HashMap<String, Any>, callback: FlyCallback) {
    FlyXMPP.getXMPPController().getRoster(object : StanzaResponseListener {
        override fun onFailure(message: String) {
            LogMessage.v("FlyCore", "#profile #contact getRegisteredUsers failed")
            GlobalScope.launch(Dispatchers.Main.immediate) {
                map.addMessage(message)
                callback.flyResponse(false, FlyException(message, 801), map)
            }
        }

        // The response value t is ignored; the list is read through
        // FlyCore.getRosterListAsProfileDetailsList once the roster request succeeds.
        override fun onSuccess(t: Any?) {
            GlobalScope.launch(Dispatchers.Main.immediate) {
                LogMessage.v(
                    "FlyCore", "#profile #contact #NewContacts getRoster success"
                )
                // addData puts the list into the same map that goes to the callback.
                map.addData(FlyCore.getRosterListAsProfileDetailsList())
                callback.flyResponse(true, null, map)
            }
        }
    })
}
