// Stand-in for the chat service's groups (mix.<domain>) and broadcast lists: the group and broadcast IQs, group messages and typing fanned out to the members, and the notices of members added, removed, made or revoked admin, group info updated and group deleted.
package standin.xmpp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import standin.xmpp.XmppStandIn.Element;
import standin.xmpp.XmppStandIn.Session;

public final class Groups {
    private static final String GROUPS = "jabber:iq:mixgroupchat", BROADCASTS = "jabber:iq:mod_broadcast",
            EVENT = "http://jabber.org/protocol/pubsub#event", VCARD = "vcard-temp";

    private final XmppStandIn server;
    private final String host;
    /** The groups by their id (the user part of the group's JID). */
    private final Map<String, Group> groups = new ConcurrentHashMap<>();
    /** Each user's broadcast lists: their JID to name and members. */
    private final Map<String, Map<String, Group>> broadcasts = new ConcurrentHashMap<>();

    /** A group, or a broadcast list: its members' bare JIDs with their affiliation ("o" admin, "n" member). */
    static final class Group {
        final String id, created = XmppStandIn.micros();
        String name = "", image = "", thumbImage = "";
        final Map<String, String> members = new LinkedHashMap<>();
        /** The sender of each group message, in order. */
        final List<String> senders = new ArrayList<>();

        Group(String id) {
            this.id = id;
        }
    }

    private Groups(XmppStandIn server) {
        this.server = server;
        host = "mix." + server.domain;
    }

    static Groups install(XmppStandIn server) {
        Groups groups = new Groups(server);
        server.iqHandlers.put("client-join urn:xmpp:mix:pam:0", groups::create);
        server.iqHandlers.put("query " + GROUPS, groups::answer);
        server.iqHandlers.put("query " + BROADCASTS, groups::broadcast);
        server.services.put(groups.host, groups::message);
        return groups;
    }

    /** A summary of the group messages of each group JID: how many, and how many from each member. */
    public String summary(List<String> jids) {
        StringBuilder text = new StringBuilder();
        for (String jid : jids) {
            Group group = groups.get(jid.split("@")[0]);
            if (group == null) continue;
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (String sender : group.senders) counts.merge(sender, 1, Integer::sum);
            text.append(group.name).append(": ").append(group.senders.size()).append(" messages");
            counts.forEach((sender, count) -> text.append(", ").append(count).append(" from ").append(sender));
            text.append(". ");
        }
        return text.toString().trim();
    }

    private Element create(Session s, Element iq, Element query, Element result) {
        String owner = s.user + "@" + server.domain;
        Group group = new Group(query.attrs.get("group_id"));
        if (group.id == null || groups.containsKey(group.id)) return XmppStandIn.error(iq, "cancel", "conflict");
        group.name = query.attrs.getOrDefault("group_name", "");
        group.image = query.attrs.getOrDefault("group_profile_image", "");
        groups.put(group.id, group);
        add(group, owner, owner);
        for (String member : items(query)) add(group, member, owner);
        return result.add(new Element("client-join", "urn:xmpp:mix:pam:0").add(text("result", "Group created")));
    }

    /** The group IQs, by their action. */
    private Element answer(Session s, Element iq, Element query, Element result) {
        String action = query.attrs.getOrDefault("action", "");
        String me = s.user + "@" + server.domain, target = XmppStandIn.bare(query.attrs.get("jid"));
        Element reply = new Element("query", GROUPS);
        result.add(reply);
        if (action.equals("get_groups")) {
            for (Group group : groups.values()) if (group.members.containsKey(me)) reply.add(groupElement(group, me));
            return result;
        }
        Group group = groups.get(XmppStandIn.bare(iq.attrs.get("to")).split("@")[0]);
        if (group == null) return XmppStandIn.error(iq, "cancel", "item-not-found");
        boolean admin = "o".equals(group.members.get(me));
        switch (action) {
            case "get_group_profile":
                reply.add(groupElement(group, me));
                return result;
            case "get_participants":
                if (!group.members.containsKey(me)) return XmppStandIn.error(iq, "auth", "forbidden");
                group.members.forEach((jid, affiliation) -> reply.add(vcard(new Element("participant", GROUPS).attr("jid", jid)
                        .attr("id", jid).attr("affiliation", affiliation).attr("subscription", "both"), jid)));
                reply.add(new Element("details", GROUPS).add(text("nickName", group.name)).add(text("image", group.image))
                        .add(text("thumbImage", group.thumbImage)).add(text("created_at", group.created)));
                return result;
            case "add_participants":
                if (!admin) return XmppStandIn.error(iq, "auth", "forbidden");
                for (String member : items(query)) if (!group.members.containsKey(member)) add(group, member, me);
                reply.add(text("result", "Participants added"));
                return result;
            case "make_admin":
            case "remove_admin":
                if (!admin || !group.members.containsKey(target)) return XmppStandIn.error(iq, "auth", "forbidden");
                group.members.put(target, action.equals("make_admin") ? "o" : "n");
                notice(group, new Element("info", EVENT).attr(action.equals("make_admin") ? "new_admin" : "remove_admin", target)
                        .attr("done_by", me).attr("status", action.equals("make_admin") ? "new_admin_added" : "remove_admin"));
                reply.add(text("result", action.equals("make_admin") ? "Admin added" : "Admin removed"));
                return result;
            case "user_exit_group":
            case "admin_exit_group":
            case "admin_remove_participant":
            case "admin_remove_admin":
                boolean exit = action.endsWith("exit_group");
                if (!group.members.containsKey(target) || (exit ? !target.equals(me) : !admin))
                    return XmppStandIn.error(iq, "auth", "forbidden");
                notice(group, new Element("retract", EVENT).attr("id", target).attr("publisher", me).add(new Element("jid", EVENT).add(target)));
                group.members.remove(target);
                if (!group.members.isEmpty() && !group.members.containsValue("o")) {
                    String next = group.members.keySet().iterator().next();
                    group.members.put(next, "o");
                    notice(group, new Element("info", EVENT).attr("new_admin", next).attr("done_by", target).attr("status", "new_admin_added"));
                }
                reply.attr("removed_user_jid", target).add(text("result", exit ? "Left the group" : "Participant removed"));
                return result;
            case "update_group_info":
                if (!group.members.containsKey(me)) return XmppStandIn.error(iq, "auth", "forbidden");
                group.name = text(query, "nickName", group.name);
                group.image = text(query, "image", group.image);
                group.thumbImage = text(query, "thumbImage", group.thumbImage);
                notice(group, vcard(new Element("info", EVENT).attr("done_by", me).attr("status", "group_profile_updated")
                        .add(text("nickName", group.name)).add(text("image", group.image)).add(text("thumbImage", group.thumbImage)), null));
                reply.add(text("result", "Group updated"));
                return result;
            case "delete_group":
                if (group.members.containsKey(me)) return XmppStandIn.error(iq, "cancel", "not-allowed");
                if (group.members.isEmpty()) groups.remove(group.id);
                server.deliver(s.user, new Element("message", "jabber:client").attr("from", host).attr("to", me).attr("type", "chat")
                        .add(new Element("groupdelete", "urn:xmpp:receipts").attr("group_id", group.id)));
                reply.add(text("result", "Group deleted"));
                return result;
            case "group_status":
                if (!group.members.containsKey(me)) return XmppStandIn.error(iq, "auth", "forbidden");
                String status = query.attrs.getOrDefault("status", "");
                if (query.attrs.getOrDefault("mid", "").isEmpty()) {
                    for (String member : group.members.keySet()) {
                        if (member.equals(me)) continue;
                        server.deliver(member.split("@")[0], new Element("message", "jabber:client").attr("from", s.jid).attr("to", member)
                                .attr("type", "headline").add(new Element(status, "http://jabber.org/protocol/chatstates").attr("type", status)
                                        .attr("group_id", group.id + "@" + host)));
                    }
                }
                reply.add(text("result", status));
                return result;
            default:
                return XmppStandIn.error(iq, "cancel", "feature-not-implemented");
        }
    }

    /** A group message: fanned out to every member, the sender's own sessions included, as type normal with its sender in a mix element. */
    private void message(Session from, Element message) {
        String to = XmppStandIn.bare(message.attrs.get("to")), sender = from.user + "@" + server.domain;
        Group group = groups.get(to.split("@")[0]);
        if (group == null || !group.members.containsKey(sender) || message.child("body", null) == null) {
            from.send(XmppStandIn.error(message, "cancel", "not-allowed").toXml("jabber:client"));
            return;
        }
        group.senders.add(sender);
        for (String member : group.members.keySet()) {
            Element copy = new Element("message", "jabber:client").attr("from", to).attr("to", member).attr("type", "normal");
            copy.children.addAll(message.children);
            copy.add(new Element("mix", "urn:xmpp:mix:core:0").attr("jid", sender).attr("submission-id", message.attrs.get("id")));
            server.deliver(member.split("@")[0], copy);
        }
    }

    /** The broadcast list IQs: the list of the user's lists, or an action on the list the IQ is addressed to. */
    private Element broadcast(Session s, Element iq, Element query, Element result) {
        Map<String, Group> own = broadcasts.computeIfAbsent(s.user, u -> new LinkedHashMap<>());
        String action = query.attrs.getOrDefault("action", ""), jid = XmppStandIn.bare(iq.attrs.get("to"));
        Element reply = new Element("query", BROADCASTS);
        result.add(reply);
        if (action.isEmpty()) {
            for (Group list : own.values()) {
                Element participants = new Element("participants", BROADCASTS);
                for (String member : list.members.keySet()) participants.add(text("participant", member));
                reply.add(new Element("broadcast", BROADCASTS).add(text("broadcastid", list.id)).add(text("broadcastname", list.name))
                        .add(participants));
            }
            return result;
        }
        Group list = own.get(jid);
        if (list == null && !action.equals("create_broadcast")) return XmppStandIn.error(iq, "cancel", "item-not-found");
        switch (action) {
            case "create_broadcast":
                if (list == null) own.put(jid, list = new Group(jid));
                if (query.attrs.get("name") != null) list.name = query.attrs.get("name");
                for (String member : items(query)) list.members.put(member, "n");
                reply.add(text("result", "Broadcast saved"));
                return result;
            case "remove_broadcast_users":
                for (String member : items(query)) list.members.remove(member);
                reply.add(text("result", "Broadcast users removed"));
                return result;
            case "broadcast_name_update":
                list.name = query.attrs.getOrDefault("name", list.name);
                reply.add(text("result", "Broadcast renamed"));
                return result;
            case "delete_broadcast":
                own.remove(jid);
                reply.add(text("result", "Broadcast deleted"));
                return result;
            default:
                return XmppStandIn.error(iq, "cancel", "feature-not-implemented");
        }
    }

    /** Adds member, added by by, and tells every member (the new one included) with a participants item. */
    private void add(Group group, String member, String by) {
        group.members.put(member, member.equals(by) ? "o" : "n");
        Element item = new Element("item", EVENT).attr("id", member).attr("publisher", by);
        item.add(vcard(new Element("participant", EVENT).attr("jid", member).attr("nick", group.name), member));
        item.add(new Element("publisher", EVENT).attr("jid", by).attr("item_id", by));
        notice(group, item);
    }

    /** Sends a participants-node notice to every member, from the group. */
    private void notice(Group group, Element content) {
        for (String member : group.members.keySet()) {
            Element items = new Element("items", EVENT).attr("node", "urn:xmpp:mix:nodes:participants").add(content);
            server.deliver(member.split("@")[0], new Element("message", "jabber:client").attr("from", group.id + "@" + host)
                    .attr("to", member).attr("type", "normal").add(new Element("event", EVENT).add(items)));
        }
    }

    private Element groupElement(Group group, String me) {
        return new Element("group", GROUPS).attr("group_id", group.id).attr("group_name", group.name).attr("group_image", group.image)
                .attr("group_affiliation", group.members.get(me)).attr("group_created_time", group.created).attr("group_item_id", me);
    }

    /** Adds the vCard fields that the user sent (as sent), if any, as vCard children. */
    private Element vcard(Element element, String jid) {
        if (jid != null) server.vcards.getOrDefault(jid.split("@")[0], Map.of()).forEach((k, v) -> element.add(text(k, v)));
        return element;
    }

    private static List<String> items(Element query) {
        List<String> jids = new ArrayList<>();
        for (Object c : query.children)
            if (c instanceof Element && ((Element) c).name.equals("item")) jids.add(XmppStandIn.bare(((Element) c).attrs.get("jid")));
        return jids;
    }

    private static Element text(String name, String value) {
        return new Element(name, VCARD).add(value == null ? "" : value);
    }

    private static String text(Element parent, String name, String otherwise) {
        Element child = parent.child(name, null);
        return child == null ? otherwise : child.text();
    }
}
