/*
 * Makes two checks: FileEncryptDecryptLib seals bytes and a second instance opens them with a key
 * hashed by getSHA256, and the config domain string resource resolves to a local address in the
 * test build.
 */
package com.norroria.flycommons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.norroria.R;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileEncryptDecryptLibTest {

    @Test
    public void mediaBytesRoundTripWithHashedKey() throws Exception {
        FileEncryptDecryptLib lib = new FileEncryptDecryptLib();
        String key = lib.getSHA256("file-token", 32);
        byte[] plain = "picture bytes".getBytes(StandardCharsets.UTF_8);
        byte[] sealed = lib.encryptFile(plain, key, "ivivivivivivivi1");
        // Sealed bytes that differ from the input show that encryption happened.
        assertFalse(Arrays.equals(plain, sealed));
        // A fresh instance decrypts, so nothing held in the sealing instance is needed to open the
        // bytes.
        assertArrayEquals(plain, new FileEncryptDecryptLib().decryptFile(sealed, key, "ivivivivivivivi1"));
        // The second argument to getSHA256 sets the length of the key string it returns.
        assertEquals(32, key.length());
    }

    @Test
    public void settingsPointAtThisMachine() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("http://127.0.0.1:8091/config/", context.getString(R.string.fly_config_api_domain));
    }
}
