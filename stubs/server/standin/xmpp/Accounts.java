// Stand-in for the chat server's account IQs: registered users (roster), blocking, archive and busy settings, and the pushes that keep the users' devices in step.
package standin.xmpp;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public final class Accounts {
    private static final String BLOCKING = "urn:xmpp:blocking", RECEIPTS = "urn:xmpp:receipts";

    private Accounts() {
    }

    static void install(XmppStandIn server) {
        // By user: whom they blocked (JIDs), their archived chats (JID to chat type), their settings (by "user/type").
        Map<String, Set<String>> blocks = new ConcurrentHashMap<>();
        Map<String, Map<String, String>> archives = new ConcurrentHashMap<>();
        Map<String, Map<String, String>> userSettings = new ConcurrentHashMap<>();
        // The other registered users with their vCards, as the contacts of a trial user.
        server.iqHandlers.put("query jabber:iq:roster", (s, iq, q, result) -> {
            XmppStandIn.Element query = new XmppStandIn.Element("query", "jabber:iq:roster");
            for (String user : server.passwords.keySet()) {
                if (user.equals(s.user)) continue;
                XmppStandIn.Element item = new XmppStandIn.Element("item", "jabber:iq:roster").attr("jid", user + "@" + server.domain);
                server.vcards.getOrDefault(user, Map.of()).forEach((k, v) -> item.add(new XmppStandIn.Element(k, "jabber:iq:roster").add(v)));
                query.add(item);
            }
            return result.add(query);
        });
        server.iqHandlers.put("query jabber:iq:contactsync", (s, iq, q, result) -> result);
        server.iqHandlers.put("block " + BLOCKING, (s, iq, q, result) -> block(server, blocks, s, iq, q, true, result));
        server.iqHandlers.put("unblock " + BLOCKING, (s, iq, q, result) -> block(server, blocks, s, iq, q, false, result));
        server.iqHandlers.put("blocklist " + BLOCKING, (s, iq, q, result) ->
                result.add(items("blocklist", blocks.getOrDefault(s.user, Set.of()))));
        server.iqHandlers.put("query " + BLOCKING, (s, iq, q, result) -> {
            Set<String> blockedMe = new CopyOnWriteArraySet<>();
            blocks.forEach((user, jids) -> { if (jids.contains(s.user + "@" + server.domain)) blockedMe.add(user); });
            return result.add(items("query", blockedMe));
        });
        server.iqHandlers.put("query urn:xmpp:norroria:archive", (s, iq, q, result) -> {
            Map<String, String> chats = archives.computeIfAbsent(s.user, u -> new ConcurrentHashMap<>());
            if ("get".equals(iq.attrs.get("type"))) {
                XmppStandIn.Element query = new XmppStandIn.Element("query", "urn:xmpp:norroria:archive");
                chats.forEach((jid, type) -> query.add(new XmppStandIn.Element("chat", "urn:xmpp:norroria:archive")
                        .attr("archived_jid", jid.split("@")[0]).attr("archived_chat_type", type)));
                return result.add(query);
            }
            String jid = q.attrs.get("jid"), type = jid.contains("@mix.") ? "normal" : "chat";
            if ("1".equals(q.attrs.get("status"))) chats.put(jid, type); else chats.remove(jid);
            server.deliver(s.user, s.user + "@" + server.domain, new XmppStandIn.Element("archive", RECEIPTS)
                    .attr("user_jid", jid).attr("status", q.attrs.get("status")).attr("type", type));
            return result;
        });
        server.iqHandlers.put("query urn:xmpp:norroria:archive:settings", (s, iq, q, result) ->
                setting(server, userSettings, s, iq, q, result, "archive", "user_settings"));
        server.iqHandlers.put("query urn:xmpp:norroria:busy", (s, iq, q, result) ->
                setting(server, userSettings, s, iq, q, result, "busy", "busy"));
        // A web session's logout or password: the user's devices hear of a logged out session.
        server.iqHandlers.put("query urn:xmpp:norroria:web", (s, iq, q, result) -> {
            if ("logout".equals(q.attrs.get("action"))) loggedOut(server, s.user, List.of(q.attrs.get("session_id")));
            return result;
        });
    }

    /** Blocks or unblocks the item's JID: the user's devices get the change pushed, and the other user hears of it. */
    private static XmppStandIn.Element block(XmppStandIn server, Map<String, Set<String>> blocks, XmppStandIn.Session s,
                                             XmppStandIn.Element iq, XmppStandIn.Element q, boolean block, XmppStandIn.Element result) {
        XmppStandIn.Element item = q.child("item", BLOCKING);
        String jid = item == null ? null : item.attrs.get("jid"), other = jid == null ? "" : jid.split("@")[0];
        if (!server.passwords.containsKey(other)) {
            XmppStandIn.Element error = XmppStandIn.error(iq, "cancel", "item-not-found");
            error.child("error", null).add(new XmppStandIn.Element("text", "urn:ietf:params:xml:ns:xmpp-stanzas").add("No user " + jid));
            return error;
        }
        Set<String> jids = blocks.computeIfAbsent(s.user, u -> new CopyOnWriteArraySet<>());
        // A change already made (as a device's echo of the push) changes nothing more.
        if (block ? jids.add(jid) : jids.remove(jid)) {
            String me = s.user + "@" + server.domain;
            server.push(s.user, new XmppStandIn.Element("iq", "jabber:client").attr("type", "set").attr("from", me).attr("to", me)
                    .attr("id", "push-" + System.nanoTime()).add(new XmppStandIn.Element(block ? "block" : "unblock", BLOCKING)
                            .add(new XmppStandIn.Element("item", BLOCKING).attr("jid", jid))));
            server.deliver(other, me, new XmppStandIn.Element("userblocked", RECEIPTS).attr("blocked_user", s.user)
                    .attr("block_type", block ? "block_user" : "unblock_user"));
        }
        return result;
    }

    /** A user setting ("status", and the busy message): a set stores it and tells the user's devices, a get answers it. */
    private static XmppStandIn.Element setting(XmppStandIn server, Map<String, Map<String, String>> userSettings, XmppStandIn.Session s,
                                               XmppStandIn.Element iq, XmppStandIn.Element q, XmppStandIn.Element result, String type, String receipt) {
        Map<String, String> stored = userSettings.computeIfAbsent(s.user + "/" + type,
                u -> new LinkedHashMap<>(type.equals("busy") ? Map.of("status", "0", "busy_message", "") : Map.of("status", "0")));
        XmppStandIn.Element query = new XmppStandIn.Element("query", q.ns);
        if ("set".equals(iq.attrs.get("type"))) {
            stored.putAll(q.attrs);
            XmppStandIn.Element push = new XmppStandIn.Element(receipt, RECEIPTS).attr("type", type);
            stored.forEach(push::attr);
            server.deliver(s.user, s.user + "@" + server.domain, push);
            return result;
        }
        stored.forEach(query::attr);
        return result.add(query);
    }

    private static XmppStandIn.Element items(String name, Set<String> jids) {
        XmppStandIn.Element list = new XmppStandIn.Element(name, BLOCKING);
        for (String jid : jids) list.add(new XmppStandIn.Element("item", BLOCKING).attr("jid", jid));
        return list;
    }

    /** Tells the user's devices that these web sessions were logged out. */
    public static void loggedOut(XmppStandIn server, String user, List<String> socketIds) {
        if (socketIds.isEmpty()) return;
        XmppStandIn.Element logout = new XmppStandIn.Element("logout", RECEIPTS);
        for (String id : socketIds) logout.add(new XmppStandIn.Element("item", RECEIPTS).attr("id", id));
        server.deliver(user, server.domain, logout);
    }

    /** The service's admin blocks or unblocks the user: every user's devices hear of it (the user's own as its own block), and by whom. */
    public static void adminBlocked(XmppStandIn server, String user, boolean blocked) {
        for (String other : server.passwords.keySet())
            server.deliver(other, server.domain, new XmppStandIn.Element("admin_block", RECEIPTS).attr("admin_blocked_status", blocked ? "1" : "0")
                    .attr("admin_blocked_jid", user + "@" + server.domain).attr("type", server.domain));
    }

    /** Tells the user's devices of a mute change: of the listed chats, or of all notifications when userIds is null. */
    public static void muted(XmppStandIn server, String user, boolean mute, String userIds) {
        server.deliver(user, server.domain, new XmppStandIn.Element("mute", RECEIPTS).attr("mute_settings", userIds == null ? "true" : "false")
                .attr("mute_action", mute ? "1" : "0").attr("user_ids", userIds == null ? "" : userIds));
    }
}
