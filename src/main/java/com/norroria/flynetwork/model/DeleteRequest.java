/*
 * Plain mutable holder for a delete request, with file tokens, a starred flag, a status and a
 * string-to-string toUsers map; each stays null or false until its setter is called.
 */
package com.norroria.flynetwork.model;

import androidx.annotation.Keep;

import java.util.List;
import java.util.Map;

@Keep
public final class DeleteRequest {
    private List<String> fileTokens;
    /**
     * The field keeps the "is" prefix while its accessors are isStarredMessage and
     * setStarredMessage, so a field-based serializer such as Gson uses the name isStarredMessage.
     */
    private boolean isStarredMessage;
    private String status;
    private Map<String, String> toUsers;
    
    public final List<String> getFileTokens() {
        return fileTokens;
    }
    
    public final String getStatus() {
        return status;
    }
    
    public final Map<String, String> getToUsers() {
        return toUsers;
    }
    
    public final boolean isStarredMessage() {
        return isStarredMessage;
    }
    
    public final void setFileTokens(List<String> fileTokens) {
        this.fileTokens = fileTokens;
    }
    
    public final void setStarredMessage(boolean starredMessage) {
        isStarredMessage = starredMessage;
    }
    
    public final void setStatus(String status) {
        this.status = status;
    }
    
    public final void setToUsers(Map<String, String> toUsers) {
        this.toUsers = toUsers;
    }
}
