/*
 * Handles the reply to a request for the users this user has blocked. On success, inside
 * FlyCore.scope, each returned JID's profile is added to blockedProfiles and the roster table's
 * blocked list is updated. Then, on the main thread, the callback gets success and the profile
 * listener is told. A failed request gives error 799.
 */
package com.norroria.api

import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.exception.FlyException
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.xmpp.StanzaResponseListener
import java.util.ArrayList
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UsersIBlockedListener(
    val blockedProfiles: ArrayList<*>,
    val flyCallback: FlyCallback,
    val usersIBlockedData: HashMap<String, Any>
) : StanzaResponseListener {

    override fun onFailure(message: String) {
        flyCallback.flyResponse(false, FlyException(message, 799), usersIBlockedData)
    }

    override fun onSuccess(response: Any?) {
        FlyCore.scope.launch {
            try {
                val users = response!! as List<String>
                for (jids in users) {
                    FlyCore.addProfileDetailsToList(jids, blockedProfiles)
                }
                FlyDatabaseManager.ROSTER.updateBlockedContactList(users)
                withContext(Dispatchers.Main) {
                    flyCallback.flyResponse(true, null, usersIBlockedData)
                    ChatEventsManager.profileEventsListener?.usersIBlockedListFetched(users)
                }
            } catch (e: Exception) {
                // A null or non-list response ends up here and reports failure without an
                // exception object.
                flyCallback.flyResponse(false, null, usersIBlockedData)
            }
        }
    }
}
