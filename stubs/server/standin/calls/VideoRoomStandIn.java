// Stand-in for the video room media server (Janus' JSON API over WebSocket with its video room plugin): sessions, handles,
// rooms, publishers and subscribers in memory; answers each offer from the offer itself and carries no media.
package standin.calls;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.protocols.Protocol;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * Handles are kept but sessions are not: a create reply names an id that nothing records, any
 * session_id is echoed back and no session ever expires, whereas Janus rejects an unknown session
 * and ends one that sends no keepalive. Requests are handled one at a time under the server's
 * lock, and each reply goes back on the socket that asked.
 */
public final class VideoRoomStandIn extends WebSocketServer {

    private final SecureRandom random = new SecureRandom();
    private final CountDownLatch started = new CountDownLatch(1);
    /** The media address that descriptions name as the server's candidate (nothing is sent to it). */
    private final DatagramSocket media = new DatagramSocket(0, InetAddress.getLoopbackAddress());
    private final String fingerprint;
    private final Map<Long, Handle> handles = new ConcurrentHashMap<>();
    private final Map<String, Room> rooms = new ConcurrentHashMap<>();

    private static final class Handle {
        final long id, session;
        final WebSocket socket;
        Room room;
        String feed, display, offer;

        Handle(long id, long session, WebSocket socket) {
            this.id = id;
            this.session = session;
            this.socket = socket;
        }
    }

    private static final class Room {
        final String id;
        /** The publishers by feed id, in the order they joined. */
        final Map<String, Handle> publishers = new LinkedHashMap<>();

        Room(String id) {
            this.id = id;
        }
    }

    /** Listens on 127.0.0.1:port, or on a free port when port is 0. */
    public VideoRoomStandIn(int port) throws Exception {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port),
                List.of(new Draft_6455(Collections.emptyList(), List.of(new Protocol("janus-protocol")))));
        // The fingerprint hashes random bytes, not a certificate, so no DTLS handshake can match
        // it; Janus names the hash of its own certificate.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(random.generateSeed(32));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) hex.append(hex.length() == 0 ? "" : ":").append(String.format("%02X", b));
        fingerprint = hex.toString();
        setReuseAddr(true);
        start();
        started.await();
    }

    public String url() {
        return "ws://127.0.0.1:" + getPort();
    }

    /** Where the descriptions' candidate points: the ICE server that the REST service hands out. */
    public String iceServer() {
        return "stun:127.0.0.1:" + media.getLocalPort();
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket socket, ClientHandshake handshake) {
    }

    @Override
    public synchronized void onClose(WebSocket socket, int code, String reason, boolean remote) {
        for (Handle h : new ArrayList<>(handles.values())) {
            if (h.socket == socket) leave(handles.remove(h.id));
        }
    }

    @Override
    public void onError(WebSocket socket, Exception e) {
    }

    @Override
    public synchronized void onMessage(WebSocket socket, String text) {
        JsonObject request = JsonParser.parseString(text).getAsJsonObject();
        String transaction = request.has("transaction") ? request.get("transaction").getAsString() : null;
        long session = request.has("session_id") ? request.get("session_id").getAsLong() : 0;
        Handle handle = request.has("handle_id") ? handles.get(request.get("handle_id").getAsLong()) : null;
        JsonObject reply = new JsonObject();
        reply.addProperty("transaction", transaction);
        switch (request.get("janus").getAsString()) {
            case "create":
            case "attach":
                long id = random.nextLong() & Long.MAX_VALUE;
                // The plugin named in an attach is not checked, so every handle acts as a video
                // room handle, while Janus rejects an unknown plugin.
                if (request.get("janus").getAsString().equals("attach")) handles.put(id, new Handle(id, session, socket));
                JsonObject data = new JsonObject();
                data.addProperty("id", id);
                reply.addProperty("janus", "success");
                reply.add("data", data);
                break;
            case "detach":
                if (handle != null) leave(handles.remove(handle.id));
                reply.addProperty("janus", "success");
                break;
            case "message":
                if (handle == null) {
                    reply.addProperty("janus", "error");
                    reply.add("error", plugin("code", 459, "reason", "No such handle"));
                    break;
                }
                reply.addProperty("janus", "ack");
                socket.send(reply.toString());
                reply = message(handle, transaction, request.getAsJsonObject("body"), request.getAsJsonObject("jsep"));
                break;
            // Keepalive, trickle and any other request, known or not, get a bare ack; Janus
            // answers an unknown request with an error.
            default:
                reply.addProperty("janus", "ack");
        }
        reply.addProperty("session_id", session);
        socket.send(reply.toString());
    }

    /** A video room request: its answer, an event on the handle (its jsep, if any, computed from the sender's own). */
    private JsonObject message(Handle handle, String transaction, JsonObject body, JsonObject jsep) {
        String request = body.get("request").getAsString();
        String roomId = body.has("room") ? body.get("room").getAsString() : handle.room != null ? handle.room.id : "";
        Room room = rooms.get(roomId);
        JsonObject answer = null;
        JsonObject data;
        switch (request) {
            case "create":
                if (room != null) {
                    data = plugin("videoroom", "event", "error_code", 427, "error", "Room " + roomId + " already exists");
                } else {
                    roomId = roomId.isEmpty() ? String.valueOf(random.nextLong() & Long.MAX_VALUE) : roomId;
                    rooms.put(roomId, new Room(roomId));
                    data = plugin("videoroom", "created", "room", roomId, "permanent", false);
                }
                break;
            case "destroy":
                if (room == null) {
                    data = plugin("videoroom", "event", "error_code", 426, "error", "No such room (" + roomId + ")");
                    break;
                }
                rooms.remove(roomId);
                for (Handle h : handles.values()) {
                    if (h.room == room && h != handle) event(h, null, plugin("videoroom", "destroyed", "room", roomId), null);
                    if (h.room == room) h.room = null;
                }
                data = plugin("videoroom", "destroyed", "room", roomId);
                break;
            case "join":
                boolean publisher = "publisher".equals(body.get("ptype").getAsString());
                Handle feed = room == null || publisher ? null : room.publishers.get(body.get("feed").getAsString());
                if (room == null || !publisher && (feed == null || feed.offer == null)) {
                    data = plugin("videoroom", "event", "error_code", room == null ? 426 : 428,
                            "error", room == null ? "No such room (" + roomId + ")" : "No such feed");
                    break;
                }
                handle.room = room;
                if (publisher) {
                    handle.feed = String.valueOf(random.nextLong() & Long.MAX_VALUE);
                    handle.display = body.has("display") ? body.get("display").getAsString() : "";
                    room.publishers.put(handle.feed, handle);
                    data = plugin("videoroom", "joined", "room", roomId, "id", handle.feed, "private_id", random.nextInt() & Integer.MAX_VALUE);
                    data.add("publishers", publishers(room, handle));
                } else {
                    handle.display = feed.display;
                    data = plugin("videoroom", "attached", "room", roomId, "id", feed.feed, "display", feed.display);
                    answer = description("offer", subscriberOffer(feed.offer, feed.feed));
                }
                break;
            case "configure":
                data = plugin("videoroom", "event", "room", roomId, "configured", "ok");
                if (jsep != null && handle.feed != null) {
                    boolean first = handle.offer == null;
                    handle.offer = jsep.get("sdp").getAsString();
                    answer = description("answer", publisherAnswer(handle.offer));
                    if (first) {
                        JsonObject notice = plugin("videoroom", "event", "room", roomId);
                        JsonArray list = new JsonArray();
                        list.add(plugin("id", handle.feed, "display", handle.display));
                        notice.add("publishers", list);
                        for (Handle other : room.publishers.values()) if (other != handle) event(other, null, notice, null);
                    }
                }
                break;
            // A subscriber's jsep answer is ignored here, and as no media flows, the webrtcup and
            // media events that Janus sends never follow.
            case "start":
                data = plugin("videoroom", "event", "room", roomId, "started", "ok");
                break;
            case "leave":
                leave(handle);
                data = plugin("videoroom", "event", "room", roomId, "leaving", "ok");
                break;
            default:
                data = plugin("videoroom", "event", "error_code", 423, "error", "Unknown request '" + request + "'");
        }
        return request.equals("create") || request.equals("destroy") ? success(handle, transaction, data) : event(handle, transaction, data, answer);
    }

    /** A publisher who leaves is gone from the room, and the room's other publishers hear "leaving". */
    private void leave(Handle handle) {
        Room room = handle.room;
        handle.room = null;
        if (room == null || handle.feed == null || room.publishers.remove(handle.feed) == null) return;
        for (Handle p : room.publishers.values()) event(p, null, plugin("videoroom", "event", "room", room.id, "leaving", handle.feed), null);
        handle.offer = null;
    }

    private JsonArray publishers(Room room, Handle except) {
        JsonArray list = new JsonArray();
        for (Handle p : room.publishers.values()) if (p != except && p.offer != null) list.add(plugin("id", p.feed, "display", p.display));
        return list;
    }

    private JsonObject success(Handle handle, String transaction, JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("janus", "success");
        reply.addProperty("transaction", transaction);
        reply.addProperty("sender", handle.id);
        reply.add("plugindata", plugin("plugin", "janus.plugin.videoroom"));
        reply.getAsJsonObject("plugindata").add("data", data);
        return reply;
    }

    /** Sends an event to the handle (the reply to a request when transaction is set) and gives it. */
    private JsonObject event(Handle handle, String transaction, JsonObject data, JsonObject jsep) {
        JsonObject event = success(handle, transaction, data);
        event.addProperty("janus", "event");
        if (jsep != null) event.add("jsep", jsep);
        if (transaction == null) {
            event.remove("transaction");
            event.addProperty("session_id", handle.session);
            handle.socket.send(event.toString());
        }
        return event;
    }

    private static JsonObject description(String type, String sdp) {
        return plugin("type", type, "sdp", sdp);
    }

    /** A JSON object of key, value pairs. */
    private static JsonObject plugin(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value instanceof Number) object.addProperty((String) pairs[i], (Number) value);
            else if (value instanceof Boolean) object.addProperty((String) pairs[i], (Boolean) value);
            else object.addProperty((String) pairs[i], (String) value);
        }
        return object;
    }

    /** The answer to a publisher's offer: each offered medium received with its first codec. */
    private String publisherAnswer(String offer) {
        StringBuilder sdp = header();
        for (List<String> section : sections(offer)) {
            String[] m = section.get(0).split(" ");
            boolean sends = !m[1].equals("0") && !section.contains("a=recvonly") && !section.contains("a=inactive");
            sdp.append(m[0]).append(' ').append(sends ? "9" : "0").append(' ').append(m[2]).append(' ').append(m[3]).append("\r\n");
            media(sdp, section, "active", sends ? "recvonly" : "inactive");
            for (String line : section) {
                // Only the first payload type listed on the m= line is kept, while Janus answers
                // with the codecs set for the room.
                if (line.startsWith("a=rtpmap:" + m[3] + " ") || line.startsWith("a=fmtp:" + m[3] + " ")) sdp.append(line).append("\r\n");
            }
        }
        return sdp.toString();
    }

    /** The offer to a subscriber of a feed: each medium that the feed's publisher sends, with the publisher's codecs. */
    private String subscriberOffer(String offer, String feed) {
        StringBuilder sdp = header();
        for (List<String> section : sections(offer)) {
            String[] m = section.get(0).split(" ");
            boolean sends = !m[1].equals("0") && !section.contains("a=recvonly") && !section.contains("a=inactive");
            sdp.append(String.join(" ", m).replaceFirst(" \\d+ ", sends ? " 9 " : " 0 ")).append("\r\n");
            media(sdp, section, "actpass", sends ? "sendonly" : "inactive");
            for (String line : section) {
                if (line.startsWith("a=rtpmap:") || line.startsWith("a=fmtp:")) sdp.append(line).append("\r\n");
            }
            if (sends) {
                String kind = m[0].substring(2);
                long ssrc = Math.abs((feed + kind).hashCode());
                sdp.append("a=msid:janus").append(feed).append(' ').append(kind).append(feed).append("\r\n");
                sdp.append("a=ssrc:").append(ssrc).append(" cname:janus").append(feed).append("\r\n");
                sdp.append("a=ssrc:").append(ssrc).append(" msid:janus").append(feed).append(' ').append(kind).append(feed).append("\r\n");
            }
        }
        return sdp.toString();
    }

    private StringBuilder header() {
        return new StringBuilder("v=0\r\no=- ").append(random.nextLong() & Long.MAX_VALUE)
                .append(" 1 IN IP4 127.0.0.1\r\ns=VideoRoom\r\nt=0 0\r\na=msid-semantic: WMS janus\r\n");
    }

    /** The transport lines of a medium: the section's own mid, the server's ICE credentials, fingerprint and candidate. */
    private void media(StringBuilder sdp, List<String> section, String setup, String direction) {
        String mid = "";
        for (String line : section) if (line.startsWith("a=mid:")) mid = line.substring(6);
        // The ICE credentials are fixed and shared by every medium and handle, whereas Janus makes
        // fresh ones for each PeerConnection.
        sdp.append("c=IN IP4 127.0.0.1\r\na=mid:").append(mid).append("\r\na=").append(direction)
                .append("\r\na=ice-ufrag:janus\r\na=ice-pwd:janusvideoroomstandin\r\na=ice-options:trickle\r\na=fingerprint:sha-256 ")
                .append(fingerprint).append("\r\na=setup:").append(setup).append("\r\na=rtcp-mux\r\na=candidate:1 1 udp 2013266431 127.0.0.1 ")
                .append(media.getLocalPort()).append(" typ host\r\na=end-of-candidates\r\n");
    }

    /** The m-sections of a description, each as its lines from the m= line on. */
    private static List<List<String>> sections(String sdp) {
        List<List<String>> sections = new ArrayList<>();
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) sections.add(new ArrayList<>());
            if (!sections.isEmpty() && !line.isEmpty()) sections.get(sections.size() - 1).add(line);
        }
        return sections;
    }

    @Override
    public void stop() throws InterruptedException {
        super.stop();
        media.close();
    }
}
