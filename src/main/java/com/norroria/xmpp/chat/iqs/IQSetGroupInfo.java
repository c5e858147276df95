/*
 * Builds a set IQ to the group taken from the profile, with the update_group_info action and the
 * profile fields as child elements written by the shared vCard helper.
 */
package com.norroria.xmpp.chat.iqs;

import com.norroria.xmpp.chat.models.Profile;

import org.jivesoftware.smack.packet.IQ;
import org.jxmpp.jid.impl.JidCreate;

/** Updates the name and image of the group profile.getJid(), sent as vCard-style children. */
public class IQSetGroupInfo extends IQ {
    private final Profile profile;

    public IQSetGroupInfo(Profile profile) {
        super("query", "jabber:iq:mixgroupchat");
        this.profile = profile;
        setTo(JidCreate.fromOrThrowUnchecked(profile.getJid()));
        setType(Type.set);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.attribute("action", "update_group_info");
        // Ends the opening tag so the helper's elements nest inside query.
        xml.rightAngleBracket();
        IQUpdateVCard.appendVcardFields(xml, profile);
        return xml;
    }
}
