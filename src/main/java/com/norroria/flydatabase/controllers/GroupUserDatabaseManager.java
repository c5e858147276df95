/*
 * Manages group membership rows. Each row links a group jid (Jid) to a member jid (UserJid) and
 * also holds the affiliation, a role stored in ItemId, and an admin flag. Read methods return a
 * group's members, with or without the logged-in user read from SharedPreferenceManager, a single
 * member found by user jid or by item id, and member counts. The write methods first look a member
 * up with getGroupUser and then store it with insertOrReplace, so an existing row is reused rather
 * than duplicated. Several writes clear the session cache afterwards, so later reads build fresh
 * entity objects.
 */
package com.norroria.flydatabase.controllers;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.norroria.flycommons.FlyUtils;
import com.norroria.flycommons.SharedPreferenceManager;
import com.norroria.flydatabase.FlyDatabase;
import com.norroria.flydatabase.dao.GroupUserDao;
import com.norroria.flydatabase.model.GroupUser;
import com.norroria.flydatabase.model.Roster;
import org.greenrobot.greendao.query.DeleteQuery;

import java.util.ArrayList;
import java.util.List;

@Keep
public final class GroupUserDatabaseManager {

    public GroupUserDatabaseManager() {
    }


    /**
     * Returns every member of the group, including the logged-in user.
     */
    public List<GroupUser> getGroupUsers(String groupJid) {
        return FlyDatabase.getDaoSession()
                .getGroupUserDao()
                .queryBuilder()
                .where(GroupUserDao.Properties.Jid.eq(groupJid))
                .list();
    }

    /**
     * Returns the Roster of each row for the group. Rows whose getUserJid equals the logged-in user's
     * jid, ignoring case, are skipped, and two null values count as equal.
     */
    public List<Roster> getGroupUsersRosters(String groupJid) {
        List<GroupUser> groupUserList = FlyDatabase.getDaoSession()
                .getGroupUserDao()
                .queryBuilder()
                .where(GroupUserDao.Properties.Jid.eq(groupJid))
                .list();
        List<Roster> rosterList = new ArrayList<>();
        for (GroupUser groupUser : groupUserList) {
            // Null-safe, case-insensitive comparison
            String groupUserJid = groupUser.getUserJid();
            // The current user's jid is read again for every row.
            String currentUserJid = SharedPreferenceManager.instance.getCurrentUserJid();
            boolean isCurrentUser = groupUserJid == null ? currentUserJid == null
                    : groupUserJid.equalsIgnoreCase(currentUserJid);
            if (!isCurrentUser) {
                rosterList.add(groupUser.getUser());
            }
        }
        return rosterList;
    }

    public List<GroupUser> getGroupUsersExcludeLoginUser(String groupJid) {
        return FlyDatabase.getDaoSession()
                .getGroupUserDao()
                .queryBuilder()
                .where(GroupUserDao.Properties.Jid.eq(groupJid))
                .where(GroupUserDao.Properties.UserJid.notEq(SharedPreferenceManager.instance.getCurrentUserJid()))
                .list();
    }

    public void deleteGroupUsers(String groupJid) {
        DeleteQuery<GroupUser> deleteQuery = FlyDatabase.getDaoSession()
                .getGroupUserDao()
                .queryBuilder()
                .where(GroupUserDao.Properties.Jid.eq(groupJid))
                .buildDelete();
        // The delete runs directly in SQL. executeDeleteWithoutDetachingEntities leaves any
        // GroupUser objects already cached in the session attached to it.
        if (deleteQuery != null) {
            deleteQuery.executeDeleteWithoutDetachingEntities();
        }
    }

    public void deleteGroupUser(String groupJid, String userJid) {
        DeleteQuery<GroupUser> deleteQuery = FlyDatabase.getDaoSession()
                .getGroupUserDao()
                .queryBuilder()
                .where(GroupUserDao.Properties.Jid.eq(groupJid))
                .where(GroupUserDao.Properties.UserJid.eq(userJid))
                .buildDelete();
        if (deleteQuery != null) {
            deleteQuery.executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * synchronized on this instance, so two calls through the same manager cannot both find no row
     * and both insert. Calls through other instances are not serialized.
     */
    public synchronized void insertOrUpdateGroupUsers(String groupJid, String jid, String affiliation, String role) {
        // Reusing the found entity keeps its primary key, so insertOrReplace overwrites that row;
        // when none is found, a new GroupUser is stored as a new row.
        GroupUser update = getGroupUser(groupJid, jid);
        if (update == null)
            update = new GroupUser();

        update.setJid(groupJid);
        update.setUserJid(jid);
        //Todo hardcoded o for owner
        update.setIsAdmin("o".equals(affiliation));
        update.setItemId(role);
        update.setAffiliation(affiliation);
        FlyDatabase.getDaoSession().getGroupUserDao().insertOrReplace(update);
        // Clearing the session after the write drops cached entities, so later lookups load the
        // updated row afresh.
        FlyDatabase.getDaoSession().clear();

    }

    /**
     * Changes only the admin flag of an existing member. Affiliation "o" sets it true, and any
     * other value, including null, sets it false. The affiliation column itself is not rewritten,
     * and a member that is not found is ignored.
     */
    public void makeParticipantAsAdmin(String groupJid, String jid, String affiliation) {
        GroupUser groupUser = getGroupUser(groupJid, jid);
        if (groupUser != null) {
            //Todo hardcoded o for owner
            groupUser.setIsAdmin("o".equals(affiliation));
            FlyDatabase.getDaoSession().getGroupUserDao().insertOrReplace(groupUser);
        }
    }

    /**
     * delete works by the entity's key, so the object passed in needs the key of a stored row,
     * such as one returned by getGroupUser.
     */
    public void removeGroupParticipant(GroupUser groupUser) {
        FlyDatabase.getDaoSession().getGroupUserDao().delete(groupUser);
        FlyDatabase.getDaoSession().clear();
    }

    public boolean isUserOfGroup(String groupJid, String jid) {
        GroupUser groupUser = getGroupUser(groupJid, jid);
        return groupUser != null;
    }

    public GroupUser getGroupUser(String groupJid, String jid) {
        List<GroupUser> users = FlyDatabase.getDaoSession()
                .queryBuilder(GroupUser.class)
                .where(GroupUserDao.Properties.Jid.eq(groupJid))
                .where(GroupUserDao.Properties.UserJid.eq(jid))
                .list();
        // With several matches the first in query order is returned; with none, null.
        return !users.isEmpty() ? users.get(0) : null;
    }

    /**
     * Matches a member by the role value kept in ItemId rather than by user jid.
     */
    public boolean doesGroupParticipantExists(String groupJid,String itemId){
        List<GroupUser> users = FlyDatabase.getDaoSession()
                .queryBuilder(GroupUser.class)
                .where(GroupUserDao.Properties.Jid.eq(groupJid))
                .where(GroupUserDao.Properties.ItemId.eq(itemId))
                .list();
        return FlyUtils.isListExist(users);
    }

    public GroupUser getGroupParticipant(String groupJid,String itemId){
        List<GroupUser> users = FlyDatabase.getDaoSession()
                .queryBuilder(GroupUser.class)
                .where(GroupUserDao.Properties.Jid.eq(groupJid))
                .where(GroupUserDao.Properties.ItemId.eq(itemId))
                .list();
        return  !users.isEmpty() ? users.get(0) :null;
    }

    public int getGroupUsersCount(@NonNull String groupId){

        // Counts in SQL without loading any rows; the long result is narrowed to int.
        return (int) (FlyDatabase.getDaoSession().queryBuilder(GroupUser.class)
                .where(GroupUserDao.Properties.Jid.eq(groupId))
                .count());
    }

    /**
     * Returns false when the group has no rows. Otherwise it returns true only when the first
     * row's ItemId is null or empty, whatever later rows hold.
     */
    public boolean doesItemIdEmptyForGroupUsers(@NonNull String groupJid) {

        List<GroupUser> users = FlyDatabase.getDaoSession().queryBuilder(GroupUser.class)
                .where(GroupUserDao.Properties.Jid.eq(groupJid))
                .list();
        // Only the first group user is inspected
        if (!users.isEmpty()) {
            GroupUser item = users.get(0);
            return item.getItemId() == null || item.getItemId().isEmpty();
        }
        return false;
    }
}
