/*
 * Returns the group profiles held in the local database without any network call, putting them in
 * the map and replying on the main dispatcher.
 */
package com.norroria.api

import com.norroria.FlyExtensions
import com.norroria.flycommons.FlyCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal fun getAllGroupsProfilesTask(map: HashMap<String,Any>, callback: FlyCallback) {
    FlyExtensions.addData(map,GroupManager.groupsProfilesFromDB)

    GlobalScope.launch(Dispatchers.Main.immediate) {
        callback.flyResponse(true, null, map)
    }
}
