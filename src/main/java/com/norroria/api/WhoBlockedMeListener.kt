/*
 * Receives the server's list of users who blocked this user and turns it into stored state and
 * profiles. A failure goes straight to the callback as a FlyException with code 799. On success,
 * the work moves to FlyCore.scope. First the roster's blocking contact list is updated from the
 * names. Then each name is turned into a JID and its profile is appended to the caller's list.
 * Only after that is success reported on the main dispatcher.
 */
package com.norroria.api

import com.norroria.addData
import com.norroria.api.contacts.ContactManager
import com.norroria.api.contacts.ProfileDetails
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.exception.FlyException
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.utils.CommonUtils
import com.norroria.xmpp.StanzaResponseListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WhoBlockedMeListener(
    private val blockedProfiles: java.util.ArrayList<ProfileDetails>,
    flyCallback: FlyCallback,
    getUsersWhoBlockedMeData: HashMap<String, Any>
) : StanzaResponseListener {
private val flyCallback = flyCallback
    private val getUsersWhoBlockedMeData = getUsersWhoBlockedMeData
    override fun onFailure(message: String) {
        flyCallback.flyResponse(
            false,
            FlyException(
                message,
                799
            ), getUsersWhoBlockedMeData
        )
    }

    /**
     * onSuccess returns at once, and the callback fires later from the launched coroutine.
     */
    override fun onSuccess(data: Any?) {
        FlyCore.scope.launch {
            val uBlockedNames = data as List<String>
            FlyDatabaseManager.ROSTER.updateBlockingUsersContactList(uBlockedNames)
            for (blockedName in uBlockedNames) {
                val jid = CommonUtils.getJidFromUser(blockedName)
                val profile: ProfileDetails = ContactManager.getProfileDetails(jid)!!
                blockedProfiles.add(profile)
            }
            withContext(Dispatchers.Main) {
                // The map receives the raw name list, not the profiles. The caller gets the
                // profiles only through blockedProfiles.
                addData(getUsersWhoBlockedMeData, uBlockedNames)
                flyCallback.flyResponse(true, null, getUsersWhoBlockedMeData)
            }
        }
    }
}
