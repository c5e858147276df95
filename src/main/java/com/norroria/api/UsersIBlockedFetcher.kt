/*
 * Appends FlyCore's blocked-user profiles to the caller's list and does not replace it. It then
 * reports success on the main dispatcher and passes the map back unchanged.
 */
package com.norroria.api

import com.norroria.flycommons.FlyCallback
import com.norroria.api.contacts.ProfileDetails
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UsersIBlockedFetcher(
    private val blockedUsers: ArrayList<ProfileDetails>,
    private val callback: FlyCallback,
    private val map: HashMap<String, Any>
) {

    suspend fun load() {
        blockedUsers.addAll(FlyCore.getUsersIBlocked())
        withContext(Dispatchers.Main) {
            callback.flyResponse(true, null, map)
        }
    }
}
