package app.bridge

/** Sends an event on its event channel, as ChannelRegistry.postChatEvent does. */
object EventEmitter {
    fun emit(channel: String, value: Any?) = ChannelRegistry.postChatEvent(channel, value)
}
