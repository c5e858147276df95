// Stand-in for the REST service's account calls: logout and sessions, delete account, reports and feedback, the PIN's OTP, metadata, profile image, user list, trial contact sync, and mute.
package standin.rest;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import standin.xmpp.Accounts;

/**
 * Has only static members and a private constructor; install adds the account calls to a
 * RestStandIn's route table.
 */
final class AccountRoutes {

    private AccountRoutes() {
    }

    /**
     * Each route is a lambda keyed by "METHOD path" in rest.routes, and the maps made here are
     * shared by those lambdas and kept only in memory. Order matters: the DELETE media/ route
     * wraps whatever route holds that key when install runs, so if this runs before that route is
     * put, non-profile deletes get 404.
     */
    static void install(RestStandIn rest) {
        // By user: the metadata, the muted chats (chat id to its mute) and the mute setting.
        Map<String, JsonElement> metaData = new ConcurrentHashMap<>();
        Map<String, Map<String, JsonObject>> muted = new ConcurrentHashMap<>();
        Map<String, Integer> muteSetting = new ConcurrentHashMap<>();
        rest.routes.put("GET logout", (exchange, user) -> {
            // Logging out only drops the session token; the account and its password stay.
            rest.sessions.remove(user.token);
            ok(exchange, "Logged out", null);
        });
        rest.routes.put("DELETE users/sessions", (exchange, user) -> {
            List<String> socketIds = new ArrayList<>();
            JsonParser.parseString(RestStandIn.body(exchange)).getAsJsonArray().forEach(id -> socketIds.add(id.getAsString()));
            if (rest.xmpp != null) Accounts.loggedOut(rest.xmpp, user.username, socketIds);
            ok(exchange, socketIds.size() + " sessions logged out", null);
        });
        rest.routes.put("POST users/deleteMyAccount", (exchange, user) -> {
            rest.users.values().remove(user);
            rest.sessions.remove(user.token);
            rest.accounts.remove(user.username);
            ok(exchange, "Account deleted", null);
        });
        rest.routes.put("POST moderation/report", (exchange, user) -> {
            JsonObject report = JsonParser.parseString(RestStandIn.body(exchange)).getAsJsonObject();
            ok(exchange, "Reported " + report.get("to").getAsString(), null);
        });
        rest.routes.put("POST moderation/feedback", (exchange, user) -> {
            JsonObject request = JsonParser.parseString(RestStandIn.body(exchange)).getAsJsonObject();
            ok(exchange, "Thank you for contacting us about " + request.get("title").getAsString(), null);
        });
        rest.routes.put("POST users/feedback", (exchange, user) -> {
            // Unlike the moderation calls, this one reads its fields from the query string, not
            // the body.
            Map<String, String> query = query(exchange);
            ok(exchange, "Feedback received: " + query.getOrDefault("description", "") + ", file " + query.getOrDefault("fileToken", ""), null);
        });
        // By user and unique id: the OTP last made for it, kept until it is verified.
        Map<String, String> otps = new ConcurrentHashMap<>();
        rest.routes.put("GET requestotp", (exchange, user) -> {
            JsonObject data = new JsonObject();
            // Six digits, zero-padded: a draw of 4217 gives "004217".
            data.addProperty("otp", String.format("%06d", new SecureRandom().nextInt(1_000_000)));
            // Keyed by user and mobileNumber, so a new request replaces the OTP still pending for
            // the same number.
            otps.put(user.username + "/" + query(exchange).getOrDefault("mobileNumber", ""), data.get("otp").getAsString());
            ok(exchange, "OTP sent", data);
        });
        rest.routes.put("POST verifyuser", (exchange, user) -> {
            JsonObject request = JsonParser.parseString(RestStandIn.body(exchange)).getAsJsonObject();
            // remove(key, value) takes the OTP out only when the token matches, so a wrong token
            // leaves it for another try and a right one works once; a wrong OTP is HTTP 200 with
            // status 400 in the envelope.
            if (otps.remove(user.username + "/" + request.get("userName").getAsString(), request.get("token").getAsString())) ok(exchange, "OTP verified", null);
            else RestStandIn.reply(exchange, 200, RestStandIn.envelope(400, "Wrong OTP", null));
        });
        rest.routes.put("GET users/getMetaData", (exchange, user) ->
                ok(exchange, "Metadata", metaData.getOrDefault(user.username, new JsonArray())));
        rest.routes.put("PUT users/updateMetaData", (exchange, user) -> {
            metaData.put(user.username, JsonParser.parseString(RestStandIn.body(exchange)).getAsJsonObject().get("metaData"));
            ok(exchange, "Metadata updated", metaData.get(user.username));
        });
        // A profile image is stored as any other upload (MediaRoutes); its removal is answered here, other deletes go to the route that was there before.
        RestStandIn.Route otherDelete = rest.routes.get("DELETE media/");
        rest.routes.put("DELETE media/", (exchange, user) -> {
            String body = RestStandIn.body(exchange);
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            if (!request.has("status") || !"profile".equals(request.get("status").getAsString())) {
                if (otherDelete == null) RestStandIn.reply(exchange, 404, RestStandIn.envelope(404, "Only profile images are removed here", null));
                else {
                    // Reading the body used up the request stream, so a fresh copy is set before
                    // handing on; a null output stream leaves the exchange's own in place.
                    exchange.setStreams(new java.io.ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)), null);
                    otherDelete.handle(exchange, user);
                }
                return;
            }
            // Nothing is stored or deleted for a profile image; the answer alone is given.
            ok(exchange, "Profile image removed", null);
        });
        // The registered users whose name holds the search text, a page at a time.
        rest.routes.put("GET contacts/userList", (exchange, user) -> {
            Map<String, String> query = query(exchange);
            String name = query.getOrDefault("name", "").toLowerCase();
            // Pages count from 1; the defaults are page 1 of 20.
            int page = Integer.parseInt(query.getOrDefault("page", "1")), size = Integer.parseInt(query.getOrDefault("size", "20"));
            List<JsonObject> found = new ArrayList<>();
            // The TreeSet sorts the names, so each page holds the same users between calls; the
            // caller is never listed.
            for (String other : new TreeSet<>(rest.accounts.keySet())) {
                if (other.equals(user.username) || !other.contains(name)) continue;
                JsonObject entry = new JsonObject();
                entry.addProperty("userId", other);
                // Each vCard field of the other user becomes a property of the entry.
                if (rest.xmpp != null) rest.xmpp.vcards.getOrDefault(other, Map.of()).forEach(entry::addProperty);
                found.add(entry);
            }
            JsonArray userList = new JsonArray();
            // Page 2 of size 20 skips 20 and gives entries 21 to 40; a page past the end gives an
            // empty list.
            found.stream().skip((long) (page - 1) * size).limit(size).forEach(userList::add);
            JsonObject data = new JsonObject();
            // Rounds up: 45 users in pages of 20 give (45 + 19) / 20 = 3 pages; none found gives
            // 0.
            data.addProperty("totalPages", (found.size() + size - 1) / size);
            data.add("userList", userList);
            ok(exchange, "Users", data);
        });
        // Accepted without storing anything.
        rest.routes.put("POST contacts/sandbox/syncContacts", (exchange, user) -> ok(exchange, "Contacts synced", null));
        rest.routes.put("GET users/muted", (exchange, user) -> ok(exchange, "Muted chats", muteData(muted, muteSetting, user)));
        // Mutes the listed chats, or all notifications for a settings change; the user's devices hear of it.
        rest.routes.put("POST users/mute", (exchange, user) -> {
            JsonObject request = JsonParser.parseString(RestStandIn.body(exchange)).getAsJsonObject();
            // Action 1 mutes; any other value unmutes.
            boolean mute = request.get("action").getAsInt() == 1;
            // A settings change stores 1 or 0, leaves the per-chat list as it was and tells the
            // devices with no jids.
            if (request.get("muteSetting").getAsBoolean()) {
                muteSetting.put(user.username, mute ? 1 : 0);
                if (rest.xmpp != null) Accounts.muted(rest.xmpp, user.username, mute, null);
            } else {
                // The per-user map is made on first use, even by an unmute.
                Map<String, JsonObject> chats = muted.computeIfAbsent(user.username, u -> new ConcurrentHashMap<>());
                List<String> jids = new ArrayList<>();
                for (String list : new String[]{"userIds", "groupIds"}) {
                    for (JsonElement jid : request.getAsJsonArray(list)) {
                        jids.add(jid.getAsString());
                        // The chat id is the part before "@": "alice@host" gives "alice", so a
                        // user and a group with the same local part share one entry, and the later
                        // one wins.
                        String chatId = jid.getAsString().split("@")[0];
                        // An unmute removes the chat, but the jid is still kept for the notice to
                        // the devices.
                        if (!mute) { chats.remove(chatId); continue; }
                        JsonObject chat = new JsonObject();
                        chat.addProperty("chatId", chatId);
                        chat.addProperty("chatType", list.equals("userIds") ? "singlechat" : "groupchat");
                        chat.addProperty("mutedOn", String.valueOf(System.currentTimeMillis()));
                        chats.put(chatId, chat);
                    }
                }
                // The devices hear the full jids, joined with commas.
                if (rest.xmpp != null) Accounts.muted(rest.xmpp, user.username, mute, String.join(",", jids));
            }
            // Mute and unmute answer with the whole state, the same as GET users/muted.
            ok(exchange, mute ? "Muted" : "Unmuted", muteData(muted, muteSetting, user));
        });
    }

    private static JsonObject muteData(Map<String, Map<String, JsonObject>> muted, Map<String, Integer> muteSetting, RestStandIn.User user) {
        JsonObject data = new JsonObject();
        // A user who never changed the setting gets 0.
        data.addProperty("muteSettingStatus", muteSetting.getOrDefault(user.username, 0));
        JsonArray chats = new JsonArray();
        // The chats come in the map's iteration order, which ConcurrentHashMap does not fix.
        muted.getOrDefault(user.username, Map.of()).values().forEach(chats::add);
        data.add("mutedChats", chats);
        return data;
    }

    private static void ok(HttpExchange exchange, String message, JsonElement data) throws java.io.IOException {
        JsonObject json = new JsonObject();
        // Always HTTP 200 with status 200; "data" is left out when null.
        json.addProperty("status", 200);
        json.addProperty("message", message);
        if (data != null) json.add("data", data);
        RestStandIn.reply(exchange, 200, json.toString());
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        // Pairs split on "&" and the first "=": "a=1&b" gives a to "1" and b to ""; a repeated key
        // keeps its last value, and no query gives an empty map.
        if (raw != null) for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            // URLDecoder turns "+" into a space and %-escapes into UTF-8 characters.
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }
}
