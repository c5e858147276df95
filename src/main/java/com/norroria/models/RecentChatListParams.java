/*
 * Request options for listing recent chats: only a page size, which is 40 unless changed.
 */
package com.norroria.models;

import androidx.annotation.Keep;

@Keep
final public class RecentChatListParams {
    private int limit = 40;

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
