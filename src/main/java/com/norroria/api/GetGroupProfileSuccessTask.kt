/*
 * Reports success with the map on the main dispatcher, then tells the group events listener, if
 * one is set, that the profile for details.jid was fetched.
 */
package com.norroria.api

import com.norroria.api.contacts.ProfileDetails
import com.norroria.flycommons.FlyCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal fun getGroupProfileSuccessTask(details:ProfileDetails,map:HashMap<String,Any>,callback: FlyCallback) {
    GlobalScope.launch(Dispatchers.Main.immediate) {
        callback.flyResponse(true, null, map)
        ChatEventsManager.groupEventsListener?.onGroupProfileFetched(details.jid)
    }
}
