/*
 * Checks that FileCryptLib's streaming ciphers agree with FileEncryptDecryptLib's one-shot
 * encryption. The same 70 000 bytes are sealed in 5 000-byte updates and compared with the
 * Base64-decoded one-shot result, then opened again in 4 096-byte updates. Because 5 000 is not a
 * multiple of the 16-byte AES block, the cipher has to carry partial blocks across updates.
 */
package com.norroria.flycommons;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileCryptLibTest {

    @Test
    public void largeMediaIsSealedInChunksLikeSmallMediaAndOpensInOtherChunks() throws Exception {
        FileCryptLib lib = new FileCryptLib();
        String key = lib.getSHA256("random-file-key-of-32-characters", 32);
        String iv = "1234567890abcdef";
        byte[] media = new byte[70_000];
        // i * 31 cast to byte gives a repeating, non-constant pattern, so a chunk written out of
        // order would change the bytes.
        for (int i = 0; i < media.length; i++) media[i] = (byte) (i * 31);

        // Upload: 5 000-byte chunks through one cipher, as EncryptLargeFileAndUploadMedia does.
        Cipher encrypt = lib.encryptFile(key, iv);
        ByteArrayOutputStream sealed = new ByteArrayOutputStream();
        // 70 000 is 14 chunks of 5 000; Math.min still cuts a short last chunk if the size
        // changes.
        for (int off = 0; off < media.length; off += 5_000) {
            sealed.write(encrypt.update(media, off, Math.min(5_000, media.length - off)));
        }
        // doFinal returns whatever the cipher still holds after the last update.
        sealed.write(encrypt.doFinal());
        // Same AES, key and IV as the small-file path, which seals whole and in Base64.
        byte[] small = new FileEncryptDecryptLib().encryptFile(media, key, iv);
        assertArrayEquals(Base64.getDecoder().decode(small), sealed.toByteArray());

        // Download: the stream comes back in chunks of another size.
        Cipher decrypt = lib.decryptFile(key, iv);
        ByteArrayOutputStream opened = new ByteArrayOutputStream();
        byte[] bytes = sealed.toByteArray();
        // Math.min cuts the last read to the bytes that remain when the sealed length is not a
        // multiple of 4 096.
        for (int off = 0; off < bytes.length; off += 4_096) {
            byte[] part = decrypt.update(bytes, off, Math.min(4_096, bytes.length - off));
            // Cipher.update returns null when the input is too short to complete a block, so null
            // parts are skipped.
            if (part != null) opened.write(part);
        }
        // The final block comes only from doFinal, which also fails if the sealed data was cut
        // short.
        opened.write(decrypt.doFinal());
        assertArrayEquals(media, opened.toByteArray());
    }
}
