package com.norroria.flydatabase.controllers;

import androidx.annotation.Keep;

import com.norroria.flydatabase.FlyDatabase;
import com.norroria.flydatabase.dao.ChatTagDao;
import com.norroria.flydatabase.model.ChatTagModel;
import com.norroria.flydatabase.model.TagModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the user's chat tags in the order they are shown.
 */
@Keep
public final class ChatTagDataBaseManager {

    /**
     * Returns the tags in their stored order; an empty list when there are none.
     */
    public List<ChatTagModel> getchatTag() {
        List<TagModel> tags = FlyDatabase.getDaoSession().getChatTagDao().queryBuilder()
                .orderAsc(ChatTagDao.Properties.TagOrder)
                .list();
        ArrayList<ChatTagModel> chatTags = new ArrayList<>();
        for (TagModel tag : tags) {
            ChatTagModel chatTag = new ChatTagModel();
            chatTag.setTagname(tag.getTagname());
            chatTags.add(chatTag);
        }
        return chatTags;
    }

    /**
     * A tag is matched by its name; a new one goes to the end of the list.
     */
    public void insertOrUpdateChatTagData(ChatTagModel chatTagModel) {
        ChatTagDao chatTagDao = FlyDatabase.getDaoSession().getChatTagDao();
        TagModel tag = getTag(chatTagModel.getTagname());
        if (tag == null) {
            tag = new TagModel();
            tag.setTagOrder((int) chatTagDao.count());
        }
        tag.setTagname(chatTagModel.getTagname());
        chatTagDao.insertOrReplace(tag);
    }

    /**
     * Stores each tag's position in the given list as its new order.
     */
    public void reorderChatTags(List<? extends ChatTagModel> chatTags) {
        for (int i = 0; i < chatTags.size(); i++) {
            TagModel tag = getTag(chatTags.get(i).getTagname());
            if (tag != null) {
                tag.setTagOrder(i);
                FlyDatabase.getDaoSession().getChatTagDao().update(tag);
            }
        }
    }

    public void deleteAll() {
        FlyDatabase.getDaoSession().getChatTagDao().deleteAll();
    }

    private TagModel getTag(String tagname) {
        List<TagModel> tags = FlyDatabase.getDaoSession().getChatTagDao().queryBuilder()
                .where(ChatTagDao.Properties.Tagname.eq(tagname))
                .list();
        return tags.isEmpty() ? null : tags.get(0);
    }
}
