/*
 * Builds a set IQ in the clear namespace with type calllog, passing the id list, delete mode and
 * target user as optional attributes.
 */
package com.norroria.xmpp.chat.iqs;

import org.jivesoftware.smack.packet.IQ;

/** Deletes call logs (comma-separated room ids). */
public class IQDeleteCallLog extends IQ {
    private final String callLogIds;
    private final String deleteType;
    private final String toUser;

    public IQDeleteCallLog(String callLogIds, String deleteType, String toUser) {
        super("query", "urn:xmpp:norroria:clear");
        this.callLogIds = callLogIds;
        this.deleteType = deleteType;
        this.toUser = toUser;
        setType(Type.set);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.attribute("type", "calllog");
        // The id list goes out as one attribute string exactly as given; no splitting or
        // validation happens here.
        xml.optAttribute("call_log_ids", callLogIds);
        xml.optAttribute("deletetype", deleteType);
        xml.optAttribute("to_user", toUser);
        xml.setEmptyElement();
        return xml;
    }
}
