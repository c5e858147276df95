package com.norroria.flydatabase.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An action made while offline, queued with its parameters as JSON.
 */
public class OfflineAction {

    private Long id;
    private String actionType;
    private String actionParams;

    public OfflineAction() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getActionParams() {
        return actionParams;
    }

    public void setActionParams(String actionParams) {
        this.actionParams = actionParams;
    }

    /** Reads one value from the JSON parameters; null when the key is absent. */
    @SuppressWarnings("unchecked")
    public <T> T getJSONObjectData(String key, Class<T> type) throws JSONException {
        return (T) new JSONObject(actionParams).opt(key);
    }
}
