/*
 * Connects a Flutter engine to the chat and call SDK. On engine attach it opens the bridge's
 * channels on the engine's messenger, then points the SDK's chat, connection, group and call
 * callbacks at the two forwarder singletons, and a local web-logout broadcast at the chat
 * forwarder. On engine detach it removes several of those registrations and cancels the jobs
 * running in ChatMethods' scope. The activity callbacks keep ActivityHolder's activity set while
 * one is bound and null in between, including across configuration changes.
 */
package com.ixvodor.ixvodor_plugin

import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.bridge.ActivityHolder
import app.bridge.CallEventForwarder
import app.bridge.ChannelRegistry
import app.bridge.ChatEventForwarder
import app.bridge.ChatMethods
import app.bridge.DisplayNameResolver
import com.norroria.api.ChatConnectionManager
import com.norroria.api.ChatEventsManager
import com.norroria.api.ChatManager
import com.norroria.api.GroupManager
import com.norroria.flycall.webrtc.api.CallManager
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import kotlinx.coroutines.cancelChildren

/** The Flutter plugin: registers the bridge's channels on the engine and keeps its activity. */
class IxvodorPlugin : FlutterPlugin, ActivityAware {

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // The channels are attached first, so the messenger is in place before any of the
        // listeners below are registered.
        ChannelRegistry.attach(binding.binaryMessenger)
        ChatEventsManager.setupMessageEventListener(ChatEventForwarder)
        ChatEventsManager.attachGroupEventsListener(ChatEventForwarder)
        ChatEventsManager.attachProfileEventsListener(ChatEventForwarder)
        ChatEventsManager.attachTypingEventListener(ChatEventForwarder)
        ChatEventsManager.attachLoginEventsListener(ChatEventForwarder)
        ChatEventsManager.attachMuteEventsListener(ChatEventForwarder)
        ChatConnectionManager.addChatConnectionListener(ChatEventForwarder)
        // These two are plain assignments, so each replaces any earlier handler instead of adding
        // another one.
        ChatManager.adminBlockHelper = ChatEventForwarder
        ChatManager.availableFeaturesCallback = ChatEventForwarder
        // The receiver is registered on the application context for the local "Update_webPage"
        // action. The same receiver object is unregistered when the engine detaches.
        LocalBroadcastManager.getInstance(binding.applicationContext).registerReceiver(ChatEventForwarder.webLogoutReceiver, IntentFilter("Update_webPage"))
        // Group name lookups and call name lookups each get their own DisplayNameResolver
        // instance.
        GroupManager.setNameHelper(DisplayNameResolver())
        CallManager.setCallEventsListener(CallEventForwarder)
        CallManager.setConnectionQualityListener(CallEventForwarder)
        CallManager.setMissedCallListener(CallEventForwarder)
        CallManager.setCallLogListener(CallEventForwarder)
        CallManager.setCallUiListener(CallEventForwarder)
        CallManager.setCallHelper(CallEventForwarder)
        CallManager.setCallNameHelper(DisplayNameResolver())
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        ChatEventsManager.detachGroupEventsListener(ChatEventForwarder)
        ChatEventsManager.detachProfileEventsListener(ChatEventForwarder)
        ChatEventsManager.detachTypingEventListener(ChatEventForwarder)
        ChatEventsManager.detachLoginEventsListener(ChatEventForwarder)
        ChatConnectionManager.removeChatConnectionListener(ChatEventForwarder)
        LocalBroadcastManager.getInstance(binding.applicationContext).unregisterReceiver(ChatEventForwarder.webLogoutReceiver)
        CallManager.removeCallEventsListener(CallEventForwarder)
        CallManager.removeConnectionQualityListener(CallEventForwarder)
        CallManager.removeCallUiListener(CallEventForwarder)
        // This cancels only the children, so ChatMethods.scope stays active and can launch work
        // again if an engine attaches later.
        ChatMethods.scope.coroutineContext.cancelChildren()
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) = ActivityHolder.setActivity(binding.activity)

    /**
     * Between a configuration-change detach and the reattach, ActivityHolder holds null.
     */
    override fun onDetachedFromActivityForConfigChanges() = ActivityHolder.setActivity(null)

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) = onAttachedToActivity(binding)

    override fun onDetachedFromActivity() = ActivityHolder.setActivity(null)
}
