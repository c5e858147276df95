/*
 * Builds member names and the exit notice for a group. Names come from ContactManager, and the
 * current user's jid is shown as You.
 */
package com.norroria.utils

import android.content.Context
import com.norroria.R
import com.norroria.api.contacts.ContactManager
import com.norroria.flycommons.Prefs
import com.norroria.getString

/**
 * Names and notice texts for group members; the current user is "You".
 */
class GroupUtils {

    /**
     * A null jid is looked up as an empty string, since it cannot match a stored user jid.
     */
    fun getGroupOrParticipantName(jid: String?): String =
        if (jid == Prefs.getUserJID()) "You" else ContactManager.getDisplayName(jid ?: "")

    fun getAdminParticipantInfo(context: Context, jid: String): String = getGroupOrParticipantName(jid)

    /**
     * "<name> left " when the member left on their own, else "<remover> removed <member>".
     */
    fun getParticipantExitInfo(context: Context?, participantJid: String?, removedByJid: String?): String {
        val removed = getString(R.string.fly_removed)
        val myJid = Prefs.getUserJID()
        return when {
            // Cases are tried in order, so the user leaving on their own gives You left and never
            // reaches the You removed form.
            removedByJid == myJid && removedByJid == participantJid -> "You left "
            removedByJid == myJid -> "You " + removed + " " + getGroupOrParticipantName(participantJid)
            // Here someone else removed the current user, so the sentence ends in lowercase you
            // rather than the name form You.
            participantJid == myJid -> getGroupOrParticipantName(removedByJid) + " " + removed + " " + "you"
            removedByJid == participantJid -> getGroupOrParticipantName(removedByJid) + " left "
            else -> getGroupOrParticipantName(removedByJid) + " " + removed + " " + getGroupOrParticipantName(participantJid)
        }
    }
}
