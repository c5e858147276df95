/*
 * Callback contract through which group call messages reach the app, each stanza's fields passed
 * as separate arguments along with the participant and invited-user lists.
 */
package com.norroria.xmpp.chat.listener;

import java.util.ArrayList;

/** Group call messages (calling, ended, invite) received over XMPP. */
public interface GroupCallListener {
    /**
     * Differs from the invite callback below only by the extra callerName argument.
     */
    void onCallMessageReceived(String roomId, String groupId, String callMode, String callTime, String callType,
                               String callStatus, String sessionStatus, String callerJid, boolean isCarbon,
                               ArrayList<String> users, ArrayList<String> inviteUsers, String callerName,
                               String callMetaData);

    /**
     * Takes the same arguments as onCallMessageReceived minus callerName.
     */
    void onCallInviteMessageReceived(String roomId, String groupId, String callMode, String callTime, String callType,
                                     String callStatus, String sessionStatus, String callerJid, boolean isCarbon,
                                     ArrayList<String> users, ArrayList<String> inviteUsers, String callMetaData);
}
