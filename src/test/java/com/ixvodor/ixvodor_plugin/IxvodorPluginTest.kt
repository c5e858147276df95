/*
 * Drives IxvodorPlugin under Robolectric by sending MethodCalls over the chat method channel of a
 * BinaryMessenger, as the Flutter side would. The shared result object records each reply as a
 * string in replies, so a test can compare the whole sequence of answers at once. startPlugin must
 * run before any call: it installs AndroidKeyStoreStandIn, runs ChatSdkInitProvider and attaches
 * the plugin to the messenger.
 */
package com.ixvodor.ixvodor_plugin

import app.bridge.ChannelRegistry
import com.norroria.ChatSDK
import com.norroria.api.ChatSdkInitProvider
import com.norroria.api.awaitMain
import com.norroria.api.disconnectFrom
import com.norroria.flycommons.Prefs
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.AndroidKeyStoreStandIn
import standin.rest.RestStandIn
import standin.xmpp.XmppStandIn

@RunWith(RobolectricTestRunner::class)
class IxvodorPluginTest {

    private val url = "http://127.0.0.1:8091/api/v1/"
    private val replies = mutableListOf<String>()
    /**
     * Flattens each reply into one string: "success value", "error code message" or "not
     * implemented". Replies are appended in arrival order.
     */
    private val result = object : MethodChannel.Result {
        override fun success(result: Any?) { replies += "success $result" }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { replies += "error $errorCode $errorMessage" }
        override fun notImplemented() { replies += "not implemented" }
    }

    /** Starts the SDK and attaches the plugin, as the example's engine does. */
    private fun startPlugin(): BinaryMessenger {
        AndroidKeyStoreStandIn.install()
        // Runs the SDK's init provider under its authority, so the SDK is set up before the plugin
        // is attached.
        Robolectric.setupContentProvider(ChatSdkInitProvider::class.java, "com.norroria.chatsdkinitprovider")
        val messenger = BinaryMessenger()
        IxvodorPlugin().onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger))
        return messenger
    }

    @Test
    fun initialisesTheSdkThroughTheChatChannel() {
        val messenger = startPlugin()
        // This first call carries a licence key and an empty mediaFolderName and succeeds.
        messenger.invokeMethod(ChannelRegistry.CHAT_METHOD_CHANNEL, MethodCall("initializeSdk", mapOf("domainBaseUrl" to url, "licenseKey" to "key-one", "mediaFolderName" to "")), result)
        // An empty licence key is rejected with error 799 instead of a success.
        messenger.invokeMethod(ChannelRegistry.CHAT_METHOD_CHANNEL, MethodCall("initializeSdk", mapOf("domainBaseUrl" to url, "licenseKey" to "")), result)

        assertEquals(listOf("success true", "error 799 Invalid Licence key ErrorCode => 799"), replies)
        // The key from the accepted call stays stored; the rejected empty key did not overwrite
        // it.
        assertEquals("key-one", Prefs.getString("licenseKey"))
        // An empty mediaFolderName leaves the SDK's media folder name at "IxvoDor".
        assertEquals("IxvoDor", ChatSDK.getMediaFolderName())
    }

    @Test
    fun registerRepliesTheUserIdOnceTheChatServerLoggedItIn() {
        val xmpp = XmppStandIn()
        val rest = RestStandIn(0, xmpp.domain, xmpp.port())
        // Hands the REST side the chat server's passwords map, so the final assertion can find the
        // registered user in xmpp.passwords.
        rest.accounts = xmpp.passwords
        // These system properties make the JVM trust the chat server's certificate; disconnectFrom
        // clears them again in the finally block.
        System.setProperty("javax.net.ssl.trustStore", XmppStandIn.trustStore.path)
        System.setProperty("javax.net.ssl.trustStorePassword", "standin")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        try {
            val messenger = startPlugin()
            messenger.invokeMethod(ChannelRegistry.CHAT_METHOD_CHANNEL, MethodCall("initializeSdk",
                mapOf("domainBaseUrl" to "http://127.0.0.1:${rest.port()}/api/v1/", "licenseKey" to "key-one")), result)
            messenger.invokeMethod(ChannelRegistry.CHAT_METHOD_CHANNEL, MethodCall("registerUser", mapOf("identifier" to "alice")), result)
            // The registerUser reply arrives only later, so the main looper runs until both
            // replies are in, giving up after 30 s.
            awaitMain { replies.size == 2 }

            assertEquals(listOf("success true", "success alice"), replies)
            assertEquals(setOf("alice"), xmpp.passwords.keys)
        } finally {
            // Disconnects the SDK, closes the chat server and clears the trust-store properties,
            // so none of them carries into later tests.
            disconnectFrom(xmpp)
            rest.stop()
        }
    }
}
