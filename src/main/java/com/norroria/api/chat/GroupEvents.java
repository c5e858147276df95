/*
 * Callbacks for group-participant and group-update results, each naming the group by id. A
 * DefaultImpls class holds an empty static body for each callback that a listener can delegate to.
 * ChatEvents extends this interface and forwards its own group defaults here.
 */
package com.norroria.api.chat;

public interface GroupEvents {

    void onGetGroupParticipants(boolean isSuccess, String groupId);

    void onGroupParticipantsAdded(boolean isSuccess, String message, String groupId);

    void onGroupNewUserAdded(String groupId, String userJid);

    void onGroupUserRemoved(String groupId);

    void onGroupUpdatedResponse(String groupId);

    final class DefaultImpls {
        public static void onGetGroupParticipants(GroupEvents events, boolean isSuccess, String groupId) {
        }

        public static void onGroupNewUserAdded(GroupEvents events, String groupId, String userJid) {
        }

        public static void onGroupParticipantsAdded(GroupEvents events, boolean isSuccess, String message, String groupId) {
        }

        public static void onGroupUpdatedResponse(GroupEvents events, String groupId) {
        }

        public static void onGroupUserRemoved(GroupEvents events, String groupId) {
        }
    }
}
