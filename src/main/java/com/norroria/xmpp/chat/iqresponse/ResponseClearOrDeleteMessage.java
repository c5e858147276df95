/*
 * Carries a clear or delete event as nine optional text attributes on one self-closing receipts
 * element. The constructor takes the values in the same order toXML writes them, and each getter
 * returns its field unchanged. Id lists such as callLogIds and messageIds stay single strings; any
 * splitting is left to the caller.
 */
package com.norroria.xmpp.chat.iqresponse;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;

/** <messageclear xmlns='urn:xmpp:receipts' type deletetype .../> (read as clear_message): chats, messages or call logs cleared. */
public class ResponseClearOrDeleteMessage implements ExtensionElement {
    private final String type;
    private final String deletetype;
    private final String status;
    private final String callLogIds;
    /**
     * lastMessageId and lastMsgId are separate fields written to separate attributes,
     * last_message_id and last_msg_id.
     */
    private final String lastMessageId;
    private final String lastMsgId;
    private final String messageIds;
    private final String removeMessageUser;
    /**
     * Kept as text like every other field; no boolean parsing happens here.
     */
    private final String isFavourite;

    /**
     * All nine parameters are Strings, so a misordered argument still compiles and only shows up
     * as a value under the wrong attribute, for example lastMsgId landing in last_message_id.
     */
    public ResponseClearOrDeleteMessage(String type, String deletetype, String status, String callLogIds,
                                        String lastMessageId, String lastMsgId, String messageIds,
                                        String removeMessageUser, String isFavourite) {
        this.type = type;
        this.deletetype = deletetype;
        this.status = status;
        this.callLogIds = callLogIds;
        this.lastMessageId = lastMessageId;
        this.lastMsgId = lastMsgId;
        this.messageIds = messageIds;
        this.removeMessageUser = removeMessageUser;
        this.isFavourite = isFavourite;
    }

    public String getType() {
        return type;
    }

    public String getDeletetype() {
        return deletetype;
    }

    public String getStatus() {
        return status;
    }

    public String getCallLogIds() {
        return callLogIds;
    }

    public String getLastMessageId() {
        return lastMessageId;
    }

    public String getLastMsgId() {
        return lastMsgId;
    }

    public String getMessageIds() {
        return messageIds;
    }

    public String getRemoveMessageUser() {
        return removeMessageUser;
    }

    public String getIsFavourite() {
        return isFavourite;
    }

    @Override
    public String getElementName() {
        // toXML opens with this name through XmlStringBuilder(this), so the element written is
        // <clear_message .../>.
        return "clear_message";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:receipts";
    }

    @Override
    public CharSequence toXML(XmlEnvironment xmlEnvironment) {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.optAttribute("type", type);
        xml.optAttribute("deletetype", deletetype);
        xml.optAttribute("status", status);
        xml.optAttribute("call_log_ids", callLogIds);
        xml.optAttribute("last_message_id", lastMessageId);
        xml.optAttribute("last_msg_id", lastMsgId);
        xml.optAttribute("message_ids", messageIds);
        xml.optAttribute("remove_message_user", removeMessageUser);
        xml.optAttribute("is_favourite", isFavourite);
        // Only non-null fields appear; with just type "chat" set the output is <clear_message
        // xmlns='urn:xmpp:receipts' type='chat'/>.
        xml.closeEmptyElement();
        return xml;
    }
}
