package com.ixvodor.ixvodor_plugin

import app.bridge.ActivityHolder
import app.bridge.ChannelRegistry
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

/** The Flutter plugin: registers the bridge's channels on the engine and keeps its activity. */
class IxvodorPlugin : FlutterPlugin, ActivityAware {

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        ChannelRegistry.attach(binding.binaryMessenger)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) = ActivityHolder.setActivity(binding.activity)

    override fun onDetachedFromActivityForConfigChanges() = ActivityHolder.setActivity(null)

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) = onAttachedToActivity(binding)

    override fun onDetachedFromActivity() = ActivityHolder.setActivity(null)
}
