// Stand-in for the chat service's messaging REST routes: a chat's history from the chat server's message store, topics,
// the forward access to the files of forwarded media, and the revoke of media access when messages or chats are deleted.
package standin.rest;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import standin.xmpp.Messaging.Stored;

final class MessagingRoutes {

    private MessagingRoutes() {
    }

    static void install(RestStandIn rest) {
        Map<String, JsonObject> topics = new ConcurrentHashMap<>();
        rest.routes.put("GET chat/history", (exchange, user) -> history(rest, exchange, user));
        rest.routes.put("POST chat/topic/create", (exchange, user) -> {
            JsonObject topic = JsonParser.parseString(RestStandIn.body(exchange)).getAsJsonObject();
            topic.addProperty("topicId", UUID.randomUUID().toString());
            topics.put(topic.get("topicId").getAsString(), topic);
            reply(exchange, "Topic created", topic);
        });
        rest.routes.put("GET chat/topics", (exchange, user) -> {
            JsonArray found = new JsonArray();
            for (String id : query(exchange, "topicIds")) if (topics.containsKey(id)) found.add(topics.get(id));
            reply(exchange, "Topics", found);
        });
        // Each forwarded copy may read the file of the message it copies: the copy's id is answered with that file.
        rest.routes.put("POST media/forward", (exchange, user) -> {
            JsonObject granted = new JsonObject();
            for (JsonElement media : JsonParser.parseString(RestStandIn.body(exchange)).getAsJsonObject().getAsJsonArray("medias"))
                granted.add(media.getAsJsonObject().get("messageId").getAsString(), media.getAsJsonObject().get("fileToken"));
            reply(exchange, "Access granted to " + granted.size() + " files", granted);
        });
        rest.routes.put("DELETE media/", (exchange, user) -> {
            JsonObject request = JsonParser.parseString(RestStandIn.body(exchange)).getAsJsonObject();
            reply(exchange, "Media access revoked: " + request.get("status").getAsString(), null);
        });
    }

    /** Up to size messages of the chat with participant, the latest, or those before (direction up) or after the given message. */
    private static void history(RestStandIn rest, HttpExchange exchange, RestStandIn.User user) throws Exception {
        List<Stored> chat = rest.xmpp.messaging.chat(user.username, first(exchange, "participant"));
        String messageId = first(exchange, "messageId");
        int size = Integer.parseInt(first(exchange, "size").isEmpty() ? "50" : first(exchange, "size")), at = chat.size();
        for (int i = 0; i < chat.size(); i++) if (chat.get(i).id.equals(messageId)) at = i;
        boolean after = "down".equals(first(exchange, "direction")) && at < chat.size();
        List<Stored> page = after ? chat.subList(at + 1, Math.min(chat.size(), at + 1 + size)) : chat.subList(Math.max(0, at - size), at);
        JsonArray list = new JsonArray();
        for (Stored m : page) {
            JsonObject item = new JsonObject();
            item.addProperty("messageId", m.id);
            item.addProperty("fromUser", m.from);
            item.addProperty("toUser", m.to);
            item.addProperty("message", m.body);
            item.addProperty("messageType", m.type);
            item.addProperty("epochTimestamp", m.time);
            item.addProperty("topicId", m.topicId);
            item.add("metaData", JsonParser.parseString(m.metaData));
            item.addProperty("deliveryStatus", m.status);
            item.addProperty("recallStatus", m.recalled ? 1 : 0);
            item.addProperty("starredStatus", m.favouriteOf.contains(user.username) ? 1 : 0);
            item.addProperty("editMessageId", m.editId);
            item.addProperty("editStatus", m.editId.isEmpty() ? 0 : 1);
            item.add("mentionedUsersIds", new JsonArray());
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("totalRecords", chat.size());
        data.add("chatList", list);
        reply(exchange, "History", data);
    }

    private static void reply(HttpExchange exchange, String message, JsonElement data) throws Exception {
        JsonObject json = new JsonObject();
        json.addProperty("status", 200);
        json.addProperty("message", message);
        if (data != null) json.add("data", data);
        RestStandIn.reply(exchange, 200, json.toString());
    }

    private static List<String> query(HttpExchange exchange, String key) {
        List<String> values = new ArrayList<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&"))
            if (pair.startsWith(key + "=")) values.add(URLDecoder.decode(pair.substring(key.length() + 1), StandardCharsets.UTF_8));
        return values;
    }

    private static String first(HttpExchange exchange, String key) {
        List<String> values = query(exchange, key);
        return values.isEmpty() ? "" : values.get(0);
    }
}
