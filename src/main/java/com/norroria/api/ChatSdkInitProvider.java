/*
 * Content provider used only to initialize ChatManager with its own context when the system
 * creates it, which Android does before Application.onCreate runs. All data operations are stubs:
 * queries, inserts and type lookups return null, and updates and deletes report zero rows.
 */
package com.norroria.api;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public final class ChatSdkInitProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        Log.i("ChatSdkInitProvider", "Initializing...");

        // Initialize the ChatManager with the provider's context
        ChatManager chatManager = ChatManager.INSTANCE;
        Context context = getContext();
        chatManager.init(context);

        // Returning true tells the system the provider loaded successfully.
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }
}
