/*
 * Helpers for reading the device's phone contacts, building a placeholder message ID for a group
 * that is being created, checking a runtime permission against ChatManager.applicationContext, and
 * comparing nullable strings. getDeviceContact queries the contacts Data table and passes a
 * non-empty cursor to DeviceContactOperation.processRetrievedContact, which produces the
 * LocalContact list. The top-level getPermissionStatus delegates to the object's method.
 */
package com.norroria

import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.provider.ContactsContract
import androidx.core.content.ContextCompat
import com.norroria.api.ChatManager
import com.norroria.models.LocalContact
import com.norroria.utils.DeviceContactOperation
import com.norroria.utils.Utils

object CoreUtils {

    suspend fun getDeviceContact(context: Context, shouldSync: Boolean): List<LocalContact> {
        val projection = arrayOf(
            ContactsContract.Data.DISPLAY_NAME,
            ContactsContract.Data.DATA1,
            ContactsContract.Data.HAS_PHONE_NUMBER,
        )

        val selection = "${ContactsContract.Data.MIMETYPE} = ? OR " +
                "${ContactsContract.Data.MIMETYPE} = ? OR " +
                "${ContactsContract.Data.MIMETYPE} = ?"

        val selectionArgs: Array<String> = arrayOf(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)

        // Rows come back sorted by display name in ascending order.
        val sortOrder = ContactsContract.Data.DISPLAY_NAME + " ASC"

        val cursor: Cursor? = context.contentResolver.query(
            ContactsContract.Data.CONTENT_URI,
            projection,
            selection,
            selectionArgs,
            sortOrder
        )

        // use closes the cursor after processing, even if processing throws. A null cursor or one
        // with no rows yields an empty list.
        val deviceContacts: List<LocalContact> = cursor.use {
            if (cursor != null && cursor.count > 0) {
                DeviceContactOperation.processRetrievedContact(cursor, context, shouldSync)
            } else {
                mutableListOf()
            }
        }
        return deviceContacts
    }

    /**
     * For example, groupJid "abc" gives "grouppendingabc".
     */
    fun getGroupCreationPendingMessageID(groupJid: String): String {
        return "grouppending$groupJid"
    }

    fun getPermissionStatus(permission: String): Boolean {
        val result = ContextCompat.checkSelfPermission(ChatManager.applicationContext, permission)
        return result == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Compares given two strings and check it's equal or not
     * @param oldData - String 1 to compare
     * @param newData - String 2 from to compare
     * @return Returns true, if two string are modified and false if not modified
     */
    fun isDataModified(oldData: String?, newData: String?): Boolean {
        // Null is treated as an empty string, so null against "" returns false, while "a" against
        // null returns true.
        return Utils.returnEmptyStringIfNull(oldData) != Utils.returnEmptyStringIfNull(newData)
    }
}

/**
 * Top-level shortcut that calls CoreUtils.getPermissionStatus without naming the object.
 */
fun getPermissionStatus(permission: String): Boolean = CoreUtils.getPermissionStatus(permission)
