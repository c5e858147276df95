package com.norroria.flydatabase.controllers;

import androidx.annotation.Keep;

import com.norroria.flydatabase.DaoSession;
import com.norroria.flydatabase.FlyDatabase;
import com.norroria.flydatabase.model.MediaDetail;
import com.norroria.flydatabase.model.MessageDetail;

/**
 * Stores message bodies together with their media, contact, location and meet parts.
 */
@Keep
public final class MessageDetailDatabaseManager {

    /**
     * The body and each part it carries are written under the body's mid, replacing older rows.
     */
    public void insertMessageDetail(MessageDetail messageDetail) {
        DaoSession daoSession = FlyDatabase.getDaoSession();
        daoSession.getMessageDetailDao().insertOrReplace(messageDetail);
        insertParts(daoSession, messageDetail);
    }

    /**
     * Rewrites a stored body; its parts are written as in insertMessageDetail.
     */
    public void updateMessageDetail(MessageDetail messageDetail) {
        DaoSession daoSession = FlyDatabase.getDaoSession();
        daoSession.getMessageDetailDao().update(messageDetail);
        insertParts(daoSession, messageDetail);
    }

    public void updateMediaDetails(MediaDetail mediaDetail) {
        FlyDatabase.getDaoSession().getMediaDetailDao().update(mediaDetail);
    }

    /**
     * Returns the stored body of the message, or null.
     */
    public MessageDetail getMessageDetail(String mid) {
        return FlyDatabase.getDaoSession().getMessageDetailDao().load(mid);
    }

    /**
     * The unread separator of a chat is stored under "M" followed by the chat jid.
     */
    public void deleteUnreadMessageSeparator(String chatJid) {
        FlyDatabase.getDaoSession().getMessageDetailDao().deleteByKey("M" + chatJid);
    }

    /**
     * Empties the body table and the tables of its parts.
     */
    public void deleteAll() {
        DaoSession daoSession = FlyDatabase.getDaoSession();
        daoSession.getMessageDetailDao().deleteAll();
        daoSession.getMediaDetailDao().deleteAll();
        daoSession.getContactMessageDao().deleteAll();
        daoSession.getLocationMessageDao().deleteAll();
        daoSession.getMeetingMessageDao().deleteAll();
    }

    private void insertParts(DaoSession daoSession, MessageDetail messageDetail) {
        if (messageDetail.getMedia() != null) {
            daoSession.getMediaDetailDao().insertOrReplace(messageDetail.getMedia());
        }
        if (messageDetail.getContact() != null) {
            daoSession.getContactMessageDao().insertOrReplace(messageDetail.getContact());
        }
        if (messageDetail.getLocation() != null) {
            daoSession.getLocationMessageDao().insertOrReplace(messageDetail.getLocation());
        }
        if (messageDetail.getMeet() != null) {
            daoSession.getMeetingMessageDao().insertOrReplace(messageDetail.getMeet());
        }
    }
}
