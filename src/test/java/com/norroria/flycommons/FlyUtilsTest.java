/*
 * Checks FlyUtils' string encryption helpers, its configuration and registration guards, and its
 * jid builders, all driven by values saved with Prefs. Setup installs the keystore class and
 * initialises FlyCommons before each test so that Prefs is ready. assertRefused ties each refusal
 * to an error code and to the start of a message read from the app's string resources.
 */
package com.norroria.flycommons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norroria.R;
import com.norroria.flycommons.exception.FlyException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AndroidKeyStoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class FlyUtilsTest {

    private Context context;

    @Before
    public void startSdkPreferences() {
        AndroidKeyStoreStandIn.install();
        context = RuntimeEnvironment.getApplication();
        FlyCommons.INSTANCE.initialize(context);
    }

    @Test
    public void keyDerivationsRoundTripAsTheirCallersUseThem() throws Exception {
        // The helpers read these values from Prefs; the second test shows that the saved username
        // is what decodedToken opens the token with.
        Prefs.save("username", "alice");
        Prefs.save("i_vector", "1234567890abcdef");
        Prefs.save("profile_i_vector", "fedcba0987654321");
        String licenceKey = FlyUtils.keyText("licence-key", 3);

        // Register payload: sha256(licence key x3) and the fixed API IV, as the server reads it.
        String payload = "{\"user\":\"\u00fcn\u00efcode\"}";
        String sealed = FlyUtils.encryptAPIString(payload, licenceKey);
        // The output is fixed for a fixed key and IV, so any change to key derivation or IV breaks
        // this equality.
        assertEquals("vTWq+DFIZfdFPpMjIsHv0He20kZW70feeo2HRPboDmY=", sealed);
        assertEquals(payload, FlyUtils.decryptAPIString(sealed, licenceKey));

        // Login stores the token under the user's key; every request decodes it.
        Prefs.save("authToken", FlyUtils.encryptString("eyJhbGciOi.x-y_z", FlyUtils.keyText("alice", 3)));
        // The token was sealed under keyText of the saved username, so decodedToken opens it with
        // that same derived key.
        assertEquals("eyJhbGciOi.x-y_z", FlyUtils.decodedToken());

        // Own profile goes out under the username; others open it with the full jid.
        String name = "Ann Lee+1 & \u00e9";
        String sealedName = FlyUtilsExtensionsKt.encryptProfileString(name);
        assertNotEquals(name, sealedName);
        assertEquals(name, FlyUtils.decryptProfileString(sealedName, "alice@chat.example"));
        assertEquals(name, FlyUtilsExtensionsKt.decryptProfileString(sealedName));
    }

    @Test
    public void failedDecryptionFallsBackAsCallersExpect() throws Exception {
        Prefs.save("i_vector", "1234567890abcdef");
        Prefs.save("profile_i_vector", "fedcba0987654321");
        Prefs.save("username", "bob");
        // A token sealed for another user decodes to nothing, so no stale token is sent.
        Prefs.save("authToken", FlyUtils.encryptString("token", FlyUtils.keyText("alice", 3)));
        // The key derived from the current username doesn't open the token, and the result is an
        // empty string rather than an exception.
        assertEquals("", FlyUtils.decodedToken());
        // Profile fields that arrive unsealed are shown as they are.
        assertEquals("Plain Name", FlyUtils.decryptProfileString("Plain Name", "carol@chat.example"));
    }

    @Test
    public void unconfiguredOrUnregisteredSdkIsRefusedWith799() throws Exception {
        // The checks run in order: no licence key gives the first message, a key with no base URL
        // gives the second, and both together pass.
        assertRefused(799, R.string.fly_licence_key_not_configured_error_message, FlyUtils::validateBuildConfigData);
        Prefs.save("licenseKey", "licence-key");
        assertRefused(799, R.string.fly_domain_base_url_not_configured_error_message, FlyUtils::validateBuildConfigData);
        Prefs.save("com.norroria.base_url", "http://127.0.0.1:8090/");
        FlyUtils.validateBuildConfigData();

        // The validate and verify forms differ only in their message, and both pass once an
        // xmppDomain is saved.
        assertRefused(799, R.string.fly_user_not_registered_error_message, FlyUtils::validateRegisteredData);
        assertRefused(799, R.string.fly_user_not_registered_error_message_call_function, FlyUtils::verifyRegisteredData);
        Prefs.save("xmppDomain", "chat.example");
        FlyUtils.validateRegisteredData();
        FlyUtils.verifyRegisteredData();
    }

    @Test
    public void jidsAreBuiltOnlyFromValidIdsOnAKnownDomain() throws Exception {
        // The order of refusals: an empty id, an id with "@", then a valid id with no saved
        // domain, which gets code 807.
        assertRefused(799, R.string.fly_error_empty_unique_id, () -> FlyUtils.getJid(""));
        assertRefused(799, R.string.fly_error_unsupported_characters_found_in_id, () -> FlyUtils.getJid("bob@evil"));
        assertRefused(807, R.string.fly_error_chat_connection_details_not_found, () -> FlyUtils.getJid("bob"));
        assertRefused(799, R.string.fly_error_unsupported_characters_found_in_id, () -> FlyUtils.getGroupJid("g/1"));
        // A group id without a known domain is passed on bare rather than refused.
        assertEquals("group1", FlyUtils.getGroupJid("group1"));

        Prefs.save("xmppDomain", "chat.example");
        assertEquals("bob@chat.example", FlyUtils.getJid("bob"));
        // A group jid puts the group id under a "mix." subdomain of the saved domain.
        assertEquals("group1@mix.chat.example", FlyUtils.getGroupJid("group1"));
    }

    private void assertRefused(int code, int messageId, org.junit.function.ThrowingRunnable call) {
        FlyException e = assertThrows(FlyException.class, call);
        assertEquals(code, e.getErrorCode());
        // startsWith lets the thrown message add detail after the resource text.
        assertTrue(e.getMessage(), e.getMessage().startsWith(context.getString(messageId)));
    }
}
