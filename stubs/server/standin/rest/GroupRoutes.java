// Stand-in for the chat service's REST call on groups: the summary of a group's chat, computed from the group messages the chat server relayed.
package standin.rest;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

final class GroupRoutes {
    private GroupRoutes() {
    }

    static void install(RestStandIn rest) {
        rest.routes.put("POST openai/chatSummary", (exchange, user) -> {
            List<String> jids = new ArrayList<>();
            for (JsonElement jid : JsonParser.parseString(RestStandIn.body(exchange)).getAsJsonObject().getAsJsonArray("jids")) jids.add(jid.getAsString());
            String summary = rest.xmpp.groups.summary(jids);
            RestStandIn.reply(exchange, 200, summary.isEmpty() ? RestStandIn.envelope(404, "No chat to summarise", null)
                    : RestStandIn.envelope(200, "Chat summary", summary));
        });
    }
}
