// Stand-in for the chat service's media store (small uploads, multipart uploads to its object store with commit, downloads
// whole, in byte ranges or through a pre-authenticated URL), its backup lookup, and the push side (device token, delivery), with
// a stand-in for the push service (FCM) that hands a device the data map of a message queued for its offline user.
package standin.rest;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.xml.parsers.DocumentBuilderFactory;

final class MediaRoutes {

    /** A multipart upload in progress: its file token and the parts received so far. */
    private static final class Upload {
        final String fileToken;
        final byte[][] parts;

        Upload(String fileToken, int parts) {
            this.fileToken = fileToken;
            this.parts = new byte[parts][];
        }
    }

    private final RestStandIn rest;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    /** Each user's device token for pushes. */
    final Map<String, String> deviceTokens = new ConcurrentHashMap<>();
    /** The push service's data maps waiting for each device token. */
    private final Map<String, Queue<String>> pushes = new ConcurrentHashMap<>();

    private MediaRoutes(RestStandIn rest) {
        this.rest = rest;
    }

    static void install(RestStandIn rest) {
        MediaRoutes media = new MediaRoutes(rest);
        rest.routes.put("POST media/", (exchange, user) -> media.smallUpload(exchange));
        rest.routes.put("POST media/upload", (exchange, user) -> media.startUpload(exchange));
        rest.routes.put("PUT store/*", (exchange, user) -> media.putPart(exchange));
        rest.routes.put("POST media/upload/commit", (exchange, user) -> media.commit(exchange));
        rest.routes.put("GET media/generatePreAuthenticationUrlDownload", (exchange, user) -> media.downloadUrl(exchange));
        rest.routes.put("GET store/*", (exchange, user) -> media.download(exchange, "store/"));
        rest.routes.put("GET media/*", (exchange, user) -> media.download(exchange, "media/"));
        rest.routes.put("GET /backup/backup/details", (exchange, user) -> media.backupDetails(exchange, user));
        rest.routes.put("PUT users/device", (exchange, user) -> media.deviceToken(exchange, user));
        rest.routes.put("PUT users/delivered", (exchange, user) -> media.delivered(exchange, user));
        rest.server.createContext("/push/", media::pushed);
    }

    /** A small file or a profile image in one multipart request: stored whole under a new token named with the file's extension. */
    private void smallUpload(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = multipart(exchange);
        if (!parts.containsKey("file")) {
            RestStandIn.reply(exchange, 200, RestStandIn.envelope(400, "No file part", null));
            return;
        }
        String token = newToken(new String(parts.getOrDefault("filename", new byte[0]), StandardCharsets.UTF_8));
        files.put(token, parts.get("file"));
        JsonObject data = new JsonObject();
        data.addProperty("fileToken", token);
        data.addProperty("fileTokenThumb", token);
        reply(exchange, 200, "File uploaded", data);
    }

    /** A large file: one object-store URL for each part, and the commit that joins them. */
    private void startUpload(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(RestStandIn.body(exchange)).getAsJsonObject();
        int parts = request.get("parts").getAsInt();
        String uploadId = UUID.randomUUID().toString();
        Upload upload = new Upload(newToken("." + request.get("extension").getAsString()), parts);
        uploads.put(uploadId, upload);
        JsonArray urls = new JsonArray();
        for (int part = 1; part <= parts; part++) urls.add(base() + "store/" + uploadId + "?partNumber=" + part);
        JsonObject data = new JsonObject();
        data.addProperty("fileToken", upload.fileToken);
        data.addProperty("fileTokenThumb", "");
        data.add("uploadUrls", urls);
        data.addProperty("uploadId", uploadId);
        data.addProperty("commitUrl", base() + "media/upload/commit");
        data.addProperty("storage", "aws");
        reply(exchange, 200, "Upload URLs", data);
    }

    /** One part into the object store; its ETag is the MD5 of its bytes. */
    private void putPart(HttpExchange exchange) throws Exception {
        Upload upload = uploads.get(last(exchange, "store/"));
        int part = Integer.parseInt(exchange.getRequestURI().getQuery().replace("partNumber=", ""));
        if (upload == null || part < 1 || part > upload.parts.length) {
            RestStandIn.reply(exchange, 404, RestStandIn.envelope(404, "No such upload", null));
            return;
        }
        upload.parts[part - 1] = exchange.getRequestBody().readAllBytes();
        exchange.getResponseHeaders().set("ETag", etag(upload.parts[part - 1]));
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }

    /** Joins the parts once every part is there with the ETag the client names for it. */
    private void commit(HttpExchange exchange) throws Exception {
        JsonObject request = JsonParser.parseString(RestStandIn.body(exchange)).getAsJsonObject();
        Upload upload = uploads.get(request.get("uploadId").getAsString());
        JsonArray tags = request.getAsJsonArray("partETags");
        boolean complete = upload != null && tags.size() == upload.parts.length;
        for (int i = 0; complete && i < tags.size(); i++) {
            JsonObject tag = tags.get(i).getAsJsonObject();
            byte[] part = upload.parts[tag.get("partNumber").getAsInt() - 1];
            complete = part != null && etag(part).equals(tag.get("etag").getAsString());
        }
        if (!complete) {
            RestStandIn.reply(exchange, 200, RestStandIn.envelope(400, "Parts missing or changed", null));
            return;
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        for (byte[] part : upload.parts) file.write(part);
        files.put(upload.fileToken, file.toByteArray());
        uploads.remove(request.get("uploadId").getAsString());
        RestStandIn.reply(exchange, 200, RestStandIn.envelope(200, "Upload committed", null));
    }

    private void downloadUrl(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestURI().getQuery().replace("fileToken=", "");
        if (files.containsKey(token)) RestStandIn.reply(exchange, 200, RestStandIn.envelope(200, "Download URL", base() + "store/" + token));
        else RestStandIn.reply(exchange, 404, RestStandIn.envelope(404, "No such file", null));
    }

    /** A stored file, whole or the bytes a Range header (bytes=a-b) or startByte and endByte headers name. */
    private void download(HttpExchange exchange, String prefix) throws IOException {
        byte[] file = files.get(last(exchange, prefix));
        if (file == null) {
            RestStandIn.reply(exchange, 404, RestStandIn.envelope(404, "No such file", null));
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        String start = range != null ? range.replaceAll("bytes=(\\d+)-.*", "$1") : exchange.getRequestHeaders().getFirst("startByte");
        String end = range != null ? range.replaceAll("bytes=\\d+-", "") : exchange.getRequestHeaders().getFirst("endByte");
        byte[] bytes = file;
        if (start != null) {
            int from = Math.min(Integer.parseInt(start), file.length);
            bytes = Arrays.copyOfRange(file, from, end == null || end.isEmpty() ? file.length : Math.min(Integer.parseInt(end) + 1, file.length));
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (from + bytes.length - 1) + "/" + file.length);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(range != null ? 206 : 200, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /**
     * The service keeps no backups: the SDK declares the call that would upload one but makes none, so each user is told
     * there is none (204).
     */
    private void backupDetails(HttpExchange exchange, RestStandIn.User user) throws IOException {
        RestStandIn.reply(exchange, 200, RestStandIn.envelope(204, "No backup of " + user.username, null));
    }

    private void deviceToken(HttpExchange exchange, RestStandIn.User user) throws IOException {
        JsonObject request = JsonParser.parseString(RestStandIn.body(exchange)).getAsJsonObject();
        // The push service watches the chat server's queue from the first token on (StandIns sets the chat server after the
        // routes); a token registered anew starts with no waiting pushes.
        synchronized (pushes) {
            if (deviceTokens.isEmpty() && rest.xmpp != null) rest.xmpp.queuedOffline.add(this::push);
            deviceTokens.put(user.username, request.get("deviceToken").getAsString());
            pushes.remove(deviceTokens.get(user.username));
        }
        RestStandIn.reply(exchange, 200, RestStandIn.envelope(200, "Device token updated", null));
    }

    /**
     * A pushed message that the device reports delivered: the message as the chat server holds it for this user, with the
     * sender's profile as the sender stored it.
     */
    private void delivered(HttpExchange exchange, RestStandIn.User user) throws Exception {
        String id = JsonParser.parseString(RestStandIn.body(exchange)).getAsJsonObject().get("messageId").getAsString();
        for (String xml : rest.xmpp.queuedFor(user.username)) {
            Element message = parse(xml);
            if (!id.equals(message.getAttribute("id")) || text(message, "body") == null) continue;
            String from = message.getAttribute("from").split("/")[0];
            JsonObject data = new JsonObject();
            data.addProperty("messageId", id);
            data.addProperty("messageContent", text(message, "body"));
            data.addProperty("messageFrom", from);
            data.addProperty("messageTo", message.getAttribute("to").split("/")[0]);
            data.addProperty("sentFrom", from);
            data.addProperty("chatType", "chat".equals(message.getAttribute("type")) ? "chat" : "groupchat");
            data.addProperty("messageTime", attribute(message, "timestamp", "time_stamp"));
            data.addProperty("topicId", attribute(message, "chatcontent", "topic_id"));
            JsonObject vcard = new JsonObject();
            vcard.addProperty("userName", from.split("@")[0]);
            rest.xmpp.vcards.getOrDefault(from.split("@")[0], Map.of()).forEach(vcard::addProperty);
            data.add("vcardDetails", vcard);
            reply(exchange, 200, "Delivered", data);
            return;
        }
        RestStandIn.reply(exchange, 200, RestStandIn.envelope(404, "No such message", null));
    }

    /**
     * The push service: a one-to-one message with a body queued for a user none of whose devices is on the chat server, and
     * whose device has a token, becomes the data map that FCM hands that device (the message's content type and id, the
     * sender and the recipient); the device then fetches the message by its id (users/delivered).
     */
    private void push(String user, String xml) {
        try {
            Element message = parse(xml);
            String token = deviceTokens.get(user), type = attribute(message, "chatcontent", "message_type");
            if (token == null || !"chat".equals(message.getAttribute("type")) || text(message, "body") == null || type.isEmpty()) return;
            String from = message.getAttribute("from").split("/")[0];
            JsonObject data = new JsonObject();
            data.addProperty("type", type);
            data.addProperty("message_id", message.getAttribute("id"));
            data.addProperty("chat_type", "normal");
            data.addProperty("user_jid", from);
            data.addProperty("sent_from", from);
            data.addProperty("to_jid", message.getAttribute("to").split("/")[0]);
            data.addProperty("title", from.split("@")[0]);
            pushes.computeIfAbsent(token, t -> new ConcurrentLinkedQueue<>()).add(data.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** FCM's delivery to the device whose token ends the path (it needs no signed-in user): the next data map for it, or none. */
    private void pushed(HttpExchange exchange) throws IOException {
        Queue<String> waiting = pushes.get(last(exchange, "/push/"));
        String data = waiting == null ? null : waiting.poll();
        if (data != null) {
            RestStandIn.reply(exchange, 200, data);
            return;
        }
        exchange.sendResponseHeaders(204, -1);
        exchange.close();
    }

    private static Element parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
                .getDocumentElement();
    }

    private static String text(Element parent, String name) {
        NodeList list = parent.getElementsByTagName(name);
        return list.getLength() == 0 ? null : list.item(0).getTextContent();
    }

    private static String attribute(Element parent, String name, String attribute) {
        NodeList list = parent.getElementsByTagName(name);
        return list.getLength() == 0 ? "" : ((Element) list.item(0)).getAttribute(attribute);
    }

    /** The form fields of a multipart body by name, and the file part also under "file" with its file name under "filename". */
    private static Map<String, byte[]> multipart(HttpExchange exchange) throws IOException {
        String boundary = "--" + exchange.getRequestHeaders().getFirst("Content-Type").replaceAll(".*boundary=", "");
        byte[] body = exchange.getRequestBody().readAllBytes();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, byte[]> fields = new ConcurrentHashMap<>();
        for (int at = text.indexOf(boundary); at >= 0; ) {
            int next = text.indexOf(boundary, at + boundary.length());
            int content = text.indexOf("\r\n\r\n", at);
            if (next < 0 || content < 0) break;
            String headers = text.substring(at, content);
            String name = headers.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            fields.put(name, Arrays.copyOfRange(body, content + 4, next - 2));
            if (headers.contains("filename=\"")) {
                fields.put("file", fields.get(name));
                fields.put("filename", headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1").getBytes(StandardCharsets.UTF_8));
            }
            at = next;
        }
        return fields;
    }

    private String base() {
        return "http://127.0.0.1:" + rest.port() + "/api/v1/";
    }

    private static String last(HttpExchange exchange, String prefix) {
        String path = exchange.getRequestURI().getPath();
        return path.substring(path.indexOf(prefix) + prefix.length());
    }

    /** A new random token that keeps the extension of the given file name. */
    private static String newToken(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return UUID.randomUUID().toString().replace("-", "") + (dot >= 0 ? fileName.substring(dot) : "");
    }

    private static String etag(byte[] bytes) throws IOException {
        try {
            StringBuilder hex = new StringBuilder("\"");
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02x", b));
            return hex.append('"').toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static void reply(HttpExchange exchange, int status, String message, JsonElement data) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        json.addProperty("message", message);
        json.add("data", data);
        RestStandIn.reply(exchange, 200, json.toString());
    }
}
