/*
 * Mutable reply IQ for group requests: its six fields start null, setters fill whichever apply,
 * and getters read them back. The child element name and namespace are passed in, so one class
 * serves several group queries. Only result and removedUserJid reach the XML; the lists, group
 * details and contact stay in memory.
 */
package com.norroria.xmpp.chat.iqresponse;

import com.norroria.flycommons.models.Contact;
import com.norroria.xmpp.chat.models.GroupModel;
import com.norroria.xmpp.chat.models.Participant;

import org.jivesoftware.smack.packet.IQ;

import java.util.List;

/** The reply to a group IQ: result text, groups, participants, group details, removed user. */
public class ResponseIQGroup extends IQ {
    private String result;
    private List<GroupModel> groupModels;
    /**
     * A single group object, unlike the groupModels list; it stays null unless setGroupVard is
     * called.
     */
    private GroupModel groupVard;
    private List<Participant> participants;
    private Contact details;
    private String removedUserJid;

    public ResponseIQGroup(String childElementName, String namespace) {
        super(childElementName, namespace);
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public List<GroupModel> getGroupModels() {
        return groupModels;
    }

    public void setGroupModels(List<GroupModel> groupModels) {
        this.groupModels = groupModels;
    }

    public GroupModel getGroupVard() {
        return groupVard;
    }

    public void setGroupVard(GroupModel groupVard) {
        this.groupVard = groupVard;
    }

    public List<Participant> getParticipants() {
        return participants;
    }

    public void setParticipants(List<Participant> participants) {
        this.participants = participants;
    }

    public Contact getDetails() {
        return details;
    }

    public void setDetails(Contact details) {
        this.details = details;
    }

    public String getRemovedUserJid() {
        return removedUserJid;
    }

    public void setRemovedUserJid(String removedUserJid) {
        this.removedUserJid = removedUserJid;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // This attribute has to be added before rightAngleBracket, while the start tag is still
        // open.
        xml.optAttribute("removed_user_jid", removedUserJid);
        xml.rightAngleBracket();
        // Example: removedUserJid "u1" and result "ok" give <name xmlns='ns'
        // removed_user_jid='u1'><result>ok</result></name>.
        xml.optElement("result", result);
        return xml;
    }
}
