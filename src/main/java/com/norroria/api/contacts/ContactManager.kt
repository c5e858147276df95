/*
 * Groups the SDK's contact and own-profile operations in one singleton. It reads other users'
 * profiles and display names from the local roster and vcard tables, fetches last-seen times and
 * profiles over XMPP, and updates the logged-in user's own profile. The user's own data lives in
 * preferences, and getProfileDetails switches to getMyProfileData when the JID is the user's own.
 * Profile changes pass through updateMyProfile or updateMyProfileImage, which validate and may
 * upload an image, then through sendMyProfileData, which encrypts the profile and either sends it
 * over XMPP or queues it as an offline action. The asynchronous entry points report through
 * FlyCallback or LastSeenListener.
 */
package com.norroria.api.contacts

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.norroria.AppUtils
import com.norroria.R
import com.norroria.TAG
import com.norroria.addData
import com.norroria.addMessage
import com.norroria.emptyStringFE
import com.norroria.getData
import com.norroria.api.ChatEventsManager
import com.norroria.api.ChatManager
import com.norroria.api.FlyCore
import com.norroria.api.GroupManager
import com.norroria.api.isAdminBlocked
import com.norroria.api.isBlocked
import com.norroria.api.isBlockedMe
import com.norroria.api.isGroupChat
import com.norroria.api.isUnknownContact
import com.norroria.api.network.FlyNetwork
import com.norroria.api.utils.ChatTimeFormatter
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.Prefs
import com.norroria.flycommons.SharedPreferenceManager
import com.norroria.flycommons.decryptProfileString
import com.norroria.flycommons.encryptProfileString
import com.norroria.flycommons.exception.FlyException
import com.norroria.flycommons.getIdFromJid
import com.norroria.flycommons.returnEmptyStringIfNull
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.flydatabase.model.Roster
import com.norroria.flydatabase.model.Vcard
import com.norroria.flynetwork.model.contactus.ContactUsRequest
import com.norroria.flynetwork.model.profile.Data
import com.norroria.helpers.ResourceHelper
import com.norroria.service.UserOperations
import com.norroria.utils.ImageCompressor
import com.norroria.xmpp.FlyXMPP
import com.norroria.xmpp.StanzaResponseListener
import com.norroria.xmpp.chat.models.Profile
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jxmpp.jid.util.JidUtil

object ContactManager {

    /**
     * Attached to every coroutine this object launches and to its withContext switches. An
     * exception thrown inside one of those blocks is handed here and printed, so it does not reach
     * the default uncaught-exception handling.
     */
    private val exceptionHandler = CoroutineExceptionHandler { context, error ->
        println("Coroutine Exception ContactManager :  ${error.printStackTrace()}")

    }

    @JvmStatic
    fun getUserLastSeenTime(jid: String, lastSeenListener: LastSeenListener) {
        LogMessage.d(TAG, "#chat getUserLastSeenTime() jid: $jid")
        try {
            // Throws FlyException when the licence is not configured or registered. Its message is
            // passed to the listener and nothing else runs.
            FlyCore.licenceKeyNotConfiguredAndNotRegisteredException()
        }
        catch (e: FlyException) {
            lastSeenListener.onFailure(e.message.toString())
            return
        }
        if (!isValidJid(jid)) {
            lastSeenListener.onFailure("Given jid is not valid")
            return
        }
        val context: Context = ChatManager.applicationContext
        if (!AppUtils.isNetConnected(context)) {
            val errorMessage = context.getString(R.string.fly_no_internet_toast_message)
            lastSeenListener.onFailure(errorMessage)
            return
        }

        if (!FlyXMPP.isConnected()) {
            lastSeenListener.onFailure("Not connected to Chat Server")
            return
        }
        GlobalScope.launch(exceptionHandler) {
            // Runs off the main thread inside GlobalScope. A null result means the server returned
            // no last activity, which becomes the "last seen not available" failure.
            val lastActivity = FlyXMPP.getLastActivity(jid)
            if (lastActivity != null) {
                // Formats the raw last-activity value into display text with the application
                // context, so the text can come from resources.
                val timeStamp = ChatTimeFormatter.getLastSeenTime(ChatManager.applicationContext, lastActivity.lastActivity, false)
                withContext(Dispatchers.Main + exceptionHandler) {
                    // The local profile is read on the main thread after formatting. For an
                    // admin-blocked user the formatted time is replaced by an empty string, so the
                    // caller still gets onSuccess, not onFailure. A JID with no roster entry is
                    // treated as not blocked.
                    val adminBlocked = getProfileDetails(jid)?.isAdminBlocked ?: false
                    lastSeenListener.onSuccess(if (adminBlocked) emptyStringFE() else timeStamp)
                }
            } else {
                withContext(Dispatchers.Main + exceptionHandler) {
                    lastSeenListener.onFailure("last seen not available")
                }
            }

        }
    }

    @JvmStatic
    fun getRegisteredUserLastSeenTime(jid: String, lastSeenListener: LastSeenListener) {
        LogMessage.d(TAG, "#chat getUserLastSeenTime() jid: $jid")
        if (!isValidJid(jid)) {
            lastSeenListener.onFailure("Given jid is not valid")
            return
        }
        val context: Context = ChatManager.applicationContext
        if (!AppUtils.isNetConnected(context)) {
            val errorMessage = context.getString(R.string.fly_no_internet_toast_message)
            lastSeenListener.onFailure(errorMessage)
            return
        }
        if (!FlyXMPP.isConnected()) {
            lastSeenListener.onFailure("Not connected to Chat Server")
            return
        }
        GlobalScope.launch(exceptionHandler) {
            val lastActivity = FlyXMPP.getLastActivity(jid)
            if (lastActivity != null) {
                val timeStamp = ChatTimeFormatter.getLastSeenTimeStamp(lastActivity.lastActivity, false)
                withContext(Dispatchers.Main + exceptionHandler) {
                    val adminBlocked = getProfileDetails(jid)?.isAdminBlocked ?: false
                    lastSeenListener.onSuccess(if (adminBlocked) emptyStringFE() else timeStamp)
                }
            } else {
                withContext(Dispatchers.Main + exceptionHandler) {
                    lastSeenListener.onFailure("last seen not available")
                }
            }
        }
    }

    @JvmStatic
    fun getProfileDetails(jid:String): ProfileDetails? {
        if (!isValidJid(jid)) {
            return null
        }
        // The own user is not read from the roster table, so flags such as mute or block keep the
        // ProfileDetails defaults for the own profile.
        if (Prefs.getUserJID() == jid) {
            return getMyProfileData()
        }
        val roster: Roster? = FlyDatabaseManager.ROSTER.getRoster(jid)
        roster ?: return null
        val vCard: Vcard? = roster.vcard
        vCard ?: return null
        val profileDetails = ProfileDetails()
        profileDetails.jid = vCard.jid
        profileDetails.image = vCard.image
        profileDetails.thumbImage = vCard.thumbImage
        profileDetails.imagePrivacyFlag = vCard.imagePrivacyFlag
        // Missing nick name, server name or creation time become empty strings, while the other
        // vcard fields are copied as they are and may stay null.
        profileDetails.nickName = vCard.nickName?: emptyStringFE()
        profileDetails.name = vCard.serverUserName?: emptyStringFE()
        profileDetails.email = vCard.email
        profileDetails.lastSeenPrivacyFlag = vCard.lastSeenPrivacyFlag
        profileDetails.mobileNumber = vCard.mobileNo
        profileDetails.mobileNUmberPrivacyFlag = vCard.mobileNumberPrivacyFlag
        profileDetails.isMuted = roster.isMute
        profileDetails.isBlocked = roster.isBlocked
        profileDetails.isBlockedMe = roster.isBlockedMe
        profileDetails.isAdminBlocked = roster.isAdminBlocked
        profileDetails.isGroupProfile = roster.isGroupChat
        // Inverts the roster flag: a roster entry marked unknown is reported as not a saved
        // contact.
        profileDetails.isItSavedContact = !roster.isUnknownContact
        profileDetails.contactType = roster.isActiveType
        profileDetails.groupCreatedTime = vCard.createdAt?: emptyStringFE()
        profileDetails.accessMode = roster.accessMode
        profileDetails.messageMode = roster.messageMode
        profileDetails.history=roster.history
        profileDetails.description=roster.description
        profileDetails.customFeatures=roster.customFeatures
        profileDetails.channelStatus=roster.channelStatus
        profileDetails.inviteUri=roster.inviteUri
        // For groups the vcard status is not shown as a status. It only sets isGroupInOfflineMode,
        // which is true when the stored status equals the localized offline string from resources.
        if (roster.isGroupChat) {
            profileDetails.status = emptyStringFE()
            profileDetails.isGroupInOfflineMode = vCard.status == ResourceHelper.getString(R.string.fly_offline)
        }else{
            profileDetails.status = vCard.status
        }


        return profileDetails
    }

    @JvmStatic
    fun getDisplayName(jid: String): String {
        var displayName: String
        LogMessage.v(TAG, "#chat getDisplayName() jid: $jid")
        if (!isValidJid(jid)) {
            return ""
        }
        val adminUserName = SharedPreferenceManager.instance.getString("adminUser");
        val roster = FlyDatabaseManager.ROSTER.getRoster(jid)
        val trailLicense = ChatManager.isTrailLicenceKey
        when {
            // The admin user is matched case-insensitively against the stored "adminUser"
            // preference. Unlike the general branch below, it has no fallback to the JID id when
            // the chosen name is absent.
            jid.equals(adminUserName, true) && roster != null && roster.vcard != null -> {
                displayName = if (trailLicense) roster.vcard.serverUserName else roster.vcard.nickName
            }
            roster != null && roster.vcard != null -> {
                displayName = if (trailLicense) {
                    roster.vcard.serverUserName ?: getIdFromJid(jid)
                } else {
                    roster.vcard.nickName ?: getIdFromJid(jid)
                }
            }
            else -> {
                displayName = getIdFromJid(jid)
            }
        }
        return displayName
    }

    @JvmStatic
    fun getMyProfileData(): ProfileDetails {
        val profile = getMyProfileFromPreference()
        val profileDetails = ProfileDetails()
        profileDetails.jid = Prefs.getUserJID()
        profileDetails.image = profile.image
        profileDetails.thumbImage = profile.getThumbImage()
        profileDetails.nickName = profile.nickName
        profileDetails.name = profile.name
        profileDetails.email = profile.email
        profileDetails.status = profile.status
        profileDetails.mobileNumber = profile.mobileNumber
        return profileDetails
    }

    @JvmStatic
    fun updateMyProfileImage(file: File? = null,
                             flyCallback: FlyCallback, imageUrl : String = "") {
        if(imageUrl.isNotEmpty()){
            fetchSenderProfile(imageUrl, flyCallback)
            return
        }
        if(file != null) {
            //Image Compression start
            val resizedFile = ImageCompressor.resizeImageFile(file, ChatManager.applicationContext)
            //Image Compression end

            FlyNetwork.uploadProfilePicture(resizedFile ?: file, object : FlyCallback {
                // Called by the upload with its result. On failure the upload's own throwable and
                // data are passed straight through to the caller's callback.
                override fun flyResponse(
                    isSuccess: Boolean,
                    throwable: Throwable?,
                    data: HashMap<String, Any>
                ) {
                    if (
                        isSuccess
                    ) {
                        // The upload response carries a file token and an optional thumbnail
                        // token. A null thumbnail token is replaced by "" so that preferences and
                        // the outgoing profile never hold null for it.
                        val fileData: Data = getData(data) as Data
                        val manager = ContactManager
                        val myProfile: Profile = manager.getMyProfileFromPreference()
                        myProfile.image = fileData.fileToken
                        if (fileData.fileTokenThumb == null)
                            fileData.fileTokenThumb = ""
                        myProfile.thumbImage = fileData.fileTokenThumb
                        // The new tokens are written to preferences before the profile is sent
                        // over XMPP. They therefore stay stored even if sendMyProfileData later
                        // fails.
                        Prefs.save("profile_image", fileData.fileToken)
                        Prefs.save("profile_thumb_image", fileData.fileTokenThumb)
                        // Starts from the profile stored in preferences, so name, status, email
                        // and number go out unchanged and only the image tokens differ.
                        manager.sendMyProfileData(myProfile, flyCallback)
                    } else {
                        flyCallback.flyResponse(false, throwable, data)
                    }
                }
            })
        }else{
            val errorMap = HashMap<String, Any>()
            flyCallback.flyResponse(
                false, FlyException(
                    ChatManager.applicationContext.getString(R.string.fly_error_file_not_available),
                    null,
                    803
                ), errorMap
            )
        }
    }

    /**
     * Reads the cached own profile from preferences. Both name and nickName come from the single
     * "profile_name" key, so they are always equal in the result.
     */
    internal fun getMyProfileFromPreference(): Profile {

        val profile = Profile()
        profile.name = Prefs.getString("profile_name")
        profile.nickName = Prefs.getString("profile_name")
        profile.mobileNumber = Prefs.getString("mobile_number")
        profile.image = Prefs.getString("profile_image")
        profile.thumbImage = Prefs.getString("profile_thumb_image")
        profile.email = Prefs.getString("email")
        profile.status = Prefs.getString("user_status")
        return profile
    }

    @JvmStatic
    @Throws(FlyException::class)
    fun searchContact(searchTerm: String): List<ProfileDetails> {
        LogMessage.v(TAG, "#chat #profile searchContact() searchTerm: $searchTerm ")
        if (searchTerm.isEmpty()) {
            throw FlyException(
                ChatManager.applicationContext.getString(R.string.fly_error_search_term_cannot_be_empty),
                803
            )
        }
        val searchedContact = FlyDatabaseManager.VCARD.searchContact(searchTerm)
        val profiles = ArrayList<ProfileDetails>()
        for (user in searchedContact) {
            val profileDetails = getProfileDetails(user.jid)
            if (profileDetails != null) {
                profiles.add(profileDetails)
            }
        }
        return profiles
    }

    @JvmStatic
    fun insertProfile(profileDetails:ProfileDetails){
        LogMessage.v(TAG, "#chat insertProfile() jid: " + profileDetails.jid)
        UserOperations.updateUserProfileDetails(profileDetails)
    }

    @JvmStatic
    fun updateMyProfile(profile: Profile, flyCallback: FlyCallback) {
        val map1 = HashMap<String, Any>()
        try {
            FlyCore.licenceKeyNotConfiguredAndNotRegisteredException()
        } catch (e: FlyException) {
            map1.addMessage(e.message?:"")
            flyCallback.flyResponse(false, e, map1)
            return
        }
        val context: Context = ChatManager.applicationContext
        if (!AppUtils.isNetConnected(context)) {
            val errorMessage = context.getString(R.string.fly_no_internet_toast_message)
            map1.addMessage(errorMessage)
            flyCallback.flyResponse(
                false, FlyException(
                    errorMessage,
                    800
                ), map1
            )
            return
        }

        // A null or empty name is rejected here, so encryptProfile later always has a name to fall
        // back on.
        if (profile.getName()== null || profile.getName().isEmpty()) {
            "Name cannot be empty".apply {
                map1.addMessage(this)
                flyCallback.flyResponse(
                    false, FlyException(
                        this,
                        803
                    ), map1
                )
            }
            return
        }
        // Only a status over 140 characters is rejected. An empty or null status passes this check
        // and is filled from the stored "user_status" value a few lines below.
        if (isStatusTooLong(profile)) {
            "Status text cannot be empty or longer 140 characters".apply {
                map1.addMessage(this)
                flyCallback.flyResponse(
                    false, FlyException(
                        this,
                        799
                    ), map1
                )
            }
            return
        }
        // A true result means an email is present but does not match the pattern, so true rejects
        // the profile. An empty or null email passes.
        if (isValidEmail(profile)) {
            val errorMessage = context.getString(R.string.fly_invalid_email)
            map1.addMessage(errorMessage)
            flyCallback.flyResponse(
                false, FlyException(
                    errorMessage,
                    799
                ), map1
            )
            return
        }
        val status = profile.status.isNullOrEmpty()
        if (status) {
            profile.status = Prefs.getString("user_status")
        }
        // A path under device storage is uploaded first, and only the returned tokens are sent.
        // Any other value, such as an existing server token, is sent as it is.
        if (isLocalImage(profile)) {
            val profileFile = File(profile.image)
            if (profileFile.exists()) {

                FlyNetwork.uploadProfilePicture(profileFile, object : FlyCallback {
                    override fun flyResponse(
                        isSuccess: Boolean,
                        throwable: Throwable?,
                        data: HashMap<String, Any>
                    ) {
                        if (isSuccess) {
                            val fileData: Data = getData(data) as Data
                            // The upload response is read twice for the same Data object: once for
                            // the full image token and once for the thumbnail token.
                            profile.image = fileData.fileToken

                            val fileDataThumb: Data = getData(data) as Data
                            profile.thumbImage = fileDataThumb.fileTokenThumb
                            LogMessage.d(TAG, "profile thumb url: " + fileDataThumb.fileTokenThumb)

                            sendMyProfileData(profile, flyCallback)
                        } else {
                            ("Profile image upload failed").apply {
                                map1.addMessage(this)
                                flyCallback.flyResponse(
                                    false, FlyException(
                                        this,
                                        801
                                    ), map1
                                )
                            }
                        }
                    }
                })
            } else {
                // If the local file no longer exists, the profile is still sent, with its image
                // cleared to an empty string.
                profile.image = emptyStringFE()
                sendMyProfileData(profile, flyCallback)
            }
        } else {
            sendMyProfileData(profile, flyCallback)
        }

    }

    /**
     * Checks whether the profile image is a path on the device storage
     * @param myProfile Profile
     * @return Boolean
     */
    private fun isLocalImage(myProfile: Profile): Boolean {
        return myProfile.image != null && !myProfile.image.isEmpty()
                && myProfile.image.contains("/storage/emulated/")
    }

    /**
     * Checks whether the status is set and longer than 140 characters.
     * @param myProfile Profile
     * @return Boolean
     */
    private fun isStatusTooLong(myProfile: Profile): Boolean {
        return myProfile.status != null && !myProfile.status.isEmpty()
                && FlyCore.getLengthWithEmoji(myProfile.status) > 140
    }

    /**
     * Returns true when the email is set but does not match the email pattern
     * @param myProfile Profile
     * @return Boolean
     */
    private fun isValidEmail(myProfile: Profile): Boolean {
        val pattern =
            Pattern.compile("^[_A-Za-z0-9-%+\$!&#\\+]+(\\.[_A-Za-z0-9-%+\$!&#\\+]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,6})\$")
        return (myProfile.email != null && !myProfile.email.isEmpty()
                && !pattern.matcher(myProfile.email).matches())
    }

    /**
     * Sends a status-only update. Without an authenticated XMPP session the change is queued as an
     * offline action and reported as successful at once. With a session, success is reported only
     * after the server answers. In both cases the callback runs on the main thread.
     */
    internal fun updateMyProfileStatus(myProfile: Profile, map: FlyCallback) {
        val profile = encryptProfile(myProfile)
        val xmppResponse = HashMap<String, Any>()
        if (!FlyXMPP.isConnectedAndAuthenticated()) {
            FlyDatabaseManager.OFFLINE_ACTION.insertOfflineProfileUpdate(
                "com.contus.profile.status",
                profile.name,
                profile.nickName,
                profile.status,
                profile.image,
                profile.mobileNumber,
                profile.email
            )
            // Offline, only the status preference is written. The other profile preferences stay
            // as they were even though the queued action carries all fields.
            Prefs.save("user_status", profile.status)
            xmppResponse.addData(decryptProfile(profile))
            xmppResponse.addMessage("Profile Status Updated Success..")
            GlobalScope.launch(Dispatchers.Main) {
                map.flyResponse(true, null, xmppResponse)
            }
        } else
            FlyXMPP.getXMPPController().updateProfile(
                profile, object : StanzaResponseListener {
                    override fun onFailure(message: String) {
                        GlobalScope.launch(Dispatchers.Main) {
                            xmppResponse.addMessage(message)
                            map.flyResponse(
                                false,
                                FlyException(
                                    message,
                                    804
                                ),
                                xmppResponse
                            )
                        }
                    }

                    override fun onSuccess(response: Any?) {
                        Prefs.save("user_status", profile.status)
                        xmppResponse.addData(decryptProfile(profile))
                        xmppResponse.addMessage("Profile Status Updated Success..")
                        GlobalScope.launch(Dispatchers.Main) {
                            map.flyResponse(true, null, xmppResponse)
                        }
                    }
                },
                true
            )
    }

    /**
     * Encrypts the profile, then either queues it as an offline action when the XMPP session is
     * not authenticated, or sends it and handles the server reply. On success the cached profile
     * preferences are refreshed in their decrypted form and profile listeners are told the
     * outcome.
     */
    internal fun sendMyProfileData(myProfile: Profile, map: FlyCallback) {
        val profile = encryptProfile(myProfile)
        val data = HashMap<String, Any>()
        if (!FlyXMPP.isConnectedAndAuthenticated()) {
            FlyDatabaseManager.OFFLINE_ACTION.insertOfflineProfileUpdate(
                "com.contus.profile.update",
                profile.name,
                profile.nickName,
                profile.status,
                profile.image,
                profile.mobileNumber,
                profile.email
            )
        } else
        {
            // Read before the request so the success handler sees the value from before this
            // update. The notify-all-rosters message is therefore sent only on the first
            // successful update, after which the flag is stored as true.
            val isLogged = Prefs.getBoolean("is_profile_logged")
            FlyXMPP.getXMPPController().updateProfile(
                profile, object : StanzaResponseListener {
                    override fun onFailure(message: String) {
                        GlobalScope.launch(Dispatchers.Main) {
                            data.addMessage(message)
                            map.flyResponse(
                                false,
                                FlyException(
                                    message,
                                    804
                                ),
                                data
                            )
                            ChatEventsManager.profileEventsListener?.myProfileUpdated(false)
                        }
                    }

                    override fun onSuccess(response: Any?) {
                        if (!isLogged) {
                            FlyXMPP.getXMPPController().sendNotifyAllRosters(SharedPreferenceManager.instance.currentUserJid)
                        }
                        // The profile object here is the encrypted copy. Name, number and email
                        // are decrypted before saving, so preferences hold plain values. Status
                        // and image were never encrypted and are saved as they are.
                        Prefs.save("profile_name", profile.name.decryptProfileString())
                        Prefs.save("user_status", profile.status)
                        Prefs.save(
                            "mobile_number",
                            profile.mobileNumber.decryptProfileString()
                        )
                        Prefs.save("profile_image", profile.image)
                        Prefs.save("profile_thumb_image", profile.thumbImage)
                        Prefs.save("email", if(!profile.email.isNullOrEmpty()) profile.email.decryptProfileString() else "")
                        Prefs.save("is_profile_logged", true)
                        // The response data carries a decrypted copy, so callers never see the
                        // encrypted strings.
                        data.addData(decryptProfile(profile))
                        data.addMessage("Profile Update Success")
                        GlobalScope.launch(Dispatchers.Main) {
                            map.flyResponse(true, null, data)
                            ChatEventsManager.profileEventsListener?.myProfileUpdated(true)
                        }
                    }
                }
            )
        }
    }

    /**
     * Reverses encryptProfile into a new Profile. An empty or null name, nick name or email
     * becomes "" without being decrypted. The mobile number is always passed to
     * decryptProfileString, whatever its value.
     */
    internal fun decryptProfile(profile: Profile): Profile {
        val myProfile = Profile()
        myProfile.name =
            if(profile.name.isNullOrEmpty()) "" else profile.name.decryptProfileString()
        myProfile.nickName =
            if(profile.nickName.isNullOrEmpty()) "" else profile.nickName.decryptProfileString()
        myProfile.status = profile.status.returnEmptyStringIfNull()
        myProfile.image = profile.image.returnEmptyStringIfNull()
        myProfile.thumbImage = profile.thumbImage.returnEmptyStringIfNull()
        myProfile.mobileNumber = profile.mobileNumber.decryptProfileString()
        myProfile.email =
            if (profile.email.isNullOrEmpty()) "" else profile.email.decryptProfileString()
        return myProfile
    }

    /**
     * Builds the copy sent to the server. Name, nick name, mobile number and email are encrypted,
     * while status and image fields are copied as they are, with null turned into "". The input is
     * left unchanged.
     */
    private fun encryptProfile(myProfile: Profile): Profile {
        val profile = Profile()
        profile.name = if(myProfile.name.isNullOrEmpty()) "" else myProfile.name.encryptProfileString()
        // The name is used only when nickName is null. With nickName null and name "abc", "abc" is
        // encrypted. With nickName "" and name "abc", the elvis keeps "" and the empty string is
        // encrypted. With both empty the result is "".
        profile.nickName = if(myProfile.nickName.isNullOrEmpty()){
            if(myProfile.name.isNullOrEmpty()){
               ""
            } else{
                (myProfile.nickName ?: myProfile.name).encryptProfileString()
            }
        } else{
            (myProfile.nickName ?: myProfile.name).encryptProfileString()
        }

        profile.status = myProfile.status.returnEmptyStringIfNull()
        profile.image = myProfile.image.returnEmptyStringIfNull()
        profile.thumbImage = myProfile.thumbImage.returnEmptyStringIfNull()
        profile.mobileNumber = myProfile.mobileNumber.encryptProfileString()
        profile.email =
            if (myProfile.email.isNullOrEmpty()) "" else myProfile.email.encryptProfileString()
        return profile
    }

    /**
     * Requests a profile over XMPP with no listener, passing true for the boolean that
     * getUnknownProfile passes as false. An invalid JID is silently ignored.
     */
    fun getProfileAsLiveUser(userJid: String) {
        LogMessage.v(TAG, "#chat getProfileAsLiveUser() jid: $userJid")
        if (isValidJid(userJid)) {
            FlyXMPP.getXMPPController().getProfile(userJid, true, null)
        }
    }

    /**
     * Two stanzas go out in this order: the register-success message with the stored "username",
     * then the notify-all-rosters message for the current user's JID.
     */
    fun sendNotifyAllRosters() {
        LogMessage.v(TAG, "#chat #contact sendNotifyAllRosters()")
        val preferenceManager = SharedPreferenceManager.instance
        val prefsValue: String = preferenceManager.getString("username")
        FlyXMPP.getXMPPController().sendRegisterSuccess(prefsValue)
        FlyXMPP.getXMPPController().sendNotifyAllRosters(preferenceManager.currentUserJid)
    }


    /**
     * Asks the server for the roster with no listener, so the result is handled elsewhere and
     * nothing is returned here.
     */
    fun getRoster() {
        LogMessage.v(TAG, "#chat getRoster()")
        FlyXMPP.getXMPPController().getRoster(null)
    }

    fun getUnknownProfile(userJid: String) {
        LogMessage.v(TAG, "#chat getUnknownProfile() jid: $userJid")
        if(isValidJid(userJid)){
            FlyXMPP.getXMPPController().getProfile(userJid, false, null)
        }
    }

    @JvmStatic
    @JvmOverloads
    fun getUserProfile(jid: String, isOnline: Boolean, groupGet: Boolean = false, flyCallback: FlyCallback) {
        LogMessage.d(GroupManager.TAG, "#chat getUserProfile jid => $jid")
        val data = HashMap<String, Any>()
        try {
            FlyCore.licenceKeyNotConfiguredAndNotRegisteredException()

            if (isValidJid(jid)) {
                if (isOnline) {
                    // Throws FlyException when there is no network. The outer catch turns it into
                    // a callback.
                    FlyCore.throwNoInternetException()

                    if(!ChatManager.checkXmppConnectivity())
                    {
                        val message = ChatManager.applicationContext.getString(R.string.fly_chat_server_not_connected)
                        data.addMessage(message)
                        flyCallback.flyResponse(false,FlyException(message, 900), data)
                        return
                    }

                    // The XMPP request is started on the IO dispatcher, and both outcomes are
                    // posted back with Dispatchers.Main.immediate.
                    GlobalScope.launch(Dispatchers.IO) {
                        FlyXMPP.getXMPPController().getProfile(jid, groupGet,
                            object : StanzaResponseListener {
                                override fun onFailure(message: String) {
                                    data.addMessage(message)
                                    GlobalScope.launch(Dispatchers.Main.immediate) {
                                        flyCallback.flyResponse(
                                            false, FlyException(
                                                message,
                                                801
                                            ), data
                                        )
                                    }
                                }

                                // The response object itself is not read. The returned details are
                                // re-read from local storage after the request, from preferences
                                // for the user's own JID and from the roster otherwise. If nothing
                                // is stored, success is still reported, with no data and no
                                // userProfileFetched event.
                                override fun onSuccess(response: Any?) {
                                    val profileDetails = if (Prefs.getUserJID() == jid) getMyProfileData()
                                    else getProfileDetails(jid)
                                    if (profileDetails != null)
                                        data.addData(profileDetails)
                                    GlobalScope.launch(Dispatchers.Main.immediate) {
                                        flyCallback.flyResponse(true, null, data)
                                        if(profileDetails != null)
                                            ChatEventsManager.profileEventsListener?.userProfileFetched(profileDetails.jid,profileDetails)
                                    }

                                }
                            })
                    }
                } else {
                    val profileDetails = if (Prefs.getUserJID() == jid) getMyProfileData()
                    else getProfileDetails(jid)
                    if (profileDetails != null) {
                        data.addData(profileDetails)
                        flyCallback.flyResponse(true, null, data)
                    } else {
                        val message = ChatManager.applicationContext.getString(R.string.fly_error_profile_date_not_available)
                        data.addMessage(message)
                        flyCallback.flyResponse(
                            false, FlyException(
                                message,
                                807
                            ), data
                        )
                    }
                }

            } else {
                val message = ChatManager.applicationContext.getString(R.string.fly_error_invalid_jid)
                data.addMessage(message)
                // Thrown rather than reported directly, so it reaches the shared catch below. That
                // catch adds the same message again to data.
                throw FlyException(message, 803)
            }
        } catch (e: FlyException) {
            data.addMessage(e.message.orEmpty())
            flyCallback.flyResponse(false, e, data)
        }
    }


    @JvmStatic
    fun removeProfileImage(flyCallback: FlyCallback) {
        val data = HashMap<String, Any>()
        try {
            FlyCore.licenceKeyNotConfiguredAndNotRegisteredException()
        } catch (e: FlyException) {
            data.addMessage(e.message.orEmpty())
            return flyCallback.flyResponse(false, e, data)
        }
        FlyNetwork.removeProfilePicture(flyCallback)
    }



    @JvmStatic
    fun isValidJid(jid: String): Boolean {
        var isValidJid = true
        try {
            JidUtil.validateEntityBareJid(jid)
        } catch (xmppStringprepException: Exception) {
            isValidJid = false
            LogMessage.e(TAG, "isValidJid: " + xmppStringprepException.message)
        }
        return isValidJid
    }

    @JvmStatic
    @Throws(FlyException::class)
    fun inviteUserViaSMS(mobileNumber: String, message: String) {
        val context: Context = ChatManager.applicationContext
        if (mobileNumber.isEmpty()){
            throw FlyException("mobile number is empty or null", 803)
        }
        val uri = Uri.parse("smsto:$mobileNumber")
        val intent = Intent(Intent.ACTION_SENDTO, uri)
        intent.putExtra("sms_body", message)
        // The activity is started from the application context, not from an Activity, and Android
        // needs FLAG_ACTIVITY_NEW_TASK for that.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    @JvmStatic
    fun sendContactUsInfo(title:String, description: String, flyCallback: FlyCallback){
        val data = HashMap<String, Any>()
        try {
            FlyCore.licenceKeyNotConfiguredAndNotRegisteredException()
        } catch (e: FlyException) {
            data.addMessage(e.message.orEmpty())
            flyCallback.flyResponse(false, e, data)
            return
        }
        val context: Context = ChatManager.applicationContext
        if (!AppUtils.isNetConnected(context)) {
            val errorMessage = context.getString(R.string.fly_no_internet_toast_message)
            data.addMessage(errorMessage)
            flyCallback.flyResponse(false, FlyException(errorMessage, 800), data)
            return
        }
        if (title.isEmpty()){
            data.addMessage("Title cannot be empty")
            flyCallback.flyResponse(
                false, FlyException(
                    "Title cannot be empty",
                    803
                )
                , data)
            return
        }
        FlyNetwork.sendContactUsInfo(ContactUsRequest(title, description), object : FlyCallback {
            override fun flyResponse(success: Boolean, throwable: Throwable?, map: HashMap<String, Any>) {
                // Success is posted to the main thread. Failure is reported as error 801 on the
                // thread of the network callback, without that switch.
                if (success) {
                    data.addMessage("ContactUs Info Update Success")
                    GlobalScope.launch(Dispatchers.Main) {
                        flyCallback.flyResponse(true, null, data)
                    }
                } else {
                    data.addMessage("Send ContactUs Info failed")
                    flyCallback.flyResponse(false, FlyException(
                        "Send ContactUs Info failed",
                        801
                    ), data)
                }
            }
        })
    }

    /**
     * Receives the result of the last-seen lookups. onSuccess gets the formatted time, or an empty
     * string for an admin-blocked user. onFailure gets a readable reason.
     */
    interface LastSeenListener {
        fun onSuccess(lastSeen: String)
        fun onFailure(errorMessage: String)
    }
    /**
     * Reads the stored profile of the sender user and sends it again with the given image url.
     */
    private fun fetchSenderProfile(profileUrl : String, map: FlyCallback){
        // Calls getUserProfile with isOnline false, so the lookup of the stored "sender_user_jid"
        // profile is local and the callback runs before this method returns.
        val data = HashMap<String, Any>()
        ContactManager.getUserProfile(SharedPreferenceManager.instance.getString("sender_user_jid"), false, flyCallback = object : FlyCallback {
            override fun flyResponse(b: Boolean, throwable: Throwable?, response: HashMap<String, Any>) {
                // A failed lookup, or a success with an empty response map, is reported as error
                // 799 without any network call.
                if (b && response.isNotEmpty()) {
                    val profileDetails = response["data"] as ProfileDetails?
                    val myProfile = Profile()
                    myProfile.mobileNumber = profileDetails!!.mobileNumber
                    myProfile.status = profileDetails.status
                    myProfile.image = profileUrl
                    myProfile.nickName = profileDetails.nickName
                    myProfile.name = profileDetails.name
                    myProfile.email = profileDetails.email
                    sendMyProfileData(myProfile, map)
                }else{
                    data.addMessage("profile data cannot be empty")
                    map.flyResponse(
                        false, FlyException(
                            "profile data cannot be empty",
                            799
                        ),
                        data
                    )
                }
            }
        })
    }
}
