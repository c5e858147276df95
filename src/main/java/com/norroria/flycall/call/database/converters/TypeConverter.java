package com.norroria.flycall.call.database.converters;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Stores a call's user lists as JSON text in the CallLog table and reads them back.
 */
public class TypeConverter {

    private final Gson gson = new Gson();

    @androidx.room.TypeConverter
    public String toUserList(ArrayList<String> userList) {
        return userList == null ? null : gson.toJson(userList);
    }

    @androidx.room.TypeConverter
    public ArrayList<String> fromUserList(String value) {
        return value == null ? null : gson.fromJson(value, new TypeToken<ArrayList<String>>() { }.getType());
    }
}
