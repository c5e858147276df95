package com.norroria.api

import com.norroria.flycommons.Constants
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.runOnUiThread

/**
 * Appends the group host to the group id, deletes the group's users, messages,
 * recent chat and roster entry from the local database, then notifies the
 * group listener on the UI thread.
 */
fun userDeleteGroupCoroutine(groupJid: String) {
    // Shadows the parameter, so every delete and the listener get the id with the host appended.
    val groupJid = (groupJid + Constants.groupHost)
    FlyDatabaseManager.GROUP_USER.deleteGroupUsers(groupJid)
    FlyDatabaseManager.MESSAGE.deleteMessagesOfUser(groupJid)
    FlyDatabaseManager.RECENT_CHAT.deleteRecentChat(groupJid)
    FlyDatabaseManager.ROSTER.deleteRosterFromDB(groupJid)
    // Only the callback moves to the UI thread.
    runOnUiThread {
        ChatEventsManager.groupEventsListener?.onDeleteGroup(groupJid)
    }
}
