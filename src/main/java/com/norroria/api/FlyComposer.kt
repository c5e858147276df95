/*
 * Builds the request payloads that the network layer sends, using device contacts, the stored
 * roster and stored messages. For a non-forced contact sync, the code tags each contact key with a
 * pair of flags (live contact, present on device). It then splits the keys into add, delete and
 * update sets. Building adds and updates also writes the new nickname into the stored vcard, so
 * building the request changes the database. Keys are jids unless email login is enabled, in which
 * case they are mobile-number based, and every lookup helper checks that same flag. The forward
 * and delete builders turn message ids, or a numeric chat type, into request objects.
 */
package com.norroria.api

import com.norroria.CoreUtils
import com.norroria.flycommons.models.ForwardMessage
import com.norroria.flydatabase.DatabaseUtils
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.flydatabase.model.CallLogs
import com.norroria.flydatabase.model.Roster
import com.norroria.flynetwork.model.DeleteRequest
import com.norroria.flynetwork.model.ForwardRequest
import com.norroria.flynetwork.model.calllog.CallLogsPostRequest
import com.norroria.flynetwork.model.contactsync.AddContactsItem
import com.norroria.flynetwork.model.contactsync.ContactSyncRequest
import com.norroria.flynetwork.model.contactsync.DeleteContactsItem
import com.norroria.models.LocalContact
import com.norroria.utils.Utils

object FlyComposer {

    suspend fun buildMobileContactSyncRequestData(forceDelete: Boolean): ContactSyncRequest {
        val deviceContact = CoreUtils.getDeviceContact(ChatManager.applicationContext, forceDelete)
        return buildContactSyncRequest(forceDelete, deviceContact as ArrayList<LocalContact>)
    }

    private fun buildContactSyncRequest(forceDelete: Boolean, mobileContact: ArrayList<LocalContact>
    ): ContactSyncRequest {
        val mergedList = HashMap<String, Pair<Boolean, Boolean>>()
        val contactSyncRequest = ContactSyncRequest()
        val listAddContactsItem = ArrayList<AddContactsItem>()
        val deleteContactsItem = ArrayList<DeleteContactsItem>()
        // A forced sync sends every device contact as an add, leaves the delete list empty and
        // never reads or writes the roster.
        if (forceDelete) {
            for (index in mobileContact.indices) {
                val mobileNumber = mobileContact[index].mobileNumber
                val name = mobileContact[index].getname()
                // Inserting at index is the same as appending here, because the list grows by one
                // item on each pass.
                listAddContactsItem.add(index, AddContactsItem(mobileNumber, name))
            }
            contactSyncRequest.addContacts = listAddContactsItem
            contactSyncRequest.deleteContacts = deleteContactsItem
            contactSyncRequest.forceDelete = forceDelete
            contactSyncRequest.contactPermission = true
        } else {
            // Only single-chat rosters are compared, so other roster kinds never produce delete
            // items.
            val rosterList = FlyDatabaseManager.ROSTER.getAllSingleChatRosters()
            buildContactStateMap(mobileContact, mergedList, rosterList)

            // Reading the flags: (true, true) is a live contact still on the device and is checked
            // for a name change. (false, true) is on the device but not live, so it is added. Any
            // entry whose second flag is false is a roster entry missing from the device, so it is
            // deleted.
            val liveContacts = mergedList.filter { it.value.first && it.value.second }  // to be updated
            val newContacts = mergedList.filter { !it.value.first && it.value.second }  // to be added
            val deletedContacts = mergedList.filter { !it.value.second }   // to be deleted

            addNewContacts(newContacts, listAddContactsItem, mobileContact, rosterList)
            for (deleted in deletedContacts) {
                // Every deleted key comes from the roster pass, so a roster normally matches. If
                // none matches, the null-safe access sends a null nickname.
                val roster = findRosterForEntry(rosterList, deleted)
                deleteContactsItem.add(DeleteContactsItem(
                    resolveTrimmedNumber(roster, deleted),
                    roster?.vcard?.nickName
                ))
            }
            // Updates run last and append to both lists, so one changed contact shows up as a
            // fresh add and also as a delete of its old nickname.
            applyContactUpdates(liveContacts, listAddContactsItem, mobileContact, rosterList, deleteContactsItem)

            contactSyncRequest.addContacts = listAddContactsItem
            contactSyncRequest.deleteContacts = deleteContactsItem
            contactSyncRequest.forceDelete = forceDelete
            contactSyncRequest.contactPermission = true
        }
        return contactSyncRequest
    }

    // Adds new contacts and stores their name as nickname of the matching roster
    private fun addNewContacts(
        newContacts: Map<String, Pair<Boolean, Boolean>>,
        listAddContactsItem: ArrayList<AddContactsItem>,
        mobileContact: ArrayList<LocalContact>,
        rosterList: List<Roster>
    ) {
        // New entries are device contacts with no roster, or rosters of type unknown_contact found
        // on the device. Only the second kind has a vcard to update.
        newContacts.forEach { entry ->
            val newContact = findLocalContactForEntry(mobileContact, entry.key)
            listAddContactsItem.add(AddContactsItem(newContact?.mobileNumber, newContact?.getname()))
            val roster = findRosterForEntry(rosterList, entry)
            val vcard = roster?.vcard
            // When no roster matched, nothing is written and the contact is only added to the
            // request.
            vcard?.nickName = newContact?.getname()
            roster?.let { FlyDatabaseManager.VCARD.insertVcardContact(it.vcard) }
        }
    }

    // Re-syncs live contacts whose device name differs from the roster nickname
    private fun applyContactUpdates(
        liveContacts: Map<String, Pair<Boolean, Boolean>>,
        listAddContactsItem: ArrayList<AddContactsItem>,
        mobileContact: ArrayList<LocalContact>,
        rosterList: List<Roster>,
        deleteContactsItem: ArrayList<DeleteContactsItem>
    ) {
        for (entry in liveContacts) {
            val roster = findRosterForEntry(rosterList, entry)

            // Several device contacts can share one key. The map kept only one entry for them, but
            // this filter finds all of them again.
            val matchingContacts = if (!ChatManager.isEmailLoginEnabled()) {
                mobileContact.filter { it.jid == entry.key }
            } else {
                mobileContact.filter { Utils.getMobileNumberWithoutPlus(it.mobileNumber) == entry.key }
            }
            if (matchingContacts.isNotEmpty()) {
                // Compare names: if any name matches the nickname, skip
                val allNamesMatch = matchingContacts.any { c ->
                    c.getname().trim() == roster?.vcard?.nickName?.trim()
                }
                // One device contact whose trimmed name equals the trimmed nickname is enough to
                // skip the entry. A null roster or nickname never compares equal, so such entries
                // are always re-synced.
                if (allNamesMatch) continue

                // Update sync
                listAddContactsItem.add(AddContactsItem(
                    matchingContacts.first().mobileNumber,
                    matchingContacts.first().getname()
                ))

                // The delete item carries the old nickname, while the add item carries the new
                // name. With email login the number is stripped of its plus here, but the add item
                // keeps the raw number.
                deleteContactsItem.add(DeleteContactsItem(
                    firstMobileNumber(matchingContacts),
                    roster?.vcard?.nickName
                ))

                // Saving the new name means a later build finds the names equal and skips this
                // contact.
                roster?.vcard?.nickName = matchingContacts.first().getname()
                roster?.let { FlyDatabaseManager.VCARD.insertVcardContact(it.vcard) }
            }
        }
    }

    // Maps each contact key to (live contact, present in device contacts)
    private fun buildContactStateMap(mobileContact: ArrayList<LocalContact>, mergedList: HashMap<String, Pair<Boolean, Boolean>>, rosterList: List<Roster>) {
        // Device contacts start as (false, true). Duplicates with the same trimmed key collapse
        // into one entry.
        for (contact in mobileContact) {
            if (!ChatManager.isEmailLoginEnabled()) {
                mergedList[contact.jid.trim()] = Pair(false, true)
            } else {
                mergedList[contact.mobileNumber.trim()] = Pair(false, true)
            }
        }
        for (roster in rosterList) {
            val key = if (!ChatManager.isEmailLoginEnabled()) {
                roster.jid.trim()
            } else {
                Utils.getMobileNumberWithoutPlus(roster.vcard?.mobileNo ?: roster.jid.trim())
            }
            // Rosters that yield no key are ignored entirely.
            if (key.isNullOrEmpty()) continue

            if (mergedList.containsKey(key)) {
                // A roster found on the device but with no active type keeps the device value
                // (false, true), so it becomes an add.
                val isActiveType = roster.isActiveType ?: continue
                // A local_contact is dropped, so it is neither added nor deleted. An
                // unknown_contact on the device is added. Other type strings leave the device
                // value in place.
                when (isActiveType) {
                    "local_contact" ->
                        mergedList.remove(key)
                    "live_contact" ->
                        mergedList[key] = Pair(true, true)
                    "unknown_contact" ->
                        mergedList[key] = Pair(false, true)
                }
            } else {
                // A roster missing from the device is deleted unless its type is unknown_contact.
                // This includes a null type or local_contact, which map to (false, false).
                when (roster.isActiveType) {
                    "live_contact" ->
                        mergedList[key] = Pair(true, false) // to be deleted
                    "unknown_contact" ->
                        mergedList.remove(key)
                    else ->
                        mergedList[key] = Pair(false, false) // to be deleted
                }
            }
        }
    }

    /**
     * Returns the first roster whose key matches. With email login it compares the vcard mobile
     * number, or the jid when that number is null, after removing the plus.
     */
    private fun findRosterForEntry(
        rosterList: List<Roster>,
        entry: Map.Entry<String, Pair<Boolean, Boolean>>
    ): Roster? {
        return if (!ChatManager.isEmailLoginEnabled()) {
            rosterList.find { it.jid == entry.key }
        } else {
            rosterList.find {
                Utils.getMobileNumberWithoutPlus(it.vcard?.mobileNo ?: it.jid) == entry.key
            }
        }
    }

    private fun findLocalContactForEntry(
        mobileContact: ArrayList<LocalContact>,
        key: String
    ): LocalContact? {
        return if (!ChatManager.isEmailLoginEnabled()) {
            mobileContact.find { it.jid == key }
        } else {
            mobileContact.find {
                Utils.getMobileNumberWithoutPlus(it.mobileNumber) == key
            }
        }
    }

    /**
     * Requires a non-empty list; the only caller checks this first.
     */
    private fun firstMobileNumber(matchingContacts: List<LocalContact>) =
        if (!ChatManager.isEmailLoginEnabled()) {
            matchingContacts.first().mobileNumber
        } else {
            Utils.getMobileNumberWithoutPlus(matchingContacts.first().mobileNumber)
        }

    /**
     * Without email login, the key itself, which is a jid, is trimmed into a number. With email
     * login, the number is taken from the roster, and null is passed when no roster matched.
     */
    private fun resolveTrimmedNumber(
        roster: Roster?,
        deleted: Map.Entry<String, Pair<Boolean, Boolean>>
    ) = if (!ChatManager.isEmailLoginEnabled()) {
        Utils.getTrimmedPhoneNumber(deleted.key)
    } else {
        Utils.getMobileNumberWithoutPlus(roster?.vcard?.mobileNo ?: roster?.jid)
    }

    fun buildCallLogSyncRequestData(unSyncedCallLogs: List<CallLogs>): CallLogsPostRequest {

        val callLogsPostRequest = CallLogsPostRequest()
        callLogsPostRequest.callLogs = ArrayList()
        return callLogsPostRequest
    }

    fun buildForwardMediaMessageRequestData(
        messagesWithMedia: List<String>,
        toUserForwarded: String,
        userChatType: String
    ): Pair<List<ForwardMessage>,List<ForwardRequest>> {
        // Create the ForwardMessage list
        val forwardMessageList: MutableList<ForwardMessage> = ArrayList()
        for (i in messagesWithMedia.indices) {
            // The non-null assertion throws if any id is missing from the database, so the whole
            // build fails rather than skipping that message.
            val getMessage = FlyDatabaseManager.MESSAGE.getMessage(messagesWithMedia[i])!!

            // Each forward gets a fresh message id, while the original id is kept alongside it.
            val updatedMessageId = DatabaseUtils.getMessageId()
            // The recipient is cut at the first "@", so "user@domain" is stored as "user".
            val message = ForwardMessage(
                updatedMessageId,
                messagesWithMedia[i],
                getMessage.msgBody.media.fileUrl,
                getMessage.msgTime,
                toUserForwarded.split("@")[0],
                userChatType
            )
            forwardMessageList.add(message)
        }

        // Create the ForwardRequest list
        val forwardRequestList: MutableList<ForwardRequest> = ArrayList()
        for (forwardMessage in forwardMessageList) {
            val updatedMessageId = forwardMessage.updatedMessageId
            val fileUrl = forwardMessage.fileId
            val timestamp = forwardMessage.toUser
            // The request id is derived from the recipient stored in the message, not from any
            // timestamp.
            val id = Utils.getIdFromJid(timestamp)
            val type = forwardMessage.chatType
            val forwardRequest = ForwardRequest(fileUrl, updatedMessageId, id, type)

            forwardRequestList.add(forwardRequest)
        }
        // Both lists have the same size and order, so the i-th request belongs to the i-th
        // message.
        return Pair(forwardMessageList,forwardRequestList)
    }

    fun buildDeleteMediaRequestData(
        fileIds: List<String>,
        chatType: Int,
        toUsers: Map<String, String>,
        starredMessage: Boolean
    ): DeleteRequest {
        val deleteRequest = DeleteRequest()
        // Codes 0 and 1 send file tokens. Codes 2 and 5 send only a status. Codes 3 and 4 target
        // the users in toUsers. Code 3 sets the starred flag only when it is true and otherwise
        // leaves the default, while code 4 forces it to false. Any other code returns a request
        // with no fields set.
        when (chatType) {
            0 -> {
                deleteRequest.fileTokens = fileIds
                deleteRequest.status = "deleteForMe"
            }
            1 -> {
                deleteRequest.fileTokens = fileIds
                deleteRequest.status = "deleteForEveryone"
            }
            2 -> {
                deleteRequest.status = "deleteAllConversation"
            }
            3 -> {
                deleteRequest.status = "deleteMultipleConversation"
                deleteRequest.toUsers = toUsers
                if(starredMessage) {
                    deleteRequest.isStarredMessage = true
                }
            }
            4 -> {
                deleteRequest.status = "deleteMultipleConversation"
                deleteRequest.isStarredMessage = false
                deleteRequest.toUsers = toUsers
            }
            5 -> {
                deleteRequest.status = "profile"
            }
        }
        return deleteRequest
    }

    fun getListOfMediaUrlIdFromMessageIds(messageIds: List<String>): List<String> {
        val mediaFileUrlIds: MutableList<String> = mutableListOf()
        for (index in messageIds.indices){
            // Unknown ids are skipped, so the result can be shorter than the input and positions
            // may not line up with messageIds.
            val message = FlyDatabaseManager.MESSAGE.getMessage(messageIds[index]) ?: continue
            val url = message.msgBody.media.fileUrl
            mediaFileUrlIds.add(url)
        }
        return mediaFileUrlIds
    }
}
