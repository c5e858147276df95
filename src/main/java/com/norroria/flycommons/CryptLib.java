/*
 * Encrypts and decrypts strings with AES-CBC under key and IV strings supplied on each call, and
 * hashes text with SHA-256. Base64 uses java.util.Base64 from API 26 and android.util.Base64 below
 * that.
 */
package com.norroria.flycommons;

import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding for strings: the text as UTF-8, the cipher text as Base64. Key and IV are
 * the UTF-8 bytes of the given strings, cut or zero-padded to 32 and 16 bytes.
 */
public final class CryptLib {

    /**
     * The key and IV buffers are shared by every call, so one instance must not be used from two
     * threads at once.
     */
    private final byte[] key = new byte[32];
    private final byte[] iv = new byte[16];

    private Cipher initCipher(int mode, String key, String iv) throws GeneralSecurityException {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        byte[] ivBytes = iv.getBytes(StandardCharsets.UTF_8);
        // Cleared first, so bytes from an earlier, longer key or IV do not remain behind a shorter
        // one.
        Arrays.fill(this.key, (byte) 0);
        Arrays.fill(this.iv, (byte) 0);
        // For example, a 40-byte key keeps only its first 32 bytes, and a 20-byte key fills bytes
        // 0 to 19.
        System.arraycopy(keyBytes, 0, this.key, 0, Math.min(keyBytes.length, this.key.length));
        System.arraycopy(ivBytes, 0, this.iv, 0, Math.min(ivBytes.length, this.iv.length));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key buffer is always 32 bytes, so the cipher is always AES-256.
        cipher.init(mode, new SecretKeySpec(this.key, "AES"), new IvParameterSpec(this.iv));
        return cipher;
    }

    public String encrypt(String plainText, String key, String iv) throws GeneralSecurityException {
        byte[] encrypted = initCipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return Base64.getEncoder().encodeToString(encrypted);
        }
        // NO_WRAP gives output on a single line, like java.util.Base64's basic encoder.
        return android.util.Base64.encodeToString(encrypted, android.util.Base64.NO_WRAP);
    }

    public String decrypt(String cipherText, String key, String iv) throws GeneralSecurityException {
        byte[] decoded;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            decoded = Base64.getDecoder().decode(cipherText);
        } else {
            decoded = android.util.Base64.decode(cipherText, android.util.Base64.DEFAULT);
        }
        return new String(initCipher(Cipher.DECRYPT_MODE, key, iv).doFinal(decoded), StandardCharsets.UTF_8);
    }

    /**
     * Hex SHA-256 of the text, cut to at most length characters.
     */
    public static String sha256(String text, int length) throws GeneralSecurityException {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        byte[] digest = md.digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder result = new StringBuilder();
        for (byte b : digest) {
            // Each byte becomes two lowercase hex digits, so the full string is 64 characters.
            result.append(String.format("%02x", b));
        }
        // A length above 64 returns all 64 characters; a length of 16 returns the first 16.
        return length > result.length() ? result.toString() : result.substring(0, length);
    }
}
