// The REST service's call routes: meeting links and their rooms, and each user's call logs.
package standin.rest;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import standin.calls.SignallingStandIn;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class CallsRoutes {

    private CallsRoutes() {
    }

    static void install(RestStandIn rest) {
        // Each user's call logs by room id, as that user's devices uploaded them.
        Map<String, Map<String, JsonObject>> logs = new ConcurrentHashMap<>();
        rest.routes.put("POST users/calls/createRoom", (exchange, user) -> {
            String roomId = UUID.randomUUID().toString(), link = rest.signalling.newLink();
            rest.signalling.links.put(link, new SignallingStandIn.Link(roomId, "meet"));
            JsonObject data = new JsonObject();
            data.addProperty("roomId", roomId);
            data.addProperty("roomLink", link);
            data.addProperty("behaviour", "meet");
            reply(exchange, 200, "Room created", data);
        });
        rest.routes.put("GET users/calls/getRoomDetails", (exchange, user) -> {
            SignallingStandIn.Link link = rest.signalling.links.get(query(exchange).getOrDefault("roomLink", ""));
            if (link == null) {
                reply(exchange, 400, "Invalid call link", null);
                return;
            }
            JsonObject data = new JsonObject();
            data.addProperty("roomId", link.roomId);
            data.addProperty("roomStatus", "active");
            data.addProperty("behaviour", link.behaviour);
            reply(exchange, 200, "Room details", data);
        });
        rest.routes.put("POST users/callLogs", (exchange, user) -> {
            Map<String, JsonObject> own = logs.computeIfAbsent(user.username, u -> new ConcurrentHashMap<>());
            for (JsonElement log : JsonParser.parseString(RestStandIn.body(exchange)).getAsJsonObject().getAsJsonArray("callLogs")) {
                // Each log the service keeps carries its metadata: null when the device sent none.
                if (!log.getAsJsonObject().has("metadata")) log.getAsJsonObject().add("metadata", JsonNull.INSTANCE);
                own.put(log.getAsJsonObject().get("roomId").getAsString(), log.getAsJsonObject());
            }
            reply(exchange, 200, "Call logs synced", null);
        });
        rest.routes.put("GET users/callLogs", (exchange, user) -> {
            Map<String, String> query = query(exchange);
            long since = Long.parseLong(query.getOrDefault("lastSyncDate", "0"));
            int size = Integer.parseInt(query.getOrDefault("size", "20")), page = Integer.parseInt(query.getOrDefault("page", "1"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject log : logs.getOrDefault(user.username, Map.of()).values()) {
                if (log.get("callTime").getAsLong() > since) found.add(log);
            }
            found.sort((a, b) -> Long.compare(b.get("callTime").getAsLong(), a.get("callTime").getAsLong()));
            JsonArray items = new JsonArray();
            for (int i = (page - 1) * size; i >= 0 && i < Math.min(found.size(), page * size); i++) items.add(found.get(i));
            JsonObject data = new JsonObject();
            data.add("callLogs", items);
            data.addProperty("totalPages", (found.size() + size - 1) / size);
            data.addProperty("totalRecords", found.size());
            reply(exchange, found.isEmpty() ? 204 : 200, found.isEmpty() ? "No records found" : "Call logs", data);
        });
        rest.routes.put("DELETE users/callLogs", (exchange, user) -> {
            Map<String, JsonObject> own = logs.computeIfAbsent(user.username, u -> new ConcurrentHashMap<>());
            JsonArray roomIds = JsonParser.parseString(RestStandIn.body(exchange)).getAsJsonObject().getAsJsonArray("roomIds");
            if (roomIds.isEmpty()) own.clear();
            for (JsonElement id : roomIds) own.remove(id.getAsString());
            reply(exchange, 200, "Call logs deleted", null);
        });
    }

    private static void reply(HttpExchange exchange, int status, String message, JsonObject data) throws Exception {
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        json.addProperty("message", message);
        if (data != null) json.add("data", data);
        RestStandIn.reply(exchange, 200, json.toString());
    }

    private static Map<String, String> query(HttpExchange exchange) throws Exception {
        Map<String, String> query = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? java.net.URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return query;
    }
}
