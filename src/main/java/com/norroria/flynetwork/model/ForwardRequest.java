/*
 * Mutable holder for one forward request, naming the file token, message id, recipient and type.
 * The constructor fills all four fields and setters may replace any of them later. Nothing is
 * checked, so any value may be null.
 */
package com.norroria.flynetwork.model;

import androidx.annotation.Keep;

@Keep
public class ForwardRequest {
    private String fileToken;
    private String messageId;
    private String toUser;
    private String type;
    
    /**
     * Arguments are stored in the order fileToken, messageId, toUser, type; all four are Strings,
     * so passing them in a swapped order still compiles.
     */
    public ForwardRequest(String fileToken, String messageId, String toUser, String type) {
        this.fileToken = fileToken;
        this.messageId = messageId;
        this.toUser = toUser;
        this.type = type;
    }
    
    public String getFileToken() {
        return fileToken;
    }
    
    public void setFileToken(String fileToken) {
        this.fileToken = fileToken;
    }
    
    public String getMessageId() {
        return messageId;
    }
    
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
    
    public String getToUser() {
        return toUser;
    }
    
    public void setToUser(String toUser) {
        this.toUser = toUser;
    }
    
    public String getType() {
        return type;
    }
    
    public void setType(String type) {
        this.type = type;
    }
}
