package app.bridge

import com.google.gson.Gson
import com.norroria.api.models.ChatMessage

/** Turns SDK results into the JSON text that the bridge replies and logs with. */
internal object ChatMessageMapper {
    private val gson = Gson()

    fun toMap(value: Any): String = gson.toJson(value)

    fun mapChatMessage(chatMessage: ChatMessage): String = toMap(chatMessage)

    fun mapRecentChats(data: HashMap<String, Any>): String = toMap(data["data"] ?: ArrayList<Any>())
}
