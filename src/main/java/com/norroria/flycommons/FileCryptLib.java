/*
 * Turns a key string and IV string into a ready AES/CBC/PKCS5Padding Cipher in encrypt or decrypt
 * mode, which the caller then drives with update for each chunk and doFinal at the end; hashing is
 * passed straight through to FileEncryptDecryptLib.
 */
package com.norroria.flycommons;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Streaming AES/CBC/PKCS5Padding ciphers for large media files, keyed like FileEncryptDecryptLib
 * (key and IV bytes cut or zero-padded to 32 and 16) but without Base64, so data can pass in chunks.
 */
public final class FileCryptLib {

    private final FileEncryptDecryptLib digestLib = new FileEncryptDecryptLib();

    /**
     * Both strings are read as UTF-8 bytes; for example a 20-byte key fills bytes 0 to 19 and
     * leaves 20 to 31 zero, and the full 32-byte array gives a 256-bit AES key.
     */
    private Cipher initCipher(int mode, String key, String iv) throws GeneralSecurityException {
        byte[] keyBytes = new byte[32];
        byte[] ivBytes = new byte[16];
        byte[] givenKey = key.getBytes(StandardCharsets.UTF_8);
        byte[] givenIv = iv.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(givenKey, 0, keyBytes, 0, Math.min(givenKey.length, keyBytes.length));
        System.arraycopy(givenIv, 0, ivBytes, 0, Math.min(givenIv.length, ivBytes.length));
        // A new Cipher object per call, so each file keeps its own chaining state.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(ivBytes));
        return cipher;
    }

    public Cipher encryptFile(String key, String iv) throws GeneralSecurityException {
        return initCipher(Cipher.ENCRYPT_MODE, key, iv);
    }

    public Cipher decryptFile(String key, String iv) throws GeneralSecurityException {
        return initCipher(Cipher.DECRYPT_MODE, key, iv);
    }

    public String getSHA256(String text, int size) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        return digestLib.getSHA256(text, size);
    }
}
