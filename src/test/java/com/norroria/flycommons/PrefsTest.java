/*
 * Covers two parts of the preference store. clearAllPreference wipes per-user values but keeps a
 * set of SDK settings, and FlyCommons.initialize moves values from the old plain preferences file
 * into the encrypted store. Each test installs the keystore class first; the second test writes
 * the plain file before initialising, so there is something to move.
 */
package com.norroria.flycommons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.norroria.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AndroidKeyStoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

    private Context context;

    @Before
    public void deviceKeystore() {
        AndroidKeyStoreStandIn.install();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void clearAllForgetsTheUserButKeepsTheSdkSettings() {
        FlyCommons.INSTANCE.initialize(context);
        // The first seven values are settings that survive the clear; the last four belong to the
        // user and must be wiped.
        Prefs.save("app_version", "2.1");
        Prefs.save("firebase_token", "push-token");
        Prefs.save("com.norroria.base_url", "http://127.0.0.1:8090/");
        Prefs.save("folder_name", "Norroria");
        Prefs.save("licenseKey", "licence-key");
        Prefs.save("use_profile_name", true);
        Prefs.save("is_trial_licence_key", true);
        Prefs.save("username", "alice");
        Prefs.save("authToken", "sealed-token");
        Prefs.save("firebase_token_key", "other-token");
        Prefs.save("missed_call_count", 3);

        SharedPreferenceManager.instance.clearAllPreference();

        // Cleared keys read back as defaults: an empty string for strings and 0 for the int.
        assertEquals("2.1", Prefs.getString("app_version"));
        assertEquals("push-token", Prefs.getString("firebase_token"));
        assertEquals("http://127.0.0.1:8090/", Prefs.getString("com.norroria.base_url"));
        assertEquals("Norroria", Prefs.getString("folder_name"));
        assertEquals("licence-key", Prefs.getString("licenseKey"));
        assertTrue(Prefs.getBoolean("use_profile_name"));
        assertTrue(Prefs.getBoolean("is_trial_licence_key"));
        assertEquals("", Prefs.getString("username"));
        assertEquals("", Prefs.getString("authToken"));
        assertEquals("", Prefs.getString("firebase_token_key"));
        // 3 was saved, so reading 0 shows the missed-call count is cleared along with the user.
        assertEquals(0, Prefs.getInt("missed_call_count"));
    }

    @Test
    public void startMovesTheOldPlainSettingsIntoTheEncryptedStore() {
        // The plain file is named by the title_app_name resource; commit() writes it before
        // initialize reads it.
        SharedPreferences plain = context.getSharedPreferences(context.getString(R.string.title_app_name), Context.MODE_PRIVATE);
        plain.edit().putString("username", "alice").putInt("xmppPort", 5222).putBoolean("is_logged_in", true).commit();

        // The move happens inside initialize, reading strings, ints and booleans with their types.
        FlyCommons.INSTANCE.initialize(context);

        assertEquals("alice", Prefs.getString("username"));
        assertEquals(5222, Prefs.getInt("xmppPort"));
        assertTrue(Prefs.getBoolean("is_logged_in"));
        // The plain file is left empty once its values are moved.
        assertTrue(plain.getAll().isEmpty());
        // The raw encrypted file holds no key spelled "username", so keys aren't stored in
        // readable form.
        assertFalse(context.getSharedPreferences(context.getString(R.string.title_app_name) + " Encrypted", Context.MODE_PRIVATE)
                .getAll().containsKey("username"));
    }
}
