package com.norroria.xmpp.chat.models;

/** One archived chat: the user part of its JID and its chat type ("chat" or "normal" for a group). */
public class ArchivedChatsListModel {
    private String archivedJid;
    private String archivedChatType;

    public String getArchivedJid() {
        return archivedJid;
    }

    public void setArchivedJid(String archivedJid) {
        this.archivedJid = archivedJid;
    }

    public String getArchivedChatType() {
        return archivedChatType;
    }

    public void setArchivedChatType(String archivedChatType) {
        this.archivedChatType = archivedChatType;
    }
}
