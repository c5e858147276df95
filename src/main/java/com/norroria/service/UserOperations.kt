/*
 * Writes roster rows for other users and groups to the local database, builds profile details from
 * them, and sends stored receipts. Unknown jids get placeholder rows flagged for sync. Fetched
 * profiles and roster replies are decrypted field by field with their owner's jid and stored with
 * sync turned off, and a live user's profile is also switched to a live contact. Profile details
 * combine the stored roster's block, mute and type flags with a contact's fields.
 */
package com.norroria.service

import com.norroria.api.contacts.ProfileDetails
import com.norroria.flycommons.Constants
import com.norroria.flycommons.FlyUtils
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.Prefs
import com.norroria.flycommons.models.Contact
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.xmpp.FlyXMPP
import com.norroria.xmpp.chat.models.Profile

/**
 * Keeps the roster and vCard rows of other users and groups, and sends the receipts left
 * unsent while offline.
 */
object UserOperations {

    private const val TAG = "UserOperations"

    /**
     * Reads the flag that insertTempRoster and insertRecentChatTempRoster set, and that
     * handleRosterCallback and updateUserProfile clear.
     */
    @JvmStatic
    fun doesRosterNeedSync(jid: String): Boolean = FlyDatabaseManager.ROSTER.doesThisRosterNeededSync(jid)

    @JvmStatic
    fun disableRosterSync(jid: String) = FlyDatabaseManager.ROSTER.disableSyncForThisRoster(jid)

    /** A roster row for a jid not known yet, flagged so its profile is fetched later. */
    @JvmStatic
    fun insertTempRoster(jid: String, name: String? = null, type: String) {
        // An empty jid or an existing row returns at once, so a known contact's stored name is
        // never replaced by a placeholder.
        if (jid.isEmpty() || FlyDatabaseManager.ROSTER.isRosterAvailable(jid)) return
        val contact = Contact()
        contact.jid = jid
        contact.name = name ?: ""
        contact.nickName = name ?: ""
        // Only one-to-one chats are marked unknown_contact; groups and all other types get an
        // empty type.
        contact.isActiveType = if (type == "chat") "unknown_contact" else ""
        contact.setSyncNeeded(true)
        FlyDatabaseManager.ROSTER.insertOrUpdateRoster(contact, type)
    }

    @JvmStatic
    fun insertTempRoster(jid: String, type: String) = insertTempRoster(jid, null, type)

    /** The nick name comes encrypted with the user's own id. */
    @JvmStatic
    fun insertGroupUserRoster(jid: String, encryptedNickName: String, type: String) =
        insertTempRoster(jid, FlyUtils.decryptProfileString(encryptedNickName, jid), type)

    @JvmStatic
    fun insertRecentChatTempRoster(jid: String, type: String, name: String, image: String, thumbImage: String) {
        // Unlike insertTempRoster, this method does not reject an empty jid, and it stores the
        // names and images as given, without decryption.
        if (FlyDatabaseManager.ROSTER.isRosterAvailable(jid)) return
        val contact = Contact()
        contact.jid = jid
        contact.name = name
        contact.nickName = name
        contact.image = image
        contact.thumbImage = thumbImage
        contact.isActiveType = if (type == "chat") "unknown_contact" else ""
        contact.setSyncNeeded(true)
        FlyDatabaseManager.ROSTER.insertOrUpdateRoster(contact, type)
    }

    @JvmStatic
    fun handleRosterCallback(contacts: List<Contact>?) {
        contacts?.forEach {
            // Rows without a jid, and the user's own jid, are skipped; return@forEach moves on to
            // the next contact and does not leave the method.
            if (it.jid.isNullOrEmpty() || FlyUtils.isItMyJID(it.jid)) return@forEach
            decryptContact(it, it.jid)
            it.setSyncNeeded(false)
            // Every roster entry in this reply is stored as a one-to-one chat, whatever its jid.
            FlyDatabaseManager.ROSTER.insertOrUpdateRoster(it, "chat")
        }
    }

    /** Stores a fetched profile; a live user becomes a live contact. */
    @JvmStatic
    fun updateUserProfile(profile: Profile, isLiveUser: Boolean) {
        val jid = profile.jid ?: return
        val contact = decryptedContact(profile)
        contact.setSyncNeeded(false)
        // The type comes from the jid: a jid containing the group host is stored as groupchat, and
        // any other as chat.
        FlyDatabaseManager.ROSTER.insertOrUpdateRoster(contact, if (jid.contains(Constants.getGroupHost())) "groupchat" else "chat")
        if (isLiveUser) FlyDatabaseManager.ROSTER.changeRosterToLiveContact(jid)
    }

    @JvmStatic
    fun updateUserProfileDetails(profileDetails: ProfileDetails) {
        // The contact is built from the details exactly as given, with no decryption and no change
        // to its sync flag.
        val contact = Contact()
        contact.jid = profileDetails.jid
        contact.name = profileDetails.name
        contact.nickName = profileDetails.nickName
        contact.image = profileDetails.image
        contact.thumbImage = profileDetails.thumbImage
        contact.status = profileDetails.status
        contact.mobileNumber = profileDetails.mobileNumber
        contact.email = profileDetails.email
        contact.isActiveType = profileDetails.contactType
        FlyDatabaseManager.ROSTER.insertOrUpdateRoster(contact, if (profileDetails.isGroupProfile) "groupchat" else "chat")
    }

    @JvmStatic
    fun createUpdatedProfileDetails(contact: Contact): ProfileDetails = profileDetails(contact.jid).apply {
        name = contact.name
        nickName = contact.nickName
        image = contact.image
        thumbImage = contact.thumbImage
        status = contact.status
        mobileNumber = contact.mobileNumber
        email = contact.email
    }

    /** The fetched profile as it is stored, unsealed, so that the event carries what getUserProfile replies. */
    @JvmStatic
    fun createUpdatedProfileDetails(profile: Profile): ProfileDetails = createUpdatedProfileDetails(decryptedContact(profile))

    /** Sends the delivered and seen receipts that were stored while not connected. */
    @JvmStatic
    fun sendOfflineReceipts() {
        // Each receipt is handled on its own: a missing message skips it, and an exception is
        // logged so the remaining receipts are still sent. Receipts are not removed here.
        for (receipt in FlyDatabaseManager.OFFLINE_RECEIPTS.offlineReceipts) {
            try {
                val message = FlyDatabaseManager.MESSAGE.getMessage(receipt.mid) ?: continue
                // Group messages pass the group id taken from the chat jid; one-to-one messages
                // pass an empty id.
                val groupId = if (message.chatType == "groupchat") Constants.getGroupId(message.chatUser) else ""
                // Each receipt kind is sent only if it is not yet acknowledged, so a receipt whose
                // delivery is acknowledged but whose seen state is not sends only the read
                // receipt.
                if (!receipt.doesReceivedReceiptAcknowledged)
                    FlyXMPP.getXMPPController().sendMessageDeliveredReceipt(receipt.mid, receipt.toJid, groupId, null)
                if (!receipt.doesSeenReceiptAcknowledged)
                    FlyXMPP.getXMPPController().sendMessageReadReceipt(receipt.mid, receipt.toJid, groupId, null)
            } catch (e: Exception) {
                LogMessage.e(TAG, "#offline receipt ${receipt.mid} not sent: $e")
            }
        }
    }

    private fun profileDetails(jid: String?): ProfileDetails {
        // With no stored row, every flag is false and the contact type is null; isGroupProfile is
        // true only for a row of type groupchat.
        val roster = FlyDatabaseManager.ROSTER.getRoster(jid)
        return ProfileDetails().apply {
            this.jid = jid
            isBlocked = roster?.isBlock ?: false
            isBlockedMe = roster?.isBlockedMe ?: false
            isMuted = roster?.isMute ?: false
            isAdminBlocked = roster?.isAdminBlocked ?: false
            isGroupProfile = roster?.rosterType == "groupchat"
            contactType = roster?.isActiveType
        }
    }

    private fun decryptedContact(profile: Profile) = Contact().also { contact ->
        contact.jid = profile.jid
        contact.name = profile.name
        contact.nickName = profile.nickName
        contact.image = profile.image
        contact.thumbImage = profile.thumbImage
        contact.status = profile.status
        contact.mobileNumber = profile.mobileNumber
        contact.email = profile.email
        contact.subscription = profile.subscription
        // Decryption runs after all fields are copied, and uses the profile's own jid as the key
        // input.
        decryptContact(contact, profile.jid)
    }

    /**
     * Each text field goes through decryptProfileString with the jid; the jid and the subscription
     * are left untouched.
     */
    private fun decryptContact(contact: Contact, jid: String) {
        contact.name = FlyUtils.decryptProfileString(contact.name, jid)
        contact.nickName = FlyUtils.decryptProfileString(contact.nickName, jid)
        contact.image = FlyUtils.decryptProfileString(contact.image, jid)
        contact.thumbImage = FlyUtils.decryptProfileString(contact.thumbImage, jid)
        contact.status = FlyUtils.decryptProfileString(contact.status, jid)
        contact.mobileNumber = FlyUtils.decryptProfileString(contact.mobileNumber, jid)
        contact.email = FlyUtils.decryptProfileString(contact.email, jid)
    }
}
