package com.norroria.api

import com.norroria.FlyExtensions
import com.norroria.R
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.Prefs
import com.norroria.flycommons.exception.FlyException
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.flydatabase.model.Message
import com.norroria.flydatabase.model.MessageStatusDetail
import com.norroria.helpers.ResourceHelper
import com.norroria.service.GroupOperations
import com.norroria.service.UserOperations
import com.norroria.xmpp.FlyXMPP
import com.norroria.xmpp.StanzaResponseListener
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object GroupManager {

    // region GroupMessageReadBy
    internal fun getGroupMessageReadByList(
        messageId: String, callback: FlyCallback, map: HashMap<String, Any?>
    ) {
        // The database read runs on IO, and every outcome is delivered to the callback on the main
        // dispatcher. The callback gets the same map it was given, with the user list added on
        // success.
        GlobalScope.launch(Dispatchers.IO) {
            val msg = FlyDatabaseManager.MESSAGE.getMessage(messageId)
            // Each check reads msg, so the null check must come first. Code 807 covers three
            // outcomes: the message is missing, it was not sent by this user, or it was recalled.
            // Only the non-group case uses 799.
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
                // Fills userList in place before it is added to the map.
                collectMessageReadByList(userList, messageId)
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
         * Does nothing when no group events listener is registered.
         */
        override fun invoke() {
            (ChatEventsManager.groupEventsListener)?.onGroupNotificationMessage(
                FlyMessenger.convertMessageToChatMessageModel(message)
            )
        }
    }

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
                        FlyExtensions.addData(map, success!! as String)
                        // Clears the participant and roster sync flags for this group before
                        // success is reported.
                        GroupOperations.disableParticipantsSyncedNeeded(groupJid)
                        UserOperations.disableRosterSync(groupJid)
                        FlyExtensions.addMessage(map, "Left from group jid => $success")
                        GlobalScope.launch(Dispatchers.Main.immediate) {
                            callback.flyResponse(true, null, map)
                        }
                    }

                    override fun onFailure(failure: String) {
                        FlyExtensions.addMessage(map, failure)
                        GlobalScope.launch(Dispatchers.Main.immediate) {
                            // Leave and remove failures both use code 801 and pass the server's
                            // failure text through unchanged.
                            callback.flyResponse(false, FlyException(failure, 801), map)
                        }
                    }
                })
        }
    }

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
                        // Unlike leaveFromGroup, the success result is stored as the map's
                        // message, not its data.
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
         * The success payload is ignored and the server's failure text is replaced by a fixed
         * string, so callers only see the outcome.
         */
        override fun onSuccess(success: Any?) {
            FlyExtensions.runOnUiThread {
                chatActionListener.onResponse(true, "success")
            }
        }

        override fun onFailure(failure: String) {
            FlyExtensions.runOnUiThread {
                chatActionListener.onResponse(false, "xmpp failure")
            }
        }

    }

    /**
     * Reports success even though the update was only saved on the device. Unlike
     * UpdateGroupInfoListener, it does not switch to the UI thread and runs on whichever thread
     * invokes it.
     */
    class SavedLocallyCallback(private val chatActionListener: ChatActionListener): () -> Unit{
        override fun invoke() {
            val message = ResourceHelper.getString(R.string.fly_info_update_saved_locally)
            chatActionListener.onResponse(true, message!!)
        }

    }
    // endregion
}
