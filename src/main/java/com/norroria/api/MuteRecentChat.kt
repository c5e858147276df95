/*
 * Keeps per-chat mute flags for users and groups in step across the roster table, the mute-status
 * table, the offline-action queue and the server. recentChatMuteStatusUpdateToServer is the entry
 * point: when online it sends the request and applies it locally on success, and when offline it
 * applies it locally and queues it. A request is flattened into one list of JIDs, user IDs first
 * and then group IDs. In each request, action 1 means mute. Failures reach the listener through
 * notifyMuteStatusCallback, on the UI thread.
 */
package com.norroria.api

import logging.ErrorLogger
import com.norroria.AppUtils
import com.norroria.R
import com.norroria.TAG
import com.norroria.getData
import com.norroria.getMessage
import com.norroria.runOnUiThread
import com.norroria.api.network.FlyNetwork
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.SharedPreferenceManager
import com.norroria.flydatabase.FlyDatabase
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.flydatabase.controllers.RosterDatabaseManager
import com.norroria.flydatabase.dao.RosterDao
import com.norroria.flydatabase.model.MuteStatusModel
import com.norroria.flydatabase.model.Roster
import com.norroria.flynetwork.model.muteUser.MuteStatusRequestModel

internal object MuteRecentChat {

    /**
     * Turns a failed server reply into a listener event, with the combined user and group JIDs and
     * whether the action was a mute.
     */
    private fun notifyMuteStatusCallback(
        mMuteStatusRequestModel: MuteStatusRequestModel,
        isSuccess: Boolean,
        message: String
    ) {
        try {
            val selectedJids = ArrayList<String>()
            selectedJids.addAll(mMuteStatusRequestModel.userIds)
            selectedJids.addAll(mMuteStatusRequestModel.groupIds)
            // Any action other than 1 is reported to the listener as an unmute.
            val muteAction = mMuteStatusRequestModel.action == 1
            // The listener is invoked on the UI thread, so callers may run this from a network
            // callback thread.
            runOnUiThread {
                ChatEventsManager.muteEventsListener?.onMuteStatusUpdated(
                    isSuccess,
                    message,
                    selectedJids,
                    muteAction
                )
            }
        } catch (exception : Exception){
            // Errors are logged and swallowed, so a failure here never reaches the network
            // callback.
            ErrorLogger.logException("#mute #callback exception " , exception ," #muteStatus ")
        }
    }

    /**
     * Applies a mute or unmute request to the local database in three batched writes: changed
     * roster rows, new mute-status rows and removed mute-status rows. It returns true only when at
     * least one roster row actually changed its flag. Requesting a mute for JIDs that are all
     * already muted therefore writes no roster rows and returns false.
     */
    private fun updateLocalMuteStatus(muteStatusRequestModel: MuteStatusRequestModel): Boolean {
        var isUpdatedSuccess = false
        try {
            val muteStatusList = ArrayList<MuteStatusModel>()
            val unMuteStatusList = ArrayList<MuteStatusModel>()
            val selectedJids = getUsersMuteList(muteStatusRequestModel)
            val rosterList = ArrayList<Roster>()
            for (item in selectedJids) {
                val roster =
                    FlyDatabase.getDaoSession().rosterDao.queryBuilder().where(RosterDao.Properties.Jid.eq(item))
                        .list().let {
                            // The first roster row for the JID is used, or null when the query is
                            // empty.
                            if (it != null && it.size > 0) it[0] else null
                        }
                val isMute = muteStatusRequestModel.action == 1

                // Only rosters whose flag differs are collected, so the batch update skips rows
                // that are already in the requested state.
                if (roster != null && roster.isMute != isMute) {
                    roster.isMute = isMute
                    rosterList.add(roster)
                }
                // This runs even when no roster row exists, so a mute-status record can still be
                // added or removed for an unknown JID.
                collectMuteStatusUpdate(
                    muteStatusRequestModel,
                    item,
                    roster,
                    muteStatusList,
                    unMuteStatusList
                )
            }
            // The three writes run after the loop, so each table gets one batch call for the whole
            // request.
            FlyDatabaseManager.ROSTER.updateUserMuteOption(rosterList)

            FlyDatabaseManager.MUTE_STATUS.insertMuteStatusList(muteStatusList)
            FlyDatabaseManager.MUTE_STATUS.deleteMuteStatusList(unMuteStatusList)
            LogMessage.d(" #muteStatus ", "#mute #status update Local DB Succcessfully")

            if(rosterList.size>0){
                isUpdatedSuccess = true
            }
        } catch (exception : Exception){
            // Any exception leaves isUpdatedSuccess false, even if some writes had already gone
            // through.
            LogMessage.d(" #muteStatus ", "#mute #status update Local DB exception $exception")
        }
        return isUpdatedSuccess
    }

    /**
     * Sorts one JID into the insert list or the delete list, depending on the request action and
     * whether the mute-status table already marks it muted.
     */
    private fun collectMuteStatusUpdate(muteStatusRequestModel:MuteStatusRequestModel,item: String, roster: Roster?, muteStatusList: MutableList<MuteStatusModel>, unMuteStatusList: MutableList<MuteStatusModel>) {
        val isMuted = FlyDatabaseManager.MUTE_STATUS.getMuteStatus(item)
        // A new record is created only for a mute of a JID not yet muted. Muting an already-muted
        // JID falls into the else branch, where action 0 is false, so nothing is added and no
        // duplicate record is made.
        if(muteStatusRequestModel.action == 1 && !isMuted) {
            val muteStatusModel = MuteStatusModel()
            muteStatusModel.userJId = item
            // With no roster row, the record defaults to a one-to-one chat.
            muteStatusModel.isGroupChat = roster?.isGroupChat ?: false
            // The update time is stored as a string of epoch milliseconds.
            muteStatusModel.muteUpdateTime = System.currentTimeMillis().toString()
            muteStatusList.add(muteStatusModel)
        } else {
            val muteStatusModel =
                FlyDatabaseManager.MUTE_STATUS
                    .getMuteStatusModel(item)
            // Only action 0 removes a record, and only if one is stored, so other action values
            // change neither list.
            if (muteStatusModel != null && muteStatusRequestModel.action == 0) {
                unMuteStatusList.add(muteStatusModel)
            }
        }
    }

    // Once recent chats were fetched, marks the given users as muted locally and notifies the listener
    internal fun checkingIsAlredayFetchedRecentChatData(userJidList: List<String>) {
        LogMessage.d(" #muteStatus ","#mute #status checkingIsAlredayFetchedRecentChatData init.")
        try {
            // Roster flags are changed only when recent chats were fetched before: either the
            // stored fetch timestamp is not empty or the recent-chat query returns something.
            if (SharedPreferenceManager.instance.getString("recentChatLastFetchedTimeStamp").isNotEmpty() || FlyDatabaseManager.RECENT_CHAT
                    .getRecentChatsSize().isNotEmpty()
            ) {
                val rosterList = ArrayList<Roster>()
                for (item: String in userJidList){
                    val roster = FlyDatabase.getDaoSession().rosterDao.queryBuilder()
                        .where(RosterDao.Properties.Jid.eq(item)).list()?.let {
                            if (it.isNotEmpty()) {
                                it[0]
                            } else {
                                null
                            }
                        }
                    if(roster != null){
                        // Every roster row that is found is forced to muted, whatever its current
                        // flag. JIDs with no roster row still appear in the listener's list.
                        roster.isMute = true
                        rosterList.add(roster)
                    }
                }
                FlyDatabaseManager.ROSTER.updateUserMuteOption(rosterList)
                // This listener call is made directly, not posted through runOnUiThread as in
                // notifyMuteStatusCallback.
                ChatEventsManager.muteEventsListener?.onMuteStatusUpdated(
                    true,
                    ChatManager.applicationContext.resources.getString(R.string.fly_mute_unmute_success_message),
                    userJidList,true
                )
                LogMessage.e(
                    " #muteStatus ",
                    "#mute #status checkingIsAlredayFetchedRecentChatData onUpdateChatMute() callback send."
                )
            }
            // The mute-settings callback is sent whether or not the recent-chat condition held.
            ChatEventsManager.muteEventsListener?.updateMuteSettings(
                true,
                ChatManager.applicationContext.resources.getString(R.string.fly_mute_unmute_success_message),
                ChatManager.isMuteSettingsEnabled()
            )
        }catch (e:Exception){
            ErrorLogger.logException("#mute #status checkingIsAlredayFetchedRecentChatData exception : ",e," #muteStatus ")
        }
    }

    /**
     * Returns user IDs followed by group IDs. If reading either list throws, the exception is
     * logged and whatever was gathered so far is returned.
     */
    internal fun getUsersMuteList(muteStatusRequestModel:MuteStatusRequestModel):List<String>{
        val selectedJids = ArrayList<String>()
        try {
            selectedJids.addAll(muteStatusRequestModel.userIds)
            selectedJids.addAll(muteStatusRequestModel.groupIds)
        } catch (e:Exception){
            ErrorLogger.logException("#chat #mute Exception ",e,RosterDatabaseManager.TAG)
        }
        return selectedJids
    }

    /**
     * Removes the queued offline mute action for each JID in the request, using the same
     * action-type key that recentChatMuteDetailsUpdateOfflineTable writes.
     */
    internal fun recentChatMuteDetailsDeleteOfflineTable(muteStatusRequestModel: MuteStatusRequestModel) {
        try {
            val selectedJids = getUsersMuteList(muteStatusRequestModel)
            for (item: String in selectedJids) {
                FlyDatabaseManager.OFFLINE_ACTION.deleteOfflineMuteActionEntry(
                    item,
                    "com.contus.mute.chat.update"
                )
            }
        } catch (e:Exception){
            ErrorLogger.logException("#mute #chat offline action exception ",e," #muteStatus ")
        }
    }

    /**
     * Queues one offline mute entry per JID, storing the mute flag and the chat-mute action type
     * so it can be matched and deleted later.
     */
    internal fun recentChatMuteDetailsUpdateOfflineTable(muteStatusRequestModel: MuteStatusRequestModel){
        try {
            val selectedJids = getUsersMuteList(muteStatusRequestModel)

            for (item: String in selectedJids) {
                FlyDatabaseManager.OFFLINE_ACTION.insertMuteChatStatus(
                    item,
                    muteStatusRequestModel.action == 1,
                    "com.contus.mute.chat.update"
                )
            }
        } catch (e:Exception){
            ErrorLogger.logException("#mute #chat offline action exception ",e," #muteStatus ")
        }
    }

    internal fun recentChatMuteStatusUpdateToServer(muteStatusRequestModel: MuteStatusRequestModel) {
        try {
            if (AppUtils.isNetConnected(ChatManager.applicationContext)) {
                FlyNetwork.updateMuteStatus(muteStatusRequestModel, object : FlyCallback {
                    override fun flyResponse(
                        isSuccess: Boolean,
                        throwable: Throwable?,
                        response: HashMap<String, Any>
                    ) {
                        // The reply payload is cast before isSuccess is checked, but it is only
                        // used on the failure path.
                        val getResponse = response.getData() as MuteStatusRequestModel
                        if (isSuccess) {
                            // On success the local update uses the original request, not the
                            // reply, and no listener event is sent here.
                            updateLocalMuteStatus(muteStatusRequestModel)
                        } else {
                            notifyMuteStatusCallback(getResponse, false, response.getMessage())
                        }
                    }
                })
            } else {
                // Offline: apply locally and queue the action for a later sync
                updateLocalMuteStatus(muteStatusRequestModel)
                recentChatMuteDetailsUpdateOfflineTable(muteStatusRequestModel)
            }
        } catch (e: Exception) {
            ErrorLogger.logException("#mute status update exception ", e, " #muteStatus ")
        }
    }
}
