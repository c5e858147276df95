package com.norroria.api

import com.norroria.flycommons.FlyCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Adds the users who have blocked the current user (`getUsersWhoBlockedMe`) to [list]
 * and then delivers the response `data` via the `callback` on the main thread.
 */
suspend fun BlockedUsersFetchCoroutine(list: ArrayList<Any>, callback: FlyCallback, data: HashMap<String, Any>) {
    // The caller's list is filled before the callback runs; data is passed through unchanged.
    list.addAll(FlyCore.getUsersWhoBlockedMe())
    withContext(Dispatchers.Main) {
        callback.flyResponse(true, null, data)
    }
}
