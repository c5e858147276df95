/*
 * Wraps the list of call log items sent in a post request; the list stays null until setCallLogs
 * is called.
 */
package com.norroria.flynetwork.model.calllog;

import androidx.annotation.Keep;

import com.norroria.flycommons.models.CallLogDataItem;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class CallLogsPostRequest {
    @SerializedName("callLogs")
    private List<CallLogDataItem> callLogs;
    
    public List<CallLogDataItem> getCallLogs() {
        return callLogs;
    }
    
    public void setCallLogs(List<CallLogDataItem> callLogs) {
        this.callLogs = callLogs;
    }
}
