/*
 * Implements the group-chat API on top of the local database tables, the XMPP controller and the
 * file-upload network call. Each public entry point runs the same gates in a fixed order: licence,
 * group-feature flag, arguments and local roster, then device network and XMPP connectivity. The
 * first failure is reported through the caller's FlyCallback or ChatActionListener, or thrown, and
 * the method returns. Work that passes moves to GlobalScope coroutines, mostly on the IO
 * dispatcher, and goes to task functions and classes. Those receive the same result HashMap and
 * callback, so text and data added on either side reach one response. Group creation and profile
 * updates have an online path through upload and XMPP and an offline path that stores work
 * locally; createOfflineGroupInOnline and deleteOfflineGroup later act on the stored create-group
 * offline actions.
 */
package com.norroria.api

import com.norroria.AppUtils.isNetConnected
import com.norroria.CoreUtils
import com.norroria.R
import com.norroria.TAG
import com.norroria.addData
import com.norroria.addMessage
import com.norroria.api.ChatManager.applicationContext
import com.norroria.api.ChatManager.checkXmppConnectivity
import com.norroria.api.contacts.ContactManager
import com.norroria.api.contacts.ProfileDetails
import com.norroria.api.models.MessageStatusDetail
import com.norroria.api.network.FlyNetwork
import com.norroria.FlyExtensions
import com.norroria.api.utils.NameHelper
import com.norroria.emptyStringFE
import com.norroria.flycommons.FeaturesList
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.FlyUtils
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.Prefs
import com.norroria.flycommons.SharedPreferenceManager
import com.norroria.flycommons.exception.FlyException
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.flydatabase.FlyDatabaseManager.Companion.GROUP_USER
import com.norroria.flydatabase.FlyDatabaseManager.Companion.MESSAGE
import com.norroria.flydatabase.FlyDatabaseManager.Companion.MESSAGE_STATUS
import com.norroria.flydatabase.FlyDatabaseManager.Companion.OFFLINE_ACTION
import com.norroria.flydatabase.FlyDatabaseManager.Companion.RECENT_CHAT
import com.norroria.flydatabase.FlyDatabaseManager.Companion.ROSTER
import com.norroria.flydatabase.model.Message
import com.norroria.flydatabase.model.MsgStatus
import com.norroria.flydatabase.model.OfflineAction
import com.norroria.flydatabase.model.Roster
import com.norroria.flynetwork.model.profile.Data
import com.norroria.getData
import com.norroria.helpers.ResourceHelper
import com.norroria.returnEmptyIfNull
import com.norroria.runOnUiThread
import com.norroria.service.GroupOperations
import com.norroria.service.UserOperations
import com.norroria.utils.ImageCompressor
import com.norroria.utils.Utils
import com.norroria.xmpp.FlyXMPP
import com.norroria.xmpp.StanzaResponseListener
import com.norroria.xmpp.chat.models.CreateGroupModel
import com.norroria.xmpp.chat.models.Profile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONException
import java.util.HashMap
import java.io.File

/**
 * Singleton with no backing fields of its own, so every call reads current state from Prefs, the
 * database tables and the connectivity checks at the moment it runs, and concurrent calls share
 * only that external state.
 */
object GroupManager {

    /**
     * Add users to group
     * @param groupJid Jid of the group to modify group members
     * @param newGroupMembersJidList List of user jids to add to group
     * @param flyCallback Callback
     */
    @JvmStatic
    fun addUsersToGroup(
        groupJid: String,
        newGroupMembersJidList: List<String>,
        flyCallback: FlyCallback
    ) {
        LogMessage.d("GroupManager", "#group addUsersToGroup groupJid => $groupJid newGroupMembersJidList => $newGroupMembersJidList")
        // This map is filled with error text by the checks below, or passed whole to the
        // add-members task. Text and data from either side therefore arrive in the single
        // flyResponse the caller receives.
        val returnResult = HashMap<String, Any?>()
        try {
            // Throws FlyException when the licence is not set up. That throw, and every later
            // throw inside this try, is caught at the end and turned into a failure response on
            // the same callback.
            FlyCore.licenceKeyNotConfiguredAndNotRegisteredException()
            // Some failures below are reported inline and followed by a return instead of a throw.
            // The caller sees the same shape either way: false, a FlyException and the map
            // carrying the text.
            if (!ChatManager.validateFeatureAvailability(FeaturesList.GROUP_CHAT)) {
                addMessage(
                    returnResult,
                    applicationContext.getString(R.string.fly_error_forbidden_exception)
                )
                flyCallback.flyResponse(
                    false,
                    FlyException(
                        applicationContext.getString(R.string.fly_error_forbidden_exception),
                        403
                    ), returnResult
                )
                return
            }
            // An empty list is rejected here, before the per-member checks, so
            // validateMembersToAdd always receives at least one jid to inspect.
            if (newGroupMembersJidList.isEmpty()) {
                throw FlyException(
                    applicationContext.getString(R.string.fly_error_group_members_validation_message),
                    803
                )
            }
            // validateMembersToAdd sends its own failure response and returns false. This method
            // must then only return. Responding again here would deliver two responses to one
            // caller.
            if(validateMembersToAdd(groupJid,newGroupMembersJidList,returnResult,flyCallback)){

            }else{
                return
            }
            // The group must already be in the local roster and be flagged as a group chat. A jid
            // that passes the format check but has no local roster row fails at this point with
            // 807.
            val roster = ROSTER.getRoster(groupJid)
                ?: throw FlyException(
                    applicationContext.getString(R.string.fly_error_profile_date_not_available),
                    807
                )
            if (!roster.isGroupChat)
                throw FlyException(
                    applicationContext.getString(R.string.fly_error_not_a_group_jid),
                    799
                )
            // Looks up the current user's own membership row in the group. With no row, the user
            // cannot add anyone.
            val groupUserJid = GROUP_USER.getGroupUser(groupJid, Prefs.getUserJID())
            if (groupUserJid == null){
                // Here the map text and the exception text differ. The map says the user is not a
                // group member, while the exception carries the cannot-add-or-remove string with
                // code 808.
                addMessage(returnResult, applicationContext.getString(R.string.fly_not_a_group_member))
                flyCallback.flyResponse(false, FlyException(applicationContext.getString(R.string.fly_error_cannot_perform_add_or_remove_action), 808), returnResult)
               return
            }
            // A member without the admin flag is rejected with the same code 808 used for the
            // non-member case, so only the message text tells the two apart.
            if (!groupUserJid.isAdmin) throw FlyException(
                applicationContext.getString(R.string.fly_error_only_admin_can_perform_this_action),
                808
            )
            // Connectivity is checked only after all local checks pass, so a caller without
            // network still gets validation errors first.
            if (!isNetConnected(applicationContext)) throw FlyException(
                applicationContext.getString(R.string.fly_no_internet_toast_message),
                800
            )
            if (!checkXmppConnectivity()) {
                addMessage(returnResult, applicationContext.getString(R.string.fly_chat_server_not_connected))
                flyCallback.flyResponse(false, FlyException(applicationContext.getString(R.string.fly_chat_server_not_connected), 900), returnResult)
                return
            }
            // All checks above ran on the caller's thread. The server work runs on the IO
            // dispatcher and answers later through flyCallback, so this method returns before the
            // outcome is known.
            GlobalScope.launch(Dispatchers.IO) {

                AddUsersToGroupCoroutine(
                    groupJid,
                    newGroupMembersJidList,
                    returnResult,
                    flyCallback
                )
            }

        } catch (flyException: FlyException) {
            // A null exception message is stored as an empty string, so the map always holds a
            // text entry on failure.
            addMessage(returnResult, flyException.message ?: "")
            flyCallback.flyResponse(false, flyException, returnResult)
            return
        }
    }

    /**
     * Check's whether Group feature is available or not
     */
    @Throws(FlyException::class)
    private fun checkGroupFeatureAvailable() {
        // Throws instead of answering a callback, so createGroup can gather it with the other
        // validation failures in one try block.
        if (!ChatManager.validateFeatureAvailability(FeaturesList.GROUP_CHAT)) {
            throw FlyException(applicationContext.getString(R.string.fly_error_forbidden_exception), 403)
        }
    }

    /**
     * Create group in online coroutines
     * @param createGroupModel hold the information about the group that needs to be created
     * @param callback Callback
     */
    private fun createGroupIQCall(createGroupModel: CreateGroupModel, callback: FlyCallback) {
        // Uses a fresh result map because its callers hand over only the model and the callback,
        // not a map of their own.
        val returnResult = HashMap<String, Any?>()
        // Network and XMPP are both rechecked here. validateImageFileAndCreateGroup calls this
        // method directly, without the connectivity choice createGroup makes first.
        if (isNetConnected(applicationContext) && checkXmppConnectivity()) {
            GlobalScope.launch(Dispatchers.IO) {
                CreateGroupIqCoroutine(
                    createGroupModel,
                    returnResult,
                    callback
                )
            }
        } else {
            // Whichever of the two checks failed, only the chat-server message with code 900 is
            // reported.
            addMessage(
                returnResult,
                applicationContext.getString(R.string.fly_chat_server_not_connected)
            )
            callback.flyResponse(
                false,
                FlyException(
                    applicationContext.getString(R.string.fly_chat_server_not_connected),
                    900
                ), returnResult
            )
        }
    }

    /**
     * Create group or offline group
     * @param groupName Name of group need to be created
     * @param groupMembersJID List of users to be added to group
     * @param groupImageId fileToken of provided image
     * @param flyCallback Callback
     * @param groupId groupId, if null let's generate the new one
     */
    @JvmStatic
    fun createGroup(
        groupName: String,
        groupMembersJID: List<String>,
        groupImageId: String,
        flyCallback: FlyCallback,
        groupId: String? = null
    ) {
        LogMessage.d(
            "GroupManager",
            "#group createGroup groupName => $groupName groupImageId => $groupImageId groupMembersJID => $groupMembersJID"
        )
        val returnResult = HashMap<String, Any?>()

        // Validation runs before any id is generated: licence, feature flag, a non-empty name, and
        // at least two member jids. Any failure answers the callback once and stops.
        try {
            FlyCore.licenceKeyNotConfiguredAndNotRegisteredException()
            checkGroupFeatureAvailable()
            validateGroupName(groupName)
            validateGroupMembers(groupMembersJID)
        } catch (flyException: FlyException) {
            addMessage(returnResult, flyException.message ?: "")
            flyCallback.flyResponse(false, flyException, returnResult)
            return
        }

        val createGroupModel = CreateGroupModel()
        // A groupId passed in is kept, which lets a group saved offline be created later under the
        // same id. Otherwise the id is the current time in milliseconds followed by
        // Utils.getIdFromJid of the current user. For example, a time of 123 and an id of u1 give
        // 123u1.
        if (groupId == null) {
            createGroupModel.groupId = System.currentTimeMillis()
                .toString() + Utils.getIdFromJid(Prefs.getUserJID())
        } else createGroupModel.groupId = groupId
        createGroupModel.groupName = groupName
        // In this overload the image is already a file token or empty. The File overload below
        // stores a local path instead when it has to save offline.
        createGroupModel.groupProfileImage = groupImageId
        createGroupModel.groupMembers = groupMembersJID

        // Online needs both a device network and a connected XMPP session. If either is missing,
        // the group is saved for later rather than failing.
        if (isNetConnected(applicationContext) && checkXmppConnectivity()) {
            createGroupIQCall(createGroupModel, flyCallback)
        } else {
            createOfflineGroup(createGroupModel, flyCallback)
        }
    }

    /**
     * Create offline group in online and uploads to server
     * @param groupJid hold the information about the group that needs to be created
     * @param flyCallback Callback
     */
    @JvmStatic
    fun createOfflineGroupInOnline(groupJid: String, flyCallback: FlyCallback) {
        LogMessage.d("GroupManager", "#group createOfflineGroupInOnline groupJid: $groupJid")
        val returnResult = HashMap<String, Any?>()
        try {
            FlyCore.licenceKeyNotConfiguredAndNotRegisteredException()
            if (!ChatManager.validateFeatureAvailability(FeaturesList.GROUP_CHAT)) {
                addMessage(
                    returnResult,
                    applicationContext.getString(R.string.fly_error_forbidden_exception)
                )
                flyCallback.flyResponse(
                    false,
                    FlyException(
                        applicationContext.getString(R.string.fly_error_forbidden_exception), 403
                    ), returnResult
                )
                return
            }
            // Only the jid format is checked. The group is looked up among the stored offline
            // actions, not in the roster.
            validateGroupJid(groupJid = groupJid)
        } catch (flyException: FlyException) {
            addMessage(returnResult, flyException.message ?: "")
            flyCallback.flyResponse(false, flyException, returnResult)
            return
        }

        // Each stored action's params are parsed as JSON during the search, so the lookup runs on
        // the IO dispatcher and the answer always arrives asynchronously.
        GlobalScope.launch(Dispatchers.IO) {
            // find returns the first create-group action whose stored groupId equals the id part
            // of groupJid. Params that fail with JSONException count as no match and the search
            // goes on to the next action.
            val offlineAction = OFFLINE_ACTION.getOfflineActionByActionType("com.contus.create.group").find {
                try {
                    val createGroupModel =
                        FlyUtils.getGSONInstance().fromJson(it.actionParams, CreateGroupModel::class.java)
                    return@find createGroupModel.groupId == FlyUtils.getIdFromJid(groupJid)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    return@find false
                }
            }
            if (offlineAction != null) {
                processOfflineGroupCreation(groupJid, offlineAction, returnResult, flyCallback)
            } else {
                // The not-found reply is switched to the main dispatcher, so the callback runs on
                // the main thread like the other replies from background work.
                GlobalScope.launch(Dispatchers.Main.immediate) {
                    addMessage(
                        returnResult,
                        "Offline group data not available for the jid $groupJid"
                    )
                    flyCallback.flyResponse(
                        false,
                        FlyException(
                            "Offline group data not available for the jid $groupJid",
                            808
                        ), returnResult
                    )
                }
            }
        }
    }

    /**
     * Saving runs on the IO dispatcher. From here on, the task invoked there owns the callback and
     * sends the only response.
     */
    private fun createOfflineGroup(createGroupModel: CreateGroupModel, callback: FlyCallback) {
        GlobalScope.launch(Dispatchers.IO) {
            CreateGroupOfflineSaveCoroutine(createGroupModel, callback)
        }
    }

    /**
     * Delete a group which the user has already left
     * @param groupJid Jid of the group to delete
     * @param deleteCallback Callback
     */
    @JvmStatic
    fun deleteGroup(groupJid: String, deleteCallback: FlyCallback) {
        LogMessage.d("GroupManager", "#group deleteGroup groupJid => $groupJid")
        val returnResult = HashMap<String, Any?>()
        try {
            FlyCore.licenceKeyNotConfiguredAndNotRegisteredException()
        } catch (flyException: FlyException) {
            addMessage(returnResult, flyException.message ?: "")
            deleteCallback.flyResponse(false, flyException, returnResult)
            return
        }

        // The feature check follows the licence check, so a missing licence is always the first
        // error a caller sees.
        if (!ChatManager.validateFeatureAvailability(FeaturesList.GROUP_CHAT)) {
            addMessage(
                returnResult,
                applicationContext.getString(R.string.fly_error_forbidden_exception)
            )
            deleteCallback.flyResponse(
                false,
                FlyException(
                    applicationContext.getString(R.string.fly_error_forbidden_exception), 403
                ), returnResult
            )
            return
        }

        try {
            // Deleting needs a group jid in valid form, a group-chat roster row, and a current
            // user who is no longer a member. A user still in the group gets the leave-then-delete
            // error with 808.
            if (!isValidGroupJid(groupJid)) throw FlyException(
                applicationContext.getString(R.string.fly_error_invalid_group_jid),
                803
            )
            validateGroupRoster(groupJid)
            if (GROUP_USER.isUserOfGroup(groupJid, Prefs.getUserJID())) throw FlyException(
                applicationContext.getString(R.string.fly_error_leave_then_delete),
                808
            )
        } catch (flyException: FlyException) {
            addMessage(returnResult, flyException.message ?: "")
            deleteCallback.flyResponse(false, flyException, returnResult)
            return
        }

        // Network and XMPP checks come last and are reported with different codes: 800 goes with
        // the no-internet string and 900 with the chat-server string.
        if (!isNetConnected(applicationContext)) {
            addMessage(
                returnResult,
                applicationContext.getString(R.string.fly_no_internet_toast_message)
            )
            deleteCallback.flyResponse(
                false,
                FlyException(
                    applicationContext.getString(R.string.fly_no_internet_toast_message),
                    800
                ), returnResult
            )
            return
        }

        if (!checkXmppConnectivity()) {
            addMessage(
                returnResult,
                applicationContext.getString(R.string.fly_chat_server_not_connected)
            )
            deleteCallback.flyResponse(
                false,
                FlyException(
                    applicationContext.getString(R.string.fly_chat_server_not_connected),
                    900
                ), returnResult
            )
            return
        }

        // The delete task gets the same map and callback and answers when its own work completes.
        GlobalScope.launch(Dispatchers.IO) {
            DeleteGroupCoroutine(groupJid, returnResult, deleteCallback)
        }
    }

    /**
     * Delete offline group by groupJid
     * @param groupJid Jid of offline group to delete it
     *
     */
    @JvmStatic
    @Throws(FlyException::class)
    fun deleteOfflineGroup(groupJid: String) {
        LogMessage.d("GroupManager", "#group deleteOfflineGroup groupJid: $groupJid")
        // Every failure here is thrown; there is no callback. Returning normally only means the
        // cleanup coroutine was started.
        if (!ChatManager.validateFeatureAvailability(FeaturesList.GROUP_CHAT)) {
            throw FlyException(
                applicationContext.getString(R.string.fly_error_forbidden_exception),
                403
            )
        }
        validateGroupJid(groupJid)
        // The cleanup is asynchronous, so the pending message and the offline action can still
        // exist when this method returns.
        GlobalScope.launch(Dispatchers.IO) {
            // Removes the placeholder message whose id CoreUtils derives from the group jid,
            // before the offline actions are searched.
            MESSAGE.deleteMessage(CoreUtils.getGroupCreationPendingMessageID(groupJid))
            // find stops at the first matching action, so each call deletes at most one
            // create-group action for this jid. Actions whose params fail to parse are skipped.
            OFFLINE_ACTION.getOfflineActionByActionType("com.contus.create.group").find {
                try {
                    val createGroupModel =
                        FlyUtils.getGSONInstance().fromJson(it.actionParams, CreateGroupModel::class.java)
                    if (createGroupModel.groupId == FlyUtils.getIdFromJid(groupJid)) {
                        OFFLINE_ACTION.deleteOfflineActionEntry(it)
                        return@find true
                    } else {
                        return@find false
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    return@find false
                }
            }
        }

    }

    /**
     * Get boolean value for a groupJid whether the members list of group required to fetch from server or not
     * @param groupJid JID of group
     * @return boolean value of whether the members list required to fetch from server or not
     */
    @JvmStatic
    fun doesFetchingMembersListFromServedRequired(groupJid: String): Boolean {
        LogMessage.d(
            "GroupManager",
            "#group doesFetchingMembersListFromServedRequired groupJid => $groupJid"
        )
        // Failures are thrown, not reported. The answer comes from the local roster alone, with no
        // server call.
        if (!ChatManager.validateFeatureAvailability(FeaturesList.GROUP_CHAT)) {
            throw FlyException(
                applicationContext.getString(R.string.fly_error_forbidden_exception),
                403
            )
        }
        validateGroupJid(groupJid)
        val roster = ROSTER.getRoster(groupJid) ?: throw FlyException(
            applicationContext.getString(R.string.fly_error_profile_date_not_available),
            807
        )
        if (!roster.isGroupChat) throw FlyException(
            applicationContext.getString(R.string.fly_error_invalid_group_jid),
            799
        )
        // The roster's participant-sync flag is returned as stored.
        return roster.isParticipantsSyncNeeded
    }

    /**
     * Process the offline group creation
     * @param groupJid Jid of group required to process
     * @param offlineAction OfflineAction data for create group
     * @param returnResult Response HashMap
     * @param callback Callback
     */
    private fun processOfflineGroupCreation(
        groupJid: String, offlineAction: OfflineAction,
        returnResult: HashMap<String, Any?>, callback: FlyCallback
    ) {
        // Uses FlyXMPP's own connection state here, not checkXmppConnectivity.
        if (FlyXMPP.isConnected()) {
            // Parses the stored params once more. The model keeps the groupId saved offline, so
            // the server-side creation reuses that id through validateImageFileAndCreateGroup.
            val createGroupModel = FlyUtils.getGSONInstance().fromJson(offlineAction.actionParams, CreateGroupModel::class.java)
            // The completion callback handed over carries the jid, the offline action, the result
            // map and the caller's callback, so the stored action is available when creation
            // finishes.
            validateImageFileAndCreateGroup(
                createGroupModel,
                OfflineGroupCreateCallback(groupJid, offlineAction, returnResult, callback)
            )
        } else {
            // Without a connection, the failure task runs on the main dispatcher with the same map
            // and callback.
            GlobalScope.launch(Dispatchers.Main.immediate) {
                NotConnectedFailureCoroutine(returnResult, callback)
            }
        }
    }


    /**
     * Validates group members
     */
    @Throws(FlyException::class)
    private fun validateGroupMembers(groupMembersJID: List<String>) {
        // The size check alone also covers the empty case. Lists of zero or one jid fail with 799:
        // for example, [a] fails and [a, b] passes.
        if (groupMembersJID.isEmpty() || groupMembersJID.size < 2) throw FlyException(
            applicationContext.getString(
                R.string.fly_error_invalid_jidList
            ), 799
        )
    }

    /**
     * Validates group name is empty or not
     */
    @Throws(FlyException::class)
    private fun validateGroupName(groupName: String) {
        // Only an empty string fails. A name made of spaces passes this check.
        if (groupName.isEmpty()) throw FlyException(
            applicationContext.getString(R.string.fly_error_group_name_cannot_be_empty),
            803
        )
    }

    /**
     * To get all groups from local DB, networkCall is false
     * else true to get the groups from server
     * @param fetchFromServer if true fetch through api, else local DB
     * @param getGroupCallback all the groups get from local db or server
     */
    @JvmStatic
    fun getAllGroups(
        fetchFromServer: Boolean = false,
        getGroupCallback: FlyCallback
    ) {
        LogMessage.d("GroupManager", "#group getAllGroups")
        val returnResult = HashMap<String, Any?>()
        try {
            FlyCore.licenceKeyNotConfiguredAndNotRegisteredException()
        } catch (flyException: FlyException) {
            addMessage(returnResult, flyException.message ?: "")
            getGroupCallback.flyResponse(false, flyException, returnResult)
            return
        }
        if (!ChatManager.validateFeatureAvailability(FeaturesList.GROUP_CHAT)) {
            addMessage(
                returnResult,
                applicationContext.getString(R.string.fly_error_forbidden_exception)
            )
            getGroupCallback.flyResponse(
                false,
                FlyException(
                    applicationContext.getString(R.string.fly_error_forbidden_exception), 403
                ), returnResult
            )
            return
        }
        // With fetchFromServer false, no connectivity is needed and the local profiles task runs.
        // With true, both network and XMPP must be up; otherwise the call fails with no fallback
        // to local data.
        if (fetchFromServer) {
            if (!isNetConnected(applicationContext)) {
                addMessage(
                    returnResult,
                    applicationContext.getString(R.string.fly_no_internet_toast_message)
                )
                getGroupCallback.flyResponse(
                    false,
                    FlyException(
                        applicationContext.getString(R.string.fly_no_internet_toast_message),
                        800
                    ), returnResult
                )
                return
            }
            if (!checkXmppConnectivity()) {
                addMessage(
                    returnResult,
                    applicationContext.getString(R.string.fly_chat_server_not_connected)
                )
                getGroupCallback.flyResponse(
                    false,
                    FlyException(
                        applicationContext.getString(R.string.fly_chat_server_not_connected),
                        900
                    ), returnResult
                )
                return
            }
            GlobalScope.launch(Dispatchers.IO) {
                GetAllGroupsCoroutine(
                    returnResult,
                    getGroupCallback
                )
            }
        } else {
            GlobalScope.launch(Dispatchers.IO) {
                GetAllGroupsProfilesTask(
                    returnResult,
                    getGroupCallback
                )
            }
        }

    }

    /**
     * Get the list of group members by groupJid, from server or from local DB
     * @param fetchFromServer if true we can fetch the members list from server, or from local db
     * @param groupJid user input for the groupJid
     * @param groupMembersCallback returns the group members list
     */
    @JvmStatic
    fun getGroupMembersList(
        fetchFromServer: Boolean,
        groupJid: String,
        groupMembersCallback: FlyCallback
    ) {
        LogMessage.d("GroupManager", "#group getGroupMembersList groupJid => $groupJid")
        val returnResult = HashMap<String, Any?>()

        try {
            FlyCore.licenceKeyNotConfiguredAndNotRegisteredException()
        } catch (flyException: FlyException) {
            addMessage(returnResult, flyException.message ?: "")
            groupMembersCallback.flyResponse(false, flyException, returnResult)
            return
        }

        if (!ChatManager.validateFeatureAvailability(FeaturesList.GROUP_CHAT)) {
            addMessage(
                returnResult,
                applicationContext.getString(R.string.fly_error_forbidden_exception)
            )
            groupMembersCallback.flyResponse(
                false,
                FlyException(
                    applicationContext.getString(R.string.fly_error_forbidden_exception), 403
                ), returnResult
            )
            return
        }
        // Each failure in this method answers the callback and returns. None of these checks
        // throw.
        if (!isValidGroupJid(groupJid)) {
            addMessage(
                returnResult,
                applicationContext.getString(R.string.fly_error_invalid_group_jid)
            )
            groupMembersCallback.flyResponse(
                false,
                FlyException(
                    applicationContext.getString(R.string.fly_error_invalid_group_jid),
                    799
                ), returnResult
            )
            return
        }
        // The group must be in the local roster even when the member list will come from the
        // server.
        val rosterList = ROSTER.getRoster(groupJid)
        if (rosterList == null) {
            addMessage(
                returnResult,
                applicationContext.getString(R.string.fly_error_profile_date_not_available)
            )
            groupMembersCallback.flyResponse(
                false,
                FlyException(
                    applicationContext.getString(R.string.fly_error_profile_date_not_available),
                    807
                ), returnResult
            )
            return
        }
        if (!rosterList.isGroupChat) {
            addMessage(
                returnResult,
                applicationContext.getString(R.string.fly_error_invalid_group_jid)
            )
            groupMembersCallback.flyResponse(
                false,
                FlyException(
                    applicationContext.getString(R.string.fly_error_invalid_group_jid),
                    799
                ), returnResult
            )
            return
        }

        // The server path needs a network as well as fetchFromServer. With no network, a server
        // request falls through to the local task below instead of failing.
        if (isNetConnected(applicationContext) && fetchFromServer) {
            if (!isNetConnected(applicationContext)) {
                addMessage(
                    returnResult,
                    applicationContext.getString(R.string.fly_no_internet_toast_message)
                )
                groupMembersCallback.flyResponse(
                    false,
                    FlyException(
                        applicationContext.getString(R.string.fly_no_internet_toast_message),
                        800
                    ), returnResult
                )
                return
            }
            // XMPP being down, by contrast, fails the call with 900 rather than falling back to
            // the local list.
            if (!checkXmppConnectivity()) {
                addMessage(
                    returnResult,
                    applicationContext.getString(R.string.fly_chat_server_not_connected)
                )
                groupMembersCallback.flyResponse(
                    false,
                    FlyException(
                        applicationContext.getString(R.string.fly_chat_server_not_connected),
                        900
                    ), returnResult
                )
                return
            }
            GlobalScope.launch(Dispatchers.IO) {
                GetGroupMembersListCoroutine(
                    groupJid,
                    returnResult,
                    groupMembersCallback
                )
            }
        } else {
            // Reads the member list from the local database on the IO dispatcher, with the same
            // map and callback.
            GlobalScope.launch(Dispatchers.IO) {
                GroupMembersListTask(
                    returnResult,
                    groupJid,
                    groupMembersCallback
                )
            }
        }

    }

    /**
     * Get group messages delivered list of users
     * @param messageId mid of message to get group message delivered by whom list
     * @param deliveryListCallback deliveryListCallback holds the data for group messsage delivered by whom
    */
    @JvmStatic
    fun getGroupMessageDeliveredToList(messageId: String, deliveryListCallback: FlyCallback) {
        LogMessage.d("GroupManager", "#group getGroupMessageReadByList messageId => $messageId")
        val returnResult = HashMap<String, Any?>()
        try {
            FlyCore.licenceKeyNotConfiguredAndNotRegisteredException()
        } catch (flyException: FlyException) {
            addMessage(returnResult, flyException.message?:"")
            deliveryListCallback.flyResponse(false, flyException, returnResult)
            return
        }

        if (!ChatManager.validateFeatureAvailability(FeaturesList.GROUP_CHAT)) {
            addMessage(
                returnResult,
                applicationContext.getString(R.string.fly_error_forbidden_exception)
            )
            deliveryListCallback.flyResponse(
                false,
                FlyException(
                    applicationContext.getString(R.string.fly_error_forbidden_exception), 403
                ), returnResult
            )
            return
        }
        // Only an empty id is rejected here. Whether the message exists is left to the background
        // task.
        if (messageId.isEmpty()) {
            val errorMessage = applicationContext.getString(R.string.fly_error_invalid_message_id)
            addMessage(returnResult, errorMessage)
            deliveryListCallback.flyResponse(false, FlyException(errorMessage, 803), returnResult)
            return
        }

        // launch without a dispatcher runs on Dispatchers.Default. The task then answers through
        // deliveryListCallback.
        GlobalScope.launch {
            GroupMessageDeliveredToTask(messageId, deliveryListCallback, returnResult)
        }
    }

    /**
     * Get group messages read  list of users
     * @param messageId mid of message to get group message read by whom
     * @param readListCallback readListCallback holds the data for group messsage read by whom
    */
    @JvmStatic
    fun getGroupMessageReadByList(messageId: String, readListCallback: FlyCallback) {
        LogMessage.d("GroupManager", "#group getGroupMessageReadByList messageId => $messageId")
        val returnResult = HashMap<String, Any?>()
        try {
            FlyCore.licenceKeyNotConfiguredAndNotRegisteredException()
        } catch (flyException: FlyException) {
            addMessage(returnResult, flyException.message?:"")
            readListCallback.flyResponse(false, flyException, returnResult)
            return
        }

        if (!ChatManager.validateFeatureAvailability(FeaturesList.GROUP_CHAT)) {
            addMessage(
                returnResult,
                applicationContext.getString(R.string.fly_error_forbidden_exception)
            )
            readListCallback.flyResponse(
                false,
                FlyException(
                    applicationContext.getString(R.string.fly_error_forbidden_exception), 403
                ), returnResult
            )
            return
        }
        // Only emptiness is checked here. The message-level checks (exists, is a group message,
        // sent by the current user, not recalled) happen later in the internal
        // getGroupMessageReadByList.
        if (messageId.isEmpty()) {
            val errorMessage = applicationContext.getString(R.string.fly_error_invalid_message_id)
            addMessage(returnResult, errorMessage)
            readListCallback.flyResponse(false, FlyException(errorMessage, 803), returnResult)
            return
        }
        // Starts on Dispatchers.Default. The method it forwards to launches again on IO, so the
        // database lookup itself runs there.
        GlobalScope.launch {
            GroupMessageReadByListCoroutine(messageId, readListCallback, returnResult)
        }
    }

    /**
     * Get the latest group details by groupJid
     * @param groupJid user input for the groupJid
     * @param fetchFromServer if true fetch the profile from server, else from local DB
     * @param groupProfileCallback returns the group profile as ProfileDetails
     */
    @JvmStatic
    fun getGroupProfile(
        groupJid: String,
        fetchFromServer: Boolean,
        groupProfileCallback: FlyCallback
    ) {
        LogMessage.d("GroupManager", "#group getGroupProfile groupJid => $groupJid")
        val returnResult = HashMap<String, Any?>()
        try {
            FlyCore.licenceKeyNotConfiguredAndNotRegisteredException()
        } catch (flyException: FlyException) {
            addMessage(returnResult, flyException.message ?: "")
            groupProfileCallback.flyResponse(false, flyException, returnResult)
            return
        }

        if (!ChatManager.validateFeatureAvailability(FeaturesList.GROUP_CHAT)) {
            addMessage(
                returnResult,
                applicationContext.getString(R.string.fly_error_forbidden_exception)
            )
            groupProfileCallback.flyResponse(
                false,
                FlyException(
                    applicationContext.getString(R.string.fly_error_forbidden_exception),
                    403
                ), returnResult
            )
            return
        }
        try {
            // validateGroupJid and the no-network case throw into the catch below, while the XMPP
            // case is reported inline; both produce one failure response.
            validateGroupJid(groupJid)
            if (fetchFromServer) {
                if (!isNetConnected(applicationContext)) throw FlyException(
                    applicationContext.getString(R.string.fly_no_internet_toast_message),
                    800
                )
                if (!checkXmppConnectivity()) {
                    addMessage(
                        returnResult,
                        applicationContext.getString(R.string.fly_chat_server_not_connected)
                    )
                    groupProfileCallback.flyResponse(
                        false,
                        FlyException(
                            applicationContext.getString(R.string.fly_chat_server_not_connected),
                            900
                        ), returnResult
                    )
                    return
                }

                // Server fetch runs on the IO dispatcher and answers later with the same map and
                // callback.
                GlobalScope.launch(Dispatchers.IO) {
                    GetGroupProfileCoroutine(
                        groupJid,
                        returnResult,
                        groupProfileCallback
                    )
                }
            } else {
                // The local path runs on the caller's thread and answers before this method
                // returns, unlike the server path.
                val profileDetails = ContactManager.getProfileDetails(groupJid)
                // A group with no local profile fails with 807 rather than returning an empty
                // result.
                if (profileDetails == null) {
                    val errorMessage =
                        applicationContext.getString(R.string.fly_error_profile_date_not_available)
                    addMessage(
                        returnResult,
                        errorMessage
                    )
                    groupProfileCallback.flyResponse(
                        false,
                        FlyException(
                            errorMessage,
                            807
                        ), returnResult
                    )
                } else {
                    // On success the ProfileDetails object is the map's data entry.
                    addData(returnResult, profileDetails)
                    groupProfileCallback.flyResponse(true, null, returnResult)
                }

            }

        } catch (flyException: FlyException) {
            addMessage(returnResult, flyException.message ?: "")
            groupProfileCallback.flyResponse(false, flyException, returnResult)
            return
        }

    }

    /**
     * Get the string of group user names by groupJid
     * @param groupJid user input for the groupJid
     */
    @JvmStatic
    @Throws(FlyException::class)
    fun getGroupUsersNames(groupJid: String): String {
        // Throws when the feature is off. The jid is not validated, so an unknown group gives an
        // empty list and an empty string.
        if (!ChatManager.validateFeatureAvailability(FeaturesList.GROUP_CHAT)) {
            throw FlyException(
                applicationContext.getString(R.string.fly_error_forbidden_exception),
                403
            )
        }
        // Takes the first ten members in the order GROUP_USER returns them. The current user,
        // matched case-insensitively, becomes You; everyone else gets ContactManager's display
        // name.
        val members = GROUP_USER.getGroupUsers(groupJid).take(10).map { groupUser ->
            if (groupUser.userJid.equals(SharedPreferenceManager.instance.getCurrentUserJid(), true)) {
                "You"
            } else {
                ContactManager.getDisplayName(groupUser.userJid)
            }
        }
        // Joined with a bare comma, so three members give You,Ann,Bob. A group of twelve still
        // shows only ten names, with no marker for the rest.
        return members.joinToString(",")
    }

    /**
     * Get the participants count for the particular group
     * @param groupJid groupJid
     * @return Int count
     */
    @JvmStatic
    @Throws(FlyException::class)
    fun getMembersCountOfGroup(groupJid: String): Int {
        LogMessage.d("GroupManager", "#group getMembersCountOfGroup groupJid => $groupJid")
        if (!ChatManager.validateFeatureAvailability(FeaturesList.GROUP_CHAT)) {
            throw FlyException(
                applicationContext.getString(R.string.fly_error_forbidden_exception),
                403
            )
        }
        // Needs a valid jid format and a group-chat roster row before counting. Both checks throw.
        validateGroupJid(groupJid)
        validateGroupRoster(groupJid)

        val roster = ROSTER.getRoster(groupJid)
        // A pending participant sync is only logged as an error. The count below is still returned
        // from the local group-user table.
        if (roster != null && roster.isParticipantsSyncNeeded) {
            LogMessage.e(
                "GroupManager",
                "${applicationContext.getString(R.string.fly_error_participant_sync_pending)} for group $groupJid"
            )
        }

        return GROUP_USER.getGroupUsersCount(groupJid)
    }

    /**
     * Checks if group roster is available and not offline group
     */
    private fun checkGroupRosterAvailable(roster: Roster?, listener: ChatActionListener): Boolean {
        // Both failures answer the listener and return false. Callers must return at once on false
        // and not answer again.
        if (roster == null) {
            val errorMessage = ResourceHelper.getString(R.string.fly_error_group_info_not_found)
            listener.onResponse(false, errorMessage)
            return false
        }
        // A group whose vcard status equals the localized offline string is rejected. Renaming and
        // image changes are allowed only for groups without that status.
        if(roster.vcard.status == applicationContext.getString(R.string.fly_offline)) {
            val errorMessage = ResourceHelper.getString(R.string.fly_error_offline_group)
            listener.onResponse(false, errorMessage)
            return false
        }
        return true
    }

    /**
     * Creates group update message and adds to recent chat
     */
    private fun insertGroupUpdateMessage(
        groupJid: String, groupName: String, imgUrl: String,
        roster: Roster?
    ) {
        // The text is chosen by comparing with the roster's stored vcard, so the roster passed in
        // must be the one read before any update. A name change takes priority: renaming and
        // changing the image together yields only the name message. Otherwise a non-empty
        // differing image gives the icon-changed text, an empty differing image gives the
        // icon-removed text, and anything else gives an empty string. A null roster or vcard also
        // gives an empty string.
        val notificationMessage = roster?.vcard?.run {
            if (CoreUtils.isDataModified(groupName, (nickName))) {
                String.format(
                    ResourceHelper.getString(R.string.fly_info_group_name_change), "You",
                    (nickName), groupName
                )
            } else if (imgUrl.isNotEmpty() && CoreUtils.isDataModified(imgUrl, (image))) {
                String.format(
                    ResourceHelper.getString(R.string.fly_info_group_icon_change), "You"
                )
            } else if (imgUrl.isEmpty() && CoreUtils.isDataModified(imgUrl, (image))) {
                String.format(
                    ResourceHelper.getString(R.string.fly_info_group_icon_remove), "You"
                )
            } else {
                ""
            }
        } ?: ""
        // With no message text nothing is written: the roster, the message table and the recent
        // chat all stay unchanged.
        if (notificationMessage.isNotEmpty()) {
            val message = Utils.getNotificationMessage(
                groupJid, notificationMessage,
                Utils.getCurrentTime()
            )
            // A Contact with the new name and image is written back as a groupchat roster entry,
            // so later local reads show the offline change.
            val updatedGroup = com.norroria.flycommons.models.Contact().apply {
                jid = groupJid
                nickName = groupName
                image = imgUrl
            }
            ROSTER.insertOrUpdateRoster(updatedGroup, "groupchat")
            // The notification is stored first; the recent chat row then points at its mid and
            // time.
            MESSAGE.insertMessage(message)
            RECENT_CHAT.updateRecentChat(message.mid, message.msgTime, groupJid, 0)
            // Group event listeners are told on the UI thread, after the message is stored.
            runOnUiThread(NotifyGroupMessageAction(message))
        }
    }

    /** Check whether the user is Administrator of group or not
     * @param groupJid Jid user input for the groupJid
     * @param userJid userJid user input for the userJid
     * @return boolean value whether the user is admin or not
     */
    @JvmStatic
    fun isAdmin(groupJid: String, userJid: String): Boolean {
        if (!ChatManager.validateFeatureAvailability(FeaturesList.GROUP_CHAT)) {
            throw FlyException(
                applicationContext.getString(R.string.fly_error_forbidden_exception),
                403
            )
        }
        // Reads only the local group-user table. A user with no row in the group counts as not an
        // admin instead of raising an error.
        val groupUserJid = GROUP_USER.getGroupUser(groupJid, userJid)
        return groupUserJid != null && groupUserJid.isAdmin
    }

    /**
     * Checks the user is member of group or not
     * @param groupJid user input for the groupJid
     * @param participantJid jid of the member to check is member of group or not
     * @return boolean value whether the user is member of group or not
     */
    @JvmStatic
    fun isMemberOfGroup(groupJid: String, participantJid: String): Boolean {
        if (!ChatManager.validateFeatureAvailability(FeaturesList.GROUP_CHAT)) {
            throw FlyException(
                applicationContext.getString(R.string.fly_error_forbidden_exception),
                403
            )
        }
        // Local table only, with no server call; the group jid format is not checked.
        return GROUP_USER.isUserOfGroup(groupJid, participantJid)
    }

    /**
     * Validates the provided groupJid is a valid group Jid or not
     * @param groupJid user input for the groupJid
     * @return boolean value whether the group Jid is valid or not
     */
    @JvmStatic
    fun isValidGroupJid(groupJid: String): Boolean {
        return try {
            // All three conditions must hold: the jid has an @, contains mix., and passes
            // ContactManager's jid check. A jid without mix. fails even if it is otherwise a valid
            // jid.
            groupJid.contains('@')  &&
                    groupJid.contains("mix.") &&
                    ContactManager.isValidJid(groupJid)

        } catch (e: Exception) {
            // Any exception from these checks is logged and the jid is treated as invalid, so this
            // method never throws.
            LogMessage.e("GroupManager", "isValidGroupId: " + e.message)
            false
        }
    }

    /**
     * Returns profile details of provided group member Jid
     */
    private fun getOrFetchProfileDetails(jid: String): ProfileDetails {
        var profileDetails = ContactManager.getProfileDetails(jid)
        // A jid with no profile gets a temporary chat roster entry, and the profile is read again.
        // The second read is asserted non-null, so if the insert yields no profile this throws
        // NullPointerException.
        if (profileDetails == null) {
            UserOperations.insertTempRoster(jid, "chat")
            profileDetails = ContactManager.getProfileDetails(jid)!!
        }
        return profileDetails
    }

    /**
     * Validates group Jid
     * @param groupJid user input for the groupJid
     *
     */
    @Throws(FlyException::class)
    private fun validateGroupJid(groupJid: String) {
        // Format check only; the roster is not consulted. Failure is thrown with 799.
        if (!isValidGroupJid(groupJid)) throw FlyException(
            applicationContext.getString(
                R.string.fly_error_invalid_group_jid
            ), 799
        )
    }

    /**
     * Collects message status details from seen message status to list of message status details
     */
    private fun collectSeenDetails(
        messageStatusDetails: ArrayList<MessageStatusDetail>,
        msgId: String
    ) {
        // Adds one detail per seen-status row, in the order the table returns them. A null or
        // empty seen time becomes an empty string, so no detail carries a null time from here.
        MESSAGE_STATUS.getSeenMsgStatuses(msgId).forEach {
            // A member without a local profile gets a temporary roster entry as a side effect of
            // this lookup.
            val profileDetails = getOrFetchProfileDetails(it.jid)
            messageStatusDetails.add(
                MessageStatusDetail(
                    it.mid, it.jid, MessageStatus.SEEN.INSTANCE,
                    if (it.seenTime.isNullOrEmpty()) "" else it.seenTime, profileDetails
                )
            )
        }
    }

    /**
     * Collects message status details from delivered message status to list of message status details
     */
    private fun collectDeliveredDetails(
        deliveredMsgStatuses: List<MsgStatus>,
        messageStatusDetails: ArrayList<MessageStatusDetail>,
    ) {
        // Unlike the seen list, the received time is passed through unchanged.
        deliveredMsgStatuses.forEach {
            val profileDetails = getOrFetchProfileDetails(it.jid)
            messageStatusDetails.add(
                MessageStatusDetail(
                    it.mid, it.jid, MessageStatus.DELIVERED.INSTANCE,
                    it.receivedTime, profileDetails
                )
            )
        }
    }

    /**
     * Leave group
     * @param groupJid user input for the groupJid
     * @param userJid user input for the userJid
     * @param flyCallback FlyCallback returns response
     */
    @JvmStatic
    fun leaveFromGroup(groupJid: String, userJid: String = "", flyCallback: FlyCallback) {
        LogMessage.d("GroupManager", "#group leaveFromGroup groupJid => $groupJid")
        // An empty userJid means the current user is the one leaving; any other value names the
        // member who leaves.
        val groupJidMember = if (userJid.isEmpty()) Prefs.getUserJID() else userJid
        val returnResult = HashMap<String, Any?>()
        try {
            FlyCore.licenceKeyNotConfiguredAndNotRegisteredException()
        } catch (flyException: FlyException) {
            addMessage(returnResult, flyException.message ?: "")
            flyCallback.flyResponse(false, flyException, returnResult)
            return
        }

        if (!ChatManager.validateFeatureAvailability(FeaturesList.GROUP_CHAT)) {
            addMessage(
                returnResult,
                applicationContext.getString(R.string.fly_error_forbidden_exception)
            )
            flyCallback.flyResponse(
                false,
                FlyException(
                    applicationContext.getString(R.string.fly_error_forbidden_exception), 403
                ), returnResult
            )
            return
        }

        try {
            // For the group jid, only emptiness is checked before validateGroupRoster requires a
            // group-chat roster row. The isValidGroupJid format test is not applied here.
            if (groupJid.isEmpty()) throw FlyException(
                applicationContext.getString(R.string.fly_error_invalid_group_jid),
                803
            )
            validateGroupRoster(groupJid)
            if (!ContactManager.isValidJid(groupJidMember)) throw FlyException(
                ResourceHelper.getString(R.string.fly_error_invalid_jid),
                null,
                799
            )
            // The leaving member must have a row in the group. That row also supplies the admin
            // flag that picks the exit type below.
            val userGroupJid = GROUP_USER.getGroupUser(groupJid, groupJidMember) ?: throw FlyException(
                applicationContext.getString(R.string.fly_error_not_a_member_of_the_group),
                808
            )
            if (!isNetConnected(applicationContext)) throw FlyException(
                applicationContext.getString(R.string.fly_no_internet_toast_message),
                800
            )
            if (!checkXmppConnectivity()) {
                addMessage(
                    returnResult,
                    applicationContext.getString(R.string.fly_chat_server_not_connected)
                )
                flyCallback.flyResponse(
                    false,
                    FlyException(
                        applicationContext.getString(R.string.fly_chat_server_not_connected),
                        900
                    ), returnResult
                )
                return
            }
            // The exit type follows the leaving member's role: an admin sends admin_exit_group and
            // a plain member sends user_exit_group.
            val adminExitFlag = if (userGroupJid.isAdmin) "admin_exit_group" else "user_exit_group"
            // LeaveFromGroupCoroutine forwards to the private leaveFromGroup, which launches again
            // on IO and answers on the main dispatcher.
            GlobalScope.launch(Dispatchers.IO) {
                LeaveFromGroupCoroutine(
                    groupJid,
                    groupJidMember,
                    adminExitFlag,
                    returnResult,
                    flyCallback
                )
            }

        } catch (flyException: FlyException) {
            addMessage(returnResult, flyException.message ?: "")
            flyCallback.flyResponse(false, flyException, returnResult)
            return
        }


    }

    /**
     * Checks the group roster exists and belongs to a group chat
     */
    @Throws(FlyException::class)
    private fun validateGroupRoster(groupJid: String) {
        // Two failures, in order: no roster row (807), then a row that is not flagged as a group
        // chat (799).
        val roster = ROSTER.getRoster(groupJid) ?: throw FlyException(
            applicationContext.getString(R.string.fly_error_profile_date_not_available),
            807
        )
        if (!roster.isGroupChat) throw FlyException(
            applicationContext.getString(R.string.fly_error_not_a_group_jid), 799
        )
    }

    /**
     * Make admin to group
     * @param groupJid user input for the groupJid
     * @param userJid user input for the userJid to add the group Admin
     * @param listener ChatActionListener returns response
     */
    @JvmStatic
    fun makeAdmin(groupJid: String, userJid: String, listener: ChatActionListener) {
        LogMessage.d("GroupManager", "#group#admin makeAdmin groupJid: $groupJid")
        try {
            // Every check throws into the catch, where only the message text reaches the listener.
            // Codes such as 808 and 799 are not passed on.
            FlyCore.licenceKeyNotConfiguredAndNotRegisteredException()
            if (!ChatManager.validateFeatureAvailability(FeaturesList.GROUP_CHAT)) {
                throw FlyException(
                    applicationContext.getString(R.string.fly_error_forbidden_exception),
                    null,
                    808
                )
            }
            if (!isValidGroupJid(groupJid)) throw FlyException(
                ResourceHelper.getString(R.string.fly_error_invalid_group_id), null, 799
            )
            if (!ContactManager.isValidJid(userJid)) throw FlyException(
                ResourceHelper.getString(R.string.fly_error_invalid_jid), null, 799
            )
            // The target must be a member, the current user must be an admin, and the target must
            // not be an admin already. Promoting an existing admin therefore fails before any
            // server call.
            if (!GROUP_USER.isUserOfGroup(groupJid, userJid)) throw FlyException(
                ResourceHelper.getString(R.string.fly_error_not_a_member_of_the_group),
                null,
                808
            )
            if (!isAdmin(groupJid, Prefs.getUserJID())) throw FlyException(
                ResourceHelper.getString(R.string.fly_error_only_admin_can_perform_this_action),
                null,
                808
            )
            if (isAdmin(groupJid, userJid)) throw FlyException(
                ResourceHelper.getString(R.string.fly_error_user_is_already_an_admin),
                null,
                808
            )

        } catch (flyException: FlyException) {
            // If the message is null, toString gives the text null.
            listener.onResponse(false, flyException.message.toString())
            return
        }
        // The server reply decides the answer. On success the listener gets the response's string
        // form; on failure it gets the server's message.
        FlyXMPP.getXMPPController()
            .makeAdmin(groupJid, userJid, object : StanzaResponseListener {
                override fun onFailure(message: String) {
                    listener.onResponse(false, message)
                }

                override fun onSuccess(response: Any?) {
                    listener.onResponse(true, response.toString())
                }

            })
    }

    /**
     * Validates members to add to group
     * Checks its blocked users or members,
     * if any of these checks fails then callback will be trigger accordingly
     */
    private fun validateMembersToAdd(
        groupJid: String,
        newGroupMembersJidList: List<String>, returnResult: HashMap<String, Any?>,
        flyCallback: FlyCallback
    ): Boolean {
        // Fails before looking at members if the group jid format is invalid, reporting 803
        // through the callback.
        if (!isValidGroupJid(groupJid)){
            addMessage(returnResult, applicationContext.getString(R.string.fly_error_invalid_group_jid))
            flyCallback.flyResponse(
                false, FlyException(applicationContext.getString(
                    R.string.fly_error_invalid_group_jid
                ), 803), returnResult)
            return false
        }
        // Members are checked in list order, and the first failure reports only that member and
        // ends the method. For [a, self, b], the call fails on self and b is never checked.
        newGroupMembersJidList.forEach {
            if (!ContactManager.isValidJid(it)){
                addMessage(returnResult, applicationContext.getString(R.string.fly_error_invalid_jid))
                flyCallback.flyResponse(
                    false, FlyException(applicationContext.getString(
                        R.string.fly_error_invalid_jid
                    ) + " "+it, 799), returnResult)
                return false
            }
            // Compared with ==, so only an exact match with the stored user jid counts as adding
            // yourself.
            if (Prefs.getUserJID() == it) {
                addMessage(returnResult, applicationContext.getString(R.string.fly_error_cannot_add_yourself_in_group))
                flyCallback.flyResponse(
                    false, FlyException(applicationContext.getString(
                        R.string.fly_error_cannot_add_yourself_in_group
                    ), 808), returnResult)
                return false
            }
            // A jid already in the local group-user table fails with 808, and its jid is appended
            // to the exception text.
            if (GROUP_USER.isUserOfGroup(groupJid, it)) {
                addMessage(returnResult, applicationContext.getString(R.string.fly_error_already_a_member_in_the_group))
                flyCallback.flyResponse(
                    false, FlyException(applicationContext.getString(
                        R.string.fly_error_already_a_member_in_the_group
                    ) + " $it", 808), returnResult)
                return false
            }
            // The blocked check applies only to jids with a local profile. A jid with no profile
            // passes it.
            val profileDetails = ContactManager.getProfileDetails(it)
            if (profileDetails != null && (profileDetails.isBlocked || profileDetails.isBlockedMe)) {
                addMessage(
                    returnResult,
                    applicationContext.getString(R.string.fly_error_user_is_blocked)
                )
                flyCallback.flyResponse(
                    false, FlyException(
                        applicationContext.getString(
                            R.string.fly_error_user_is_blocked
                        ) + "user jid => $it", 808
                    ), returnResult
                )
                return false
            }
        }
        return true
    }

    /**
     * Validates removing group member
     */
    @Throws(FlyException::class)
    private fun validateMemberRemoval(
        groupJid: String,
        userJid: String
    ) {
        validateGroupJid(groupJid)
        // Emptiness is tested first, so ContactManager.isValidJid is never called with an empty
        // string.
        if (userJid.isEmpty() || !ContactManager.isValidJid(userJid))
            throw FlyException(
                applicationContext.getString(R.string.fly_error_invalid_jid),
                803
            )
        // Removing yourself is rejected with 799; the current user leaves through leaveFromGroup.
        if (Prefs.getUserJID() == userJid) throw FlyException(
            applicationContext.getString(R.string.fly_error_cannot_remove_yourself_from_group),
            799
        )
    }

    /**
     * Removing group profile image, will update with empty values
     * @param groupJid jid of the group to remove group profile image
     * @param listener Return status through this listener
     */
    @JvmStatic
    fun removeGroupProfileImage(groupJid: String, listener: ChatActionListener) {
        LogMessage.d("GroupManager", "#group removeGroupProfileImage groupJid: $groupJid")
        try {
            FlyCore.licenceKeyNotConfiguredAndNotRegisteredException()
        } catch (flyException: FlyException) {
            listener.onResponse(false, flyException.message.toString())
            return
        }
        if (!ChatManager.validateFeatureAvailability(FeaturesList.GROUP_CHAT)) {
            val errorMessage =
                applicationContext.getString(R.string.fly_error_forbidden_exception)
            listener.onResponse(false, errorMessage)
            return
        }
        if (!isValidGroupJid(groupJid)) {
            val errorMessage =
                applicationContext.getString(R.string.fly_error_invalid_group_jid)
            listener.onResponse(false, errorMessage)
            return
        }
        // The roster must exist and must not be an offline group. checkGroupRosterAvailable
        // answers the listener itself when it fails.
        val roster = ROSTER.getRoster(groupJid)
        if (!checkGroupRosterAvailable(roster, listener)) return
        // Keeps the current name and sends both the image and the thumbnail empty. That is how the
        // image is removed on both the online and offline paths.
        val groupName = roster?.vcard?.nickName ?: emptyStringFE()
        updateGroupInfo(
            groupJid, groupName, emptyStringFE(), emptyStringFE(), listener
        )
    }

    /**
     * Remove member from group
     * @param groupJid user input for the groupJid
     * @param removingGroupMemberJid user input for the userJid
     * @param removeMemberCallback FlyCallback returns response
     */
    @JvmStatic
    fun removeMemberFromGroup(
        groupJid: String,
        removingGroupMemberJid: String,
        removeMemberCallback: FlyCallback
    ) {
        LogMessage.d(
            "GroupManager",
            "#group removeMemberFromGroup groupJid => $groupJid removingGroupMemberJid => $removingGroupMemberJid"
        )
        val returnResult = HashMap<String, Any?>()
        try {
            FlyCore.licenceKeyNotConfiguredAndNotRegisteredException()
        } catch (flyException: FlyException) {
            addMessage(returnResult, flyException.message?:"")
            removeMemberCallback.flyResponse(false, flyException, returnResult)
            return
        }

        if (!ChatManager.validateFeatureAvailability(FeaturesList.GROUP_CHAT)) {
            addMessage(
                returnResult,
                applicationContext.getString(R.string.fly_error_forbidden_exception)
            )
            removeMemberCallback.flyResponse(
                false,
                FlyException(
                    applicationContext.getString(R.string.fly_error_forbidden_exception), 403
                ), returnResult
            )
            return
        }

        try {
            // Throws for an invalid group jid, an invalid or empty member jid, or the current
            // user's own jid.
            validateMemberRemoval(groupJid, removingGroupMemberJid)
            val roster = ROSTER.getRoster(groupJid) ?: throw FlyException(
                applicationContext.getString(R.string.fly_error_profile_date_not_available),
                807
            )
            if (!roster.isGroupChat) throw FlyException(
                applicationContext.getString(R.string.fly_error_not_a_group_jid),
                799
            )

            // Both the acting user and the member being removed need rows in the group, and the
            // acting user must be an admin.
            val userJid =
                GROUP_USER.getGroupUser(groupJid, Prefs.getUserJID()) ?: throw FlyException(
                    applicationContext.getString(R.string.fly_error_cannot_perform_add_or_remove_action),
                    808
                )
            val removingGroupMUserJid =
                GROUP_USER.getGroupUser(groupJid, removingGroupMemberJid) ?: throw FlyException(
                    applicationContext.getString(R.string.fly_error_not_a_member_of_the_group),
                    808
                )
            if (!userJid.isAdmin) throw FlyException(
                applicationContext.getString(R.string.fly_error_only_admin_can_perform_this_action),
                808
            )

            if (removingGroupMUserJid.isAdmin && !userJid.isAdmin) throw FlyException(
                applicationContext.getString(R.string.fly_error_only_admin_can_perform_this_action),
                808
            )

            // Any FlyException from this call is caught below like the other checks and answered
            // through removeMemberCallback.
            FlyCore.throwNoInternetException()
            // The removal type follows the target's role: admin_remove_admin for an admin target,
            // admin_remove_participant otherwise.
            val admin_remove_flag = if (removingGroupMUserJid.isAdmin) "admin_remove_admin"
            else "admin_remove_participant"
            if (!checkXmppConnectivity()) {
                addMessage(
                    returnResult,
                    applicationContext.getString(R.string.fly_chat_server_not_connected)
                )
                removeMemberCallback.flyResponse(
                    false,
                    FlyException(
                        applicationContext.getString(R.string.fly_chat_server_not_connected),
                        900
                    ), returnResult
                )
                return
            }
            // Runs the XMPP removal on IO. The private removeMemberFromGroup answers on the main
            // dispatcher.
            GlobalScope.launch(Dispatchers.IO) {
                RemoveMemberFromGroupCoroutine(
                    groupJid,
                    removingGroupMemberJid,
                    admin_remove_flag,
                    returnResult,
                    removeMemberCallback
                )
            }

        } catch (flyException: FlyException) {
            addMessage(returnResult, flyException.message ?: "")
            removeMemberCallback.flyResponse(false, flyException, returnResult)
            return
        }


    }

    /**
     * Revoke admin to group
     * @param groupJid user input for the groupJid
     * @param revokeAdminJid user input for the userJid to remove the group Admin
     * @param listener ChatActionListener returns response
     */
    @JvmStatic
    fun revokeAdmin(groupJid: String, revokeAdminJid: String, listener: ChatActionListener) {
        LogMessage.d("GroupManager", "#group#admin revokeAdmin groupJid: $groupJid")
        try {
            FlyCore.licenceKeyNotConfiguredAndNotRegisteredException()
            if (!ChatManager.validateFeatureAvailability(FeaturesList.GROUP_CHAT)) {
                throw FlyException(
                    applicationContext.getString(R.string.fly_error_forbidden_exception),
                    null,
                    808
                )
            }
            if (!isValidGroupJid(groupJid)) throw FlyException(
                ResourceHelper.getString(R.string.fly_error_invalid_group_id), null, 799
            )
            if (!ContactManager.isValidJid(revokeAdminJid)) throw FlyException(
                ResourceHelper.getString(R.string.fly_error_invalid_jid), null, 799
            )
            if (!GROUP_USER.isUserOfGroup(groupJid, revokeAdminJid)) throw FlyException(
                ResourceHelper.getString(R.string.fly_error_not_a_member_of_the_group),
                null,
                808
            )
            // Mirrors makeAdmin's checks except the last: here the target must currently be an
            // admin, or the call fails with 808.
            if (!isAdmin(groupJid, Prefs.getUserJID())) throw FlyException(
                ResourceHelper.getString(R.string.fly_error_only_admin_can_perform_this_action),
                null,
                808
            )
            if (!isAdmin(groupJid, revokeAdminJid)) throw FlyException(
                ResourceHelper.getString(R.string.fly_error_user_is_not_an_admin),
                null,
                808
            )

        } catch (flyException: FlyException) {
            listener.onResponse(false, flyException.message.toString())
            return
        }
        // Responds with the server result: on success the response's string form, on failure the
        // server's message.
        FlyXMPP.getXMPPController()
            .revokeAdmin(groupJid, revokeAdminJid, object : StanzaResponseListener {
                override fun onFailure(message: String) {
                    listener.onResponse(false, message)
                }

                override fun onSuccess(response: Any?) {
                    listener.onResponse(true, response.toString())
                }

            })
    }

    /**
     * Set NameHelper to retrieve full name of users
     * @param helper Provide full name of users to display
     */
    @JvmStatic
    fun setNameHelper(helper: NameHelper) {
        // The helper is handed to ChatManager; this object keeps no copy.
        ChatManager.setNameHelper(helper)
    }

    /**
     * Update group mute status
     * @param jid groupJid for which mute status needs to be changed
     * @param isMuted true to mute group else false
     */
    @JvmStatic
    fun updateGroupMuteStatus(jid: String, isMuted: Boolean) {
        // Throws on every failure; there is no callback. Only the jid format is checked.
        if (!ChatManager.validateFeatureAvailability(FeaturesList.GROUP_CHAT)) {
            throw FlyException(
                applicationContext.getString(R.string.fly_error_forbidden_exception),
                403
            )
        }
        if (!isValidGroupJid(jid)) {
            LogMessage.e("GroupManager", "updateGroupMuteStatus - invalid group jid: $jid")
            throw FlyException(
                ResourceHelper.getString(R.string.fly_error_not_a_group_jid),
                799
            )
        }
        // Writes the mute option straight to the local roster, with no server call.
        ROSTER.updateUserMuteOption(jid, isMuted)
    }

    /**
     * Update group name, will update with existing values if other values are empty
     * @param groupJid jid of the group
     * @param groupName name to update
     * @param listener Return status through this listener
     */
    @JvmStatic
    fun updateGroupName(
        groupJid: String,
        groupName: String, listener: ChatActionListener
    ) {
        LogMessage.d("GroupManager",
            "#group updateGroupName groupJid: $groupJid groupName: $groupName"
        )
        try {
            FlyCore.licenceKeyNotConfiguredAndNotRegisteredException()
        } catch (flyException: FlyException) {
            listener.onResponse(false, flyException.message.toString())
            return
        }
        if (!ChatManager.validateFeatureAvailability(FeaturesList.GROUP_CHAT)) {
            val errorMessage =
                applicationContext.getString(R.string.fly_error_forbidden_exception)
            listener.onResponse(false, errorMessage)
            return
        }
        try {
            // Both argument failures are thrown and caught just below, so they reach the listener
            // as text only.
            if (!isValidGroupJid(groupJid)) {
                throw FlyException(
                    ResourceHelper.getString(R.string.fly_error_invalid_group_jid),
                    null,
                    799
                )
            }
            if (groupName.isEmpty()) {
                throw FlyException(
                    ResourceHelper.getString(R.string.fly_error_empty_profile_name),
                    null,
                    803
                )
            }
        } catch (e: Exception) {
            listener.onResponse(false, e.message ?: "")
            return
        }
        val roster = ROSTER.getRoster(groupJid)
        // Rejects a missing roster or an offline-created group before any update is attempted.
        if (!checkGroupRosterAvailable(roster, listener)) return
        // The existing image and thumbnail are resent unchanged, so only the name differs in the
        // update.
        val groupImage = roster?.vcard?.image ?: emptyStringFE()
        val groupThumbImage = roster?.vcard?.thumbImage ?: emptyStringFE()
        updateGroupInfo(
            groupJid, groupName, groupImage, groupThumbImage, listener
        )
    }

    /**
     * Update group profile, will update with existing values if other values are empty
     * @param groupJid jid of the group to update group profile image
     * @param groupProfileImageUrl image url to update profile image
     * @param listener Return status through this listener
     */
    @JvmStatic
    fun updateGroupProfileImage(
        groupJid: String, groupProfileImageUrl: String, listener: ChatActionListener
    ) {
        LogMessage.d(
            "GroupManager",
            "#group updateGroupProfile groupJid: $groupJid profile image url: $groupProfileImageUrl"
        )
        try {
            FlyCore.licenceKeyNotConfiguredAndNotRegisteredException()
        } catch (flyException: FlyException) {
            listener.onResponse(false, flyException.message.toString())
            return
        }
        if (!ChatManager.validateFeatureAvailability(FeaturesList.GROUP_CHAT)) {
            val errorMessage =
                applicationContext.getString(R.string.fly_error_forbidden_exception)
            listener.onResponse(false, errorMessage)
            return
        }
        try {
            if (!isValidGroupJid(groupJid)) {
                throw FlyException(
                    ResourceHelper.getString(R.string.fly_error_invalid_group_jid),
                    null,
                    799
                )
            }
            // An empty url is rejected here. Removing the image goes through
            // removeGroupProfileImage instead.
            if (groupProfileImageUrl.isEmpty()) {
                throw FlyException(
                    ResourceHelper.getString(R.string.fly_error_empty_profile_image),
                    null,
                    803
                )
            }
        } catch (e: Exception) {
            listener.onResponse(false, e.message ?: "")
            return
        }
        val roster = ROSTER.getRoster(groupJid)
        if (!checkGroupRosterAvailable(roster, listener)) return
        // The current name and the existing thumbnail are kept alongside the new image url.
        val groupName = roster?.vcard?.nickName ?: emptyStringFE()
        val groupThumbImage = roster?.vcard?.thumbImage ?: emptyStringFE()
        updateGroupInfo(
            groupJid, groupName, groupProfileImageUrl, groupThumbImage, listener
        )
    }

    /**
     * Returns profile details of the group members
     * @param groupJid user input for the groupJid
     * @return ProfileDetailsList
     */
    internal fun getGroupParticipantsProfile(groupJid: String): List<ProfileDetails> {
        return mutableListOf<ProfileDetails>().apply {
            // Builds one entry per group-user row. The current user's entry comes from the profile
            // stored in preferences, not from the contact store.
            GROUP_USER.getGroupUsers(groupJid).forEach { groupUser ->
                if (groupUser.userJid == Prefs.getUserJID()) {
                    val myProfileDetails: Profile = ContactManager.getMyProfileFromPreference()
                    val pd = ProfileDetails().apply {
                        jid = groupUser.userJid
                        image = myProfileDetails.image
                        nickName = myProfileDetails.nickName
                        name = myProfileDetails.nickName
                        email = myProfileDetails.email
                        status = myProfileDetails.status
                        groupAdmin = groupUser.isAdmin
                    }
                    add(pd)
                } else {
                    // Other members with no local profile are skipped, so this list can be shorter
                    // than getMembersCountOfGroup.
                    val profileDetails = ContactManager.getProfileDetails(groupUser.userJid)
                    profileDetails?.let {
                        // The admin flag from the group-user row is set on the ProfileDetails
                        // before it is added.
                        it.groupAdmin = groupUser.isAdmin
                        add(it)
                    }
                }
            }
        }
    }

    /**
     * Return ProfileDetailsList of all groups from local DB
     */
    internal fun getGroupsProfilesFromDB(): List<ProfileDetails> {
        return mutableListOf<ProfileDetails>().apply {
            // Every group roster must have a profile. The !! makes a group without one throw
            // NullPointerException and ends the whole list.
            ROSTER.getGroupRosters().forEach {
                add(ContactManager.getProfileDetails(it.jid)!!)
            }
        }
    }

    /**
     * Retrieves list of contacts as profile details that can be added to the group
     * Filter contact list by blocked users and returns contacts list that can be added to the group
     */
    @Throws(FlyException::class)
    fun getUsersListToAddMembersInNewGroup(): List<ProfileDetails> {
        LogMessage.d(ChatManager.TAG, "#group getUsersListToAddMembersInNewGroup")
        if (!ChatManager.validateFeatureAvailability(FeaturesList.GROUP_CHAT)) {
            throw FlyException(
                applicationContext.getString(R.string.fly_error_forbidden_exception),
                403
            )
        }

        return mutableListOf<ProfileDetails>().apply {
            // Drops contacts the user has blocked and contacts who have blocked the user, and
            // keeps the rest in roster order.
            FlyCore.getRosterListAsProfileDetailsList().forEach {
                when {
                    it.isBlocked -> {}
                    it.isBlockedMe -> {}
                    else -> add(it)
                }
            }
        }
    }

    /**
     * Retrieves list of contacts as profile details that can be added to the group
     * Filter contact list by blocked users and existing group members and
     * returns contacts list that can be added to the group
     * @param groupJid user input for group Jid
     */
    @Throws(FlyException::class)
    fun getUsersListToAddMembersInOldGroup(groupJid: String): List<ProfileDetails> {
        LogMessage.d(ChatManager.TAG, "#group getUsersListToAddMembersInOldGroup: groupJid =>  $groupJid")
        if (!ChatManager.validateFeatureAvailability(FeaturesList.GROUP_CHAT)) {
            throw FlyException(
                applicationContext.getString(R.string.fly_error_forbidden_exception),
                403
            )
        }
        validateGroupJid(groupJid)
        val roster = ROSTER.getRoster(groupJid) ?: throw FlyException(
            applicationContext.getString(
                R.string.fly_error_profile_date_not_available
            ), 807
        )
        if (!roster.isGroupChat) throw FlyException(
            applicationContext.getString(R.string.fly_error_not_a_group_jid), 799
        )

        return mutableListOf<ProfileDetails>().apply {

            // The member list is built once before the loop. A contact is kept only if it has not
            // blocked the user and its jid is not among the members. Unlike the new-group list,
            // only isBlockedMe is checked here.
            val groupUserList = getGroupParticipantsProfile(groupJid)
            FlyCore.getRosterListAsProfileDetailsList().forEach { profile ->
                if (!profile.isBlockedMe) {
                    when {
                        groupUserList.find { it.jid == profile.jid } != null -> {}
                        else -> add(profile)
                    }
                }
            }
        }
    }

    /**
     * Update group name, profile image and profile thumb image
     * @param groupJid jid of the group
     * @param groupName name of the group
     * @param imgUrl profile image of the group
     * @param thumbImage thumbnail profile image of the group
     * @param listener Return status through this listener
     */
    internal fun updateGroupInfo(
        groupJid: String, groupName: String, imgUrl: String, thumbImage: String,
        listener: ChatActionListener
    ) {
        LogMessage.d(
            "GroupManager",
            "#group updateGroupInfo groupJid: $groupJid groupName: $groupName"
        )
        // Only the device network is checked here, not the XMPP session.
        if (isNetConnected(applicationContext)) {
            val profile = Profile().apply {
                jid = groupJid
                nickName = groupName
                image = imgUrl
                this.thumbImage = thumbImage
            }
            // UpdateGroupInfoCallback wraps the listener in an UpdateGroupInfoListener, which
            // answers with fixed text.
            FlyXMPP.getXMPPController()
                .setGroupInfo(profile, UpdateGroupInfoCallback(listener))
        } else {
            // Read before the offline writes, so insertGroupUpdateMessage compares against the old
            // name and image before it overwrites the roster.
            val roster = ROSTER.getRoster(groupJid)
            // The boolean is true unless imgUrl starts with the local storage prefix. For
            // /storage/emulated/0/g.jpg it is false; for an uploaded file token it is true.
            OFFLINE_ACTION.insertOfflineUpdateGroupInfo(
                groupJid, groupName.returnEmptyIfNull(), imgUrl.returnEmptyIfNull(),
                !imgUrl.startsWith("/storage/emulated/"),
                "com.contus.group.info.update"
            )
            insertGroupUpdateMessage(
                groupJid, groupName, imgUrl.returnEmptyIfNull(),
                roster
            )
            // The listener is told success with the saved-locally text, on the UI thread, although
            // no server call was made.
            runOnUiThread(SavedLocallyCallback(listener))
        }
    }

    /**
     * Creates the group, uploading the locally stored group image first when the file still exists
     */
    internal fun validateImageFileAndCreateGroup(
        createGroupModel: CreateGroupModel,
        flyCallback: FlyCallback
    ) {
        // A stored local path is used only if the file still exists. The File overload of
        // createGroup then uploads it and creates the group under the stored groupId. A missing
        // file, or an image that is already a token or empty, goes straight to createGroupIQCall
        // with the model unchanged.
        if (createGroupModel.groupProfileImage.startsWith("/storage/emulated/")) {
            val imageFile = File(createGroupModel.groupProfileImage)
            if (imageFile.exists()) {
                createGroup(
                    createGroupModel.groupName, createGroupModel.groupMembers,
                    imageFile, flyCallback, createGroupModel.groupId
                )
                return
            }
        }
        createGroupIQCall(createGroupModel, flyCallback)
    }


    /**
     * Create group or offline group
     * @param groupName Name of group need to be created
     * @param groupMembersJID List of users to be added to group
     * @param groupImageFile image file of the group, uploaded before creating the group
     * @param flyCallback Callback
     * @param groupId groupId of the group created online
     */
    @JvmStatic
    fun createGroup(
        groupName: String,
        groupMembersJID: List<String>,
        groupImageFile: File?,
        flyCallback: FlyCallback,
        groupId: String? = null
    ) {
        LogMessage.d(
            "GroupManager",
            "#group createGroup groupName => $groupName groupImageFile => ${groupImageFile?.absolutePath ?: emptyStringFE()} groupMembersJID => $groupMembersJID"
        )
        val returnResult = HashMap<String, Any?>()

        try {
            FlyCore.licenceKeyNotConfiguredAndNotRegisteredException()
            checkGroupFeatureAvailable()
            validateGroupName(groupName)
            validateGroupMembers(groupMembersJID)
        } catch (flyException: FlyException) {
            addMessage(returnResult, flyException.message ?: "")
            flyCallback.flyResponse(false, flyException, returnResult)
            return
        }


        // Online requires both network and XMPP. Otherwise the group is saved offline with the
        // file's path.
        if (isNetConnected(applicationContext) && checkXmppConnectivity()) {
            if(groupImageFile != null){
                // Online, a file that does not exist fails at once with 799.
                if(!groupImageFile.exists()){
                    val errorMessage =
                        applicationContext.getString(R.string.fly_file_not_available)
                    addMessage(
                        returnResult,
                        errorMessage
                    )
                    flyCallback.flyResponse(
                        false, FlyException(errorMessage,
                            799), returnResult)
                    return
                }
                // Uploads first. On success, the returned fileToken goes to the String overload of
                // createGroup, which runs validation and the online choice again. A connection
                // lost during the upload therefore ends in an offline save that keeps the token.
                FlyNetwork.uploadProfilePicture(groupImageFile, object : FlyCallback{
                    override fun flyResponse(
                        isSuccess: Boolean,
                        throwable: Throwable?,
                        response: HashMap<String, Any?>
                    ) {
                        if(isSuccess){
                            val data = getData(response) as Data
                            createGroup(groupName,groupMembersJID,data.fileToken,flyCallback,groupId)
                        }
                        else flyCallback.flyResponse(false,throwable, response)
                    }

                })
            }else{
                // With no image, the String overload runs with an empty image.
                createGroup(groupName,groupMembersJID,emptyStringFE(),flyCallback,groupId)
            }
        } else {
            // Offline, there is no upload and no existence check. A new id is built from the time
            // and the user's id, and the file's absolute path is stored as the image so
            // validateImageFileAndCreateGroup can upload it later.
            val offlineGroupId =
                System.currentTimeMillis()
                    .toString() + Utils.getIdFromJid(Prefs.getUserJID())
            val createGroupModel = CreateGroupModel()
            createGroupModel.groupId = offlineGroupId
            createGroupModel.groupProfileImage = groupImageFile?.absolutePath ?: emptyStringFE()
            createGroupModel.groupName = groupName
            createGroupModel.groupMembers = groupMembersJID
            createOfflineGroup(createGroupModel, flyCallback)
        }
    }
    /**
     * Update group profile, will update with existing values if other values are empty
     * @param groupJid jid of the group to update group profile image
     * @param groupProfileImageFile image file to update profile image
     * @param listener Return status through this listener
     */
    @JvmStatic
    fun updateGroupProfileImage(
        groupJid: String, groupProfileImageFile: File, listener: ChatActionListener
    ) {
        LogMessage.d(
            "GroupManager",
            "#group updateGroupProfile groupJid: $groupJid profile image url: ${groupProfileImageFile.absolutePath}"
        )
        try {
            FlyCore.licenceKeyNotConfiguredAndNotRegisteredException()
        } catch (flyException: FlyException) {
            listener.onResponse(false, flyException.message.toString())
            return
        }
        if (!ChatManager.validateFeatureAvailability(FeaturesList.GROUP_CHAT)) {
            val errorMessage =
                applicationContext.getString(R.string.fly_error_forbidden_exception)
            listener.onResponse(false, errorMessage)
            return
        }
        // Unlike the checks above, an invalid jid and a missing file are thrown to the caller, not
        // sent to the listener.
        if (!isValidGroupJid(groupJid)) {
            throw FlyException(
                ResourceHelper.getString(R.string.fly_error_invalid_group_jid),
                null,
                799
            )
        }

        if (!groupProfileImageFile.exists()) {
            throw FlyException(ResourceHelper.getString(R.string.fly_error_group_profile_image_not_found), null, 799)
        }

        // A missing roster or an offline-created group is answered through the listener before any
        // upload.
        val roster = ROSTER.getRoster(groupJid)
        if(!checkGroupRosterAvailable(roster, listener)) return

        if(isNetConnected(applicationContext)){
            // The image is resized before upload. If resizing returns null, the original file is
            // uploaded instead.
            val imageFile = ImageCompressor.resizeImageFile(groupProfileImageFile,applicationContext)
            FlyNetwork.uploadProfilePicture(imageFile?:groupProfileImageFile, object : FlyCallback {
                override fun flyResponse(
                    isSuccess: Boolean,
                    throwable: Throwable?,
                    response: HashMap<String, Any?>
                ) {
                    if(isSuccess){
                        val data = getData(response) as Data
                        // A missing thumbnail token becomes an empty string. The name comes from
                        // the roster read before the upload started.
                        val groupThumbImage = data.fileTokenThumb ?: ""
                        val groupName = roster?.vcard?.nickName ?: emptyStringFE()
                        updateGroupInfo(groupJid, groupName,data.fileToken, groupThumbImage, listener)
                    }else{
                        // Upload failure is reported with fixed text; the throwable and the
                        // response are not passed on.
                        val errorMessage = ResourceHelper.getString(R.string.fly_error_profile_upload_api_failure)
                        listener.onResponse(false, errorMessage)
                    }
                }

            })
        }else{
            // Offline, the local absolute path becomes the image, and updateGroupInfo saves it as
            // a pending local-file update.
            val groupName = roster?.vcard?.nickName ?: emptyStringFE()
            val groupThumbImage = roster?.vcard?.thumbImage ?: emptyStringFE()
            updateGroupInfo(
                groupJid, groupName,  groupProfileImageFile.absolutePath, groupThumbImage, listener
            )
        }

    }

    // region GroupMessageReadBy
    internal fun getGroupMessageReadByList(
        messageId: String, callback: FlyCallback, map: HashMap<String, Any?>
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            // The checks run in order, and each failure answers on the main dispatcher: missing
            // message (807), not a group message (799), not sent by the current user (807),
            // recalled (807).
            val msg = FlyDatabaseManager.MESSAGE.getMessage(messageId)
            if (msg == null) {
                GlobalScope.launch(Dispatchers.Main.immediate) {
                    callback.flyResponse(
                        false,
                        FlyException(
                            ChatManager.applicationContext
                                .getString(R.string.fly_error_message_not_available),
                            807
                        ),
                        map
                    )
                }
            } else if (!msg.isGroupMessage()) {
                GlobalScope.launch(Dispatchers.Main.immediate) {
                    callback.flyResponse(
                        false,
                        FlyException(
                            ChatManager.applicationContext
                                .getString(R.string.fly_error_not_a_group_message_id),
                            799
                        ),
                        map
                    )
                }
            } else if (msg.groupChatSender != Prefs.getUserJID()) {
                GlobalScope.launch(Dispatchers.Main.immediate) {
                    callback.flyResponse(
                        false,
                        FlyException(
                            ChatManager.applicationContext
                                .getString(R.string.fly_error_message_status_info),
                            807
                        ),
                        map
                    )
                }
            } else if (msg.isRecalled) {
                GlobalScope.launch(Dispatchers.Main.immediate) {
                    callback.flyResponse(
                        false,
                        FlyException(
                            ChatManager.applicationContext
                                .getString(R.string.fly_error_message_was_recalled),
                            807
                        ),
                        map
                    )
                }
            } else {
                // Fills the list with the users who have read the message
                val userList = ArrayList<MessageStatusDetail>()
                // Built from the seen statuses only, so recipients with delivered-only status are
                // not in this list.
                collectMessageReadByList(userList, messageId)
                // The list becomes the map's data entry before the success answer.
                FlyExtensions.addData(map, userList)
                GlobalScope.launch(Dispatchers.Main.immediate) {
                    callback.flyResponse(true, null, map)
                }
            }
        }
    }
    // endregion

    // region Leave, remove participant and send group messages
    class NotifyGroupMessageAction(private val message: Message) : () -> Unit {
        /**
         * Runs through runOnUiThread. It converts the stored message to a chat message model for
         * the group events listener, and does nothing when no listener is set.
         */
        override fun invoke() {
            (ChatEventsManager.groupEventsListener)?.onGroupNotificationMessage(
                FlyMessenger.convertMessageToChatMessageModel(message)
            )
        }
    }

    /**
     * Sends the exit request on IO with the given exit type. The listener passed to the XMPP
     * controller decides the single response.
     */
    private fun leaveFromGroup(
        groupJid: String,
        userJid: String,
        admin: String,
        map: HashMap<String, Any?>,
        callback: FlyCallback
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            FlyXMPP.getXMPPController().exitParticipantFromGroup(
                groupJid,
                userJid,
                admin,
                object : StanzaResponseListener {

                    override fun onSuccess(success: Any?) {
                        // The success payload is asserted to be a non-null String and becomes the
                        // map's data.
                        FlyExtensions.addData(map, success!! as String)
                        // After a successful exit, the participant-sync and roster-sync flags for
                        // the group are cleared.
                        GroupOperations.disableParticipantsSyncedNeeded(groupJid)
                        UserOperations.disableRosterSync(groupJid)
                        FlyExtensions.addMessage(map, "Left from group jid => $success")
                        GlobalScope.launch(Dispatchers.Main.immediate) {
                            callback.flyResponse(true, null, map)
                        }
                    }

                    // A server failure is answered with code 801, and its text appears both in the
                    // map and in the exception.
                    override fun onFailure(failure: String) {
                        FlyExtensions.addMessage(map, failure)
                        GlobalScope.launch(Dispatchers.Main.immediate) {
                            callback.flyResponse(false, FlyException(failure, 801), map)
                        }
                    }
                })
        }
    }

    /**
     * Sends the removal request on IO. The XMPP listener below answers on the main dispatcher.
     */
    private fun removeMemberFromGroup(
        mGroupJid: String,
        mMemberJid: String,
        mAdmin: String,
        map: HashMap<String, Any?>,
        callback: FlyCallback
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            FlyXMPP.getXMPPController().removeParticipant(
                mGroupJid,
                mMemberJid,
                mAdmin,
                object : StanzaResponseListener {

                    override fun onSuccess(t: Any?) {
                        // Here the success text goes into the map's message entry, not its data as
                        // in leaveFromGroup, and it is asserted to be a non-null String.
                        FlyExtensions.addMessage(map, t!! as String)
                        GlobalScope.launch(Dispatchers.Main.immediate) {
                            callback.flyResponse(true, null, map)
                        }
                    }

                    override fun onFailure(error: String) {
                        FlyExtensions.addMessage(map, error)
                        GlobalScope.launch(Dispatchers.Main.immediate) {
                            callback.flyResponse(false, FlyException(error, 801), map)
                        }
                    }
                }
            )
        }
    }

    // endregion

    // region Update Group Info
    class UpdateGroupInfoListener(private val chatActionListener: ChatActionListener) :
        StanzaResponseListener {
        /**
         * The payload is ignored. The listener always gets true with the text success.
         */
        override fun onSuccess(success: Any?) {
            FlyExtensions.runOnUiThread {
                chatActionListener.onResponse(true, "success")
            }
        }

        /**
         * The server's failure text is replaced by the fixed text xmpp failure.
         */
        override fun onFailure(failure: String) {
            FlyExtensions.runOnUiThread {
                chatActionListener.onResponse(false, "xmpp failure")
            }
        }

    }

    class SavedLocallyCallback(private val chatActionListener: ChatActionListener): () -> Unit{
        override fun invoke() {
            val message = ResourceHelper.getString(R.string.fly_info_update_saved_locally)
            // The saved-locally string is asserted non-null before it reaches the listener with
            // true.
            chatActionListener.onResponse(true, message!!)
        }

    }
    // endregion

    // region Names the calls above use for the tasks and listeners that carry them out
    @Suppress("UNCHECKED_CAST")
    private fun HashMap<String, Any?>.asResultMap() = this as HashMap<String, Any>

    /**
     * Each forwarder below keeps the name the calls above use and passes the same map through
     * asResultMap. That is an unchecked cast of the same object: nothing is copied, and null
     * values can still be present despite the non-null value type.
     */
    private fun DeleteGroupCoroutine(groupJid: String, map: HashMap<String, Any?>, callback: FlyCallback) =
        deleteGroupTask(groupJid, map.asResultMap(), callback)

    private fun GetAllGroupsCoroutine(map: HashMap<String, Any?>, callback: FlyCallback) =
        getAllGroupsTask(map.asResultMap(), callback)

    private fun GetAllGroupsProfilesTask(map: HashMap<String, Any?>, callback: FlyCallback) =
        getAllGroupsProfilesTask(map.asResultMap(), callback)

    private fun GetGroupMembersListCoroutine(groupJid: String, map: HashMap<String, Any?>, callback: FlyCallback) =
        getGroupMembersTask(groupJid, map.asResultMap(), callback)

    private fun GroupMembersListTask(map: HashMap<String, Any?>, groupJid: String, callback: FlyCallback) =
        groupMembersListTask(map.asResultMap(), groupJid, callback)

    private fun GroupMessageDeliveredToTask(messageId: String, callback: FlyCallback, map: HashMap<String, Any?>) =
        groupMessageDeliveredToTask(messageId, callback, map.asResultMap())

    /**
     * Forwards to the internal getGroupMessageReadByList above, passing the map without the cast
     * because that method takes nullable values.
     */
    private fun GroupMessageReadByListCoroutine(messageId: String, callback: FlyCallback, map: HashMap<String, Any?>) =
        getGroupMessageReadByList(messageId, callback, map)

    private fun GetGroupProfileCoroutine(groupJid: String, map: HashMap<String, Any?>, callback: FlyCallback) =
        getGroupProfile(groupJid, map.asResultMap(), callback)

    /**
     * Forwards to the private five-argument leaveFromGroup; the argument count selects it over the
     * public overload.
     */
    private fun LeaveFromGroupCoroutine(groupJid: String, userJid: String, admin: String, map: HashMap<String, Any?>, callback: FlyCallback) =
        leaveFromGroup(groupJid, userJid, admin, map, callback)

    /**
     * Forwards to the private five-argument removeMemberFromGroup with the removal type chosen by
     * the caller.
     */
    private fun RemoveMemberFromGroupCoroutine(groupJid: String, memberJid: String, admin: String, map: HashMap<String, Any?>, callback: FlyCallback) =
        removeMemberFromGroup(groupJid, memberJid, admin, map, callback)

    /**
     * Wraps the listener for updateGroupInfo's online XMPP call.
     */
    private fun UpdateGroupInfoCallback(listener: ChatActionListener) = UpdateGroupInfoListener(listener)

    // The group-creation and add-member steps are classes run by invoke; these members run them.
    private fun AddUsersToGroupCoroutine(groupJid: String, members: List<String>, map: HashMap<String, Any?>, callback: FlyCallback) =
        com.norroria.api.AddUsersToGroupCoroutine(groupJid, members, map.asResultMap(), callback)()

    /**
     * Constructs the task class and invokes it at once, inside the coroutine createGroupIQCall
     * launched on IO.
     */
    private fun CreateGroupIqCoroutine(model: CreateGroupModel, map: HashMap<String, Any?>, callback: FlyCallback) =
        com.norroria.api.CreateGroupIqCoroutine(model, map.asResultMap(), callback)()

    /**
     * Same pattern; createOfflineGroup calls this inside an IO coroutine.
     */
    private fun CreateGroupOfflineSaveCoroutine(model: CreateGroupModel, callback: FlyCallback) =
        com.norroria.api.CreateGroupOfflineSaveCoroutine(model, callback)()

    /**
     * processOfflineGroupCreation calls this inside a main-dispatcher coroutine, so the task is
     * invoked there.
     */
    private fun NotConnectedFailureCoroutine(map: HashMap<String, Any?>, callback: FlyCallback) =
        com.norroria.api.NotConnectedFailureCoroutine(map.asResultMap(), callback)()

    /**
     * Only constructs the callback object. It is not invoked here but passed to
     * validateImageFileAndCreateGroup as the creation callback.
     */
    private fun OfflineGroupCreateCallback(groupJid: String?, offlineAction: OfflineAction, map: HashMap<String, Any?>, callback: FlyCallback) =
        com.norroria.api.OfflineGroupCreateCallback(groupJid, offlineAction, map.asResultMap(), callback)

    /**
     * Read-by lists are filled from the seen statuses through collectSeenDetails.
     */
    private fun collectMessageReadByList(messageStatusDetails: ArrayList<MessageStatusDetail>, messageId: String) =
        collectSeenDetails(messageStatusDetails, messageId)

    /**
     * The getter is renamed on the JVM because its default name, getGroupsProfilesFromDB, would
     * clash with the function above. Each read queries the database again.
     */
    @get:JvmName("groupsProfilesFromDBValue")
    internal val groupsProfilesFromDB: List<ProfileDetails>
        get() = getGroupsProfilesFromDB()

    /**
     * Both collectDeliveredDetails overloads erase to (List, ArrayList) on the JVM, so this one
     * needs a different JVM name to compile.
     */
    @JvmName("collectDeliveredDetailsInto")
    internal fun collectDeliveredDetails(deliveredMsgStatuses: List<MsgStatus>, messageInfoList: ArrayList<Any>) {
        val details = ArrayList<MessageStatusDetail>()
        // ArrayList is invariant, so passing ArrayList<MessageStatusDetail> selects the private
        // overload rather than this one. The details are then appended to the caller's untyped
        // list.
        collectDeliveredDetails(deliveredMsgStatuses, details)
        messageInfoList.addAll(details)
    }
    // endregion
}
