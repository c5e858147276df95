/*
 * Builds a set IQ to the group address that applies one action to one user, both given as optional
 * query attributes.
 */
package com.norroria.xmpp.chat.iqs;

import org.jivesoftware.smack.packet.IQ;
import org.jxmpp.jid.impl.JidCreate;

/** Applies action (make_admin, remove_admin, admin/user_exit_group, admin_remove_admin/participant) to userJid in the group. */
public class IQParticipants extends IQ {
    private final String userJid;
    private final String action;

    public IQParticipants(String groupJid, String userJid, String action) {
        super("query", "jabber:iq:mixgroupchat");
        this.userJid = userJid;
        this.action = action;
        setTo(JidCreate.fromOrThrowUnchecked(groupJid));
        setType(Type.set);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Unlike the fixed-action group requests, the action comes from the caller, so whatever
        // string is passed is sent as given.
        xml.optAttribute("jid", userJid);
        xml.optAttribute("action", action);
        xml.setEmptyElement();
        return xml;
    }
}
