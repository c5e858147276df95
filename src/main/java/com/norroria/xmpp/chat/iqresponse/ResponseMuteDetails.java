/*
 * Carries a mute or unmute event as three optional attributes on a self-closing receipts element;
 * toXML writes back exactly the values the constructor received.
 */
package com.norroria.xmpp.chat.iqresponse;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;

/** <mute xmlns='urn:xmpp:receipts' mute_settings mute_action user_ids/>: chats (muteSettings "false") or all muted/unmuted. */
public class ResponseMuteDetails implements ExtensionElement {
    private final String muteSettings;
    private final String muteAction;
    /**
     * Kept as one string; nothing here splits it into separate ids.
     */
    private final String userIds;

    /**
     * There is no validation: any combination is accepted, and all nulls serialize to a bare <mute
     * xmlns='urn:xmpp:receipts'/>.
     */
    public ResponseMuteDetails(String muteSettings, String muteAction, String userIds) {
        this.muteSettings = muteSettings;
        this.muteAction = muteAction;
        this.userIds = userIds;
    }

    public String getMuteSettings() {
        return muteSettings;
    }

    public String getMuteAction() {
        return muteAction;
    }

    public String getUserIds() {
        return userIds;
    }

    @Override
    public String getElementName() {
        return "mute";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:receipts";
    }

    @Override
    public CharSequence toXML(XmlEnvironment xmlEnvironment) {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.optAttribute("mute_settings", muteSettings);
        xml.optAttribute("mute_action", muteAction);
        xml.optAttribute("user_ids", userIds);
        // Example: ("false", "1", "u1") writes <mute xmlns='urn:xmpp:receipts'
        // mute_settings='false' mute_action='1' user_ids='u1'/>; null fields are left out.
        xml.closeEmptyElement();
        return xml;
    }
}
