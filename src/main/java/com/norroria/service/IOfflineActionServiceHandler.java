/*
 * Callbacks that report the outcome of group and broadcast actions, each passing a raw data
 * string. The broadcast callbacks may throw JSONException while they handle that string.
 */
package com.norroria.service;

import org.json.JSONException;

public interface IOfflineActionServiceHandler {

    void onCreateBroadcastResponse(boolean isError, String data) throws JSONException;

    void onGroupCreated(String data);

    void onGroupProfileUpdated(String data);

    void onGroupUpdated(boolean isSuccess, String data);

    void onGroupParticipantAdded(boolean isSuccess, String data);

    void onBroadcastUpdateResponse(boolean isError, String data) throws JSONException;

    void onBroadcastDeleteResponse(boolean isError, String data) throws JSONException;

}
