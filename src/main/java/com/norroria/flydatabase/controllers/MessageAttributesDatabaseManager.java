/*
 * Keeps key-value attributes for message ids, treating each pair of message id and key as one row.
 * insertOrUpdateMessageAttributes looks the pair up with getMessageAttribute, then rewrites that
 * row or creates a new one. removeKey deletes the matching row if one is found, and deleteAll
 * empties the table.
 */
package com.norroria.flydatabase.controllers;

import androidx.annotation.Keep;

import com.norroria.flydatabase.FlyDatabase;
import com.norroria.flydatabase.dao.MsgAttributesDao;
import com.norroria.flydatabase.model.MessageAttributes;

import java.util.List;

@Keep
public final class MessageAttributesDatabaseManager {

    public MessageAttributesDatabaseManager() {
    }

    public void insertOrUpdateMessageAttributes(String messageId,String key,String value){
        // Reusing the found row keeps its primary key, so insertOrReplace overwrites the value
        // instead of adding a second row for the same pair.
        MessageAttributes messageAttributes = getMessageAttribute(messageId,key);
        if(messageAttributes == null)
            messageAttributes = new MessageAttributes();
        messageAttributes.setMid(messageId);
        messageAttributes.setKey(key);
        messageAttributes.setValue(value);
        FlyDatabase.getDaoSession().getMsgAttributesDao().insertOrReplace(messageAttributes);
    }

    public void removeKey(String messageId,String key){
        MessageAttributes messageAttributes = getMessageAttribute(messageId,key);
        // delete() is called on the entity itself, which needs it attached to the session, as
        // entities returned by a query are.
        if(messageAttributes != null)
            messageAttributes.delete();
    }

    public MessageAttributes getMessageAttribute(String messageId,String key){
        MessageAttributes messageAttributes = null;
        List<MessageAttributes> users = FlyDatabase.getDaoSession()
                .queryBuilder(MessageAttributes.class)
                .where(MsgAttributesDao.Properties.Mid.eq(messageId))
                .where(MsgAttributesDao.Properties.Key.eq(key))
                .list();
        // With duplicate rows only the first is used; no match leaves null.
        if(!users.isEmpty())
            messageAttributes = users.get(0);
        return messageAttributes;
    }

    public void deleteAll() {
        FlyDatabase.getDaoSession().getMsgAttributesDao().deleteAll();
    }
}
