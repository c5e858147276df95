// Stand-in for the chat SDK's REST API service (licence config, register, user config) on loopback, keeping its users in memory.
// It holds no licence keys: the licence lookup and the licensed register always refuse; a trial register seals its answers
// with the licence key that the request itself carries.
package standin.rest;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.xmpp.XmppStandIn;
import standin.calls.SignallingStandIn;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class RestStandIn {

    /** The fixed IV of the API's sealed data strings. */
    private static final String API_IV = "ddc0f15cc2c90fca";
    private static final String API = "/api/v1/";
    private static final String CONFIG = "/config/";

    final HttpServer server;
    final Map<String, User> users = new ConcurrentHashMap<>();
    final Map<String, User> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final String xmppDomain;
    private final int xmppPort;
    /** Username to password of each registered user; set it to an XMPP stand-in's accounts to share them. */
    public Map<String, String> accounts = new ConcurrentHashMap<>();
    /** The chat server whose state some routes read and whose users' devices some calls tell (StandIns sets it); null when there is none. */
    public XmppStandIn xmpp;
    /** The routes of the signed-in user's calls, by "VERB path" under /api/v1/; each area of the service adds its own. */
    final Map<String, Route> routes = new ConcurrentHashMap<>();
    /** The call signalling server, whose room links the call routes hand out and look up. */
    public SignallingStandIn signalling;
    /** The call settings of users/config (signalling and video room URLs, ICE servers). */
    public final JsonObject callSettings = new JsonObject();

    /** Answers a call of the signed-in user. */
    interface Route {
        void handle(HttpExchange exchange, User user) throws Exception;
    }

    static final class User {
        final String username;
        final String password;
        final String licenceKey;
        String token;

        User(String username, String password, String licenceKey) {
            this.username = username;
            this.password = password;
            this.licenceKey = licenceKey;
        }
    }

    /** Listens on 127.0.0.1:port; its users are handed the XMPP server at 127.0.0.1:xmppPort serving xmppDomain. */
    public RestStandIn(int port, String xmppDomain, int xmppPort) throws IOException {
        this.xmppDomain = xmppDomain;
        this.xmppPort = xmppPort;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                route(exchange);
            } catch (Exception e) {
                reply(exchange, 500, envelope(500, String.valueOf(e), null));
            }
        });
        server.start();
        MessagingRoutes.install(this);
        AccountRoutes.install(this);
        GroupRoutes.install(this);
        MediaRoutes.install(this);
        CallsRoutes.install(this);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void route(HttpExchange exchange) throws Exception {
        String call = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        switch (call) {
            case "GET " + CONFIG + "license/details": licenceDetails(exchange); break;
            case "POST " + API + "register": reply(exchange, 200, envelope(403, "Invalid licence key", null)); break;
            case "POST " + API + "sandbox/register": register(exchange); break;
            case "POST " + API + "login": login(exchange); break;
            case "GET " + API + "users/config": userConfig(exchange); break;
            default:
                // A route whose path ends in "*" takes any last segment.
                Route route = routes.getOrDefault(call.replace(API, ""), routes.get(call.replace(API, "").replaceAll("[^/]+$", "*")));
                User user = route == null ? null : signedIn(exchange);
                if (route == null) reply(exchange, 404, envelope(404, "No route for " + call, null));
                else if (user != null) route.handle(exchange, user);
        }
    }

    /** The licence lookup refuses every key, as the service refuses a key it does not know. */
    private void licenceDetails(HttpExchange exchange) throws IOException {
        reply(exchange, 200, envelope(403, "Invalid licence key", null));
    }

    /** A trial register: creates or finds the user of the identifier and starts a new session. */
    private void register(HttpExchange exchange) throws Exception {
        JsonObject data = JsonParser.parseString(body(exchange)).getAsJsonObject();
        String key = data.get("licenseKey").getAsString();
        String username = data.get("identifier").getAsString();
        User user = users.computeIfAbsent(key + "/" + username, k -> new User(username, randomHex(12), key));
        accounts.put(user.username, user.password);
        synchronized (user) {
            if (user.token != null) sessions.remove(user.token);
            user.token = randomHex(24);
            sessions.put(user.token, user);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("username", user.username);
        reply.addProperty("password", user.password);
        reply.addProperty("token", user.token);
        reply(exchange, 200, envelope(200, "Registered", seal(reply.toString(), key)));
    }

    /** A login with the user's name and password starts a new session, as a register does. */
    private void login(HttpExchange exchange) throws Exception {
        JsonObject data = JsonParser.parseString(body(exchange)).getAsJsonObject();
        User user = null;
        for (User u : users.values())
            if (u.username.equals(data.get("username").getAsString()) && u.password.equals(data.get("password").getAsString())) user = u;
        if (user == null) {
            reply(exchange, 200, envelope(401, "Invalid user name or password", null));
            return;
        }
        JsonObject token = new JsonObject();
        synchronized (user) {
            if (user.token != null) sessions.remove(user.token);
            user.token = randomHex(24);
            sessions.put(user.token, user);
            token.addProperty("token", user.token);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 200);
        reply.addProperty("message", "Logged in");
        reply.add("data", token);
        reply(exchange, 200, reply.toString());
    }

    /** The signed-in user's chat and call settings, sealed with the user's licence key. */
    private void userConfig(HttpExchange exchange) throws Exception {
        User user = signedIn(exchange);
        if (user == null) return;
        JsonObject config = new JsonObject();
        config.addProperty("xmppDomain", xmppDomain);
        config.addProperty("xmppHost", "127.0.0.1");
        config.addProperty("xmppPort", xmppPort);
        config.addProperty("recallTime", 900);
        config.addProperty("pinTimeOut", 30);
        for (String feature : new String[]{"groupChat", "one2oneCall", "groupCall", "chatHistory"}) {
            config.addProperty(feature, true);
        }
        callSettings.entrySet().forEach(setting -> config.add(setting.getKey(), setting.getValue()));
        reply(exchange, 200, envelope(200, "Config", seal(config.toString(), user.licenceKey)));
    }

    /** The user whose token the Authorization header carries; else answers 401 and gives null. */
    User signedIn(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        User user = token == null ? null : sessions.get(token);
        if (user == null) reply(exchange, 401, envelope(401, "Invalid token", null));
        return user;
    }

    static String envelope(int status, String message, String data) {
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        json.addProperty("message", message);
        if (data != null) json.addProperty("data", data);
        return json.toString();
    }

    static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static void reply(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private String randomHex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        StringBuilder hex = new StringBuilder();
        for (byte b : value) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /** AES/CBC/PKCS5 under the first 32 hex digits of SHA-256 of the licence key three times, Base64. */
    private static Cipher cipher(int mode, String licenceKey) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((licenceKey + licenceKey + licenceKey).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) hex.append(String.format("%02x", b));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(hex.substring(0, 32).getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(API_IV.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }

    public static String seal(String text, String licenceKey) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, licenceKey).doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String open(String sealed, String licenceKey) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, licenceKey).doFinal(Base64.getDecoder().decode(sealed)), StandardCharsets.UTF_8);
    }

}
