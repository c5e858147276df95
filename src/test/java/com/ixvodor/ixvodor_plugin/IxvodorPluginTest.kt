package com.ixvodor.ixvodor_plugin

import app.bridge.ChannelRegistry
import com.norroria.ChatSDK
import com.norroria.api.ChatSdkInitProvider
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

@RunWith(RobolectricTestRunner::class)
class IxvodorPluginTest {

    @Test
    fun initialisesTheSdkThroughTheChatChannel() {
        AndroidKeyStoreStandIn.install()
        Robolectric.setupContentProvider(ChatSdkInitProvider::class.java, "com.norroria.chatsdkinitprovider")
        val messenger = BinaryMessenger()
        IxvodorPlugin().onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger))
        val replies = mutableListOf<String>()
        val result = object : MethodChannel.Result {
            override fun success(result: Any?) { replies += "success $result" }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { replies += "error $errorCode $errorMessage" }
            override fun notImplemented() { replies += "not implemented" }
        }
        val url = "http://127.0.0.1:8091/api/v1/"
        messenger.invokeMethod(ChannelRegistry.CHAT_METHOD_CHANNEL, MethodCall("initializeSdk", mapOf("domainBaseUrl" to url, "licenseKey" to "key-one", "mediaFolderName" to "")), result)
        messenger.invokeMethod(ChannelRegistry.CHAT_METHOD_CHANNEL, MethodCall("initializeSdk", mapOf("domainBaseUrl" to url, "licenseKey" to "")), result)

        assertEquals(listOf("success true", "error 799 Invalid Licence key ErrorCode => 799"), replies)
        assertEquals("key-one", Prefs.getString("licenseKey"))
        assertEquals("IxvoDor", ChatSDK.getMediaFolderName())
    }
}
