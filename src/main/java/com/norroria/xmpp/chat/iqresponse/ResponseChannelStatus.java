/*
 * Holds a channel status change as three text attributes and serializes it as a single
 * self-closing element in the receipts namespace; the getters return what the constructor
 * received, and toXML writes it back.
 */
package com.norroria.xmpp.chat.iqresponse;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;

/** <channel_status xmlns='urn:xmpp:receipts' channel_status type channel_id/>: the status of a channel changed. */
public class ResponseChannelStatus implements ExtensionElement {
    /**
     * Written as the channel_status attribute; no check of its allowed values happens in this
     * class.
     */
    private final String channelStatus;
    private final String type;
    private final String channelId;

    public ResponseChannelStatus(String channelStatus, String type, String channelId) {
        this.channelStatus = channelStatus;
        this.type = type;
        this.channelId = channelId;
    }

    public String getChannelStatus() {
        return channelStatus;
    }

    public String getType() {
        return type;
    }

    public String getChannelId() {
        return channelId;
    }

    @Override
    public String getElementName() {
        return "channel_status";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:receipts";
    }

    @Override
    public CharSequence toXML(XmlEnvironment xmlEnvironment) {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        // Each attribute is optional: a null value is skipped, not written as an empty string.
        xml.optAttribute("channel_status", channelStatus);
        xml.optAttribute("type", type);
        xml.optAttribute("channel_id", channelId);
        // Example: ("1", null, "c1") gives <channel_status xmlns='urn:xmpp:receipts'
        // channel_status='1' channel_id='c1'/>.
        xml.closeEmptyElement();
        return xml;
    }
}
