/*
 * Reports success to the callback, then passes the users to the profile events listener if one is
 * set.
 */
package com.norroria.api

import com.norroria.flycommons.FlyCallback
import java.util.HashMap

internal fun notifyUsersWhoBlockedMe(
    flyCallback: FlyCallback,
    usersWhoBlockedMeData: HashMap<String, Any>,
    users: List<String>,
) {
    flyCallback.flyResponse(true, null, usersWhoBlockedMeData)
    ChatEventsManager.profileEventsListener?.usersWhoBlockedMeListFetched(users)
}
