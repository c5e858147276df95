/*
 * Replays user actions that were queued in the offline-action table while the server could not be
 * reached, and removes each queued entry once its outcome is known. sendOfflineActions reads the
 * whole table and routes each entry by its action type to a sender, which reads the entry's JSON
 * parameters and calls XMPP, REST or group APIs. Most senders delete the entry only from their
 * success callback, so failed entries stay queued for the next replay. Broadcast and group-info
 * results arrive later through the overridden callbacks, which look up the queued entry by action
 * type and group id. Call busy and disconnect entries are replayed separately by
 * sendOfflineCallMessage, which must run first because it creates the signalling socket that the
 * call senders share.
 */
package com.norroria.service

import android.text.TextUtils
import androidx.annotation.Keep
import com.norroria.AppUtils
import com.norroria.FlyExtensions
import com.norroria.api.ChatActionListener
import com.norroria.api.ChatEventsManager
import com.norroria.api.ChatManager
import com.norroria.api.FlyCore
import com.norroria.api.GroupManager
import com.norroria.api.MuteRecentChat
import com.norroria.api.MuteUserNotification
import com.norroria.api.network.FlyNetwork
import com.norroria.flycall.webrtc.CallLogger
import com.norroria.flycall.webrtc.api.CallManager
import com.norroria.flycommons.Constants
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.FlyUtils
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.Prefs
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.flydatabase.model.OfflineAction
import com.norroria.flynetwork.ApiCalls
import com.norroria.flynetwork.model.contactsync.ContactSyncRequest
import com.norroria.flynetwork.model.muteUser.MuteStatusRequestModel
import com.norroria.media.MediaUploadHelper
import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter
import com.norroria.utils.DeleteApiUtils
import com.norroria.xmpp.FlyXMPP
import com.norroria.xmpp.StanzaResponseListener
import com.norroria.xmpp.chat.models.Profile
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.io.File
import java.net.URISyntaxException
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import org.json.JSONException
import org.json.JSONObject
import org.webrtc.Logging

/**
 * Acts as the revoke listener for the shared DeleteApiUtils instance, whose fields are reassigned
 * before every revoke request, and as an upload listener whose callbacks all fall back to the
 * interface defaults. Work started with launch runs in the scope that this class provides.
 */
@Keep
class OfflineActionServiceHandler(private val apiCalls: ApiCalls, private val deleteApiUtils: DeleteApiUtils) :
        CoroutineScope, IOfflineActionServiceHandler, DeleteApiUtils.OnRevoke, MediaUploadHelper.OnUploadCompleted {

    companion object {
        private val TAG = "OfflineActionServiceHandler"
    }

    /**
     * Attached to each launch below, so an exception thrown inside a revoke coroutine is printed
     * instead of reaching the default handler.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        println("Coroutine Exception $TAG:  ${throwable.printStackTrace()}")
    }

    private val revokeMutex = Mutex()

    /**
     * Assigned only by sendOfflineCallMessage; every call sender dereferences it with !!, so they
     * depend on that method having run first.
     */
    private var mSocket: Socket? = null

    /**
     * Synchronized so that two callers on the same instance cannot replay the same table at once
     * and send duplicate requests. Returns without doing anything when the table is empty or XMPP
     * is not initialised, and the entries stay queued.
     */
    @Synchronized
    fun sendOfflineActions() {
        LogMessage.d(TAG, "sendOfflineActions")
        val offlineActionList = FlyDatabaseManager.OFFLINE_ACTION.getOfflineActions()
        // The snapshot is read once, so entries added during the loop wait for the next call.
        if (offlineActionList.isNotEmpty() && FlyXMPP.isInitialised()) {
            val muteChatJidsTrueList = ArrayList<String>()
            val muteChatJidsFalseList = ArrayList<String>()
            for (offlineAction in offlineActionList) {
                // An entry with a null action type is skipped, and any type not listed, including
                // the call types, is left untouched in the table. Both clear-conversation types go
                // to requestRevokeMediaAccess, and both recall types share one sender. Mute-chat
                // entries are only collected during the loop, not sent.
                when (offlineAction.actionType ?: continue) {
                    "com.contus.profile.update" -> updateUserProfile(offlineAction)
                    "com.contus.create.broadcast" -> sendOfflineCreateBroadcast(offlineAction)
                    "com.contus.update.broadcast.name" -> sendOfflineBroadcastUpdate(offlineAction)
                    "com.contus.delete.broadcast" -> sendOfflineDeleteBroadcast(offlineAction)
                    "com.contus.profile.status" -> updateUserProfileStatus(offlineAction)
                    "com.contus.group.info.update" -> sendOfflineGroupInfoUpdate(offlineAction)
                    "com.contus.clearconversation" -> requestRevokeMediaAccess(offlineAction)
                    "com.contus.revokemediaaccess" -> requestRevokeMediaAccessMessages(offlineAction)
                    "com.contus.delete.callLog" -> sendOfflineDeleteCallLog(offlineAction)
                    "com.contus.clearmultipleconversation" -> requestRevokeMediaAccess(offlineAction)
                    "com.contus.clear.messages" -> sendOfflineClearMessages(offlineAction)
                    "com.contus.delete.messages" -> sendOfflineDeleteMessages(offlineAction)
                    "com.contus.unfavourite.messages" -> sendOfflineUnFavouriteMessage(offlineAction)
                    "com.contus.unfavouriteall.messages" -> sendOfflineUnFavouriteAllMessage(offlineAction)
                    "com.contus.favourite.messages" -> sendOfflineFavouriteMessage(offlineAction)
                    "com.contus.sendrecall", "com.contus.grouprecall" -> sendOfflineRecallMessages(offlineAction)
                    "com.contus.delete.group" -> sendOfflineDeleteGroup(offlineAction)
                    "com.contus.revoke.contact.sync" -> revokeContactSync(offlineAction)
                    "com.contus.mute.settings.update" -> sendMuteNotificationStatusUpdateToServer(offlineAction)
                    "com.contus.mute.chat.update" -> getMuteChatUserDetailsFromOfflinetable(offlineAction,muteChatJidsTrueList,muteChatJidsFalseList)
                    "com.contus.unarchive.chats" -> updateUnArchiveChat(offlineAction)
                }
            }
            // Runs after the loop so that all collected mute-chat entries go out as at most two
            // requests, one for mute and one for unmute. It runs even when no mute entries were
            // found, and then sends nothing.
            sendMuteChatStatusToServer(muteChatJidsTrueList,muteChatJidsFalseList)
        }
    }

    /**
     * Sorts one mute-chat entry into the list for its requested state. An entry whose JSON is
     * missing either key is logged and skipped, and it stays in the table.
     */
    private fun getMuteChatUserDetailsFromOfflinetable(offlineAction: OfflineAction,muteChatJidsTrueList: MutableList<String>,muteChatJidsFalseList:MutableList<String>
    ) {
        try {
            val actionParams = offlineAction.actionParams
            val jsonObject = JSONObject(actionParams)
            val jidToChange = jsonObject.getString("Mute_Chat_UserJID")
            val muteStatus = jsonObject.getBoolean("Mute_Chat_Status")
            if (muteStatus) {
                muteChatJidsTrueList.add(jidToChange)
            } else muteChatJidsFalseList.add(jidToChange)
        } catch (exp: Exception) {
            LogMessage.e(TAG, "#mute #offline #send server exception $exp #muteStatus ")
        }
    }

    /**
     * Splits each list into user and group JIDs and sends one request per non-empty list. Example:
     * muted [u1, g1] and unmuted [u2] give two requests, (false, 1, [u1], [g1]) and (false, 0,
     * [u2], []).
     */
    private fun sendMuteChatStatusToServer(muteChatJidsTrueList: MutableList<String>, muteChatJidsFalseList: MutableList<String>) {
        try {
            if (muteChatJidsTrueList.size > 0) {
                val userJid = ArrayList<String>()
                val groupJid = ArrayList<String>()
                muteChatJidsTrueList.forEach {
                    if (GroupManager.isValidGroupJid(it))groupJid.add(it)
                    else userJid.add(it)
                }
                // The first flag is false here, while the global settings update below passes
                // true; 1 marks the mute request and 0 the unmute request.
                val jsonObject = MuteStatusRequestModel(false, 1, userJid, groupJid)
                updateMuteStatusToServer(jsonObject)
            }
            if (muteChatJidsFalseList.size > 0) {
                val userJid = ArrayList<String>()
                val groupJid = ArrayList<String>()
                muteChatJidsFalseList.forEach {
                    if (GroupManager.isValidGroupJid(it))groupJid.add(it)
                    else userJid.add(it)
                }
                val jsonObject = MuteStatusRequestModel(false, 0, userJid, groupJid)
                updateMuteStatusToServer(jsonObject)
            }
        } catch (exp: Exception) {
            LogMessage.e(TAG, "#mute #chat #offline #send server exception $exp #muteStatus ")
        }
    }
    private fun updateUnArchiveChat(offlineAction: OfflineAction) {
        val chatJid = offlineAction.getJSONObjectData("username", String::class.java)
        FlyCore.updateArchiveUnArchiveChat(chatJid,false,UnArchiveChatCallback(offlineAction))
    }
    /**
     * Replays the global mute-notification setting. On success, cleanup is handed to
     * MuteUserNotification instead of deleting this entry directly.
     */
    private fun sendMuteNotificationStatusUpdateToServer(offlineAction: OfflineAction) {
        try {
            val actionParams = offlineAction.actionParams
            val jsonObject = JSONObject(actionParams)
            val isMute = jsonObject.getBoolean("Mute_Settings_Status")
            val muteStatus = MuteStatusRequestModel(true,if (isMute) 1 else 0)
            // With no network nothing is sent, and this method does not remove the entry.
            if (AppUtils.isNetConnected(ChatManager.applicationContext)) {
                FlyNetwork.updateMuteStatus(muteStatus,object : FlyCallback{
                    override fun flyResponse(
                        status: Boolean,
                        throwable: Throwable?,
                        data: HashMap<String, Any?>
                    ) {
                        if (status){
                            MuteUserNotification.muteNotificationsStatusDeleteOfflineTable()
                        }
                    }

                })
            }
        } catch (exp: Exception) {
            LogMessage.e(TAG, "#mute #settings #offline #send server exception $exp #muteStatus ")
        }
    }

    /**
     * Sends one batched mute-chat request. On success, the response model is passed to
     * MuteRecentChat so that it can clear the matching queued details.
     */
    private fun updateMuteStatusToServer(muteStatusRequestModel: MuteStatusRequestModel) {
        try {
            if (AppUtils.isNetConnected(ChatManager.applicationContext)) {
                FlyNetwork.updateMuteStatus(muteStatusRequestModel,object : FlyCallback{
                    override fun flyResponse(
                        status: Boolean,
                        throwable: Throwable?,
                        data: HashMap<String, Any?>
                    ) {
                        val jsonObject = FlyExtensions.getData(data) as MuteStatusRequestModel
                        if (status){
                            MuteRecentChat.recentChatMuteDetailsDeleteOfflineTable(jsonObject)
                        }
                    }

                })
            }
        } catch (exp: Exception) {
            LogMessage.e(TAG, "#mute #chat #offline #send server exception $exp #muteStatus ")
        }
    }

    /**
     * Replays a contact-sync revoke by forcing deletion with contact permission off and passing
     * the current sync state. RevokeContactSyncCallback removes the entry only on success.
     */
    private fun revokeContactSync(offlineAction: OfflineAction) {
        val contactSyncRequest = ContactSyncRequest()
        contactSyncRequest.forceDelete = true
        contactSyncRequest.contactPermission = false
        FlyNetwork.contactSync(contactSyncRequest, true, FlyCore.getContactSyncState(), RevokeContactSyncCallback(offlineAction))
    }


    /**
     * Sends the broadcast creation with no listener; the queued entry is removed only through
     * onCreateBroadcastResponse.
     */
    private fun sendOfflineCreateBroadcast(offlineAction: OfflineAction) {
        LogMessage.d(TAG, "sendOfflineCreateBroadcast")
        try {
            // user_list is a comma-separated string, so "a,b" becomes [a, b]; Android's
            // TextUtils.split returns an empty array for an empty string.
            FlyXMPP.getXMPPController().createBroadcast(offlineAction.getJSONObjectData("group_id", String::class.java),
                    offlineAction.getJSONObjectData("group_name", String::class.java),
                    TextUtils.split(offlineAction.getJSONObjectData("user_list", String::class.java), ",").toList()
            )
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Like the create case, the outcome arrives in onBroadcastUpdateResponse.
     */
    private fun sendOfflineBroadcastUpdate(offlineAction: OfflineAction) {
        LogMessage.d(TAG, "sendOfflineBroadcastUpdate")
        try {
            FlyXMPP.getXMPPController().updateBroadcastName(
                    offlineAction.getJSONObjectData("group_id", String::class.java),
                    offlineAction.getJSONObjectData("group_name", String::class.java)
            )
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * The outcome arrives in onBroadcastDeleteResponse.
     */
    private fun sendOfflineDeleteBroadcast(offlineAction: OfflineAction) {
        LogMessage.d(TAG, "sendOfflineDeleteBroadcast")
        try {
            FlyXMPP.getXMPPController().deleteBroadcast(offlineAction.getJSONObjectData("group_id", String::class.java))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Rebuilds the full profile from the entry and resends it, but on success only the status is
     * written back to Prefs. The entry is kept when XMPP is not connected and authenticated, or
     * when the update fails.
     */
    private fun updateUserProfileStatus(offlineAction: OfflineAction) {
        val profileName = offlineAction.getJSONObjectData("profile_name", String::class.java)
        val userJid = offlineAction.getJSONObjectData("username", String::class.java)
        val status = offlineAction.getJSONObjectData("user_status", String::class.java)
        val image = offlineAction.getJSONObjectData("image", String::class.java)
        val mobileNumber = offlineAction.getJSONObjectData("mobileNumber", String::class.java)
        val email = offlineAction.getJSONObjectData("email", String::class.java)
        val profile = Profile()
        profile.name = profileName ?: FlyExtensions.emptyStringFE()
        // nickName falls back from username to profile_name to an empty string, so an entry with
        // only profile_name "Ann" sends nickName "Ann".
        profile.nickName = userJid ?: profileName ?: FlyExtensions.emptyStringFE()
        profile.status = FlyUtils.returnEmptyStringIfNull(status)
        profile.image = FlyUtils.returnEmptyStringIfNull(image)
        profile.mobileNumber = FlyUtils.returnEmptyStringIfNull(mobileNumber)
        profile.email = FlyUtils.returnEmptyStringIfNull(email)
        if (FlyXMPP.isConnectedAndAuthenticated()) {

            FlyXMPP.getXMPPController().updateProfile(profile, object : StanzaResponseListener {
                override fun onSuccess(`object`: Any?) {
                    Prefs.save("user_status", profile.status)
                    FlyDatabaseManager.OFFLINE_ACTION.deleteOfflineActionEntry(offlineAction)
                }

                override fun onFailure(errorMessage: String) {
                    LogMessage.e("#profilestatus", "#offline Profile Status update failure $errorMessage")
                }
            }, true)
        }

    }

    /**
     * Same profile rebuild as updateUserProfileStatus, but on success it stores every field in
     * Prefs and notifies the profile listener with the result.
     */
    private fun updateUserProfile(offlineAction: OfflineAction) {
        val profileName = offlineAction.getJSONObjectData("profile_name", String::class.java)
        val userJid = offlineAction.getJSONObjectData("username", String::class.java)
        val status = offlineAction.getJSONObjectData("user_status", String::class.java)
        val image = offlineAction.getJSONObjectData("image", String::class.java)
        val mobileNumber = offlineAction.getJSONObjectData("mobileNumber", String::class.java)
        val email = offlineAction.getJSONObjectData("email", String::class.java)
        val profile = Profile()
        profile.name = profileName ?: FlyExtensions.emptyStringFE()
        profile.nickName = userJid ?: profileName ?: FlyExtensions.emptyStringFE()
        profile.status = FlyUtils.returnEmptyStringIfNull(status)
        profile.image = FlyUtils.returnEmptyStringIfNull(image)
        profile.mobileNumber = FlyUtils.returnEmptyStringIfNull(mobileNumber)
        profile.email = FlyUtils.returnEmptyStringIfNull(email)
        if (FlyXMPP.isConnectedAndAuthenticated()) {
            FlyXMPP.getXMPPController().updateProfile(profile, object : StanzaResponseListener {
                override fun onSuccess(`object`: Any?) {
                    // Name, mobile number and email go through decryptProfileString before being
                    // stored, while status and image are stored exactly as sent.
                    Prefs.save("profile_name", FlyUtils.decryptProfileString(profile.name))
                    Prefs.save("user_status", profile.status)
                    Prefs.save("mobile_number",
                            FlyUtils.decryptProfileString(profile.mobileNumber)
                    )
                    Prefs.save("profile_image", profile.image)
                    Prefs.save("email",
                            FlyUtils.decryptProfileString(profile.email)
                    )
                    Prefs.save("is_profile_logged", true)
                    FlyDatabaseManager.OFFLINE_ACTION.deleteOfflineActionEntry(offlineAction)
                    // The listener is called on the main thread because the XMPP success callback
                    // can arrive on another thread.
                    GlobalScope.launch(Dispatchers.Main){
                        ChatEventsManager.getProfileEventsListener()?.myProfileUpdated(true)
                    }

                    FlyDatabaseManager.OFFLINE_ACTION.deleteOfflineActionEntry(offlineAction)
                }

                override fun onFailure(errorMessage: String) {
                    GlobalScope.launch(Dispatchers.Main){
                        ChatEventsManager.getProfileEventsListener()?.myProfileUpdated(false)
                    }
                }
            })
        }
    }

    /**
     * Replays a group name or image change, only while XMPP is connected. The entry is removed
     * from the success callback of whichever request is sent.
     */
    private fun sendOfflineGroupInfoUpdate(offlineAction: OfflineAction) {
        LogMessage.d(TAG, "sendOfflineGroupInfoUpdate")
        try {
            val profile = Profile()
            val groupJid =
                    offlineAction.getJSONObjectData("group_id", String::class.java)
            profile.jid = groupJid
            profile.image =
                    offlineAction.getJSONObjectData("group_profile", String::class.java)
            profile.nickName =
                    offlineAction.getJSONObjectData("group_name", String::class.java)
            // When the Image flag is true, only the group info is sent. Otherwise the stored image
            // value is checked as a local file path.
            val isEditResponse =
                    offlineAction.getJSONObjectData("Image", Boolean::class.java)
            if (FlyXMPP.isConnected()) {
               if (isEditResponse){
                    updateGroupProfile(offlineAction , profile)
               }else{
                   // Turns JSON-escaped slashes back into plain ones, so a stored "dir\/pic.jpg"
                   // becomes "dir/pic.jpg" before the file lookup.
                   val imagePath = profile.image.replace("\\/", "/")
                   val file = File(imagePath)
                   // A file that exists locally is uploaded as the new group image. If it does not
                   // exist, the value is sent as it stands through updateGroupProfile.
                   if (file.exists()){
                       // group_id must be present here; the !! throws if it is null, and that
                       // exception is not a JSONException, so the catch below does not handle it.
                       GroupManager.updateGroupProfileImage(groupJid!!, file, object : ChatActionListener {
                           override fun onResponse(isSuccess: Boolean, message: String) {
                               if (isSuccess) {
                                   FlyDatabaseManager.OFFLINE_ACTION.deleteOfflineActionEntry(offlineAction)
                               } else {
                                   LogMessage.e(TAG, "#offline setGroupInfo failure: $message")
                               }
                           }
                   })
                   }else{
                       updateGroupProfile(offlineAction , profile)
                   }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }


    /**
     * Sends name, image and thumbnail, using empty strings for null values, and removes the entry
     * only when the group manager reports success.
     */
    private fun updateGroupProfile(offlineAction: OfflineAction , profile: Profile){
        GroupManager.updateGroupInfo(profile.jid,profile.nickName,profile.image ?: FlyExtensions.emptyStringFE(), profile.thumbImage ?: FlyExtensions.emptyStringFE(),object : ChatActionListener{
            override fun onResponse(isSuccess: Boolean, message: String) {
                if (isSuccess) {
                    FlyDatabaseManager.OFFLINE_ACTION.deleteOfflineActionEntry(offlineAction)
                } else {
                    LogMessage.e(TAG, "#offline setGroupInfo failure: $message")
                }
            }

        })
    }

    /**
     * Clears one or more conversations on the server and revokes their media access through
     * DeleteApiUtils.
     */
    private fun requestRevokeMediaAccess(offlineAction: OfflineAction) {

        LogMessage.d(TAG, "requestRevokeMediaAccess")

        val isStarred: Boolean =offlineAction.getJSONObjectData("message_favourite", Boolean::class.java)

        val toUserMap = HashMap<String, String>()

        // roster_jid and chat_type are parallel comma lists paired by index: "a,b" with
        // "chat,groupchat" gives {a=chat, b=groupchat}. chat_type must have at least as many items
        // as roster_jid, a repeated JID keeps its last type, and extra types are ignored.
        val chatJids : Array<String> = TextUtils.split(offlineAction.getJSONObjectData("roster_jid",String::class.java), ",")
        val chatTypes : Array<String> = TextUtils.split(offlineAction.getJSONObjectData("chat_type",String::class.java), ",")
        var count = 0
        for (chatJid in chatJids){
            var chatType = chatTypes[count]
            toUserMap[chatJid] = chatType
            count++
        }

        // DeleteApiUtils is one shared instance configured through its fields, so every field that
        // revokeAccess reads is set inside the same coroutine right before the call. The action
        // type selects CLEAR_CONVERSATION or DELETE_MULTIPLE_CONVERSATION.
        launch(exceptionHandler){ revokeMutex.withLock {
            deleteApiUtils.deleteType  = if (offlineAction.actionType == "com.contus.clearconversation") {
                DeleteApiUtils.DeleteType.CLEAR_CONVERSATION
            } else {
                DeleteApiUtils.DeleteType.DELETE_MULTIPLE_CONVERSATION
            }
            deleteApiUtils.setStarred(isStarred)
            deleteApiUtils.setToUsers(toUserMap)
            deleteApiUtils.setRevokeListener(this@OfflineActionServiceHandler)
            deleteApiUtils.revokeAccess(apiCalls)
        } }
        // The entry is removed as soon as the coroutine is launched, not when the revoke finishes;
        // isRevokeSuccessful only logs the outcome.
        FlyDatabaseManager.OFFLINE_ACTION.deleteOfflineActionEntry(offlineAction)
    }




    /**
     * Revokes media access for individual messages deleted for the current user, using the same
     * shared DeleteApiUtils pattern, and also removes the entry right after launching.
     */
    private fun requestRevokeMediaAccessMessages(offlineAction: OfflineAction) {

        LogMessage.d(TAG, "requestRevokeMediaAccess")

        val messageIDS : Array<String> = TextUtils.split(offlineAction.getJSONObjectData("messages_to_delete",String::class.java), ",")
        val toUser : String? =offlineAction.getJSONObjectData("username", String::class.java)
        val chatType		:	String?	=	offlineAction.getJSONObjectData("chat_type", String::class.java)

        launch(exceptionHandler){ revokeMutex.withLock {


            deleteApiUtils.deleteType = DeleteApiUtils.DeleteType.DELETE_FOR_ME
            // The comma-separated message ids are mapped to the file ids whose access is revoked;
            // toUser and chatType come straight from the entry and may be null.
            deleteApiUtils.fileIds = DeleteApiUtils.fileIdsForDeletion(messageIDS.asList())
            deleteApiUtils.setToUser(toUser)
            deleteApiUtils.setChatType(chatType)
            deleteApiUtils.setRevokeListener(this@OfflineActionServiceHandler)
            deleteApiUtils.revokeAccess(apiCalls)
        } }
        FlyDatabaseManager.OFFLINE_ACTION.deleteOfflineActionEntry(offlineAction)
    }




    /**
     * Replays a clear-chat request. The entry is removed only when the clear request succeeds.
     */
    private fun sendOfflineClearMessages(offlineAction: OfflineAction) {
        LogMessage.d(TAG, "sendOfflineClearMessages")
        try {
            val deletePermanent   : String?  =    offlineAction.getJSONObjectData("delete_type", String::class.java)
            // A delete_type of "0" first unarchives the chat, with a listener that ignores both
            // outcomes, and the clear request is sent in every case.
            if (deletePermanent == "0" ) {
                val responseListener = object : StanzaResponseListener {
                    override fun onSuccess(`object`: Any?) {}

                    override fun onFailure(errorMessage: String) {}
                }
                val chatJid = offlineAction.getJSONObjectData("roster_jid", String::class.java)
                FlyXMPP.getXMPPController().setArchiveUnArchiveChat(chatJid, false, responseListener)
            }
            FlyXMPP.getXMPPController().sendClearMessage(offlineAction.getJSONObjectData("roster_jid",String::class.java), offlineAction.getJSONObjectData("chat_type",String::class.java),
                    offlineAction.getJSONObjectData("message_favourite",String::class.java), offlineAction.getJSONObjectData("delete_type",String::class.java),
                    offlineAction.getJSONObjectData("last_msg_id",String::class.java), object : StanzaResponseListener {
                override fun onSuccess(`object`: Any?) {
                    LogMessage.e(TAG,"#chat#group sendOfflineClearMessages() success for jid: ${offlineAction.getJSONObjectData("roster_jid", String::class.java)}")
                    FlyDatabaseManager.OFFLINE_ACTION.deleteOfflineActionEntry(offlineAction)
                }

                override fun onFailure(errorMessage: String) {
                    LogMessage.e(TAG,"#chat#group sendOfflineClearMessages() failure for jid: ${offlineAction.getJSONObjectData("roster_jid", String::class.java)}")
                }
            })
        } catch (e: JSONException) {
            LogMessage.e(e)
        }
    }

    /**
     * messages_to_delete is passed on as the stored comma-separated string, and the entry is
     * removed only on success.
     */
    private fun sendOfflineDeleteMessages(offlineAction: OfflineAction) {
        LogMessage.d(TAG, "sendOfflineDeleteMessages")
        try {
            FlyXMPP.getXMPPController().sendDeleteMessage(offlineAction.getJSONObjectData("username", String::class.java), offlineAction.getJSONObjectData("messages_to_delete", String::class.java),
                    offlineAction.getJSONObjectData("chat_type", String::class.java), object : StanzaResponseListener {
                override fun onSuccess(`object`: Any?) {
                    FlyDatabaseManager.OFFLINE_ACTION.deleteOfflineActionEntry(offlineAction)
                    LogMessage.e(TAG,"#chat#group sendOfflineDeleteMessages success")
                }
                override fun onFailure(errorMessage: String) {
                    LogMessage.e(TAG,"#chat#group sendOfflineDeleteMessages failure")
                }
            })
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Removes the favourite mark from one message; a failure is logged and the entry is kept.
     */
    private fun sendOfflineUnFavouriteMessage(offlineAction: OfflineAction) {
        LogMessage.d(TAG, "#chat#group sendOfflineUnFavouriteMessage")
        try {
            FlyXMPP.getXMPPController().updateUnFavouriteMessage(offlineAction.getJSONObjectData("messageId", String::class.java), offlineAction.getJSONObjectData("username", String::class.java), object : StanzaResponseListener {
                override fun onSuccess(`object`: Any?) {
                    FlyDatabaseManager.OFFLINE_ACTION.deleteOfflineActionEntry(offlineAction)
                }

                override fun onFailure(errorMessage: String) {
                    LogMessage.e(TAG,errorMessage)
                }
            })
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Clears every favourite; a failure is silent and the entry is kept for the next replay.
     */
    private fun sendOfflineUnFavouriteAllMessage(offlineAction: OfflineAction) {
        try {
            FlyXMPP.getXMPPController().updateUnFavouriteAllMessage(object : StanzaResponseListener {
                override fun onSuccess(`object`: Any?) {
                    FlyDatabaseManager.OFFLINE_ACTION.deleteOfflineActionEntry(offlineAction)
                }

                override fun onFailure(errorMessage: String) {}
            })
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * Marks one message as favourite; the entry is removed only on success.
     */
    private fun sendOfflineFavouriteMessage(offlineAction: OfflineAction) {
        LogMessage.d(TAG, "#chat#group sendOfflineFavouriteMessage")
        try {
            FlyXMPP.getXMPPController().setFavouriteMessage(offlineAction.getJSONObjectData("messageId", String::class.java), offlineAction.getJSONObjectData("username", String::class.java), object : StanzaResponseListener {
                override fun onSuccess(`object`: Any?) {
                    FlyDatabaseManager.OFFLINE_ACTION.deleteOfflineActionEntry(offlineAction)
                }

                override fun onFailure(errorMessage: String) {
                    LogMessage.e(TAG,errorMessage)
                }
            })
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Handles both recall action types. The chat_type field decides the route, and the two calls
     * take their arguments in different orders: username first for groups, messageId first for
     * single chats.
     */
    private fun sendOfflineRecallMessages(offlineAction: OfflineAction) {
        LogMessage.d(TAG, "sendOfflineRecallMessages")
        try {
            // Only the exact value "groupchat" selects the group recall path, and any other or
            // missing value is treated as a single chat.
            if ("groupchat" == offlineAction.getJSONObjectData("chat_type", String::class.java)) {
                FlyXMPP.getXMPPController().sendGroupRecallStatus(offlineAction.getJSONObjectData("username", String::class.java),
                    "recall", offlineAction.getJSONObjectData("messageId", String::class.java),
                    object : StanzaResponseListener {
                        override fun onSuccess(`object`: Any?) {
                            FlyDatabaseManager.OFFLINE_ACTION.deleteOfflineActionEntry(offlineAction)
                            LogMessage.e(TAG,"#group sendOfflineRecallMessages() sendGroupRecallStatus success for messageId: ${offlineAction.getJSONObjectData("messageId", String::class.java)}")
                        }

                        override fun onFailure(errorMessage: String) {
                            LogMessage.e(TAG,"#group sendOfflineRecallMessages() sendGroupRecallStatus failure for messageId: ${offlineAction.getJSONObjectData("messageId", String::class.java)}")
                        }
                    })
            } else {

                FlyXMPP.getXMPPController().sendRecallStatusForSingleChat(offlineAction.getJSONObjectData("messageId", String::class.java),
                    offlineAction.getJSONObjectData("username", String::class.java),
                    object : StanzaResponseListener {
                        override fun onSuccess(`object`: Any?) {
                            FlyDatabaseManager.OFFLINE_ACTION.deleteOfflineActionEntry(offlineAction)
                            LogMessage.e(TAG,"#chat sendOfflineRecallMessages sendRecallStatusForSingleChat success for messageId: ${offlineAction.getJSONObjectData("messageId", String::class.java)}")
                        }

                        override fun onFailure(errorMessage: String) {
                            LogMessage.e(TAG,"#chat sendOfflineRecallMessages sendRecallStatusForSingleChat failure for messageId: ${offlineAction.getJSONObjectData("messageId", String::class.java)}")
                        }
                    })
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            LogMessage.e(e)
        }
    }

    /**
     * Drops the queued group-delete entry without sending anything to the server.
     */
    private fun sendOfflineDeleteGroup(offlineAction: OfflineAction) {
        LogMessage.d(TAG, "sendOfflineDeleteGroup")
        FlyDatabaseManager.OFFLINE_ACTION.deleteOfflineActionEntry(offlineAction)
    }

    /**
     * Checks both the group-info and the create-group-info queues. message is passed where
     * updateOfflineGroupDetails expects the group id, and isSuccess where it expects the image
     * value.
     */
    override fun onApiResponse(isSuccess: String?, jid: String?, userJid: String?, message: String?, encryptionKey: String?) {
        LogMessage.e(TAG,"onApiResponse ${message}")
        updateOfflineGroupDetails(isSuccess, message, "com.contus.group.info.update")
        updateOfflineGroupDetails(isSuccess, message, "com.contus.create.group.info.update")
    }

    override fun onGroupCreated(groupId: String) {
        LogMessage.e(TAG,"onGroupCreated ${groupId}")
    }

    /**
     * Removes the first queued group-info entry whose group_id equals the updated JID; any further
     * entries for the same group stay queued.
     */
    override fun onGroupProfileUpdated(jid: String) {
        LogMessage.e(TAG,"onGroupProfileUpdated ${jid}")
        val offlineActionList = FlyDatabaseManager.OFFLINE_ACTION.getOfflineActionByActionType("com.contus.group.info.update")
        if (offlineActionList.isNotEmpty()) {
            for (offlineAction in offlineActionList) {

                val offlineGroupJid =
                    offlineAction.getJSONObjectData("group_id", String::class.java)
                if (offlineGroupJid == jid) {
                    FlyDatabaseManager.OFFLINE_ACTION.deleteOfflineActionEntry(offlineAction)
                    break
                }
            }
        }
    }

    override fun onGroupParticipantAdded(isSuccess: Boolean, jid: String) {
        LogMessage.e(TAG,"onGroupParticipantAdded ${jid}")
    }

    override fun onGroupUpdated(isSuccess: Boolean, jid: String) {
        LogMessage.e(TAG,"onGroupUpdated ${jid}")
    }

    /**
     * Only logs the outcome; the revoke entries were already removed when the request was
     * launched.
     */
    override fun isRevokeSuccessful(isSuccess: Boolean) {
        LogMessage.d(TAG, if (isSuccess) "Revoke Successful" else "Server error, kindly try again later")
    }

    /**
     * Removes the first queued delete-broadcast entry matching the JID, and only when the response
     * reports no error. An error leaves the queued entries untouched.
     */
    @Throws(JSONException::class)
    override fun onBroadcastDeleteResponse(isError: Boolean, jid: String) {
        LogMessage.e(TAG,"onBroadcastDeleteResponse ${jid}")
        val offlineActionList = FlyDatabaseManager.OFFLINE_ACTION.getOfflineActionByActionType("com.contus.delete.broadcast")
        if (offlineActionList.isNotEmpty() && !isError) {
            for (offlineAction in offlineActionList) {
                if (offlineAction.getJSONObjectData("group_id", String::class.java) == jid) {
                    FlyDatabaseManager.OFFLINE_ACTION.deleteOfflineActionEntry(offlineAction)
                    break
                }
            }
        }
    }

    /**
     * Follows the same rule as onBroadcastDeleteResponse for queued create-broadcast entries.
     */
    @Throws(JSONException::class)
    override fun onCreateBroadcastResponse(isError: Boolean, jid: String) {
        LogMessage.e(TAG,"onCreateBroadcastResponse ${jid}")
        val offlineActionList = FlyDatabaseManager.OFFLINE_ACTION.getOfflineActionByActionType("com.contus.create.broadcast")
        if (offlineActionList.isNotEmpty() && !isError) {
            for (offlineAction in offlineActionList) {
                if (offlineAction.getJSONObjectData("group_id", String::class.java) == jid) {
                    FlyDatabaseManager.OFFLINE_ACTION.deleteOfflineActionEntry(offlineAction)
                    break
                }
            }
        }
    }

    /**
     * Follows the same rule for queued broadcast-rename entries.
     */
    @Throws(JSONException::class)
    override fun onBroadcastUpdateResponse(isError: Boolean, jid: String) {
        LogMessage.e(TAG,"onBroadcastUpdateResponse ${jid}")
        val offlineActionList = FlyDatabaseManager.OFFLINE_ACTION.getOfflineActionByActionType("com.contus.update.broadcast.name")
        if (offlineActionList.isNotEmpty() && !isError) {
            for (offlineAction in offlineActionList) {
                if (offlineAction.getJSONObjectData("group_id", String::class.java) == jid) {
                    FlyDatabaseManager.OFFLINE_ACTION.deleteOfflineActionEntry(offlineAction)
                    break
                }
            }
        }
    }

    /**
     * Coroutines from launch in this class run on Dispatchers.Default, and each launch site adds
     * exceptionHandler.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + Job()

    /*
     * Cancels this handler's coroutine context
     */
    fun onDestroy(){
        coroutineContext.cancel(CancellationException("$TAG Destroyed"))
    }

    /**
     * this method will update the group details of the pending offline group info actions
     */
    private fun updateOfflineGroupDetails(isSuccess: String?, jid: String?, actionType: String?) {
        // An empty queue or a null isSuccess leaves the queue untouched.
        val offlineActionList = FlyDatabaseManager.OFFLINE_ACTION.getOfflineActionByActionType(actionType)
        if (offlineActionList.isNotEmpty() && isSuccess != null) {
            for (offlineAction in offlineActionList) {
                LogMessage.d(TAG, "onApiResponse offline jid ${offlineAction.getJSONObjectData("group_id", String::class.java)}")
                if (offlineAction.getJSONObjectData("group_id", String::class.java) == jid) {
                    val profile = Profile()
                    // The isSuccess string is sent as the group image, and the name comes from the
                    // queued entry.
                    profile.image = isSuccess
                    profile.nickName = offlineAction.getJSONObjectData("group_name", String::class.java)
                    val jid = offlineAction.getJSONObjectData("group_id", String::class.java)
                    // A group_id that already contains "@mix" is used as is; otherwise
                    // Constants.getGroupJid builds the full group JID from the bare id.
                    profile.jid = if (jid.contains("@mix"))jid else Constants.getGroupJid(jid)
                    FlyXMPP.getXMPPController().setGroupInfo(profile,object : StanzaResponseListener{
                        override fun onSuccess(`object`: Any?) {
                            FlyDatabaseManager.OFFLINE_ACTION.deleteOfflineActionEntry(offlineAction)
                        }

                        override fun onFailure(errorMessage: String) {
                            LogMessage.e(TAG,"#offline onApiResponse GROUP_INFO_UPDATE failure: $errorMessage")
                        }
                    })
                    // Only the first matching entry is sent, and the entry is deleted only when
                    // setGroupInfo succeeds.
                    break
                }
            }
        }
    }
    
    /**
     * All upload callbacks from here on only delegate to the interface defaults; the handler adds
     * no upload behavior.
     */
    override fun onMediaUploadDataTransfered(totalBytes: Long, progress: Int) {
        super.onMediaUploadDataTransfered(totalBytes, progress)
    }

    override fun onUploadProgressChanged(totalBytes: Long, uploadedBytes: Long, progress: Int) {
        super.onUploadProgressChanged(totalBytes, uploadedBytes, progress)
    }

    override fun onCompressFileProgressChanged(progress: Float, fileSize: Long) {
        super.onCompressFileProgressChanged(progress, fileSize)
    }

    override fun onEncryptionFileProgressChanged(totalBytes: Long, uploadedBytes: Long, progress: Int) {
        super.onEncryptionFileProgressChanged(totalBytes, uploadedBytes, progress)
    }

    override fun onTotalProgressValueUpdate(totalProgress: Int) {
        super.onTotalProgressValueUpdate(totalProgress)
    }

    override fun onMediaGetUploadTotalProgressValue(): Int {
        return super.onMediaGetUploadTotalProgressValue()
    }

    override fun onMediaFileUploadingToken(fileToken: String, filePath: String?) {
        super.onMediaFileUploadingToken(fileToken, filePath)
    }

    override fun onMediaFileEncryptedKey(encryptedKey: String?) {
        super.onMediaFileEncryptedKey(encryptedKey)
    }

    override fun onMediaUploadEncryptedState(encryptedState: String) {
        super.onMediaUploadEncryptedState(encryptedState)
    }

    override fun onMediaS3UploadRequestResponse(requestResponse: String) {
        super.onMediaS3UploadRequestResponse(requestResponse)
    }

    override fun onMediaMessageAvailableOrNot(): Boolean {
        return super.onMediaMessageAvailableOrNot()
    }

    override fun onMediaEncrypted(encryptedFilePath: String?) {
        super.onMediaEncrypted(encryptedFilePath)
    }

    override fun onMediaCompressed(originalFilePath: String?, convertedFilePath: String?) {
        super.onMediaCompressed(originalFilePath, convertedFilePath)
    }

    override fun copyMediaFileCompleted(filePath: String?) {
        super.copyMediaFileCompleted(filePath)
    }

    override fun onMediaBeginUpload() {
        super.onMediaBeginUpload()
    }



    /**
     * Creates a socket for the call signalling server, then registers replay listeners for queued
     * disconnect entries before busy entries. A malformed server URL throws URISyntaxException to
     * the caller.
     */
    @Throws(URISyntaxException::class)
    fun sendOfflineCallMessage(){
        mSocket?.off()
        mSocket?.disconnect()
        mSocket= IO.socket(CallManager.getSignalServerUrl())
        sendOfflineCallDisconnect()
        sendOfflineCallBusy()
    }

    /**
     * Each queued disconnect entry registers its own listener on the shared socket; sending
     * happens later, when the server reports an id.
     */
    private fun sendOfflineCallDisconnect() {
        try {
            val offlineActionList = FlyDatabaseManager.OFFLINE_ACTION.getOfflineActionByActionType("com.contus.call.disconnect")
            if (offlineActionList.isNotEmpty()) {
                LogMessage.d(TAG, "#offline action SEND_OFFLINE_CALL_DISCONNECT")
                for (offlineAction in offlineActionList) {
                    sendOfflineCallPayload(offlineAction)
                }
            }
        }catch (ex : Exception){
            LogMessage.e(TAG,ex.toString())
        }
    }

    /**
     * Same as the disconnect path, for busy entries; these listeners are registered after the
     * disconnect ones.
     */
    private fun sendOfflineCallBusy(){
        try {
            val offlineActionList = FlyDatabaseManager.OFFLINE_ACTION.getOfflineActionByActionType("com.contus.call.busy")
            if (offlineActionList.isNotEmpty()) {
                LogMessage.d(TAG, "#offline action SEND_OFFLINE_CALL_BUSY")
                for (offlineAction in offlineActionList) {
                    sendOfflineCallPayload(offlineAction)
                }
            }

        }catch (ex : Exception){
            LogMessage.e(TAG,ex.toString())
        }
    }

    // Sends the pending call message once the signalling socket reports its id
    private fun sendOfflineCallPayload(offlineAction: OfflineAction) {
        try {
            mSocket!!.connect().on("id", Emitter.Listener {
                LogMessage.d(TAG, "#offline socket connection success")
                val disconnectRoomId = offlineAction.getJSONObjectData("room_id", String::class.java)
                val disconnectCallType = offlineAction.getJSONObjectData("callType", String::class.java)
                val disconnectPeerJid = offlineAction.getJSONObjectData("userJid", String::class.java)
                val disconnectOptionGroupId = offlineAction.getJSONObjectData("id", String::class.java)
                val payload = JSONObject()
                payload.put("callType", disconnectCallType)
                payload.put("userJid", disconnectPeerJid)
                // The device type is fixed to "android" for every replayed call message.
                payload.put("callerDevice", "android")
                when (offlineAction.actionType) {
                    "com.contus.call.busy" -> {
                        sendCallDisconnectMessage(disconnectRoomId, "BUSY", payload, disconnectOptionGroupId)
                        // In the socket.io client, off with only an event name drops every
                        // listener for that event, so a busy entry also removes the listeners of
                        // entries registered for the same socket.
                        mSocket!!.off("id")
                        mSocket!!.off("loginStatus")
                    }
                    "com.contus.call.disconnect" -> {
                        sendCallDisconnectMessage(disconnectRoomId, "ENDED", payload, disconnectOptionGroupId)
                    }
                }
                // The entry is deleted right after the emit call, without any acknowledgment from
                // the server.
                FlyDatabaseManager.OFFLINE_ACTION.deleteOfflineActionEntry(offlineAction)
            }).on("loginStatus", NoOpEmitterListener)
        } catch (e: Exception) {
            LogMessage.e(TAG, "#offline sendOfflineDisconnectPayload exception--> ${e.message.toString()}")
        }
    }

    /**
     * Wraps the call payload in an envelope and emits it as a "message" event. The fourth argument
     * receives the entry's "id" field.
     */
    private fun sendCallDisconnectMessage(roomId: String, callType: String?, payload: JSONObject, peerJid: String?) {
        val payloadObject = JSONObject()
        try {
            CallLogger.callLog(TAG, " #callflow  #offline room-->$roomId::type-->$callType::payload-->$payload::from-->$peerJid")
            // A null sender becomes an empty string. Example: room "r1" with type "BUSY" emits
            // {from, type: "BUSY", room: "r1", payload: {callType, userJid, callerDevice:
            // "android"}}.
            payloadObject.put("from", peerJid ?: "")
            payloadObject.put("type", callType)
            payloadObject.put("room", roomId)
            payloadObject.put("payload", payload)
            mSocket!!.emit("message", payloadObject)
        } catch (e: Exception) {
            Logging.e(TAG, "#offline $e")
        }
    }

    /**
     * Ignores every event; it is registered for "loginStatus" so that the event has a handler that
     * does nothing.
     */
    object NoOpEmitterListener : Emitter.Listener {
        override fun call(vararg args: Any?) {}
    }

    /**
     * Replays a call-log deletion using the stored call ids, delete type and user JID; the entry
     * is removed only on success.
     */
    private fun sendOfflineDeleteCallLog(offlineAction: OfflineAction) {
        LogMessage.d(TAG, "#DeleteCallLog sendOfflineDeleteCallLog")
        try {
            FlyXMPP.getXMPPController().sendDeleteCallLog(offlineAction.getJSONObjectData("call_ids", String::class.java), offlineAction.getJSONObjectData("call_log_delete_type", String::class.java),
                    offlineAction.getJSONObjectData("user_jid", String::class.java), object : StanzaResponseListener {
                override fun onSuccess(`object`: Any?) {
                    FlyDatabaseManager.OFFLINE_ACTION.deleteOfflineActionEntry(offlineAction)
                    LogMessage.e(TAG,"#DeleteCallLog sendOfflineDeleteCallLog success")
                }
                override fun onFailure(errorMessage: String) {
                    LogMessage.e(TAG,"#DeleteCallLog sendOfflineDeleteCallLog failure")
                }
            })
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
