/*
 * Describes one recent-search entry by chat jid, message mid, search type, chat type and a search
 * flag. It can also hold a nested list of further entries. The class is a mutable bean with no
 * logic.
 */
package com.norroria.models;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class RecentSearch  {
    private String jid;
    private String chatType;
    private String mid;
    private String searchType;
    /**
     * Boxed Boolean, so it is null whenever a caller passes null.
     */
    private Boolean isSearch;
    /**
     * The constructor does not set this; it stays null until setRecentSearchList is called.
     */
    private List<RecentSearch> recentSearchList;

    /**
     * The argument order is jid, mid, searchType, chatType, isSearch, which differs from the field
     * order. Swapping the middle strings still compiles.
     */
    public RecentSearch(String jid, String mid, String searchType, String chatType, Boolean isSearch){
        this.jid = jid;
        this.mid = mid;
        this.searchType = searchType;
        this.chatType = chatType;
        this.isSearch = isSearch;
    }
    public String getChatType() {
        return chatType;
    }

    public String getJid() {
        return jid;
    }

    public String getMid() {
        return mid;
    }

    public List<RecentSearch> getRecentSearchList() {
        return recentSearchList;
    }

    public Boolean getSearch() {
        return isSearch;
    }

    public String getSearchType() {
        return searchType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setRecentSearchList(List<RecentSearch> recentSearchList) {
        this.recentSearchList = recentSearchList;
    }

    public void setSearch(Boolean search) {
        isSearch = search;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }
}
