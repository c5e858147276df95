/*
 * Builds a set client-join IQ in the MIX PAM namespace from a group model, writing its id, name
 * and image as attributes and each member jid as an item child.
 */
package com.norroria.xmpp.chat.iqs;

import com.norroria.xmpp.chat.models.CreateGroupModel;

import org.jivesoftware.smack.packet.IQ;

/** Creates a group with this user as owner and the model's members. */
public class IQCreateGroupNew extends IQ {
    private final CreateGroupModel group;

    public IQCreateGroupNew(CreateGroupModel group) {
        super("client-join", "urn:xmpp:mix:pam:0");
        this.group = group;
        setType(Type.set);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.optAttribute("group_id", group.getGroupId());
        xml.optAttribute("group_name", group.getGroupName());
        xml.optAttribute("group_profile_image", group.getGroupProfileImage());
        // Closes the opening tag before the loop so the items nest inside; getGroupMembers must
        // not return null or the loop throws.
        xml.rightAngleBracket();
        for (String member : group.getGroupMembers()) {
            xml.halfOpenElement("item").attribute("jid", member).closeEmptyElement();
        }
        return xml;
    }
}
