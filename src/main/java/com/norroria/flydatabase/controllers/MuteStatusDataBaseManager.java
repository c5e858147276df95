/*
 * Records which jids are muted, as rows in the mute status table looked up by MuteUserJid. A jid
 * counts as muted when any row exists for it, and getMuteStatusModel returns the first such row.
 * The single and bulk writes and the deletes catch exceptions and pass them to ErrorLogger instead
 * of throwing. delete() empties the whole table without a catch.
 */
package com.norroria.flydatabase.controllers;

import logging.ErrorLogger;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norroria.flycommons.LogMessage;
import com.norroria.flydatabase.FlyDatabase;
import com.norroria.flydatabase.dao.MuteStatusDao;
import com.norroria.flydatabase.model.MuteStatusModel;
import org.greenrobot.greendao.query.DeleteQuery;

import java.util.List;

@Keep
public final class MuteStatusDataBaseManager {

    @NonNull
    private static final String TAG = MuteStatusDataBaseManager.class.getSimpleName();

    public boolean getMuteStatus(@NonNull String jid) {
        List<MuteStatusModel> modelList =  FlyDatabase.getDaoSession()
                .getMuteStatusDao()
                .queryBuilder()
                .where(MuteStatusDao.Properties.MuteUserJid.eq(jid))
                .list();
        // Only the presence of a row matters here; whatever the row holds is not read.
        return modelList != null && !modelList.isEmpty();
    }

    @Nullable
    public MuteStatusModel getMuteStatusModel(@NonNull String jid) {
        List<MuteStatusModel> modelList =  FlyDatabase.getDaoSession()
                .getMuteStatusDao()
                .queryBuilder()
                .where(MuteStatusDao.Properties.MuteUserJid.eq(jid))
                .list();
        return modelList != null && !modelList.isEmpty() ? modelList.get(0) : null ;
    }

    public void insertMuteStatus(@NonNull MuteStatusModel muteStatusModel) {
        try {
            // A plain insert throws if a row with the same key already exists; the error is logged
            // and nothing is written.
            FlyDatabase.getDaoSession().getMuteStatusDao().insert(muteStatusModel);
        } catch (Exception e) {
            ErrorLogger.logError("#Mute Status insert Exception ", e, TAG);
        }
    }

    public void insertMuteStatusList(@NonNull List<MuteStatusModel> muteStatusList) {
        try {
            // Writes the whole list in one transaction and replaces rows with the same key, so
            // duplicates do not fail here the way they do in insertMuteStatus.
            FlyDatabase.getDaoSession().getMuteStatusDao().insertOrReplaceInTx(muteStatusList);
        } catch (Exception e) {
            ErrorLogger.logError("#Mute Status bulk insert Exception ", e, TAG);
        }
    }


    public void deleteMuteStatusList(@NonNull List<MuteStatusModel> muteStatusList) {
        try {
            // Removes the given entities by key in one transaction. On failure the transaction is
            // not committed and the error is only logged.
            FlyDatabase.getDaoSession().getMuteStatusDao().deleteInTx(muteStatusList);
        } catch (Exception e) {
            ErrorLogger.logError("#Mute Status bulk insert Exception ", e, TAG);
        }

    }

    public void deleteMutedUser(@NonNull String jid) {
        try {
            // Removes every row for the jid directly in SQL. Cached entities stay attached to the
            // session because the query runs without detaching them.
            DeleteQuery<MuteStatusModel> query = FlyDatabase.getDaoSession()
                    .getMuteStatusDao()
                    .queryBuilder()
                    .where(MuteStatusDao.Properties.MuteUserJid.eq(jid))
                    .buildDelete();
            if (query != null)
                query.executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            ErrorLogger.logError("#Mute User delete Exception ", e, TAG);
        }
    }

    public void delete() {
        LogMessage.e(TAG,"#delete entire mute status details");
        FlyDatabase.getDaoSession().getMuteStatusDao().deleteAll();
    }
}
