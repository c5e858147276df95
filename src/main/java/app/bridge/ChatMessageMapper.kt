package app.bridge

import android.net.Uri
import com.google.gson.GsonBuilder
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import com.norroria.api.models.ChatMessage

/** Turns SDK results into the JSON text that the bridge replies and logs with. */
internal object ChatMessageMapper {
    private val gson = GsonBuilder().registerTypeHierarchyAdapter(Uri::class.java, JsonSerializer<Uri> { uri, _, _ -> JsonPrimitive(uri.toString()) }).create()

    fun toMap(value: Any): String = gson.toJson(value)

    fun mapChatMessage(chatMessage: ChatMessage): String = toMap(chatMessage)

    fun mapRecentChats(data: HashMap<String, Any>): String = toMap(data["data"] ?: ArrayList<Any>())
}
