package com.norroria.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.ContactsContract;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.norroria.flycommons.Constants;
import com.norroria.flycommons.LogMessage;
import com.norroria.flydatabase.model.ContactMessage;

/**
 * The type Common utils.
 */
@Keep
public class CommonUtils {
    private CommonUtils() {
    }

    /**
     * Used to get the jid from user
     *
     * @param userId the user id
     * @return the jid from user
     */
    @NonNull
    public static String getJidFromUser(final String userId) {
        // "alice" becomes "alice@" plus the configured domain. A null id yields "null@" plus the
        // domain.
        return new StringBuilder().append(userId).append("@").append(Constants.getDomain()).toString();
    }

    /**
     * Add contact in mobile.
     *
     * @param activity    the activity
     * @param contactInfo the contact info
     */
    public static void addContactInMobile(Activity activity, ContactMessage contactInfo) {
        try {
            Intent saveContactIntent = new Intent(Intent.ACTION_INSERT);
            saveContactIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
            // The first phone number is required. An empty list throws, is logged, and no screen
            // opens.
            saveContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, contactInfo.getPhoneNumber().get(0));
            if (contactInfo.getPhoneNumber().size() > 1) {
                // The second and third numbers fill the secondary and tertiary slots. Numbers past
                // the third are dropped.
                saveContactIntent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, contactInfo.getPhoneNumber().get(1));
            }
            if (contactInfo.getPhoneNumber().size() > 2) {
                saveContactIntent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, contactInfo.getPhoneNumber().get(2));
            }
            saveContactIntent.putExtra(ContactsContract.Intents.Insert.NAME, contactInfo.getName());
            // The result returns to the activity with request code 114.
            activity.startActivityForResult(saveContactIntent, 114);
        } catch (Exception ex) {
            LogMessage.e("Demo Chat", ex);
        }
    }

    /**
     * Is net connected boolean.
     *
     * @param context the context
     * @return the boolean
     */
    public static boolean isNetConnected(final Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false when the service is unavailable or there is no active network.
        return connMgr != null && connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isConnected();
    }
}
