/*
 * Tests chat backup and restore on gina's device, with the backup service on the REST server's
 * usual port 8091. backUpClearAndRestore sends a text and a document to hank, waits for the
 * upload, starts a backup and takes the file path from onBackupSuccess. It then deletes every
 * message, restores from that file and checks the progress, the text and the document's file URL.
 * Plain and encrypted runs differ only in the flag and the expected file extension. A separate
 * test asks the server whether a backup exists.
 */
package com.norroria.backup

import com.google.gson.JsonParser
import com.norroria.api.FlyMessenger
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.media.MediaDevice
import com.norroria.media.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.DeviceApplication
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = DeviceApplication::class)
class BackupRestoreTest {
    /** The backup service's domain (a string resource) names the REST stand-in's usual port. */
    private val gina = MediaDevice("gina", 8091)

    @After
    fun close() = gina.close()

    /** Backs up gina's chats, clears them and restores them from the file. */
    private fun backUpClearAndRestore(encrypted: Boolean) {
        val text = gina.messageId(gina.call("sendTextMessage", mapOf("toJid" to "hank@chat.test", "textMessage" to "Hello Hank")))
        val document = gina.messageId(gina.call("sendDocumentMessage", mapOf("toJid" to "hank@chat.test", "localFilePath" to "example/media-notes.txt")))
        // The backup is taken only after the document's upload status reaches 2, so the restored
        // record can be checked for a non-empty file URL.
        await { FlyMessenger.getMessageOfId(document)!!.mediaChatMessage.mediaUploadStatus == 2 }
        gina.call("startBackup", mapOf("backupEncryption" to encrypted))
        await { gina.events.any { it.first == "onBackupSuccess" } }
        // The success event's payload is the path of the written backup file.
        val file = File(gina.events.first { it.first == "onBackupSuccess" }.second as String)
        // An encrypted backup uses the extension "crypt" and a plain one "txt".
        assertEquals(if (encrypted) "crypt" else "txt", file.extension)
        FlyDatabaseManager.databaseManager.deleteAllMessages()
        // The text is gone after deletion, so finding it later proves the restore brought it back.
        assertEquals(null, FlyMessenger.getMessageOfId(text))

        gina.call("restoreData", mapOf("file" to file.path))
        await { gina.events.any { it.first == "onRestoreSuccess" } }

        // The last progress event must report 100.
        assertEquals(100, gina.events.last { it.first == "onRestoreProgressChanged" }.second)
        assertEquals("Hello Hank", FlyMessenger.getMessageOfId(text)!!.messageTextContent)
        assertTrue(FlyDatabaseManager.MESSAGE.getMessage(document)!!.msgBody.media.fileUrl.isNotEmpty())
    }

    @Test
    fun chatsAreBackedUpToAFileAndRestoredFromIt() {
        backUpClearAndRestore(encrypted = false)
    }

    @Test
    fun anEncryptedBackupIsReadBackByRestore() {
        backUpClearAndRestore(encrypted = true)
    }

    @Test
    fun checkingForABackupOnTheServerTellsThereIsNone() {
        // The reply is a JSON string, parsed to read the availability flag.
        val found = JsonParser.parseString(gina.call("checkBackupAvailable", mapOf()) as String).asJsonObject

        assertEquals(false, found["is_backup_available"].asBoolean)
    }
}
