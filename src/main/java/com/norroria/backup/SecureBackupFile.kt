package com.norroria.backup

import com.norroria.encryptedBackupFileName
import com.norroria.flycommons.FileCryptLib
import com.norroria.flycommons.FlyCommons
import com.norroria.flycommons.FlyUtils
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.Prefs
import com.norroria.nameForBackUp
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import javax.crypto.Cipher
import javax.crypto.CipherInputStream

/**
 * Encrypts a finished backup file as a whole, and decrypts one for restore, with the licence key
 * and the message IV.
 */
object SecureBackupFile {

    private const val TAG = "SecureBackupFile"

    private fun cipher(encrypt: Boolean): Cipher {
        val lib = FileCryptLib()
        val key = lib.getSHA256(FlyUtils.keyText(Prefs.getString("licenseKey"), 3), 32)
        val iv = Prefs.getString("i_vector")
        return if (encrypt) lib.encryptFile(key, iv) else lib.decryptFile(key, iv)
    }

    private fun transform(source: File, target: File, encrypt: Boolean): Boolean = try {
        CipherInputStream(FileInputStream(source), cipher(encrypt)).use { input ->
            FileOutputStream(target).use { input.copyTo(it) }
        }
        true
    } catch (e: Exception) {
        LogMessage.e(TAG, "#backup ${if (encrypt) "encrypt" else "decrypt"} failed: $e")
        target.delete()
        false
    }

    /** Writes the encrypted copy beside the plain file and deletes the plain one. */
    fun encryptbackupFile(filePath: String): Pair<Boolean, File?> {
        val plainFile = File(filePath)
        val encryptedFile = File(plainFile.parentFile, encryptedBackupFileName)
        if (encryptedFile.exists()) encryptedFile.setWritable(true)
        if (!transform(plainFile, encryptedFile, true)) return Pair(false, null)
        deleteFileByPath(filePath)
        return Pair(true, encryptedFile)
    }

    /** Decrypts into the cache folder; the caller deletes the copy after reading it. */
    fun decryptBackupFile(encryptedFile: File): Pair<Boolean, File?> {
        val plainFile = File(FlyCommons.applicationContext.cacheDir, nameForBackUp)
        return if (transform(encryptedFile, plainFile, false)) Pair(true, plainFile) else Pair(false, null)
    }

    fun deleteFileByPath(filePath: String) {
        val file = File(filePath)
        file.setWritable(true)
        if (file.exists() && !file.delete()) LogMessage.e(TAG, "#backup could not delete $filePath")
    }
}
