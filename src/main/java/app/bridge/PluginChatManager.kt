package app.bridge

/** The plugin side's chat manager: the tag its listeners log under. */
internal class PluginChatManager(val logTag: String = "ChatManager")
