/*
 * Builds a get query in the user activities namespace carrying one date attribute, sent to the
 * user's own server since no to address is set.
 */
package com.norroria.xmpp.chat.iqs;

import org.jivesoftware.smack.packet.IQ;

/** Asks for the profiles changed since date (yyyy-MM-dd). */
public class IQFetchRecentChatProfiles extends IQ {
    private final String date;

    public IQFetchRecentChatProfiles(String date) {
        super("query", "jabber:iq:user_activities");
        this.date = date;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.optAttribute("date", date);
        xml.setEmptyElement();
        return xml;
    }
}
