/*
 * Stores edited-message records and finds them by edit message id or by parent message id.
 * insertEditMessage adds a record only when no row has its id. insertOrUpdateEditMessage updates
 * an existing row or inserts a new one. Both catch any exception and log it instead of throwing.
 * Lookups return the first match or null, and delete empties the table.
 */
package com.norroria.flydatabase.controllers;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norroria.flycommons.LogMessage;
import com.norroria.flydatabase.FlyDatabase;
import com.norroria.flydatabase.dao.EditMessageDao;
import com.norroria.flydatabase.model.EditMessage;

import java.util.List;

@Keep
public final class EditMessageDataBaseManager {

    @NonNull
    private static final String TAG = EditMessageDataBaseManager.class.getSimpleName();

    public void delete() {
        LogMessage.e(TAG,"#busy deleted entire busy status details");
        FlyDatabase.getDaoSession().getEditMessageDao().deleteAll();
    }

    public void insertEditMessage(@NonNull EditMessage editMessage) {
        try {
            // A null or empty message id skips the write without logging anything.
            if (editMessage.getMessageId() != null && !editMessage.getMessageId().isEmpty()) {
                List<EditMessage> editMessageList =  FlyDatabase.getDaoSession()
                        .queryBuilder(EditMessage.class)
                        .where(EditMessageDao.Properties.EDIT_MESSAGE_ID.eq(editMessage.getMessageId()))
                        .list();
                // An existing row with the same id is left as it is, so a repeated insert for that
                // id is silently dropped.
                if(editMessageList == null || editMessageList.isEmpty()) {
                    FlyDatabase.getDaoSession().getEditMessageDao().insert(editMessage);
                }
            }
        } catch (Exception e) {
            LogMessage.e(TAG,e);
        }
    }

    public void insertOrUpdateEditMessage(@NonNull EditMessage editMessage) {
        try {
            List<EditMessage> editMessageList =  FlyDatabase.getDaoSession()
                    .queryBuilder(EditMessage.class)
                    .where(EditMessageDao.Properties.EDIT_MESSAGE_ID.eq(editMessage.getMessageId()))
                    .list();
            // update writes through the entity's key and needs that row to exist, so this check
            // picks update for a known id and insert otherwise.
            if (editMessageList != null && !editMessageList.isEmpty()) {
                FlyDatabase.getDaoSession().getEditMessageDao().update(editMessage);
            } else
                FlyDatabase.getDaoSession().getEditMessageDao().insert(editMessage);
        } catch (Exception e) {
            LogMessage.e(TAG,e);
        }
    }

    @NonNull
    public List<EditMessage> getAllEditedMessages() {
        // No filter is applied, so every stored edit comes back, and an empty table gives an empty
        // list.
        return FlyDatabase.getDaoSession().getEditMessageDao().queryBuilder().list();
    }

    @Nullable
    public EditMessage getEditedMessageUsingMessageId(@NonNull String editMessageId) {
        List<EditMessage> editMessageList =  FlyDatabase.getDaoSession()
                .queryBuilder(EditMessage.class)
                .where(EditMessageDao.Properties.EDIT_MESSAGE_ID.eq(editMessageId))
                .list();
        if (editMessageList != null && !editMessageList.isEmpty()) {
            // If several rows share the id, only the first in query order is returned.
            return editMessageList.get(0);
        }
        return null;
    }

    @Nullable
    public EditMessage getEditedMessageUsingParentId(@NonNull String parentMessageId) {
        List<EditMessage> editMessageList = FlyDatabase.getDaoSession()
                .queryBuilder(EditMessage.class)
                .where(EditMessageDao.Properties.PARENT_MESSAGE_ID.eq(parentMessageId))
                .list();
        // When several edits carry the same parent id, the first one the query returns wins.
        if (editMessageList != null && !editMessageList.isEmpty()) {
            return editMessageList.get(0);
        }
        return null;
    }
}
