/*
 * Maps a network user-list entry to a ProfileDetails: the jid is built from the user id, the
 * encrypted text fields are decrypted with that id, and missing strings become empty.
 */
package com.norroria

import com.norroria.api.contacts.ProfileDetails
import com.norroria.flycommons.FlyUtils
import com.norroria.flynetwork.model.userlist.UserListData

/**
 * The profile of a user-list entry. Name, email and number come encrypted with the user's own id.
 */
fun UserListData.getProfileDetail(): ProfileDetails {
    val userId = this.userId ?: ""
    val profileDetails = ProfileDetails()
    profileDetails.jid = FlyUtils.getJid(userId)
    profileDetails.nickName = FlyUtils.decryptProfileString(nickName, userId)
    profileDetails.name = profileDetails.nickName
    profileDetails.email = FlyUtils.decryptProfileString(email, userId)
    profileDetails.mobileNumber = FlyUtils.decryptProfileString(mobileNumber, userId)
    profileDetails.image = image ?: ""
    profileDetails.thumbImage = thumbImage ?: ""
    profileDetails.status = status ?: ""
    // Only the value 1 marks the profile admin-blocked; 0, null or any other number does not.
    profileDetails.setAdminBlocked(isAdminBlocked == 1)
    return profileDetails
}
