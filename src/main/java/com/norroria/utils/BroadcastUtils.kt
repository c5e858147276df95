package com.norroria.utils

import android.content.Context
import com.norroria.flycommons.models.Contact
import com.norroria.flydatabase.FlyDatabaseManager

/**
 * Stores broadcast lists fetched from the server.
 */
object BroadcastUtils {

    /**
     * Saves the broadcast as a roster of type "broadcast" and its participants as its members.
     */
    @JvmStatic
    fun insertBroadcast(context: Context, broadcastJid: String, broadcastName: String, participants: List<String>?) {
        val contact = Contact()
        contact.jid = broadcastJid
        contact.name = broadcastName
        contact.nickName = broadcastName
        FlyDatabaseManager.ROSTER.insertOrUpdateRoster(contact, "broadcast")
        participants?.forEach { FlyDatabaseManager.GROUP_USER.insertOrUpdateGroupUsers(broadcastJid, it, "n", "") }
    }
}
