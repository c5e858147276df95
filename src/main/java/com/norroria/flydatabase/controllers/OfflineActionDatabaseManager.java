/*
 * Queues actions taken while offline as rows of the OfflineAction table, each holding an action
 * type string and its parameters as a JSON object string. Most insert methods build a JSONObject
 * from their arguments and always add a new row through the shared DaoSession from FlyDatabase.
 * The mute and group-info methods first look for an earlier pending row of the same type and
 * target, then update, replace or delete it rather than adding another. Readers fetch rows by
 * type, all rows in ascending Id order, or the group-creation types, and rows are removed one
 * entity, one mute target, or all at once.
 */
package com.norroria.flydatabase.controllers;

import logging.ErrorLogger;

import androidx.annotation.Keep;

import com.norroria.FlyExtensions;
import com.norroria.api.ChatManager;
import com.norroria.flycommons.LogMessage;
import com.norroria.flycommons.Prefs;
import com.norroria.flydatabase.DatabaseConstants;
import com.norroria.flydatabase.FlyDatabase;
import com.norroria.flydatabase.FlyDatabaseManager;
import com.norroria.flydatabase.dao.OfflineActionDao;
import com.norroria.flydatabase.model.OfflineAction;
import com.norroria.flydatabase.model.Roster;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public final class OfflineActionDatabaseManager {

    /**
     * Always adds a new row and never merges with an earlier one; userList is stored as one string
     * under user_list, not as a JSON array, and JSONException reaches the caller.
     */
    public final void insertOfflineCreateBroadCast(String groupJid, String groupName, String userList, String actionType) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("group_id", groupJid);
        object.put("group_name", groupName);
        object.put("user_list", userList);

        OfflineAction offlineAction = new OfflineAction();
        offlineAction.setActionType(actionType);
        offlineAction.setActionParams(object.toString());
        FlyDatabase.getDaoSession().insert(offlineAction);
    }
    /**
     * Keeps at most one pending settings-mute row for the current user by reusing the row found by
     * the lookup below.
     */
    public final void insertUserSettingsMuteStatus(boolean isMute, String actionType) throws JSONException {
        // Matches rows of actionType whose Mute_Settings_UserJID equals the logged-in user's JID
        // from Prefs.
        OfflineAction muteUpdateAction = previousOfflineMuteUpdateAction(Prefs.getUserJID(), actionType, "Mute_Settings_UserJID");
        JSONObject object = new JSONObject();
        object.put("Mute_Settings_UserJID", Prefs.getUserJID());
        object.put("Mute_Settings_Status", isMute);
        if (muteUpdateAction == null) {
            OfflineAction offlineAction = new OfflineAction();
            offlineAction.setActionType(actionType);
            offlineAction.setActionParams(object.toString());
            FlyDatabase.getDaoSession().insert(offlineAction);
        } else {
            // Example: a pending row exists and isMuteSettingsEnabled() returns false; a request
            // for true overwrites the row's params, while a request for false deletes it.
            boolean currentMuteSettings = ChatManager.isMuteSettingsEnabled();
            if(currentMuteSettings != isMute){
                muteUpdateAction.setActionParams(object.toString());
                FlyDatabase.getDaoSession().getOfflineActionDao().update(muteUpdateAction);
            } else {
                // The requested state already equals the current setting, so the queued change is
                // dropped. The lookup uses this fixed action type string, not actionType.
                deleteOfflineUserSettingsMuteAction(Prefs.getUserJID(), "com.contus.mute.settings.update");
            }
        }
    }

    /**
     * Same merge rule as insertUserSettingsMuteStatus, but per chat JID, compared against the
     * roster's stored mute flag.
     */
    public final void insertMuteChatStatus(String chatUserJid, boolean isMute, String actionType) throws JSONException {
        OfflineAction muteUpdateAction = previousOfflineMuteUpdateAction(chatUserJid, actionType, "Mute_Chat_UserJID");
        JSONObject object = new JSONObject();
        object.put("Mute_Chat_UserJID", chatUserJid);
        object.put("Mute_Chat_Status", isMute);
        if (muteUpdateAction == null) {
            OfflineAction offlineAction = new OfflineAction();
            offlineAction.setActionType(actionType);
            offlineAction.setActionParams(object.toString());
            FlyDatabase.getDaoSession().insert(offlineAction);
        } else {
            Roster roster = FlyDatabaseManager.ROSTER.getRoster(chatUserJid);
            // A missing roster entry falls through to the delete branch, as does a requested state
            // equal to roster.getIsMute().
            if(roster != null && roster.getIsMute() != isMute){
                muteUpdateAction.setActionParams(object.toString());
                FlyDatabase.getDaoSession().getOfflineActionDao().update(muteUpdateAction);
            } else {
                // The delete lookup uses this fixed action type string with the Mute_Chat_UserJID
                // key, not actionType.
                deleteOfflineMuteActionEntry(chatUserJid, "com.contus.mute.chat.update");
            }
        }
    }

    /**
     * Scans every row of actionType in the order the query returns and gives back the first whose
     * value under key equals jid, or null when none does. Objects.equals lets a null jid match a
     * row whose value reads as null.
     */
    public final OfflineAction previousOfflineMuteUpdateAction(String jid, String actionType, String key) throws JSONException {
        List<OfflineAction> offlineActions = getOfflineActionByActionType(actionType);
        if (!offlineActions.isEmpty()) {
            for (final OfflineAction offlineAction : offlineActions) {
                String targetJid = (String) offlineAction.getJSONObjectData(key, String.class);
                if (Objects.equals(targetJid, jid)) {
                    return offlineAction;
                }
            }
        }
        return null;
    }

    /**
     * Like the mute lookup, but only rows whose Image flag is true count, so a pending name-only
     * update is never picked for replacement.
     */
    private final OfflineAction previousOfflineGroupImageUpdateAction(String jid, String actionType) throws JSONException {
        List<OfflineAction> offlineActions = getOfflineActionByActionType(actionType);
        if (!offlineActions.isEmpty()) {
            for (final OfflineAction offlineAction : offlineActions) {
                String targetJid = (String) offlineAction.getJSONObjectData("group_id", String.class);
                // Both the group id and a true Image flag must hold for the row to be reused.
                if (Objects.equals(targetJid, jid)
                        && offlineAction.getJSONObjectData("Image", Boolean.class).booleanValue()) {
                    return offlineAction;
                }
            }
        }
        return null;
    }

    /**
     * Example: a pending row for group G has Image true; a later call for G overwrites that row's
     * params, including the Image flag, with the new values. Without such a row a new row is
     * inserted.
     */
    public final void insertOfflineUpdateGroupInfo(String groupJid, String groupName, String groupImage, boolean isImageChanged, String actionType) {
        try {
            OfflineAction offlineAction = previousOfflineGroupImageUpdateAction(groupJid, actionType);

            JSONObject object = new JSONObject();
            object.put("group_id", groupJid);
            object.put("group_name", groupName);
            object.put("group_profile", groupImage);
            object.put("Image", isImageChanged);
            if (offlineAction == null) {
                OfflineAction offlineActionRow = new OfflineAction();
                offlineActionRow.setActionType(actionType);
                offlineActionRow.setActionParams(object.toString());
                FlyDatabase.getDaoSession().insert(offlineActionRow);
            } else {
                offlineAction.setActionParams(object.toString());
                FlyDatabase.getDaoSession().getOfflineActionDao().update(offlineAction);
            }
        } catch (JSONException e) {
            // Rethrows the JSONException unchecked, so this method declares no checked exception
            // while the error still reaches the caller.
            throw sneakyThrow(e);
        }
    }

    /**
     * Groups and broadcasts share the group_id key, so actionType alone tells the two apart.
     */
    public final void insertOfflineDeleteGroupOrBroadCast(String broadcastOrGroupJid, String actionType) {
        try {
            JSONObject object = new JSONObject();
            object.put("group_id", broadcastOrGroupJid);

            OfflineAction offlineAction = new OfflineAction();
            offlineAction.setActionType(actionType);
            offlineAction.setActionParams(object.toString());

            FlyDatabase.getDaoSession().insert(offlineAction);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public final void insertOfflineUpdateBroadcastInfo(String groupId, String groupName, String actionType) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("group_id", groupId);
        object.put("group_name", groupName);

        OfflineAction offlineAction = new OfflineAction();
        offlineAction.setActionType(actionType);
        offlineAction.setActionParams(object.toString());

        FlyDatabase.getDaoSession().insert(offlineAction);

    }

    /**
     * The parameters arrive already serialized and are stored verbatim, unlike the other inserts,
     * which build their JSON here.
     */
    public final void insertOfflineCreateGroup(String actionType, String createGroupActionParams) {
        OfflineAction offlineAction = new OfflineAction();
        offlineAction.setActionType(actionType);
        offlineAction.setActionParams(createGroupActionParams);
        FlyDatabase.getDaoSession().insert(offlineAction);
    }

    /**
     * exceptStarred is stored as a string under message_favourite, while
     * insertOfflineMediaRevokeAccess stores a boolean under the same key.
     */
    public final void insertOfflineClearConversation(String toUser, String chatType, String exceptStarred, String deleteType, String actionType, String lastMsgId) {
        try {
            JSONObject object = new JSONObject();
            object.put("roster_jid", toUser);
            object.put("chat_type", chatType);
            object.put("message_favourite", exceptStarred);
            object.put("delete_type", deleteType);
            object.put("last_msg_id", lastMsgId);

            OfflineAction offlineAction = new OfflineAction();
            offlineAction.setActionType(actionType);
            offlineAction.setActionParams(object.toString());

            FlyDatabase.getDaoSession().insert(offlineAction);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Shares roster_jid, chat_type and message_favourite with the clear-conversation row, with
     * message_favourite here a boolean.
     */
    public final void insertOfflineMediaRevokeAccess(String toUser, String chatType, boolean isStarred, String actionType) {
        try {
            JSONObject object = new JSONObject();
            object.put("roster_jid", toUser);
            object.put("chat_type", chatType);
            object.put("message_favourite", isStarred);

            OfflineAction offlineAction = new OfflineAction();
            offlineAction.setActionType(actionType);
            offlineAction.setActionParams(object.toString());

            FlyDatabase.getDaoSession().insert(offlineAction);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * The user_jid stored is the one Prefs holds when the action is queued, not when it is later
     * replayed.
     */
    public final void insertOfflineDeleteCallLog(String deleteType, String callerId, String actionType) {
        try {
            LogMessage.d(FlyExtensions.getTAG(this), "#DeleteCallLog Offline Stored");
            JSONObject object = new JSONObject();
            object.put("call_log_delete_type", deleteType);
            // callerId is stored as a single string under the key call_ids.
            object.put("call_ids", callerId);
            object.put("user_jid", Prefs.getUserJID());

            OfflineAction offlineAction = new OfflineAction();
            offlineAction.setActionType(actionType);
            offlineAction.setActionParams(object.toString());

            FlyDatabase.getDaoSession().insert(offlineAction);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * No params are set, so the row carries whatever action params an OfflineAction has by
     * default.
     */
    public final void insertOfflineUnStarAllMessage(String actionType) {
        OfflineAction offlineAction = new OfflineAction();
        offlineAction.setActionType(actionType);
        FlyDatabase.getDaoSession().insert(offlineAction);
    }

    public final void insertOfflineRecallMessages(String messageId, String toUser, String chatType, String actionType) {
        try {
            JSONObject object = new JSONObject();
            object.put("messageId", messageId);
            object.put("username", toUser);
            object.put("chat_type", chatType);

            OfflineAction offlineAction = new OfflineAction();
            offlineAction.setActionType(actionType);
            offlineAction.setActionParams(object.toString());
            FlyDatabase.getDaoSession().insert(offlineAction);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * messagesTodelete is stored as a single string, so any list of ids must already be joined by
     * the caller.
     */
    public final void insertOfflineDeleteMessages(String messagesTodelete, String fromUser, String chatType, String actionType) {
        try {
            JSONObject object = new JSONObject();
            object.put("messages_to_delete", messagesTodelete);
            object.put("username", fromUser);
            object.put("chat_type", chatType);

            OfflineAction offlineAction = new OfflineAction();
            offlineAction.setActionType(actionType);
            offlineAction.setActionParams(object.toString());
            FlyDatabase.getDaoSession().insert(offlineAction);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public final void insertOfflineStarOrUnstarMessage(String messageId, String toUser, String actionType) {
        try {
            JSONObject object = new JSONObject();
            object.put("messageId", messageId);
            object.put("username", toUser);

            OfflineAction offlineAction = new OfflineAction();
            offlineAction.setActionType(actionType);
            offlineAction.setActionParams(object.toString());
            FlyDatabase.getDaoSession().insert(offlineAction);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * nickName is stored under username, and name under profile_name.
     */
    public final void insertOfflineProfileUpdate(String actionType, String name, String nickName, String status, String image, String mobileNumber, String email) {
        try {
            JSONObject object = new JSONObject();
            object.put("profile_name", name);
            object.put("username", nickName);
            object.put("user_status", status);
            object.put("image", image);
            object.put("mobileNumber", mobileNumber);
            object.put("email", email);

            OfflineAction offlineAction = new OfflineAction();
            offlineAction.setActionType(actionType);
            offlineAction.setActionParams(object.toString());
            FlyDatabase.getDaoSession().insert(offlineAction);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public final void insertOfflineUnArchiveChats(String toUser, String actionType) {
        try {
            JSONObject object = new JSONObject();
            object.put("username", toUser);

            OfflineAction offlineAction = new OfflineAction();
            offlineAction.setActionType(actionType);
            offlineAction.setActionParams(object.toString());
            FlyDatabase.getDaoSession().insert(offlineAction);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public final void insertOfflineCallPayload(String socketId, String roomId, String callType, String userJid, String actionType) {
        try {
            JSONObject object = new JSONObject();
            // socketId is stored under the key id.
            object.put("id", socketId);
            object.put("room_id", roomId);
            object.put("callType", callType);
            object.put("userJid", userJid);

            OfflineAction offlineAction = new OfflineAction();
            offlineAction.setActionType(actionType);
            offlineAction.setActionParams(object.toString());
            FlyDatabase.getDaoSession().insert(offlineAction);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Stores an empty JSON object string "{}", so the row has params present but holding no keys.
     */
    public final void insertOfflineRevokeContactSync(String actionType) {
        JSONObject object = new JSONObject();

        OfflineAction offlineAction = new OfflineAction();
        offlineAction.setActionType(actionType);
        offlineAction.setActionParams(object.toString());
        FlyDatabase.getDaoSession().insert(offlineAction);
    }

    /**
     * Deletes by the entity's key, so the argument should be a row read back from this table.
     */
    public final void deleteOfflineActionEntry(OfflineAction offlineAction) {
        FlyDatabase.getDaoSession().getOfflineActionDao().delete(offlineAction);
    }

    /**
     * Delete the offline mute action entry from the DB.
     *
     * @param jid    The jid of the mute action obj.
     * @param action The mute action type.
     */
    public final void deleteOfflineMuteActionEntry(String jid, String action) {
        // Always looks up by the Mute_Chat_UserJID key; any exception, including a JSONException
        // from the lookup, is logged and swallowed, so callers never see a failure.
        try {
            OfflineAction offlineAction = previousOfflineMuteUpdateAction(jid, action, "Mute_Chat_UserJID");
            if (offlineAction != null) {
                FlyDatabase.getDaoSession().getOfflineActionDao().delete(offlineAction);
            }
        } catch (Exception exception) {
            ErrorLogger.logException("#mute #offline entry delete exception ", exception, FlyExtensions.getTAG(this));
        }
    }

    /**
     * Settings-mute counterpart of deleteOfflineMuteActionEntry, using the Mute_Settings_UserJID
     * key and the same log-and-swallow handling.
     */
    public final void deleteOfflineUserSettingsMuteAction(String usersJid, String actionType) {
        try {
            OfflineAction offlineAction = previousOfflineMuteUpdateAction(usersJid, actionType, "Mute_Settings_UserJID");
            if (offlineAction != null) {
                FlyDatabase.getDaoSession().getOfflineActionDao().delete(offlineAction);
            }
        } catch (Exception exception) {
            ErrorLogger.logException("#mute #offline entry delete exception ", exception, FlyExtensions.getTAG(this));
        }
    }

    public final void deleteAll() {
        FlyDatabase.getDaoSession().getOfflineActionDao().deleteAll();
    }

    /**
     * No ordering is applied, so the lookup methods that scan this list take the first match in
     * whatever order the query returns.
     */
    public final List<OfflineAction> getOfflineActionByActionType(String actionType) {
        return FlyDatabase.getDaoSession().queryBuilder(OfflineAction.class)
                .where(OfflineActionDao.Properties.ActionType.eq(actionType))
                .list();
    }

    /**
     * Ascending Id gives the order in which rows are handed back for replay.
     */
    public final List<OfflineAction> getOfflineActions() {
        return FlyDatabase.getDaoSession().queryBuilder(OfflineAction.class)
                .orderAsc(OfflineActionDao.Properties.Id)
                .list();
    }

    /**
     * Returns rows of the create-group, group-info-update and add-participant types, matched with
     * OR and ordered by ascending Id.
     */
    public final List<OfflineAction> getOfflineActionCreateGroup() {
        QueryBuilder<OfflineAction> offlineQueryBuilder = FlyDatabase.getDaoSession().getOfflineActionDao().queryBuilder();
        return offlineQueryBuilder
                .where(offlineQueryBuilder.or(OfflineActionDao.Properties.ActionType.eq(DatabaseConstants.getCREATE_GROUP()),
                        OfflineActionDao.Properties.ActionType.eq(
                                DatabaseConstants.getCREATE_GROUP_INFO_UPDATE()),
                        OfflineActionDao.Properties.ActionType.eq(DatabaseConstants.getGROUP_ADD_PARTICIPANT())))
                .orderAsc(OfflineActionDao.Properties.Id).list();
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception escape undeclared; the RuntimeException
        // return type only lets callers write throw sneakyThrow(e), since the method never
        // returns.
        throw (T) thrown;
    }

}
