/*
 * Reply IQ holding the list of changed profiles; the XML it writes is an empty query element.
 */
package com.norroria.xmpp.chat.iqresponse;

import com.norroria.xmpp.chat.models.RecentChatProfiles;

import org.jivesoftware.smack.packet.IQ;

import java.util.List;

/** The reply to IQFetchRecentChatProfiles: the profiles changed since the given date. */
public class ResponseQueryVCardProfiles extends IQ {
    /**
     * Held as given; the getter returns this same list, not a copy.
     */
    private final List<RecentChatProfiles> recentChatProfiles;

    public ResponseQueryVCardProfiles(List<RecentChatProfiles> recentChatProfiles) {
        super("query", "jabber:iq:user_activities");
        this.recentChatProfiles = recentChatProfiles;
    }

    public List<RecentChatProfiles> getRecentChatProfiles() {
        return recentChatProfiles;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // The profiles are not written out, so the child is always <query
        // xmlns='jabber:iq:user_activities'/>.
        xml.setEmptyElement();
        return xml;
    }
}
