// Stand-in for the chat service's message store: keeps each routed one-to-one message and answers the messaging IQs
// (get message, recent chats, clear and delete, favourites, archive, last activity) from it and from what each user did.
package standin.xmpp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.xmpp.XmppStandIn.Element;
import standin.xmpp.XmppStandIn.Session;

public final class Messaging {
    private static final String RECEIPTS = "urn:xmpp:receipts";

    /** A one-to-one message as the server keeps it (users by their user part, time in µs), with what each user did to it. */
    public static final class Stored {
        public final String id, from, to, type, topicId, metaData;
        public final long time;
        public String body, editId = "";
        public int status;
        public boolean recalled;
        public final Set<String> deletedFor = ConcurrentHashMap.newKeySet(), favouriteOf = ConcurrentHashMap.newKeySet();

        Stored(String id, String from, String to, long time, String body, Element content) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.time = time;
            this.body = body;
            this.type = content == null ? "text" : content.attrs.getOrDefault("message_type", "text");
            this.topicId = content == null ? "" : content.attrs.getOrDefault("topic_id", "");
            this.metaData = content == null ? "{}" : content.attrs.getOrDefault("meta_data", "{}");
        }

        public String peerOf(String user) {
            return user.equals(from) ? to : from;
        }

        public boolean seenBy(String user) {
            return (user.equals(from) || user.equals(to)) && !deletedFor.contains(user);
        }
    }

    private final XmppStandIn server;
    /** Every message in the order the server took it. */
    public final List<Stored> archive = new CopyOnWriteArrayList<>();
    /** The chats (the other user's part) that each user archived. */
    private final Map<String, Set<String>> archived = new ConcurrentHashMap<>();

    private Messaging(XmppStandIn server) {
        this.server = server;
    }

    static void install(XmppStandIn server) {
        Messaging m = new Messaging(server);
        server.messaging = m;
        server.routed.add(m::keep);
        server.iqHandlers.put("query urn:xmpp:norroria:clear", m::clear);
        server.iqHandlers.put("query urn:xmpp:norroria:favourite", m::favourite);
        server.iqHandlers.put("query urn:xmpp:norroria:message", m::message);
        server.iqHandlers.put("query urn:xmpp:norroria:recentchat", m::recentChats);
        server.iqHandlers.put("query urn:xmpp:norroria:recentchat:topic", m::recentChats);
        server.iqHandlers.put("query urn:xmpp:norroria:archive", m::archive);
        server.iqHandlers.put("query jabber:iq:last", m::lastActivity);
    }

    public Stored find(String id) {
        for (Stored s : archive) if (s.id.equals(id)) return s;
        return null;
    }

    /** The messages between user and peer that user still has, oldest first. */
    public List<Stored> chat(String user, String peer) {
        List<Stored> chat = new ArrayList<>();
        for (Stored s : archive) if (s.seenBy(user) && s.peerOf(user).equals(peer)) chat.add(s);
        return chat;
    }

    /** Keeps a routed chat message (an edit replaces the text it edits), and the receipts' effect on it. */
    private void keep(Session from, Element message) {
        String to = XmppStandIn.bare(message.attrs.get("to")).split("@")[0];
        Element body = message.child("body", null), content = message.child("chatcontent", "urn:xmpp:content");
        Stored stored = find(message.attrs.get("id"));
        if (body != null && stored != null) {
            stored.body = body.text();
            stored.editId = content == null ? "" : content.attrs.getOrDefault("edit_msg_id", "");
        } else if (body != null) {
            long time = Long.parseLong(message.child("timestamp", "urn:xmpp:messagetime").attrs.get("time_stamp"));
            archive.add(new Stored(message.attrs.get("id"), from.user, to, time, body.text(), content));
            server.contacts.computeIfAbsent(from.user, u -> ConcurrentHashMap.newKeySet()).add(to);
            server.contacts.computeIfAbsent(to, u -> ConcurrentHashMap.newKeySet()).add(from.user);
        }
        for (Object c : message.children) {
            if (!(c instanceof Element) || !RECEIPTS.equals(((Element) c).ns)) continue;
            Element receipt = (Element) c;
            for (String id : ids(receipt.attrs.get("id"))) {
                Stored s = find(id);
                if (s == null) continue;
                if (receipt.name.equals("delivered")) s.status = Math.max(s.status, 1);
                if (receipt.name.equals("seen")) s.status = 2;
                if (receipt.name.equals("recall") && s.from.equals(from.user)) s.recalled = true;
            }
        }
    }

    /** Deletes messages, or clears or deletes a chat, or clears all chats, for the asking user only; their other sessions are told. */
    private Element clear(Session s, Element iq, Element q, Element result) {
        String type = q.attrs.getOrDefault("type", ""), peer = XmppStandIn.bare(q.attrs.get("jid")).split("@")[0];
        boolean keepFavourites = "true".equals(q.attrs.get("favourite"));
        if (type.equals("delete_message")) {
            for (String id : ids(q.attrs.get("message_ids"))) if (find(id) != null) find(id).deletedFor.add(s.user);
        } else {
            for (Stored m : archive)
                if (m.seenBy(s.user) && (type.equals("clear_all") || m.peerOf(s.user).equals(peer)) && !(keepFavourites && m.favouriteOf.contains(s.user)))
                    m.deletedFor.add(s.user);
            if ("0".equals(q.attrs.get("deletetype"))) archived.computeIfAbsent(s.user, u -> ConcurrentHashMap.newKeySet()).remove(peer);
        }
        Element push = new Element("clear_message", RECEIPTS).attr("type", type).attr("deletetype", q.attrs.get("deletetype"))
                .attr("message_ids", q.attrs.get("message_ids")).attr("remove_message_user", q.attrs.get("jid"))
                .attr("last_message_id", q.attrs.get("last_msg_id")).attr("last_msg_id", q.attrs.get("last_msg_id"))
                .attr("is_favourite", q.attrs.get("favourite"));
        tell(s, push, false);
        return result;
    }

    /** Stars or unstars a message, or unstars all, for the asking user; all their sessions are told. */
    private Element favourite(Session s, Element iq, Element q, Element result) {
        String action = q.attrs.getOrDefault("action", ""), id = q.attrs.get("message_id");
        for (Stored m : archive) {
            if (action.equals("unfavourite_all") || m.id.equals(id)) {
                if (action.equals("favourite")) m.favouriteOf.add(s.user);
                else m.favouriteOf.remove(s.user);
            }
        }
        String type = action.equals("favourite") ? "set_favourite_message"
                : action.equals("unfavourite") ? "update_favourite_message" : "delete_favourite_message";
        tell(s, new Element("favourite", RECEIPTS).attr("message_id", id).attr("favourite_type", type), true);
        return result;
    }

    /** One message that the asking user still has. */
    private Element message(Session s, Element iq, Element q, Element result) {
        Stored m = find(q.attrs.get("message_id"));
        if (m == null || !m.seenBy(s.user)) return XmppStandIn.error(iq, "cancel", "item-not-found");
        return result.add(new Element("query", q.ns).add(new Element("message", q.ns).attr("message_id", m.id).attr("message_body", m.body)
                .attr("message_time", String.valueOf(m.time)).attr("deleted_status", m.recalled ? "1" : "0").attr("edit_message_id", m.editId)
                .attr("edit_message_status", m.editId.isEmpty() ? "0" : "1").attr("topic_id", m.topicId).attr("meta_data", m.metaData)));
    }

    /** The asking user's chats, newest first, each with its last message: up to limit, of a topic and older than topic_time when asked. */
    private Element recentChats(Session s, Element iq, Element q, Element result) {
        String topic = q.attrs.get("topic_id"), before = q.attrs.getOrDefault("topic_time", "");
        Map<String, Stored> last = new LinkedHashMap<>();
        for (Stored m : archive)
            if (m.seenBy(s.user) && (topic == null || topic.equals(m.topicId)) && (before.isEmpty() || m.time < Long.parseLong(before)))
                last.put(m.peerOf(s.user), m);
        List<Stored> chats = new ArrayList<>(last.values());
        chats.sort(Comparator.comparingLong((Stored m) -> m.time).reversed());
        Element list = new Element("query", q.ns);
        for (Stored m : chats.subList(0, Math.min(chats.size(), Integer.parseInt(q.attrs.getOrDefault("limit", "40"))))) {
            long unread = chat(s.user, m.peerOf(s.user)).stream().filter(u -> u.to.equals(s.user) && u.status < 2).count();
            list.add(new Element("chat", q.ns).attr("user", m.from).attr("message_from", m.to).attr("chat_type", "chat").attr("message_id", m.id)
                    .attr("message", m.body).attr("message_type", m.type).attr("status", String.valueOf(m.status))
                    .attr("recall_status", m.recalled ? "1" : "0").attr("time", String.valueOf(m.time)).attr("message_time", String.valueOf(m.time))
                    .attr("updated_at", String.valueOf(m.time)).attr("unread", String.valueOf(unread)).attr("mute_status", "0")
                    .attr("archive_status", archived.getOrDefault(s.user, Set.of()).contains(m.peerOf(s.user)) ? "1" : "0")
                    .attr("topic_id", m.topicId).attr("meta_data", m.metaData).attr("publisher", m.from).attr("notification_to", m.to));
        }
        return result.add(list);
    }

    /** Archives (status 1) or unarchives a chat of the asking user. */
    private Element archive(Session s, Element iq, Element q, Element result) {
        Set<String> chats = archived.computeIfAbsent(s.user, u -> ConcurrentHashMap.newKeySet());
        String peer = XmppStandIn.bare(q.attrs.get("jid")).split("@")[0];
        if ("1".equals(q.attrs.get("status"))) chats.add(peer);
        else chats.remove(peer);
        return result;
    }

    /** XEP-0012: the seconds since the user was last online, 0 while online. */
    private Element lastActivity(Session s, Element iq, Element q, Element result) {
        String user = XmppStandIn.bare(iq.attrs.get("to")).split("@")[0];
        boolean online = server.sessions.stream().anyMatch(o -> user.equals(o.user) && o.available);
        Long since = server.lastSeen.get(user);
        if (!online && since == null) return XmppStandIn.error(iq, "cancel", "item-not-found");
        long seconds = online ? 0 : Math.max(1, (System.currentTimeMillis() - since) / 1000);
        return result.add(new Element("query", "jabber:iq:last").attr("seconds", String.valueOf(seconds)));
    }

    /** Sends a receipt to the user's sessions: all of them, or those other than the asking one. */
    private void tell(Session asking, Element receipt, boolean all) {
        for (Session o : server.sessions) {
            if (!asking.user.equals(o.user) || !o.available || (!all && o == asking)) continue;
            Element message = new Element("message", "jabber:client").attr("type", "chat").attr("from", server.domain).attr("to", o.jid)
                    .attr("id", java.util.UUID.randomUUID().toString());
            o.send(message.add(receipt).add(new Element("timestamp", "urn:xmpp:messagetime").attr("time_stamp", XmppStandIn.micros()))
                    .toXml("jabber:client"));
        }
    }

    /** The ids of a comma list, as the clients send them (quoted or not). */
    private static List<String> ids(String list) {
        return list == null ? List.of() : Arrays.asList(list.replace("'", "").split(","));
    }
}
