/*
 * Reads and writes Status rows through the greenDAO session from FlyDatabase.getDaoSession(),
 * which each method fetches on every call instead of keeping it in a field. Rows are grouped by a
 * Type column. Two cleanup methods delete rows of one type whose Status text differs from the
 * value saved in Prefs under the same key, so the current choice is kept. Lookups filter by Id,
 * Type or Status text, and list results come newest Id first.
 */
package com.norroria.flydatabase.controllers;

import kotlin.jvm.internal.Intrinsics;

import androidx.annotation.Keep;

import com.norroria.flycommons.Prefs;
import com.norroria.flydatabase.FlyDatabase;
import com.norroria.flydatabase.dao.StatusDao;
import com.norroria.flydatabase.model.Status;

import java.util.List;

@Keep
public final class StatusDatabaseManager {

    public final void deleteAll() {
        FlyDatabase.getDaoSession().getStatusDao().deleteAll();
    }

    /**
     * Keeps only the busy status that matches the saved preference. With Prefs holding "In a
     * meeting" and rows "Busy" and "In a meeting" of type user_busy_status, only "Busy" is
     * deleted. The two where conditions are combined with AND.
     */
    public final void deleteAllUserBusyStatus() {
        List<Status> statusList = FlyDatabase.getDaoSession()
                .getStatusDao()
                .queryBuilder()
                .where(StatusDao.Properties.Type.eq("user_busy_status"),
                        StatusDao.Properties.Status.notEq(Prefs.getString("user_busy_status")))
                .list();

        if (statusList != null && !statusList.isEmpty()) {
            // Each matching row is deleted by a separate DAO call, not in one transaction, so a
            // failure partway through leaves the earlier deletions in place.
            for (int i = 0, n = statusList.size(); i < n; i++) {
                FlyDatabase.getDaoSession().getStatusDao().delete(statusList.get(i));
            }
        }
    }

    /**
     * Same cleanup as the busy-status method, applied to type user_status and the Prefs value
     * under the user_status key.
     */
    public final void deleteAllUserStatus() {
        List<Status> statusList = FlyDatabase.getDaoSession()
                .getStatusDao()
                .queryBuilder()
                .where(StatusDao.Properties.Type.eq("user_status"),
                        StatusDao.Properties.Status.notEq(Prefs.getString("user_status")))
                .list();

        if (statusList != null && !statusList.isEmpty()) {
            for (int i = 0, n = statusList.size(); i < n; i++) {
                FlyDatabase.getDaoSession().getStatusDao().delete(statusList.get(i));
            }
        }
    }

    public final void deleteUserStatus(Long id) {
        List<Status> statusList = FlyDatabase.getDaoSession()
                .getStatusDao()
                .queryBuilder()
                .where(StatusDao.Properties.Id.eq(id))
                .list();

        // Only the first row returned for this Id is deleted; an empty result deletes nothing.
        if (statusList != null && !statusList.isEmpty()) {
            FlyDatabase.getDaoSession().getStatusDao().delete(statusList.get(0));
        }
    }

    public final List<Status> getAllStatusList() {
        List<Status> statusList = FlyDatabase.getDaoSession()
                .getStatusDao()
                .queryBuilder()
                .orderDesc(StatusDao.Properties.Id)
                .list();

        // Throws if the query gave null, so callers get a non-null list, which is empty when the
        // table has no rows.
        Intrinsics.checkNotNullExpressionValue(statusList, "daoSession.statusDao.que\u2026Dao.Properties.Id).list()");
        return statusList;
    }

    /**
     * Chained where calls are ANDed, so a row must match both type and status text. With several
     * matches the first in query order is returned, and with none the result is null.
     */
    public final Status getStatus(String status, String type) {
        List<Status> statusList = FlyDatabase.getDaoSession()
                .getStatusDao()
                .queryBuilder()
                .where(StatusDao.Properties.Type.eq(type))
                .where(StatusDao.Properties.Status.eq(status))
                .list();
        if (statusList != null && !statusList.isEmpty()) {
            return statusList.get(0);
        }
        return null;
    }

    public final Status getStatusById(Long id) {
        List<Status> statusList = FlyDatabase.getDaoSession()
                .getStatusDao()
                .queryBuilder()
                .where(StatusDao.Properties.Id.eq(id))
                .list();

        return !statusList.isEmpty() ? statusList.get(0) : null;
    }

    /**
     * Counts in SQL without loading rows; isStatusAvailable uses the same type filter plus the
     * status text.
     */
    public final long getStatusCount(String type) {
        return FlyDatabase.getDaoSession()
                .getStatusDao()
                .queryBuilder()
                .where(StatusDao.Properties.Type.eq(type))
                .count();
    }

    public final List<Status> getStatusList(String type) {
        List<Status> statusList = FlyDatabase.getDaoSession()
                .getStatusDao()
                .queryBuilder()
                .where(StatusDao.Properties.Type.eq(type))
                .orderDesc(StatusDao.Properties.Id)
                .list();

        Intrinsics.checkNotNullExpressionValue(statusList, "daoSession.statusDao.que\u2026s.Id)\n            .list()");
        return statusList;
    }

    public final void insertStatus(Status status) {
        Intrinsics.checkNotNullParameter(status, "status");
        FlyDatabase.getDaoSession().getStatusDao().insert(status);
    }

    public final boolean isStatusAvailable(String status, String type) {
        return FlyDatabase.getDaoSession().getStatusDao().queryBuilder()
                .where(StatusDao.Properties.Type.eq(type))
                .where(StatusDao.Properties.Status.eq(status))
                .count() > 0;
    }

    /**
     * Finds the first row whose Status text equals the argument and passes that entity, as loaded,
     * to the DAO update. When no row matches, nothing is written.
     */
    public final void updateStatus(String status) {
        List<Status> statusList = FlyDatabase.getDaoSession()
                .getStatusDao()
                .queryBuilder()
                .where(StatusDao.Properties.Status.eq(status))
                .list();
        if (!statusList.isEmpty()) {
            Status statusEntity = statusList.get(0);
            FlyDatabase.getDaoSession().getStatusDao().update(statusEntity);
        }
    }
}
