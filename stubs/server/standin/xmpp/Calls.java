// The chat server's part in calls: a call's users and invited users each get a mediacall message for it.
package standin.xmpp;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class Calls {

    private Calls() {
    }

    /** Starting a call (CALLING) rings its users; inviting (INVITEUSERS) rings the invited users and tells the call's users. */
    static void install(XmppStandIn server) {
        server.iqHandlers.put("query urn:xmpp:norroria:groupcall", (session, iq, query, result) -> {
            List<String> users = jids(query, "participant"), invited = jids(query, "invited_participant");
            Set<String> everyone = new LinkedHashSet<>(users);
            everyone.addAll(invited);
            for (String to : everyone) {
                if (XmppStandIn.bare(session.jid).equals(to)) continue;
                String status = invited.contains(to) ? "CALLING" : query.attrs.get("call_status");
                XmppStandIn.Element call = new XmppStandIn.Element("mediacall", "urn:xmpp:call");
                for (String key : new String[]{"room_id", "group_id", "call_mode", "call_time", "call_type", "caller_name", "call_meta_data"}) {
                    call.attr(key, query.attrs.get(key));
                }
                call.attr("call_status", status).attr("session_status", "active");
                for (String user : users) call.add(new XmppStandIn.Element("user", "urn:xmpp:call").attr("jid", user));
                for (String user : invited) call.add(new XmppStandIn.Element("invite_user", "urn:xmpp:call").attr("jid", user));
                server.route(session, new XmppStandIn.Element("message", "jabber:client").attr("type", "chat").attr("to", to).add(call));
            }
            return result;
        });
    }

    private static List<String> jids(XmppStandIn.Element query, String name) {
        List<String> jids = new ArrayList<>();
        for (Object c : query.children) {
            if (c instanceof XmppStandIn.Element && ((XmppStandIn.Element) c).name.equals(name)) jids.add(((XmppStandIn.Element) c).attrs.get("jid"));
        }
        return jids;
    }
}
