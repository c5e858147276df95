package com.norroria.media

import android.app.Activity
import android.net.ConnectivityManager
import android.os.Looper
import app.bridge.ChannelRegistry
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.norroria.api.ChatManager
import com.norroria.api.FlyMessenger
import com.norroria.api.attachPlugin
import com.norroria.api.otherUser
import com.norroria.flycommons.FlyUtils
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.flynetwork.model.media.AwsFileUploadRequestModel
import com.norroria.flynetwork.model.media.MediaUploadRequestModel
import com.norroria.media.fileUpload.FileUploadTask
import com.norroria.xmpp.FlyXMPP
import com.norroria.xmpp.chat.ChatContentExtension
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.Presence
import org.jivesoftware.smack.packet.StanzaBuilder
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.jxmpp.jid.impl.JidCreate
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.DeviceApplication
import standin.rest.RestStandIn
import standin.xmpp.XmppStandIn
import java.io.File
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
@Config(application = DeviceApplication::class)
class MediaTransferTest {
    private val gina = MediaDevice("gina")
    private val hank: XMPPTCPConnection = otherUser(gina.xmpp, "hank", "hank-secret")
    private val toHank = LinkedBlockingQueue<Message>()

    init {
        // The listener runs on a Smack thread, and the filter drops stanzas without a body; the
        // blocking queue lets test code read what that thread adds.
        hank.addAsyncStanzaListener({ toHank.add(it as Message) }, { it is Message && it.body != null })
        // Hank announces himself as available, since XMPP servers deliver messages to a bare jid
        // only to available resources.
        hank.sendStanza(Presence(Presence.Type.available))
    }

    @After
    fun close() {
        // Hank leaves first, and then gina's close waits until FlyXMPP is no longer initialised,
        // so the next test's device starts from a disconnected SDK.
        hank.disconnect()
        gina.close()
    }

    /** The stanza of this id that reached hank, once it has (hank also gets again what earlier tests left unacknowledged). */
    private fun toHank(id: String): Message? {
        // The queue is searched by id rather than taken from the front, and after 30 seconds
        // without a match this returns null instead of throwing.
        await { toHank.any { it.stanzaId == id } }
        return toHank.firstOrNull { it.stanzaId == id }
    }

    /**
     * The double bang fails the test at once if the id has no stored message.
     */
    private fun media(messageId: String) = FlyMessenger.getMessageOfId(messageId)!!.mediaChatMessage

    @Test
    fun imageIsCompressedAndUploadedBeforeItsMessageGoes() {
        val sent = gina.call("sendImageMessage", mapOf("toJid" to "hank@chat.test", "mediaFileLocalPath" to "example/media-photo.png", "caption" to "A photo"))
        val id = gina.messageId(sent)
        val stanza = toHank(id)!!

        // In these tests 2 is the upload status a message holds once its stanza has been sent.
        assertEquals(2, media(id).mediaUploadStatus)
        // The body is encrypted with the message id as key argument, so it is decrypted the same
        // way before the URL is searched for.
        assertTrue(FlyUtils.decryptString(stanza.body, id).contains(media(id).mediaFileUrl))
        val uploaded = runBlocking { ChatManager.getSdkComponent().exposeApiCalls().downloadMediaCall(media(id).mediaFileUrl) }.body()!!.bytes()
        // The source is a PNG, but the stored file starts with the JPEG start-of-image marker FF
        // D8, which shows the image was re-encoded before upload.
        assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), uploaded.take(2))
    }

    @Test
    fun largeEncryptedFileGoesInPartsAndComesBackInRangesDecrypted() {
        // 6 MiB plus 100 bytes, seeded so every run is the same; the upload splits it into exactly
        // two parts, numbered 0 and 1 below.
        val content = Random(7).nextBytes(6 * 1024 * 1024 + 100)
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "big.bin").apply { writeBytes(content) }
        gina.call("setMediaEncryption", mapOf("isEnabled" to true))
        val id = gina.messageId(gina.call("sendDocumentMessage", mapOf("toJid" to "hank@chat.test", "localFilePath" to file.path,
            "fileName" to "big.bin", "isLargeFile" to true)))
        val received = sendBack(toHank(id)!!, id)
        // The per-part upload responses are stored on gina's own message as a JSON array, and each
        // element carries its partNumber.
        val parts = JsonParser.parseString(FlyDatabaseManager.MESSAGE.getMessage(id)!!.msgBody.media.awsUploadedFileRequestResponse).asJsonArray
        assertEquals(listOf(0, 1), parts.map { it.asJsonObject["partNumber"].asInt })

        // Progress events from the upload are dropped, so the count below sees only progress from
        // the download.
        gina.events.clear()
        gina.call("downloadMedia", mapOf("messageId" to received))
        await { media(received).mediaDownloadStatus == 4 }

        assertArrayEquals(content, File(media(received).mediaLocalStoragePath).readBytes())
        val progress = gina.events.filter { it.first == "onUploadDownloadProgressChanged" }.map { (it.second as Map<*, *>)["progressPercentage"] as Int }
        // At least five progress events below 100 show the file came back in several ranges; the
        // message prints the whole list when this fails.
        assertTrue("$progress", progress.filter { it < 100 }.size >= 5)
    }

    @Test
    fun cancelledUploadSendsNothingUntilRetried() {
        val id = gina.messageId(gina.call("sendDocumentMessage", mapOf("toJid" to "hank@chat.test", "localFilePath" to "example/media-notes.txt",
            "fileName" to "media-notes.txt")))
        // Cancelling right after sending stops the upload before it can finish.
        gina.call("cancelMediaUploadOrDownload", mapOf("messageId" to id))
        await { media(id).mediaUploadStatus == 0 }
        // The condition is never true, so this only keeps the looper and threads running for 3
        // seconds, giving a late upload time to send its stanza.
        await(3) { false }
        // The queue is read directly, since toHank would wait 30 seconds and then return null
        // anyway.
        assertEquals(null, toHank.firstOrNull { it.stanzaId == id })

        gina.call("uploadMedia", mapOf("messageId" to id))

        assertEquals(id, toHank(id)?.stanzaId)
        assertEquals(2, media(id).mediaUploadStatus)
    }

    @Test
    fun autoDownloadSettingsChooseWhatDownloadsByItself() {
        // Only photos are allowed to download by themselves, so the document that follows must
        // stay undownloaded.
        gina.call("saveMediaAutoDownloadOptions", mapOf("autoDownloadEnabled" to true, "downloadPhotosOnMobileData" to true,
            "downloadPhotosOnWifiData" to true))
        val image = gina.messageId(gina.call("sendImageMessage", mapOf("toJid" to "hank@chat.test", "mediaFileLocalPath" to "example/media-photo.png")))
        val document = gina.messageId(gina.call("sendDocumentMessage", mapOf("toJid" to "hank@chat.test", "localFilePath" to "example/media-notes.txt")))
        val receivedImage = sendBack(toHank(image)!!, image)
        val receivedDocument = sendBack(toHank(document)!!, document)
        // Safe calls keep the poll from throwing before the message row exists.
        await { FlyMessenger.getMessageOfId(receivedImage)?.mediaChatMessage?.mediaDownloadStatus == 4 }

        // 5 is the status the undownloaded document keeps.
        assertEquals(5, media(receivedDocument).mediaDownloadStatus)
        val uploaded = runBlocking { ChatManager.getSdkComponent().exposeApiCalls().downloadMediaCall(media(image).mediaFileUrl) }.body()!!.bytes()
        // The local file matches the bytes stored on the server, which are the compressed image
        // and not the source PNG.
        assertArrayEquals(uploaded, File(media(receivedImage).mediaLocalStoragePath).readBytes())
    }

    @Test
    fun downloadPausesWhenTheNetworkGoesAndResumesWhereItStopped() {
        // 48 MiB gives a download of many ranges, so it is still running when the network drops.
        val content = Random(5).nextBytes(48 * 1024 * 1024)
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "paused.bin").apply { writeBytes(content) }
        val id = gina.messageId(gina.call("sendDocumentMessage", mapOf("toJid" to "hank@chat.test", "localFilePath" to file.path,
            "fileName" to "paused.bin", "isLargeFile" to true)))
        val received = sendBack(toHank(id)!!, id)
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        // The network and its info are kept so they can be restored afterwards.
        val (network, info) = connectivity.activeNetwork!! to connectivity.activeNetworkInfo
        // This is the network callback the SDK registered, so calling it here acts as Android
        // would.
        val callback = ChatManager.getNetworkConnection()!!.networkCallback!!
        gina.events.clear()
        // The network goes, on a thread of its own as Android calls back, as soon as the first part of the download is stored.
        val end = System.currentTimeMillis() + 30_000
        thread {
            // A progress of 0 means nothing has been stored yet, so the network drops only after
            // the first part is stored.
            while (media(received).mediaProgressStatus == 0L && System.currentTimeMillis() < end) Thread.sleep(1)
            shadowOf(connectivity).setActiveNetworkInfo(null)
            callback.onLost(network)
        }
        gina.call("downloadMedia", mapOf("messageId" to received))
        await { media(received).mediaDownloadStatus == 5 }
        // Pumping for 2 more seconds checks that the download stays stopped rather than going on.
        await(2) { false }
        // A progress strictly between 0 and 100 shows the download stopped partway.
        assertTrue(media(received).mediaProgressStatus in 1L..99L)
        assertEquals(5, media(received).mediaDownloadStatus)
        // The network info is restored before onAvailable, so the SDK sees an active network when
        // the callback arrives.
        shadowOf(connectivity).setActiveNetworkInfo(info)
        callback.onAvailable(network)
        await { media(received).mediaDownloadStatus == 4 }

        // The whole file must match, so the resumed ranges have to join the stored part with no
        // gap or overlap.
        assertArrayEquals(content, File(media(received).mediaLocalStoragePath).readBytes())
    }

    /** Hank sends gina's media back as a message of his own (a new id), as a device that forwards it would. */
    private fun sendBack(received: Message, id: String): String {
        // The body is decrypted with gina's id and encrypted again with the new id, because the
        // body key follows the message id.
        val newId = FlyMessenger.generateMessageId()
        // The message type is copied from gina's stored message, so the incoming message is of the
        // same kind.
        val type = FlyDatabaseManager.MESSAGE.getMessage(id)!!.msgType
        hank.sendStanza(StanzaBuilder.buildMessage(newId).to(JidCreate.entityBareFrom("gina@chat.test")).ofType(Message.Type.chat)
            .setBody(FlyUtils.encryptString(FlyUtils.decryptString(received.body, id), newId))
            .addExtension(ChatContentExtension(type, "", "", "", "{}", "null", newId)).build())
        // Waiting until gina has stored the message lets callers use the new id at once.
        await { FlyMessenger.getMessageOfId(newId) != null }
        return newId
    }

    @Test
    fun partsResumeAfterTheLastOneTheStoreTook() {
        // Two parts are requested; the first is exactly 5 MiB and is uploaded by hand, which
        // leaves 1000 bytes for the task.
        val content = Random(3).nextBytes(5 * 1024 * 1024 + 1000)
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "resumed.bin").apply { writeBytes(content) }
        val api = ChatManager.getSdkComponent().exposeApiCalls()
        val urls = runBlocking { api.getMediaUploadRequestUrl(MediaUploadRequestModel(extension = "bin", parts = 2, type = "chat")) }.body()!!
        val first = runBlocking { api.uploadBinaryData(urls.data!!.uploadUrls!![0], content.copyOf(5 * 1024 * 1024).toRequestBody("application/octet-stream".toMediaType())) }
        val helper = MediaUploadHelper().apply {
            setUploadTaskCompletedListener(object : MediaUploadHelper.OnUploadCompleted {
                override fun onApiResponse(fileKey: String?, fileSize: String?, data: String?, serverUrl: String?, senderStoreFileUrl: String?) {}
            })
            // The helper is told that 5 MiB went up and that part 0 returned this ETag, as if an
            // earlier run had stored the first part.
            setFileTransferedDetails(5L * 1024 * 1024, 0)
            setAWSUploadedRequestResponse(Gson().toJson(listOf(AwsFileUploadRequestModel(first.headers()["ETag"], 0))))
        }
        // A listener that never cancels and ignores progress, so only the upload result decides
        // the test.
        val listener = object : MediaUploadService.MediaUploadTaskListener {
            override fun errorCode(errorCode: Int) {}
            override fun fileTransferedData(uploadedFileTransferedDataSize: Long, uploadedFileProgressPercentage: Int) {}
            override fun uploadTaskCancel(taskId: String) = false
            override fun cancelJob() {}
        }

        assertTrue(runBlocking { FileUploadTask(api, file, urls, helper, listener, "resumed").uploadFile() })
        // The store returns the full content only if the task uploaded just the rest of the file
        // and kept part 0.
        assertArrayEquals(content, runBlocking { api.downloadMediaCall(urls.data!!.fileToken) }.body()!!.bytes())
    }

    @Test
    fun encryptedSmallFileIsStoredSealedAndDownloadsAsItWas() {
        gina.call("setMediaEncryption", mapOf("isEnabled" to true))
        val id = gina.messageId(gina.call("sendAudioMessage", mapOf("toJid" to "hank@chat.test", "localFilePath" to "example/media-voice.wav",
            "duration" to 300)))
        val received = sendBack(toHank(id)!!, id)
        val stored = runBlocking { ChatManager.getSdkComponent().exposeApiCalls().downloadMediaCall(media(id).mediaFileUrl) }.body()!!.bytes()
        val original = File("example/media-voice.wav").readBytes()
        // The stored bytes differ from the source, so encryption was applied before upload.
        assertTrue(!stored.contentEquals(original))

        gina.call("downloadMedia", mapOf("messageId" to received))
        await { media(received).mediaDownloadStatus == 4 }

        assertArrayEquals(original, File(media(received).mediaLocalStoragePath).readBytes())
    }
}

/**
 * The stand-ins of a test class's JVM, started once: the SDK keeps the network objects made for the first base URL it had,
 * as a device keeps them for its one server.
 */
private val standIns = mutableMapOf<Int, Pair<XmppStandIn, RestStandIn>>()

/** A device as the example runs it: the SDK with the plugin attached, its user registered with the stand-ins. */
class MediaDevice(user: String, restPort: Int = 0) {
    val xmpp: XmppStandIn
    val rest: RestStandIn
    val events = java.util.concurrent.CopyOnWriteArrayList<Pair<String, Any?>>()
    private val messenger = BinaryMessenger()

    init {
        standIns.getOrPut(restPort) { XmppStandIn().let { x -> x to RestStandIn(restPort, x.domain, x.port()).also { it.accounts = x.passwords; it.xmpp = x } } }
            .let { xmpp = it.first; rest = it.second }
        ChatManager.isregisterNetworkCallback.set(false) // a new device: Robolectric dropped the last test's network callback
        // Events arrive from SDK threads while tests read them, so they go into a copy-on-write
        // list.
        attachPlugin(messenger) { channel, event -> events += channel to event }
            .onAttachedToActivity(ActivityPluginBinding(Robolectric.buildActivity(Activity::class.java).setup().get()))
        call("initializeSdk", mapOf("domainBaseUrl" to "http://127.0.0.1:${rest.port()}/api/v1/", "licenseKey" to "key-of-$user"))
        call("registerUser", mapOf("identifier" to user))
    }

    /** Calls a chat method as the Flutter side does and gives its reply (an error reply as "error <code>"), or does not wait for one. */
    fun call(method: String, arguments: Map<String, Any?>, wait: Boolean = true): Any? {
        // The reply may come from another thread, so it goes through a blocking queue.
        val reply = LinkedBlockingQueue<Any>()
        messenger.invokeMethod(ChannelRegistry.CHAT_METHOD_CHANNEL, MethodCall(method, arguments), object : MethodChannel.Result {
            // A blocking queue refuses null, so a null result is stored as Unit and turned back
            // into null on return.
            override fun success(result: Any?) { reply.add(result ?: Unit) }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply.add("error $errorCode") }
            override fun notImplemented() { reply.add("not implemented") }
        })
        if (wait) await { reply.isNotEmpty() }
        // Without waiting, this returns null when no reply has come yet.
        return reply.poll().takeUnless { it == Unit }
    }

    // The reply must be a JSON string with a messageId field; an error reply cannot be parsed this
    // way and fails here.
    fun messageId(reply: Any?): String = JsonParser.parseString(reply as String).asJsonObject["messageId"].asString

    fun close() {
        ChatManager.disconnect()
        await { !FlyXMPP.isInitialised() }
    }
}

/** Runs the main looper, its clock keeping time, until the condition holds, for at most the given seconds. */
fun await(seconds: Int = 30, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (!condition() && System.currentTimeMillis() < end) {
        // idleFor moves the main looper's clock on by 20 ms and runs the tasks that fall due, and
        // the sleep gives real threads time to run; on timeout this simply returns, and the
        // caller's next assert fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(20)
    }
}
