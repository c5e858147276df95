/*
 * Records, in the busy status table, the date a busy status was sent and the users it went to,
 * using that sent date as the primary key. userBusyStatusAlreadyAvailable tells whether a user
 * already appears for a date. insertBusyStatusSentDetails adds a row for a new date, and
 * updateBusyStatusSentDetails merges more users into an existing one. deleteAll clears the whole
 * table only when no row mentions the given date. Every method reports through LogMessage.e.
 */
package com.norroria.flydatabase.controllers;

import androidx.annotation.Keep;

import com.norroria.FlyExtensions;
import com.norroria.flycommons.LogMessage;
import com.norroria.flydatabase.FlyDatabase;
import com.norroria.flydatabase.dao.BusyStatusDao;
import com.norroria.flydatabase.model.BusyStatusModel;

import java.util.ArrayList;
import java.util.List;

@Keep
public final class BusyStatusDataBaseManager {

    public void delete() {
        LogMessage.e(FlyExtensions.getTAG(this),"#busy deleted entire busy status details");
        FlyDatabase.getDaoSession().getBusyStatusDao().deleteAll();
    }

    /**
     * This method was used to delete all the data which was stored previous day
     * This method was used to every time delete all the previous day busy status datas.
     * It fetch mainly for current day if not match it's trigger the whole projects delete method
     */
    public void deleteAll(String todaysDate) {
        LogMessage.e(FlyExtensions.getTAG(this),"#busy delete all triggered");
        if(busyStatusListAvailable()) {
            // LIKE with % on both sides matches any stored date text that contains todaysDate, not
            // only an exact value.
            List<BusyStatusModel> busyStatusListAvailable = FlyDatabase.getDaoSession().getBusyStatusDao().queryBuilder()
                    .where(BusyStatusDao.Properties.BUSY_STATUS_SENT_DATE.like("%" + todaysDate + "%"))
                    .list();
            // Deletion is all or nothing. If any row matches the date, older rows stay too; only
            // when none matches is every row removed.
            if (busyStatusListAvailable.size() == 0) {
                LogMessage.e(FlyExtensions.getTAG(this),"#busy deleted entire busy status details");
                delete();
            }
        }
    }
    public  boolean userBusyStatusAlreadyAvailable(String toUser, String todayDate) {
        // Both conditions must hold. The users column is matched as text, so a row matches when
        // toUser appears anywhere in it, including inside a longer jid.
        List<BusyStatusModel> userBusyStatusAlreadyAvailable =  FlyDatabase.getDaoSession().getBusyStatusDao().queryBuilder().where(
                BusyStatusDao.Properties.BUSY_STATUS_SENT_DATE.like("%"+todayDate+ "%"),
                BusyStatusDao.Properties.BUSY_STATUS_SENT_USERS.like("%"+toUser+ "%")
        ).list();
        LogMessage.e(FlyExtensions.getTAG(this),"#busy userBusyStatusAlreadyAvailable::"+userBusyStatusAlreadyAvailable.size());
        return userBusyStatusAlreadyAvailable.size() > 0;
    }
    public boolean busyStatusListAvailable() {
        // Loads every row just to test that the table is non-empty; an empty table gives false.
        List<BusyStatusModel> busyStatusList =  FlyDatabase.getDaoSession().getBusyStatusDao().queryBuilder().list();
        LogMessage.e(FlyExtensions.getTAG(this),"#busy status list available::"+busyStatusList.size());
        return busyStatusList.size() > 0;
    }

    public void insertBusyStatusSentDetails(BusyStatusModel busyStatusModel) {
        FlyDatabase.getDaoSession().getBusyStatusDao().insert(busyStatusModel);
        LogMessage.e(FlyExtensions.getTAG(this),"#busy insert busy status details");
    }
    public void updateBusyStatusSentDetails(BusyStatusModel busyStatusModel) {
        // Fetches the stored row by its primary key, which is the sent date of the incoming model.
        BusyStatusModel busyStatusModelRetrieved = FlyDatabase.getDaoSession().getBusyStatusDao().load(busyStatusModel
                .getBusyStatusSentDate());
        List<String> busyStatusSentUsers = null;
        if (busyStatusModelRetrieved.getBusyStatusSentUsers() != null) {
            busyStatusSentUsers = new ArrayList<>(busyStatusModelRetrieved.getBusyStatusSentUsers());
        }
        // Stored users come first, then the incoming ones, and duplicates are kept. When the
        // stored list is null the merged list stays null, whatever the incoming model holds.
        if (busyStatusModel.getBusyStatusSentUsers() != null && busyStatusSentUsers != null) {
            busyStatusSentUsers.addAll(busyStatusModel.getBusyStatusSentUsers());
        }
        // The merged list is set on the caller's own model before update writes it, so the
        // caller's object changes too.
        busyStatusModel.setBusyStatusSentUsers(busyStatusSentUsers);
        FlyDatabase.getDaoSession().getBusyStatusDao().update(busyStatusModel);
        LogMessage.e(FlyExtensions.getTAG(this),"#busy updated busy status details");
    }
}
