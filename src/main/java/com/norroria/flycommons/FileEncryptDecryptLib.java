/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding, taking the key and IV
 * as strings and passing ciphertext as Base64 text. encryptFile and decryptFile both go through
 * crypt, which copies the string bytes into the key and IV buffers and reinitializes the one
 * Cipher built in the constructor, so a call on an instance must finish before the next one
 * begins. getSHA256 stands apart and returns a cut hex digest.
 */
package com.norroria.flycommons;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class FileEncryptDecryptLib {

    public enum CipherMode {
        ENCRYPT, DECRYPT
    }

    private final Cipher cipher;

    /**
     * Fixed at 32 bytes, so the key is always AES-256 whatever the length of the key string.
     */
    private final byte[] key = new byte[32];
    private final byte[]    iv  = new byte[16];

    public FileEncryptDecryptLib() {
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    private byte[] crypt(byte[] textBytes, String key,
                         CipherMode cipherMode, String iv) throws InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        // Counts UTF-8 bytes, not characters, capped at the buffer size: the key "abcdef" fills
        // positions 0 to 5 and leaves 26 zeros, while a 40-byte key keeps only its first 32.
        int    len    = key.getBytes(StandardCharsets.UTF_8).length;                 // length of the key	provided
        if (key.getBytes(StandardCharsets.UTF_8).length > this.key.length) {
            len = this.key.length;
        }
        int    ivlen  = iv.getBytes(StandardCharsets.UTF_8).length;
        if (iv.getBytes(StandardCharsets.UTF_8).length > this.iv.length) {
            ivlen = this.iv.length;
        }
        byte[] outputBytes = textBytes;
        // The buffers outlive the call, so without clearing them a short key would keep the tail
        // bytes of a longer key used earlier.
        Arrays.fill(this.key, (byte) 0);
        Arrays.fill(this.iv, (byte) 0);
        System.arraycopy(key.getBytes(StandardCharsets.UTF_8), 0, this.key, 0, len);
        System.arraycopy(iv.getBytes(StandardCharsets.UTF_8), 0, this.iv, 0, ivlen);
        SecretKeySpec keySpec = new SecretKeySpec(this.key, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(this.iv);
        // With PKCS5 padding a 20-byte input becomes 32 bytes of ciphertext, which are returned as
        // 44 Base64 characters.
        if (cipherMode == CipherMode.ENCRYPT) {
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            byte[] res = cipher.doFinal(outputBytes);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                outputBytes = Base64.getEncoder().encode(res);
            } else {
                outputBytes = android.util.Base64.encode(res, android.util.Base64.DEFAULT);
            }
        }
        // Decodes the Base64 before decrypting, so the input must be encryptFile output made with
        // the same key and IV.
        if (cipherMode == CipherMode.DECRYPT) {
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            byte[] decodedValue;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                decodedValue = Base64.getDecoder().decode(textBytes);
            } else {
                decodedValue = android.util.Base64.decode(textBytes, android.util.Base64.DEFAULT);
            }
            byte[] decryptedVal = cipher.doFinal(decodedValue);
            outputBytes = decryptedVal;
        }
        return outputBytes;
    }


    public byte[] decryptFile(byte[] _encryptedText, String _key, String _iv)
            throws InvalidKeyException, UnsupportedEncodingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        byte[] encryptedText = _encryptedText;
        String key = _key;
        String iv = _iv;
        return crypt(encryptedText, key, CipherMode.DECRYPT, iv);
    }


    public byte[] encryptFile(byte[] _plainText, String _key, String _iv)
            throws InvalidKeyException, UnsupportedEncodingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
      byte[] plainTexts = _plainText;
        return crypt(plainTexts, _key, CipherMode.ENCRYPT, _iv);
    }

    /**
     * Returns the hex SHA-256 digest of the text, cut to at most the given size
     * @param text text to hash
     * @param size maximum length of the returned hex string
     * @return the hex digest, or its first size characters
     */
    public String getSHA256(String text, int size) throws NoSuchAlgorithmException,
            UnsupportedEncodingException {

       MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(text.getBytes(StandardCharsets.UTF_8));
        byte[] digest = md.digest();
        StringBuffer result = new StringBuffer();
        for (byte b : digest) {
            // %02x keeps the leading zero and prints a negative byte as its unsigned value, so -1
            // becomes ff.
            result.append(String.format("%02x", b)); // convert to hex
        }
        // SHA-256 gives 64 hex characters: a size of 16 returns the first 16, any size of 64 or
        // more returns all of them, and a negative size makes substring throw.
        if(size>result.toString().length()){
            return result.toString();
        } else
            return result.toString().substring(0, size);

    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast check nothing, so the original exception propagates unchanged;
        // the throw in the constructor only ends that path for the compiler.
        throw (T) thrown;
    }
}
