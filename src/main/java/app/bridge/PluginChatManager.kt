package app.bridge

/** The plugin side's chat manager: the tag its listeners log under. */
internal class ChatManager2(val logTag: String = "ChatManager")
