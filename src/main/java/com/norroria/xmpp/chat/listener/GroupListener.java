/*
 * Callback contract for group state: fetched group and participant lists, membership and admin
 * changes, profile updates and the results of group edits. Five callbacks carry a stanzaId, the
 * group id, the sending JID and a timestamp, all as strings.
 */
package com.norroria.xmpp.chat.listener;

import com.norroria.flycommons.models.Contact;
import com.norroria.xmpp.StanzaResponseListener;
import com.norroria.xmpp.chat.models.GroupModel;
import com.norroria.xmpp.chat.models.Participant;

import java.util.List;

/** Group events and group IQ results from the XMPP layer. */
public interface GroupListener {
    /**
     * Passes the StanzaResponseListener along with the parsed groups, leaving it to the
     * implementation to report completion of that request.
     */
    void onGroupGetGroupsCallback(String stanzaId, List<GroupModel> groupList, StanzaResponseListener callback);

    void onGroupGetParticipants(String groupId, List<Participant> membersList, Contact group, StanzaResponseListener callback);

    void onGroupNewAdmin(String stanzaId, String groupId, String sentFrom, Participant newAdmin, String timestamp);

    void onGroupNewUser(String stanzaId, String groupId, List<Participant> participants, String timestamp, String sentFrom, Contact contact);

    void onGroupProfileUpdated(String stanzaId, String groupId, String sentFrom, String timestamp, Contact group);

    void onGroupRemoveUser(String stanzaId, String groupId, List<Participant> participants, String timestamp, String sentFrom, String adminUser);

    void onGroupRevokeAdminAccess(String stanzaId, String groupId, String sentFrom, Participant removedAdmin, String timestamp);

    void onGroupUpdated(boolean isError, String groupId, String result);

    void onUserDeleteGroup(String stanzaId, String groupId);

    void onGroupParticipantAdded(String groupId, String message);

    void onGroupParticipantRemoved(String groupId, String message);

    /**
     * The last three callbacks take only a group id and a message string, with no stanza id,
     * sender or timestamp.
     */
    void onGroupUserExit(String groupId, String message);
}
