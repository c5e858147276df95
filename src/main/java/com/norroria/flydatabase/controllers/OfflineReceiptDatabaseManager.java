/*
 * Stores offline receipt rows keyed by message id through the shared DaoSession from FlyDatabase.
 * insertOfflineReceipt goes through the OFFLINE_RECEIPTS manager to insertOfflineReceipts, which
 * inserts or updates by mid. updateOfflineReceipt changes or removes the row and copies the new
 * type onto the message through the MESSAGE manager.
 */
package com.norroria.flydatabase.controllers;

import androidx.annotation.Keep;

import com.norroria.flycommons.LogMessage;
import com.norroria.flydatabase.DatabaseUtils;
import com.norroria.flydatabase.FlyDatabase;
import com.norroria.flydatabase.FlyDatabaseManager;
import com.norroria.flydatabase.dao.OfflineReceiptDao;
import com.norroria.flydatabase.model.Message;
import com.norroria.flydatabase.model.OfflineReceipt;
import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.query.DeleteQuery;

import java.util.List;
import java.util.Objects;

@Keep
public final class OfflineReceiptDatabaseManager {

    /**
     * An existing receipt keeps its fields but has its seen acknowledgement flag reset to false;
     * otherwise a new receipt is built with the sender JID taken from the message.
     */
    public final void insertOfflineReceipt(Message message) {
        OfflineReceipt offlineReceipts = FlyDatabaseManager.OFFLINE_RECEIPTS.getOfflineReceipt(message.getMid());
        if (offlineReceipts != null) {
            offlineReceipts.setDoesSeenReceiptAcknowledged(false);
            FlyDatabaseManager.OFFLINE_RECEIPTS.insertOfflineReceipts(offlineReceipts);
        } else {
            String messageFrom = DatabaseUtils.getMessageSenderJid(message);
            FlyDatabaseManager.OFFLINE_RECEIPTS.insertOfflineReceipts(DatabaseUtils.getOfflineReceipt(message.getMid(), true, false, messageFrom));
        }
    }

    /**
     * Synchronized on this instance so the lookup and the insert-or-update run as one step for
     * callers sharing it. A DaoException is logged and swallowed.
     */
    public final synchronized void insertOfflineReceipts(OfflineReceipt offlineReceipt) {
        try {
            if (getOfflineReceipt(offlineReceipt.getMid()) == null) {
                FlyDatabase.getDaoSession().insert(offlineReceipt);
            } else {
                FlyDatabase.getDaoSession().getOfflineReceiptDao().update(offlineReceipt);
            }
        } catch (DaoException e) {
            LogMessage.e("FlyDatabase", "#offline insert Exception " + e);
        }

    }

    public final void updateOfflineReceipt(String mid, String type) {
        List<OfflineReceipt> offlineReceipts = FlyDatabase.getDaoSession().queryBuilder(OfflineReceipt.class)
                .where(OfflineReceiptDao.Properties.Mid.eq(mid))
                .list();
        // Does nothing, including the message status update, when no receipt exists for mid.
        if (!offlineReceipts.isEmpty()) {
            // Type S, in any case, deletes the receipt; any other type is written onto it.
            if (type.equalsIgnoreCase("S")) {
                FlyDatabase.getDaoSession().getOfflineReceiptDao().delete(offlineReceipts.get(0));
            } else {
                offlineReceipts.get(0).setType(type);
                FlyDatabase.getDaoSession().getOfflineReceiptDao().update(offlineReceipts.get(0));
            }
            // Throws NullPointerException for a null mid after the receipt has already been
            // changed.
            Objects.requireNonNull(mid);
            FlyDatabaseManager.MESSAGE.updateMessageStatus(mid, type);
        }
    }

    public final List<OfflineReceipt> getOfflineReceipts() {
        return FlyDatabase.getDaoSession().queryBuilder(OfflineReceipt.class).list();
    }

    public final OfflineReceipt getOfflineReceipt(String messageId) {
        List<OfflineReceipt> offlineReceipts = FlyDatabase.getDaoSession().queryBuilder(OfflineReceipt.class)
                .where(OfflineReceiptDao.Properties.Mid.eq(messageId))
                .list();
        // Returns the first matching row or null; duplicates beyond the first are ignored.
        return offlineReceipts != null && !offlineReceipts.isEmpty() ? offlineReceipts.get(0) : null;
    }

    public final void deleteOfflineReceiptEntry(String messageId) {
        DeleteQuery<OfflineReceipt> qb = FlyDatabase.getDaoSession().getOfflineReceiptDao().queryBuilder().where(OfflineReceiptDao.Properties.Mid.eq(messageId)).buildDelete();
        if (qb != null) {
            // Deletes the rows in SQL but leaves any cached entities in the session, so clear()
            // below empties the session cache and later reads cannot return the deleted receipts.
            qb.executeDeleteWithoutDetachingEntities();
            FlyDatabase.getDaoSession().clear();
        }
    }

    public final void deleteAll() {
        FlyDatabase.getDaoSession().getOfflineReceiptDao().deleteAll();
    }
}
