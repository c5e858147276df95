// Stand-in for the call signalling server (Socket.IO v2 on netty-socketio): keeps each call room's peers and subscribers and
// relays the call messages between them, and hands a phone's web login to the browser whose QR code it scanned.
package standin.calls;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.corundumstudio.socketio.protocol.Packet;
import com.corundumstudio.socketio.protocol.PacketType;
import com.corundumstudio.socketio.transport.NamespaceClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class SignallingStandIn {

    /** The errorCode of a link join to a call that has ended (flycommons.Error.CALL_ENDED_ALREADY). */
    static final int CALL_ENDED_ALREADY = 100603;

    private final SocketIOServer server;
    private final int port;
    private final Map<String, Room> rooms = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final ScheduledExecutorService upgrades = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "signalling upgrades");
        thread.setDaemon(true);
        return thread;
    });
    /** The room and behaviour ("call" or "meet") of each room link, handed out here for calls and by the REST service for meetings. */
    public final Map<String, Link> links = new ConcurrentHashMap<>();

    public static final class Link {
        public final String roomId, behaviour;

        public Link(String roomId, String behaviour) {
            this.roomId = roomId;
            this.behaviour = behaviour;
        }
    }

    private static final class Room {
        final String id, link;
        final Map<UUID, Peer> peers = new LinkedHashMap<>();
        final Set<SocketIOClient> subscribers = new LinkedHashSet<>();

        Room(String id, String link) {
            this.id = id;
            this.link = link;
        }
    }

    private static final class Peer {
        final SocketIOClient client;
        final String jid, joinMode;
        final Object userDetails;
        String status;
        boolean audioMute, videoMute;

        Peer(SocketIOClient client, Map<String, Object> join) {
            this.client = client;
            jid = text(join, "jid");
            joinMode = join.containsKey("joinMode") ? text(join, "joinMode") : "call";
            userDetails = join.getOrDefault("userDetails", Map.of("displayName", "", "imageUrl", ""));
            status = join.containsKey("status") ? text(join, "status") : "";
            audioMute = Boolean.TRUE.equals(join.get("isAudioMute"));
            videoMute = Boolean.TRUE.equals(join.get("isVideoMute"));
        }

        Map<String, Object> describe(String room) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("id", client.getSessionId().toString());
            map.put("jid", jid);
            map.put("status", status);
            map.put("joinMode", joinMode);
            map.put("isAudioMute", audioMute);
            map.put("isVideoMute", videoMute);
            map.put("userDetails", userDetails);
            map.put("room", room);
            return map;
        }
    }

    /** Listens on 127.0.0.1:port, or on a free port when port is 0. */
    @SuppressWarnings("unchecked")
    public SignallingStandIn(int port) throws IOException {
        if (port == 0) {
            try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                port = free.getLocalPort();
            }
        }
        this.port = port;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        server = new SocketIOServer(config);
        server.addConnectListener(client -> client.sendEvent("id", client.getSessionId().toString()));
        server.addPingListener(client -> keepPolling(client, 50));
        server.addDisconnectListener(this::disconnected);
        server.addEventListener("createAndJoinRoom", Map.class, (client, data, ack) -> join(client, data));
        server.addEventListener("subscribeRoom", Map.class, (client, data, ack) -> subscribe(client, data));
        server.addEventListener("message", Map.class, (client, data, ack) -> relay(client, data));
        server.addEventListener("exit", Map.class, (client, data, ack) -> exit(client, text(data, "room")));
        server.addEventListener("qrlogin", String.class, (client, data, ack) -> qrLogin(client, data));
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + port;
    }

    public void stop() {
        server.stop();
    }

    /** The first joiner of a room gets "created", later ones "join" with every peer; the room's others get "joined". */
    private synchronized void join(SocketIOClient client, Map<String, Object> data) {
        String roomId = text(data, "room");
        Room room = rooms.get(roomId);
        Link link = room == null ? null : links.get(room.link);
        if (data.containsKey("roomLink")) {
            link = links.get(text(data, "roomLink"));
        }
        if ((room == null || room.peers.isEmpty()) && "link".equals(data.get("joinMode")) && (link == null || !"meet".equals(link.behaviour))) {
            client.sendEvent("failure", Map.of("errorCode", CALL_ENDED_ALREADY));
            return;
        }
        if (room == null) {
            String roomLink = data.containsKey("roomLink") ? text(data, "roomLink") : newLink();
            links.putIfAbsent(roomLink, new Link(roomId, "call"));
            rooms.put(roomId, room = new Room(roomId, roomLink));
        }
        Peer peer = new Peer(client, data);
        room.peers.values().removeIf(p -> p.jid.equals(peer.jid));
        room.subscribers.remove(client);
        room.peers.put(client.getSessionId(), peer);
        List<Object> peers = new ArrayList<>();
        for (Peer p : room.peers.values()) peers.add(p.describe(roomId));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("id", client.getSessionId().toString());
        answer.put("room", roomId);
        answer.put("roomLink", room.link);
        answer.put("peers", peers);
        client.sendEvent(room.peers.size() == 1 ? "created" : "join", answer);
        send(room, client, "joined", peer.describe(roomId));
    }

    /** A link's visitor hears the room's events before joining; "subscribed" names the room's peers. */
    private synchronized void subscribe(SocketIOClient client, Map<String, Object> data) {
        String roomId = text(data, "room");
        Room room = rooms.computeIfAbsent(roomId, id -> new Room(id, text(data, "roomLink")));
        room.subscribers.add(client);
        List<Object> peers = new ArrayList<>();
        for (Peer p : room.peers.values()) peers.add(Map.of("jid", p.jid));
        client.sendEvent("subscribed", Map.of("peers", peers));
    }

    /** Relays a call message to the room and keeps the sender's status and mute flags from it. */
    @SuppressWarnings("unchecked")
    private synchronized void relay(SocketIOClient client, Map<String, Object> data) {
        Room room = rooms.get(text(data, "room"));
        if (room == null) return;
        Object payload = data.get("payload");
        String type = text(data, "type");
        if (payload instanceof Map) {
            Map<String, Object> p = (Map<String, Object>) payload;
            for (Peer peer : room.peers.values()) {
                if (!peer.jid.equals(p.get("userJid"))) continue;
                switch (type) {
                    case "AUDIO_MUTE": peer.audioMute = Boolean.TRUE.equals(p.get("isMute")); break;
                    case "VIDEO_MUTE": peer.videoMute = Boolean.TRUE.equals(p.get("isMute")); break;
                    case "CALL_STATUS": peer.status = Boolean.TRUE.equals(p.get("isHold")) ? "HOLD" : "ATTENDED"; break;
                    case "RECEIVED": case "ATTENDED": case "ENDED": case "BUSY": case "ENGAGED": peer.status = type; break;
                    default:
                }
            }
        }
        send(room, client, "message", data);
    }

    /**
     * A browser's QR code carries its socket id (the "id" it got on connecting); the phone that scanned it sends its sealed
     * login with that id as public_key. The browser gets the login, and the phone hears whether a browser took it.
     */
    private void qrLogin(SocketIOClient phone, String data) {
        JsonObject login = JsonParser.parseString(data).getAsJsonObject();
        SocketIOClient browser = null;
        try {
            browser = server.getClient(UUID.fromString(login.has("public_key") ? login.get("public_key").getAsString() : ""));
        } catch (IllegalArgumentException e) {
            // not a socket id
        }
        if (browser == null) {
            phone.sendEvent("loginStatus", Map.of("statusCode", 500, "message", "No browser waits for this code"));
            return;
        }
        browser.sendEvent("qrlogin", Map.of("id", login.get("id").getAsString()));
        phone.sendEvent("loginStatus", Map.of("statusCode", 200, "message", "Logged in on the web"));
    }

    /**
     * As a client probes WebSocket, netty-socketio ends its waiting poll with one noop; a client that polls again before it
     * pauses polling for the upgrade waits on that poll for a minute, holding back all it sends. As engine.io's own server
     * does, noops follow every 100 ms (at most the given times) until the client has moved to WebSocket.
     */
    private void keepPolling(SocketIOClient client, int times) {
        if (times == 0 || client.getTransport() != Transport.POLLING || !client.isChannelOpen()) return;
        ((NamespaceClient) client).getBaseClient().send(new Packet(PacketType.NOOP), Transport.POLLING);
        upgrades.schedule(() -> keepPolling(client, times - 1), 100, TimeUnit.MILLISECONDS);
    }

    private synchronized void exit(SocketIOClient client, String roomId) {
        Room room = rooms.get(roomId);
        if (room != null) leave(room, client, "exit");
    }

    private synchronized void disconnected(SocketIOClient client) {
        for (Room room : new ArrayList<>(rooms.values())) leave(room, client, "disconnected");
    }

    private void leave(Room room, SocketIOClient client, String event) {
        room.subscribers.remove(client);
        Peer peer = room.peers.remove(client.getSessionId());
        if (peer != null) send(room, client, event, Map.of("jid", peer.jid, "room", room.id));
        if (room.peers.isEmpty() && room.subscribers.isEmpty()) rooms.remove(room.id);
    }

    /** Sends to the room's peers and subscribers, but not to the one the event comes from. */
    private static void send(Room room, SocketIOClient from, String event, Object data) {
        Set<SocketIOClient> to = new LinkedHashSet<>(room.subscribers);
        for (Peer p : room.peers.values()) to.add(p.client);
        to.remove(from);
        for (SocketIOClient c : to) c.sendEvent(event, data);
    }

    /** A room link of the form abc-defg-hij. */
    public String newLink() {
        StringBuilder link = new StringBuilder();
        for (int i = 0; i < 10; i++) link.append((char) ('a' + random.nextInt(26))).append(i == 2 || i == 6 ? "-" : "");
        return link.toString();
    }

    static String text(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value == null ? "" : value.toString();
    }
}
