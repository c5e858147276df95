/*
 * Stores and queries contact rosters and their vcards in the local database, through the DAO
 * session held by FlyDatabase. A contact arriving from the server goes through
 * insertOrUpdateRoster. A new jid gets a fresh roster plus a vcard from the VCARD manager. A known
 * jid is merged by checkAndUpdateContact, which calls updateChanneldata and then
 * updateRosterAndVCardInDB, and that last step does the writes. Most queries filter on two
 * strings: rosterType (chat, groupchat, broadcast) and isActiveType (live_contact, local_contact,
 * unknown_contact, deleted_contact). Lookups by jid take the first matching row, while a few bulk
 * resets run raw SQL built from the companion's keyword constants.
 */
package com.norroria.flydatabase.controllers

import android.util.Log
import androidx.annotation.Keep
import com.norroria.api.FlyCore
import com.norroria.api.contacts.ProfileDetails
import com.norroria.flycommons.Constants
import com.norroria.flycommons.FlyUtils
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.SharedPreferenceManager
import com.norroria.flycommons.models.Contact
import com.norroria.flycommons.models.VcardDetails
import com.norroria.flydatabase.FlyDatabase
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.flydatabase.dao.GroupUserDao
import com.norroria.flydatabase.dao.RosterDao
import com.norroria.flydatabase.dao.VcardDao
import com.norroria.flydatabase.model.ChannelDetails
import com.norroria.flydatabase.model.GroupUser
import com.norroria.flydatabase.model.Roster
import com.norroria.flydatabase.model.Vcard

@Keep
class RosterDatabaseManager {

    /**
     * Merges a server contact into a roster that is already stored; only insertOrUpdateRoster
     * calls it, after checking that the jid exists. It fills the vcard fields and decides the
     * roster's type. It then applies channel data when asked and refreshes the mute flag. Only
     * then does it hand everything to updateRosterAndVCardInDB, which saves both objects.
     */
    private fun checkAndUpdateContact(contact: Contact, roster: Roster, updateChannelData: Boolean) {
        var vcard = roster.vcard
        // Reusing the stored vcard keeps fields this merge does not touch. A roster without one
        // gets a blank Vcard, whose jid is set just below.
        vcard = if (vcard == null) {
            Vcard()
        } else {
            roster.vcard
        }

        // A bare id gets the domain appended. For example "user1" becomes "user1@" plus
        // Constants.domain, while a jid that already holds "@" is kept as it is.
        if (contact.jid.contains("@")) {
            vcard.jid = contact.jid
        } else {
            vcard.jid = contact.jid + "@" + Constants.domain
        }

        // The contact's name wins over its nickname for serverUserName. When both are empty or
        // null, the stored serverUserName is left unchanged.
        if (FlyUtils.returnEmptyStringIfNull(contact.name).isNotEmpty()) {
            vcard.serverUserName = contact.name
        } else if (FlyUtils.returnEmptyStringIfNull(contact.nickName).isNotEmpty()) {
            vcard.serverUserName = FlyUtils.returnEmptyStringIfNull(contact.nickName)
        }

        // For a live contact whose vcard already has a nickname, a non-empty stored nickname is
        // kept and an empty one is filled from the contact. Any other type, or a null stored
        // nickname, takes the contact's nickname, which becomes an empty string when null.
        if (FlyUtils.returnEmptyStringIfNull(contact.isActiveType) == "live_contact"
                && vcard.nickName != null) {
            if (vcard.nickName?.isEmpty() == true) {
                vcard.nickName = FlyUtils.returnEmptyStringIfNull(contact.nickName)
            }
        } else {
            vcard.nickName = FlyUtils.returnEmptyStringIfNull(contact.nickName)
        }

        val isActiveType:String? = contact.isActiveType
        // A chat roster takes the contact's type when it has one; a chat roster without a stored type becomes an unknown contact.
        if ((roster.rosterType == "chat") && (!isActiveType.isNullOrEmpty())) {
            roster.isActiveType = isActiveType
        } else if ((roster.rosterType == "chat") && (!roster.isActiveType.isNullOrEmpty())) {
            roster.isActiveType = roster.isActiveType
        } else if ((roster.rosterType == "chat")) {
            roster.isActiveType = "unknown_contact"
        } else {
            // Rosters that are not chat rosters copy the contact's type as is, so a null type is
            // stored as an empty string.
            roster.isActiveType = FlyUtils.returnEmptyStringIfNull(contact.isActiveType)
        }

        // Channel fields change only when the caller passed updateChannelData as true; the default
        // in insertOrUpdateRoster is false.
        updateChanneldata(roster, updateChannelData, contact)

        // The mute flag is re-read from FlyCore on every merge, so the value stored in the roster
        // is replaced.
        roster.isMute = FlyCore.getChatMuteStatus(roster.jid)
        updateRosterAndVCardInDB(contact, roster, vcard)
    }

    /**
     * Builds a brand-new roster from a contact, with both block flags cleared. It writes the
     * roster with insertOrReplace, so a row with the same primary key is replaced. It does not
     * write a vcard; insertOrUpdateRoster does that right after.
     */
    private fun insertRoster(contact: Contact, rosterType: String) {
        val roster = Roster()
        roster.jid = contact.jid
        roster.rosterType = rosterType
        // A chat roster follows the same rule as the merge path: without a contact type it starts
        // as unknown_contact.
        if(rosterType == "chat"){
            if(!contact.isActiveType.isNullOrEmpty()) {
                roster.isActiveType = FlyUtils.returnEmptyStringIfNull(contact.isActiveType)
            } else {
                roster.isActiveType = "unknown_contact"
            }
        } else {
            roster.isActiveType = FlyUtils.returnEmptyStringIfNull(contact.isActiveType)
        }
        roster.isBlock = false
        roster.isBlockedMe = false
        roster.isMute = FlyCore.getChatMuteStatus(contact.jid)
        roster.subscription = FlyUtils.returnEmptyStringIfNull(contact.subscription)
        roster.colourCode = contact.colourCode
        roster.isSyncNeeded = contact.isSyncNeeded
        // Only the exact string "1" marks the contact as admin-blocked; null, "0" or any other
        // value gives false.
        roster.isAdminBlocked = contact.isAdminBlocked != null && contact.isAdminBlocked == "1"

        //channel data
        roster.messageMode = contact.messageMode
        roster.accessMode = contact.accessMode
        roster.history = contact.history
        roster.description = contact.description
        roster.customFeatures = contact.customFeatures
        roster.channelStatus = contact.channelStatus
        roster.inviteUri = contact.inviteUri

        FlyDatabase.daoSession.rosterDao.insertOrReplace(roster)
    }

    /**
     * Only changes the roster in memory; nothing is saved here. The save happens later in
     * updateRosterAndVCardInDB.
     */
    private fun updateChanneldata(roster: Roster, updateChannelData: Boolean, contact: Contact) {

        if (updateChannelData) {
            roster.messageMode = contact.messageMode
            roster.accessMode = contact.accessMode
            roster.history = contact.history
            roster.description = contact.description
            roster.customFeatures = contact.customFeatures
            roster.channelStatus = contact.channelStatus
            roster.inviteUri = contact.inviteUri
        }
    }

    /**
     * Last step of a merge: copies subscription, images, privacy flags and profile fields, then
     * saves. Email, status, mobile number and the other copied fields are overwritten with empty
     * strings when the contact lacks them.
     */
    private fun updateRosterAndVCardInDB(contact: Contact, roster: Roster, vcard: Vcard) {
        roster.subscription = FlyUtils.returnEmptyStringIfNull(contact.subscription)
        vcard.image = FlyUtils.returnEmptyStringIfNull(contact.image)
        vcard.thumbImage = FlyUtils.returnEmptyStringIfNull(contact.thumbImage)

        // A live contact with a stored colour keeps it unless the stored value is 0 or -1. For
        // example, a stored 5 stays 5, while a stored 0 takes the contact's colour. Other types,
        // or a null stored colour, always take the contact's colour.
        if (FlyUtils.returnEmptyStringIfNull(contact.isActiveType) == "live_contact" &&
                roster.colourCode !== null) {
            if(roster.colourCode ==0) {
                roster.colourCode = contact.colourCode
            }else if(roster.colourCode ==-1) {
                roster.colourCode = contact.colourCode
            }
        } else {
            roster.colourCode = contact.colourCode
        }

        // A null admin-block value leaves the stored flag as it was. insertRoster instead treats
        // null as not blocked.
        if(contact.isAdminBlocked != null) {
            roster.isAdminBlocked = contact.isAdminBlocked == "1"
        }

        // An unknown contact other than the adminUser saved in shared preferences gets a new
        // nickname. FlyUtils.getIdFromJid derives it from the vcard jid, and it replaces the
        // nickname chosen earlier in checkAndUpdateContact. This usually makes the nickname
        // non-empty, so the vcard write below takes place.
        if (FlyUtils.returnEmptyStringIfNull(contact.isActiveType) == "unknown_contact" &&
                SharedPreferenceManager.instance.getString("adminUser") != contact.jid) {
            vcard.nickName = FlyUtils.getIdFromJid(vcard.jid)
        }

        vcard.email = FlyUtils.returnEmptyStringIfNull(contact.email)
        vcard.groupType = FlyUtils.returnEmptyStringIfNull(contact.groupType)
        vcard.imagePrivacyFlag = FlyUtils.returnEmptyStringIfNull(contact.imagePrivacyFlag)
        vcard.statusPrivacyFlag = FlyUtils.returnEmptyStringIfNull(contact.statusPrivacyFlag)
        vcard.lastSeenPrivacyFlag = FlyUtils.returnEmptyStringIfNull(contact.lastSeenPrivacyFlag)
        vcard.mobileNumberPrivacyFlag = FlyUtils.returnEmptyStringIfNull(contact.mobileNumberPrivacyFlag)
        vcard.createdAt = FlyUtils.returnEmptyStringIfNull(contact.created_at)
        vcard.status = FlyUtils.returnEmptyStringIfNull(contact.status)
        vcard.mobileNo = FlyUtils.returnEmptyStringIfNull(contact.mobileNumber)
        // When the nickname ends up empty the vcard is not written. The roster's type, mute,
        // colour, block and channel changes made above are always saved.
        FlyDatabase.daoSession.rosterDao.update(roster)
        if (FlyUtils.returnEmptyStringIfNull(vcard.nickName).isNotEmpty()) {
            FlyDatabase.daoSession.vcardDao.insertOrReplace(vcard)
        }
    }

    /**
     * All three conditions are combined with and: blocked chat rosters, leaving out local
     * contacts. getBlockedRosters differs because it keeps local contacts.
     */
    fun blockedRosters(): MutableList<Roster> {
        val roster = FlyDatabase.daoSession.rosterDao.queryBuilder()
        return roster.where(
            roster.and(
                RosterDao.Properties.IsBlock.eq(1),
                RosterDao.Properties.RosterType.eq("chat"),
                RosterDao.Properties.IsActiveType.notEq("local_contact"),
            )
        ).list()
    }

    /**
     * Runs a single statement, " update ROSTER set <type column>=? where <type column>=? ", that
     * turns every live_contact into unknown_contact. Roster objects already loaded in memory keep
     * their old type.
     */
    fun changeContactType() {
        val sql = StringBuilder().append(UPDATE + "ROSTER" + SET)
            .append(RosterDao.Properties.IsActiveType.columnName + "=?")
            .append(WHERE).append(RosterDao.Properties.IsActiveType.columnName + "=?").toString()
        FlyDatabase.daoSession.database.execSQL(sql, arrayOf<Any>("unknown_contact",
                "live_contact"))
    }

    /**
     * Does nothing when the jid has no roster. Unlike the local and unknown changes, this one also
     * turns a deleted_contact back into a live one.
     */
    fun changeRosterToLiveContact(jid: String?) {
        val roster = getRoster(jid)
        if (roster !== null) {
            roster.isActiveType = "live_contact"
            FlyDatabase.daoSession.rosterDao.update(roster)
        }
    }

    /**
     * A deleted_contact stays deleted; a missing roster is a no-op.
     */
    fun changeRosterToLocalContact(jid: String?) {
        val roster = getRoster(jid)
        if ((roster !== null) && (roster.isActiveType != "deleted_contact")) {
            roster.isActiveType = "local_contact"
            FlyDatabase.daoSession.rosterDao.update(roster)
        }
    }

    fun changeRosterToUnknownContact(jid: String?) {
        val roster = getRoster(jid)
        if ((roster !== null) && (roster.isActiveType != "deleted_contact")) {
            roster.isActiveType = "unknown_contact"
            FlyDatabase.daoSession.rosterDao.update(roster)
        }
    }

    /**
     * Clears both tables: every roster row, then every vcard through the VCARD manager.
     */
    fun deleteAllRoster() {
        LogMessage.d(TAG, "deleteAllRoster")
        FlyDatabase.daoSession.rosterDao.deleteAll()
        FlyDatabaseManager.VCARD.deleteAllVcard()
    }

    /**
     * Removes local_contact rosters in one transaction. Their vcards are left in place.
     */
    fun deleteLocalContact() {
        LogMessage.d(TAG, "deleteLocalContact")
        val listDelete = FlyDatabase.daoSession.queryBuilder(Roster::class.java)
            .where(RosterDao.Properties.IsActiveType.eq("local_contact")).list()
        FlyDatabase.daoSession.rosterDao.deleteInTx(listDelete)
    }

    /**
     * Deletes the roster and then its vcard, keyed by the stored jid. A missing roster or one with
     * an empty jid is skipped.
     */
    fun deleteRosterFromDB(jid: String) {
        val roster = getRoster(jid)
        if (roster != null && roster.jid != null && roster.jid.isNotEmpty()) {
            FlyDatabase.daoSession.rosterDao.delete(roster)
            FlyDatabaseManager.VCARD.deleteVcard(roster.jid)
        }
    }

    /**
     * Only the first row with this jid is changed. An empty jid or an unknown jid does nothing.
     */
    fun disableSyncForThisRoster(jid: String) {
        if (jid.isNotEmpty()) {
            val rosters = FlyDatabase.daoSession.queryBuilder(Roster::class.java)
                .where(RosterDao.Properties.Jid.eq(jid)).list()
            if (rosters.isNotEmpty()) {
                val roster = rosters[0]
                roster.isSyncNeeded = false
                FlyDatabase.daoSession.rosterDao.update(roster)
            }
        }
    }

    /* checks whether the roster's participants need to be synced */
    fun doesThisRosterNeededParticipantsSync(jid: String): Boolean {
        if (jid.isNotEmpty()) {
            val rosters = FlyDatabase.daoSession.queryBuilder(Roster::class.java)
                .where(RosterDao.Properties.Jid.eq(jid)).list()
            if (rosters.isNotEmpty()) {
                val roster = rosters[0]
                return roster.isParticipantsSyncNeeded
            }
        }
        // An empty jid or one without a roster counts as needing a participants sync.
        return true
    }

    /**
     * Has the same defaults as the participants check: true unless a stored roster says otherwise.
     */
    fun doesThisRosterNeededSync(jid: String): Boolean {
        if (jid.isNotEmpty()) {
            val rosters = FlyDatabase.daoSession.queryBuilder(Roster::class.java)
                .where(RosterDao.Properties.Jid.eq(jid)).list()
            if (rosters.isNotEmpty()) {
                val roster = rosters[0]
                return roster.isSyncNeeded
            }
        }
        return true
    }

    /**
     * Returns every roster type but drops unknown and local contacts; the two where calls are
     * joined by and. Under SQL rules, rows with a null isActiveType also fail both notEq tests.
     */
    fun getAllRosters(): MutableList<Roster> {
        return FlyDatabase.daoSession.rosterDao.queryBuilder()
            .where(RosterDao.Properties.IsActiveType.notEq("unknown_contact"))
            .where(RosterDao.Properties.IsActiveType.notEq("local_contact")).list()
    }

    /**
     * Keeps every roster that is neither a group nor a broadcast, whatever its active type, so
     * unknown, local and deleted contacts are included.
     */
    fun getAllSingleChatRosters(): MutableList<Roster> {
        return FlyDatabase.daoSession.rosterDao.queryBuilder()
            .where(RosterDao.Properties.RosterType.notEq("groupchat"))
            .where(RosterDao.Properties.RosterType.notEq("broadcast"))
            .list()
    }

    /**
     * Returns blocked chat rosters of every active type, local contacts included.
     */
    fun getBlockedRosters(): List<Roster> {
        return FlyDatabase.daoSession.rosterDao.queryBuilder().where(RosterDao.Properties.RosterType.eq("chat"))
            .where(RosterDao.Properties.IsBlock.eq(true)).list()
    }

    /**
     * The join to GroupUser on the group jid keeps only groups that have at least one group-user
     * row.
     */
    fun getGroupAllRosters(): MutableList<Roster> {
        val roster = FlyDatabase.daoSession.rosterDao.queryBuilder()
            .where(RosterDao.Properties.RosterType.eq("groupchat"))
        roster.join(RosterDao.Properties.Jid, GroupUser::class.java, GroupUserDao.Properties.Jid)
        return roster.list()
    }

    /**
     * The join condition limits the result to groups that list the current user, read from shared
     * preferences, as a member.
     */
    fun getGroupRosters(): MutableList<Roster> {
        val roster = FlyDatabase.daoSession.rosterDao.queryBuilder()
            .where(RosterDao.Properties.RosterType.eq("groupchat"))
        roster.join(RosterDao.Properties.Jid, GroupUser::class.java, GroupUserDao.Properties.Jid)
            .where(GroupUserDao.Properties.UserJid.eq(SharedPreferenceManager.instance.getCurrentUserJid()))
        return roster.list()
    }

    /**
     * Lists the members of groupJid other than the current user, sorted by jid. It then removes
     * the jids named in excludeCallMembers and finally drops repeated entries.
     */
    fun getGroupUsersWithoutCallMembers(
        groupJid: String?,
        excludeCallMembers: List<String>?
    ): List<Roster> {

        val query = (FlyDatabase.daoSession.rosterDao.queryBuilder()
            .where(
                RosterDao.Properties.Jid.notEq(SharedPreferenceManager.instance.getCurrentUserJid().trim { it <= ' ' })
            )
        ).orderAsc(RosterDao.Properties.Jid)

        query.join(
            VcardDao.Properties.Jid, GroupUser::class.java, GroupUserDao.Properties.UserJid
        ).where(GroupUserDao.Properties.Jid.eq(groupJid))
        val resultList = query.list()

        // A null or empty exclusion list skips this step. Each excluded jid is trimmed before the
        // compare. The inner loop runs backwards so that removeAt does not shift rows it has not
        // checked yet. For example, [a, b, a] with a excluded removes index 2 and then index 0,
        // leaving [b].
        excludeCallMembers?.let {
            if (it.isNotEmpty()) {
                for (i in excludeCallMembers.indices) {
                    Log.d(
                        TAG,
                        "getGroupUsersWithoutCallMembers: " + excludeCallMembers[i].trim { it <= ' ' }
                    )
                    for (j in resultList.indices.reversed()) {
                        if (resultList[j].jid == excludeCallMembers[i].trim { it <= ' ' }) {
                            resultList.removeAt(j)
                        }
                    }
                }
            }
        }

        // Keeps the first of each run of equal rosters, in jid order. Equality comes from the
        // list's contains check, so it follows Roster's equals. The check scans the growing list
        // for every row, so the cost grows with the square of the result size.
        val groupUsersWithRemovedDuplicate = arrayListOf<Roster>()
        for (i in resultList.indices) {
            val isDuplicate = groupUsersWithRemovedDuplicate.contains(resultList[i])
            if (!isDuplicate) {
                groupUsersWithRemovedDuplicate.add(resultList[i])
            }
        }
        return groupUsersWithRemovedDuplicate

    }

    /**
     * Works like getGroupUsersWithoutCallMembers but has no exclusion step: members of groupJid
     * minus the current user, sorted by jid and with repeats removed.
     */
    fun getGroupUsersWithoutOwnRoster(groupJid: String?): List<Roster> {

        val query = (FlyDatabase.daoSession.rosterDao.queryBuilder()
            .where(
                RosterDao.Properties.Jid.notEq(SharedPreferenceManager.instance.getCurrentUserJid().trim { it <= ' ' })
            )
                ).orderAsc(RosterDao.Properties.Jid)

        query.join(
            VcardDao.Properties.Jid, GroupUser::class.java, GroupUserDao.Properties.UserJid
        ).where(GroupUserDao.Properties.Jid.eq(groupJid))
        val resultList = query.list()

        val groupUsersWithRemovedDuplicate = arrayListOf<Roster>()
        for (i in resultList.indices) {
            val isDuplicate = groupUsersWithRemovedDuplicate.contains(resultList[i])
            if (!isDuplicate) {
                groupUsersWithRemovedDuplicate.add(resultList[i])
            }
        }

        return groupUsersWithRemovedDuplicate

    }


    /**
     * Returns rosters of the given type whose active type is local_contact.
     */
    fun getLocalRosters(type: String): MutableList<Roster> {
        return FlyDatabase.daoSession.rosterDao.queryBuilder().where(
            RosterDao.Properties.RosterType.eq(type)
        ).where(RosterDao.Properties.IsActiveType.eq("local_contact")).list()
    }

    /**
     * The where arguments are combined with and. The result holds live, unblocked chat contacts
     * whose jid is not in users.
     */
    fun getNonGroupRosters(users: MutableList<String>?): MutableList<Roster> {
        return FlyDatabase.daoSession.rosterDao.queryBuilder().where(
            RosterDao.Properties.RosterType.eq("chat"),
            RosterDao.Properties.Jid.notIn(users), RosterDao.Properties.IsBlock.eq(false),
            RosterDao.Properties.IsActiveType.eq("live_contact")
        ).list()
    }

    fun getRequiredContacts(isActiveType: String?, rosterType: String?): MutableList<Roster> {
        return FlyDatabase.daoSession.rosterDao.queryBuilder()
            .where(RosterDao.Properties.RosterType.eq(rosterType))
            .where(RosterDao.Properties.IsActiveType.eq(isActiveType)).list()
    }

    /**
     * A null or empty jid returns null without a query; if several rows share the jid, the first
     * is returned. Most single-jid methods here depend on this lookup.
     */
    fun getRoster(jid: String?): Roster? {
        var roster: Roster? = null
        if (jid != null && jid.isNotEmpty()) {
            val rosters = FlyDatabase.daoSession.queryBuilder(Roster::class.java)
                .where(RosterDao.Properties.Jid.eq(jid)).list()
            if (rosters.isNotEmpty()) {
                roster = rosters[0]
            }
        }
        return roster
    }

    /**
     * Matches the vcard's mobile number exactly and takes the first hit's jid. The result is null
     * when no vcard matches or that jid has no roster.
     */
    fun getRosterFromMobileNumber(mobileNumber: String?): Roster? {

        var roster: Roster? = null

        mobileNumber?.let {
            if (it.isNotEmpty()) {
                val vcard = FlyDatabase.daoSession.queryBuilder(Vcard::class.java)
                        .where(VcardDao.Properties.MobileNo.eq(mobileNumber))
                        .list()
                if (vcard.isNotEmpty()) {
                    roster = getRoster(vcard[0].jid)
                }
            }
        }

        return roster
    }

    /**
     * Returns live contacts of one roster type. It then clears the session cache, so later lookups
     * of the same rows build new objects instead of returning these.
     */
    fun getRosters(type: String): MutableList<Roster> {
        val rawQueryResult = FlyDatabase.daoSession.rosterDao.queryBuilder()
            .where(RosterDao.Properties.RosterType.eq(type))
            .where(RosterDao.Properties.IsActiveType.eq("live_contact")).list()
        FlyDatabase.daoSession.clear()
        return rawQueryResult
    }

    /**
     * Applies no active-type filter, so every contact state of this roster type is returned.
     */
    fun getRostersByChatType(chatType: String): MutableList<Roster> {
        return FlyDatabase.daoSession.rosterDao.queryBuilder()
                .where(RosterDao.Properties.RosterType.eq(chatType))
                .list()
    }

    /**
     * Returns live contacts of the given type that have not blocked the current user.
     */
    fun getRostersWithBlockedMe(type: String): MutableList<Roster> {
        return FlyDatabase.daoSession.rosterDao.queryBuilder()
                .where(RosterDao.Properties.RosterType.eq(type))
                .where(RosterDao.Properties.IsBlockedMe.eq(0))
                .where(RosterDao.Properties.IsActiveType.eq("live_contact"))
                .list()
    }

    /**
     * Loads every broadcast roster, then keeps those with a non-empty member list, making one
     * getGroupUsers call per broadcast. The result is never null even though the return type
     * allows it.
     */
    fun getRostersWithBroadCastOnly(): MutableList<Roster>? {
        val rosterList = FlyDatabase.daoSession.rosterDao.queryBuilder()
        rosterList.where(RosterDao.Properties.RosterType.eq("broadcast"))
        val list = rosterList.list()

        // keep only broadcasts that still have members
        val finalRosterList: ArrayList<Roster> = ArrayList()
        for (roster in list) {
            if (FlyDatabaseManager.GROUP_USER.getGroupUsers(roster.jid).isNotEmpty()) {
                finalRosterList.add(roster)
            }
        }

        return finalRosterList
    }

    /**
     * Returns chat rosters not blocked in either direction, leaving out unknown and local
     * contacts; deleted contacts remain.
     */
    fun getRostersWithContusContact(): MutableList<Roster> {
        return FlyDatabase.daoSession.rosterDao.queryBuilder().where(RosterDao.Properties.IsBlock.eq(0))
            .where(RosterDao.Properties.IsBlockedMe.eq(0))
            .where(RosterDao.Properties.RosterType.eq("chat"))
            .where(RosterDao.Properties.IsActiveType.notEq("unknown_contact"))
            .where(RosterDao.Properties.IsActiveType.notEq("local_contact")).list()
    }

    /**
     * Keeps group rosters for which GROUP_USER.isUserOfGroup answers true with the roster jid and
     * groupJid. groupJid must be non-null whenever any group roster exists, because the !! throws
     * on null.
     */
    fun getRostersWithGroupOnly(groupJid: String?): MutableList<Roster> {
        val rosterList = FlyDatabase.daoSession.rosterDao.queryBuilder()
        rosterList.where(RosterDao.Properties.RosterType.eq("groupchat"))
        val list = rosterList.list()

        // keep only groups the given user belongs to
        val finalRosterList: ArrayList<Roster> = ArrayList()
        for (roster in list) {
            if (FlyDatabaseManager.GROUP_USER.isUserOfGroup(roster.jid, groupJid!!)) {
                finalRosterList.add(roster)
            }
        }

        return finalRosterList
    }

    /**
     * Returns live chat contacts that are not blocked either way, minus the excluded jids. Removal
     * uses the same backward loop as the group version, with no duplicate step.
     */
    fun getRostersWithoutCallMembers(excludeCallMembers: List<String>?): MutableList<Roster> {

        val resultList = FlyDatabase.daoSession.rosterDao.queryBuilder()
            .where(RosterDao.Properties.RosterType.eq("chat"),
                RosterDao.Properties.IsBlock.eq(false),
                RosterDao.Properties.IsBlockedMe.eq(0),
                RosterDao.Properties.IsActiveType.eq("live_contact"))
            .list()

        excludeCallMembers?.let {
            if (it.isNotEmpty()) {
                for (i in excludeCallMembers.indices) {
                    Log.d(
                        TAG,
                        "getRostersWithoutCallMembers: " + excludeCallMembers[i].trim { it <= ' ' }
                    )
                    for (j in resultList.indices.reversed()) {
                        if (resultList[j].jid == excludeCallMembers[i].trim { it <= ' ' }) {
                            resultList.removeAt(j)
                        }
                    }
                }
            }
        }

        return resultList
    }

    /**
     * Returns rosters of the given type that the user has not blocked, leaving out local contacts.
     * It ignores isBlockedMe and keeps unknown and deleted contacts.
     */
    fun getUnBlockedContacts(rosterType: String?): MutableList<Roster> {
        val query = FlyDatabase.daoSession.rosterDao.queryBuilder()

        val and = query.and(RosterDao.Properties.IsBlock.eq(0),
            RosterDao.Properties.RosterType.eq(rosterType),
            RosterDao.Properties.IsActiveType.notEq("local_contact"))
        return query.where(and).list()
    }

    /**
     * Returns live chat contacts that the user has not blocked; isBlockedMe is not checked.
     */
    fun getUnblockedRosters(): MutableList<Roster> {
        return FlyDatabase.daoSession.rosterDao.queryBuilder().where(RosterDao.Properties.RosterType.eq("chat"))
            .where(RosterDao.Properties.IsActiveType.eq("live_contact"))
            .where(RosterDao.Properties.IsBlock.eq(false)).list()
    }

    /**
     * If a roster already exists, it becomes live and takes the profile's jid, nickname and mobile
     * number. Both rows are saved with update, so the roster and its vcard must already exist.
     * With no roster, a new chat roster marked local_contact is created along with a new vcard.
     */
    fun insertLocalContactAfterServerSyncup(jid: String?, profile: ProfileDetails) {

        val roster = getRoster(jid)

        if (roster != null) {

            roster.isActiveType = "live_contact"
            roster.vcard?.let {
                it.jid = profile.jid
            }
            roster.vcard?.let {
                it.nickName = profile.nickName
            }
            roster.jid = profile.jid
            val vcard = roster.vcard
            vcard.nickName = profile.nickName
            vcard.mobileNo = profile.mobileNumber
            FlyDatabase.daoSession.rosterDao.update(roster)
            FlyDatabase.daoSession.vcardDao.update(vcard)
        } else {
            val newRoster = Roster()
            newRoster.jid = profile.jid
            newRoster.isActiveType = "local_contact"
            newRoster.isMute = false
            newRoster.isBlock = false
            newRoster.isBlockedMe = false
            newRoster.rosterType = "chat"
            val vcard = Vcard(profile.jid)
            vcard.nickName = profile.nickName
            vcard.mobileNo = profile.mobileNumber
            FlyDatabase.daoSession.rosterDao.insertOrReplace(newRoster)
            FlyDatabase.daoSession.vcardDao.insertOrReplace(vcard)
        }

    }

    /**
     * Synchronized on this manager, so the existence check and the write below it do not
     * interleave with another call to this method. rosterList[0] is present because
     * isRosterAvailable just found the jid. A new roster always copies channel data, but an
     * existing one does so only when updateChannelData is true.
     */
    @Synchronized
    fun insertOrUpdateRoster(contact: Contact, rosterType: String, updateChannelData:Boolean=false) {

        if (isRosterAvailable(contact.jid)) {

            val rosterList = FlyDatabase.daoSession.queryBuilder(Roster::class.java).where(
                RosterDao.Properties.Jid.eq(contact.jid)).list()

            checkAndUpdateContact(contact, rosterList[0], updateChannelData)

        } else {
            insertRoster(contact, rosterType)
            FlyDatabaseManager.VCARD.insertVCard(contact)
        }
    }

    /**
     * Writes the whole list in one transaction, replacing rows that have the same key.
     */
    fun insertRosterList(rosterList: List<Roster>) {
        FlyDatabase.daoSession.rosterDao.insertOrReplaceInTx(rosterList)
    }

    /**
     * Returns false when no row exists; otherwise it returns the first row's mute flag.
     */
    @Synchronized
    fun isMute(jid: String?): Boolean {
        var isMute = false
        val list = FlyDatabase.daoSession.queryBuilder(Roster::class.java)
            .where(RosterDao.Properties.Jid.eq(jid)).list()
        if (list.isNotEmpty()) {
            if (list[0].isMute)
                isMute = list[0].isMute
        }
        return isMute
    }

    fun isRosterAvailable(jid: String?): Boolean {
        return getRoster(jid) != null
    }

    /**
     * Clears isBlockedMe on every row where it is set. The booleans false and true are bound as
     * the two parameters.
     */
    fun resetBlockUserContactList() {
        val sql = StringBuilder().append(UPDATE + "ROSTER" + SET)
            .append(RosterDao.Properties.IsBlockedMe.columnName + "=?")
            .append(WHERE).append(RosterDao.Properties.IsBlockedMe.columnName + "=?").toString()
        FlyDatabase.daoSession.database.execSQL(sql, arrayOf<Any>(false, true))
    }

    /**
     * Clears isBlock on every blocked row in one statement, binding 0 as the new value and 1 as
     * the value to match.
     */
    fun resetBlockedContactList() {
        val sql = StringBuilder().append(UPDATE + "ROSTER" + SET)
            .append(RosterDao.Properties.IsBlock.columnName + "==?")
            .append(WHERE).append(RosterDao.Properties.IsBlock.columnName + "==?").toString()
        FlyDatabase.daoSession.database.execSQL(sql, arrayOf<Any>(0, 1))
    }

    /**
     * Returns live chat contacts that have blocked the current user.
     */
    fun rosterListWithBlockedMe(): MutableList<Roster> {
        return FlyDatabase.daoSession.rosterDao.queryBuilder()
            .where(RosterDao.Properties.RosterType.eq("chat"))
            .where(RosterDao.Properties.IsBlockedMe.eq(1))
            .where(RosterDao.Properties.IsActiveType.eq("live_contact")).list()
    }

    /**
     * Unlike the single-row updates, this one changes every row carrying the jid.
     */
    fun updateAdminBlockedUsers(jid: String?, adminBlocked: Boolean) {
        val listRosters = FlyDatabase.daoSession.queryBuilder(Roster::class.java).where(
            RosterDao.Properties.Jid.eq(jid)
        ).list()
        for (roster: Roster in listRosters) {
            roster.isAdminBlocked = adminBlocked
            FlyDatabase.daoSession.rosterDao.update(roster)
        }
    }

    /**
     * Sets isBlock on each listed jid that has a roster; jids without a row are skipped. It never
     * clears the flag; resetBlockedContactList or updateUserThatIBlockedOrUnblocked do that.
     */
    fun updateBlockedContactList(users: List<String>?) {
        val listRosters = FlyDatabase.daoSession.queryBuilder(Roster::class.java).where(
            RosterDao.Properties.Jid.`in`(users)
        ).list()
        for (roster: Roster in listRosters) {
            roster.isBlock = true
            FlyDatabase.daoSession.rosterDao.update(roster)
        }
    }

    /**
     * Sets isBlockedMe on each listed jid that has a roster; resetBlockUserContactList clears it
     * again.
     */
    fun updateBlockingUsersContactList(users: List<String>?) {
        val listRosters = FlyDatabase.daoSession.queryBuilder(Roster::class.java).where(
            RosterDao.Properties.Jid.`in`(users)
        ).list()
        for (roster: Roster in listRosters) {
            roster.isBlockedMe = true
            FlyDatabase.daoSession.rosterDao.update(roster)
        }
    }

    /**
     * Once a roster is marked deleted_contact, changeRosterToLocalContact and
     * changeRosterToUnknownContact leave it alone.
     */
    fun updateDeletedRoster(jid: String?) {
        val roster = getRoster(jid)
        if (roster !== null) {
            roster.isActiveType = "deleted_contact"
            FlyDatabase.daoSession.rosterDao.update(roster)
        }
    }

    /**
     * Writes only when the stored count is exactly 0. For example, a stored 0 with messageCount 12
     * becomes 12, while a stored 5 or a null count stays unchanged.
     */
    fun updateMessageCountRoster(jid: String?, messageCount: Int) {
        val roster = getRoster(jid)
        if (roster !== null) {
            if (roster.messageTotalRecord != null && roster.messageTotalRecord == 0) {
                roster.messageTotalRecord = messageCount
                FlyDatabase.daoSession.rosterDao.update(roster)
            }
        }

    }

    /**
     * Copies a channel's settings and mute flag onto the first roster with that jid and saves it
     * through the session. muteStatus must be non-null whenever such a roster exists.
     */
    fun updateRosterDetails(muteStatus: Boolean?, channelDetails: ChannelDetails) {
        val listRosters = FlyDatabase.daoSession.queryBuilder(Roster::class.java)
            .where(RosterDao.Properties.Jid.eq(channelDetails.jid)).list()
        if (listRosters.isNotEmpty()) {
            val roster = listRosters[0]
            roster.accessMode = channelDetails.accessMode
            roster.messageMode = channelDetails.messageMode
            roster.history = channelDetails.history
            roster.isMute = muteStatus!!
            roster.description = channelDetails.description
            roster.customFeatures = channelDetails.customFeatures
            roster.channelStatus = channelDetails.channelStatus
            roster.inviteUri = channelDetails.inviteUri
            FlyDatabase.daoSession.update(roster)
        }
    }

    /**
     *Updates the unsent message stored in the roster's vcard
     *
     *@param  rosterInfo
     *@param  sendMessage
     */
    @Synchronized
    fun updateUnsentMessage(rosterInfo: Roster, sendMessage: String?) {
        // The vcard is saved before the roster. Any exception thrown by the lookup or the writes
        // is only logged, so the caller is not told about it.
        try {
            val roster =
                FlyDatabase.daoSession.queryBuilder(Roster::class.java)
                    .where(RosterDao.Properties.Jid.eq(rosterInfo.jid)).list()
            if (roster != null && !roster.isEmpty()) {
                val rost: Roster = roster[0]
                val v = rost.vcard
                v.unSentMessage = sendMessage
                FlyDatabase.daoSession.vcardDao.update(v)
                FlyDatabase.daoSession.rosterDao.update(rost)
            }
        } catch (e: Exception) {
            LogMessage.e(e)
        }
    }

    /**
     * Sets the blocked-me flag to the given value.
     */
    fun updateUserBlockedOrUnblockedMeStatus(userJid: String?, isChecked: Boolean) {
        val roster = getRoster(userJid)
        if (roster !== null) {
            roster.isBlockedMe = isChecked
            FlyDatabase.daoSession.rosterDao.update(roster)
        }
    }

    /**
     * Only the first matching row is changed; muteStatus must be non-null when that row exists.
     */
    fun updateUserMuteOption(jid: String?, muteStatus: Boolean?) {
        val listRosters = FlyDatabase.daoSession.queryBuilder(Roster::class.java).where(
            RosterDao.Properties.Jid.eq(jid)
        ).list()
        if (listRosters.isNotEmpty()) {
            val rosterList = listRosters[0]
            rosterList.isMute = muteStatus!!
            FlyDatabase.daoSession.update(rosterList)
        }
    }

    /**
     * Sets the flag for whether the current user blocked this contact to the given value.
     */
    fun updateUserThatIBlockedOrUnblocked(userJid: String?, isChecked: Boolean) {
        val roster = getRoster(userJid)
        if (roster !== null) {
            roster.isBlock = isChecked
            FlyDatabase.daoSession.rosterDao.update(roster)
        }
    }

    /**
     * Works like insertLocalContactAfterServerSyncup with three differences. An existing vcard is
     * saved with insertOrReplace, and only when the roster has one. The mobile number of an
     * existing vcard is not changed. A new roster starts as live_contact rather than
     * local_contact.
     */
    fun changeRosterToLiveContact(jid: String?, profile: ProfileDetails) {
        val roster = getRoster(jid)
        if (roster != null) {
            roster.isActiveType = "live_contact"
            roster.vcard?.let {
                it.jid = profile.jid
            }
            roster.vcard?.let {
                it.nickName = profile.nickName
                FlyDatabase.daoSession.vcardDao.insertOrReplace(it)
            }
            roster.jid = profile.jid
            FlyDatabase.daoSession.rosterDao.update(roster)
        } else {
            val newRoster = Roster()
            newRoster.jid = profile.jid
            newRoster.isActiveType = "live_contact"
            newRoster.isMute = false
            newRoster.isBlock = false
            newRoster.isBlockedMe = false
            newRoster.rosterType = "chat"
            val vcard = Vcard(profile.jid)
            vcard.nickName = profile.nickName
            vcard.mobileNo = profile.mobileNumber
            FlyDatabase.daoSession.rosterDao.insertOrReplace(newRoster)
            FlyDatabase.daoSession.vcardDao.insertOrReplace(vcard)
        }
    }

    /**
     * This single-argument overload leaves the count alone and only records that messages were
     * fetched from the server.
     */
    fun updateMessageCountRoster(jid: String?) {
        val roster = getRoster(jid)
        if (roster != null) {
            roster.messageFetchedFromServer = true
            FlyDatabase.daoSession.rosterDao.update(roster)
        }
    }

    /**
     * Saves rosters the caller has already changed, all in one transaction.
     */
    fun updateUserMuteOption(muteStatusUpdateUserList: List<Roster>) {
        FlyDatabase.daoSession.rosterDao.updateInTx(muteStatusUpdateUserList)
    }

    /**
     * Works like getRosters(type) but filters on the caller's active type; it also clears the
     * session cache afterwards.
     */
    fun getRosters(type:String, activeType: String): MutableList<Roster> {
        val roster = FlyDatabase.daoSession.rosterDao.queryBuilder()
            .where(RosterDao.Properties.RosterType.eq(type))
            .where(RosterDao.Properties.IsActiveType.eq(activeType)).list()
        FlyDatabase.daoSession.clear()
        return roster
    }

    /**
     * userName must be non-null. A known jid gets its roster saved unchanged and its vcard
     * refreshed. A new jid becomes an unknown_contact chat roster, with mute read from FlyCore.
     */
    fun insertOrUpdateRoster(vcardDetails: VcardDetails) {
        val jid = FlyUtils.getJid(vcardDetails.userName!!)
        if (isRosterAvailable(jid)) {
            val roster = FlyDatabase.daoSession.queryBuilder(Roster::class.java)
                    .where(RosterDao.Properties.Jid.eq(jid)).list()[0]
            FlyDatabase.daoSession.rosterDao.update(roster)
            FlyDatabaseManager.VCARD.insertUserInVCard(vcardDetails, jid)
        } else {
            val roster = Roster()
            roster.jid = jid
            roster.rosterType = "chat"
            roster.isActiveType = "unknown_contact"
            roster.isBlock = false
            roster.isBlockedMe = false
            roster.isMute = FlyCore.getChatMuteStatus(jid)
            FlyDatabase.daoSession.rosterDao.insertOrReplace(roster)
            FlyDatabaseManager.VCARD.insertUserInVCard(vcardDetails, jid)
        }
    }

    /**
     * Returns one entry per input jid, in the same order, with null where no roster exists; the
     * output size always matches the input size.
     */
    fun getRosters(usersList: List<String>): List<Roster?> {
        val rosterList = ArrayList<Roster?>()
        usersList.forEach { user ->
            rosterList.add(getRoster(user))
        }
        return rosterList
    }

    /**
     * Writes a roster with explicit fields and both block flags cleared; no vcard is written. jid
     * must be non-null for the mute lookup.
     */
    fun insertRoster(jid: String?, type: String?, activeType: String?, subscription: String?, colourCode: Int) {

        val roster = Roster()
        roster.jid = jid
        roster.rosterType = type
        roster.isActiveType = activeType
        roster.isBlock = false
        roster.isBlockedMe = false
        roster.isMute = FlyCore.getChatMuteStatus(jid!!)
        roster.subscription = subscription
        roster.colourCode = colourCode
        FlyDatabase.daoSession.rosterDao.insertOrReplace(roster)
    }

    fun insertRoster(roster: Roster?) {
        FlyDatabase.daoSession.rosterDao.insertOrReplaceInTx(roster)
    }

    /**
     * The keywords are padded with spaces so that joining them, as in " update " + "ROSTER" + "
     * set ", produces valid SQL for the raw statements above.
     */
    companion object {
        private const val SET = " set "
        private const val UPDATE = " update "
        private const val WHERE = " where "
        private val TAG = "RosterDatabaseManager"
    }
}
