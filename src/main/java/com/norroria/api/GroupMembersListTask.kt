/*
 * Adds the group's participant profiles to the shared map and reports success on the main thread,
 * with no failure path.
 */
package com.norroria.api

import com.norroria.addData
import com.norroria.flycommons.FlyCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

fun groupMembersListTask(map: HashMap<String, Any>, groupId : String,callback: FlyCallback){
    map.addData(GroupManager.getGroupParticipantsProfile(groupId))
    GlobalScope.launch(Dispatchers.Main.immediate) {
        callback.flyResponse(true, null, map)
    }
}
