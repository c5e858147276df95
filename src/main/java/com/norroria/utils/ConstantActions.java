/*
 * Holds fixed string identifiers in one place so that code raising an action and code reacting to
 * it can name the same value by field. The class only holds constants and cannot be instantiated.
 */
package com.norroria.utils;

import androidx.annotation.Keep;

@Keep
public class ConstantActions {
    /**
     * Most values follow a dotted, package-like pattern. Two identifiers match only when their
     * strings are exactly equal, so editing a value changes the identifier, while renaming the
     * field does not.
     */
    public final static String BLOCK_USER = "com.contus.blockuser";
    public final static String UNBLOCK_USER = "com.contus.unblockuser";
    public final static String BLOCK_LIST = "com.contus.blocklist";
    public final static String GROUP_INFO_UPDATE = "com.contus.group.info.update";
    public final static String CLEAR_CONVERSATION = "com.contus.clearconversation";
    public final static String CLEAR_ALL_MESSAGES  = "com.contus.clear.all.messages";

    /**
     * Group membership operations each have their own identifier: fetching, adding, removing and
     * exiting participants. These are separate from the group-profile and admin identifiers.
     */
    public final static String GROUP_GET_PARTICIPANT = "com.contus.group.get.participants";
    public final static String GROUP_ADD_PARTICIPANT = "com.contus.group.add.participants";
    public final static String GROUP_REMOVE_PARTICIPANT = "com.contus.group.remove.participant";
    public final static String GROUP_EXIT_PARTICIPANT = "com.contus.group.exit.participant";

    public final static String GROUP_REMOVE_ADMIN = "com.contus.group.remove.admin";

    public final static String CREATE_GROUP = "com.contus.create.group";
    public final static String CREATE_BROADCAST = "com.contus.create.broadcast";
    public final static String GET_GROUP_PROFILE = "com.contus.get.group.profile";
    public final static String GET_GROUPS = "com.contus.get.groups";
    /**
     * Several operations come in request and callback pairs, such as CLEAR_ALL_MESSAGES with this
     * field, CLEAR_MESSAGES with CLEAR_MESSAGES_CALLBACK, or DELETE_MESSAGES with
     * DELETE_MESSAGES_CALLBACK. Each callback value is the request value plus a ".callback"
     * suffix.
     */
    public final static String CLEAR_ALL_MESSAGES_CALLBACK = "com.contus.clear.all.messages.callback";

    public final static String SEND_RECALL = "com.contus.sendrecall";

    public final static String SEND_GROUP_RECALL = "com.contus.grouprecall";
    public final static String DELETE_CALL_LOG = "com.contus.delete.callLog";
    public final static String DELETE_GROUP = "com.contus.delete.group";
    public final static String PROFILE_STATUS_UPDATE = "com.contus.profile.status";

    /**
     * Two separate connection identifiers: one for the current network status and one for a change
     * in it.
     */
    public final static String NETWORK_STATE_STATUS = "com.contus.connection.network_status";
    public final static String NETWORK_STATE_CHANGE = "com.contus.connection.network_change";
    public final static String SEND_OFFLINE_CALL_BUSY  = "com.contus.call.busy";
    public final static String SEND_OFFLINE_CALL_DISCONNECT  = "com.contus.call.disconnect";
    public final static String SEND_ENGAGE_PAYLOAD = "com.contus.call.engage";
    public final static String UPDATE_BROADCAST_NAME="com.contus.update.broadcast.name";


    public final static String CREATE_GROUP_INFO_UPDATE = "com.contus.create.group.info.update";

    public final static String DELETE_BROADCAST= "com.contus.delete.broadcast";

    public final static String CLEAR_MULTIPLE_CONVERSATION = "com.contus.clearmultipleconversation";

    public final static String DELETE_MESSAGES = "com.contus.delete.messages";
    public final static String DELETE_MESSAGES_CALLBACK = "com.contus.delete.messages.callback";

    public final static String PROFILE_UPDATE = "com.contus.profile.update";
    public final static String SET_FAVOURITE = "com.contus.favourite.messages";

    public final static String UPDATE_FAVOURITE = "com.contus.unfavourite.messages";

    public final static String CLEAR_MESSAGES = "com.contus.clear.messages";

    public final static String CLEAR_MESSAGES_CALLBACK = "com.contus.clear.messages.callback";

    public final static String CHAT_CONNECTION_ERROR_RESPONSE ="com.contus.chat.connection.error.response";

    /**
     * Unlike the dotted values around them, these three are plain camelCase words.
     */
    public final static String REMAINING_SIZE = "remainingSize";
    public final static String UPSTREAM = "upStream";
    public final static String SOURCE_SIZE = "sourceSize";
    public final static String GET_GROUPS_ROSTER = "com.contus.group.get.roster";
    public final static String MUTE_CHAT_STATUS_UPDATE = "com.contus.mute.chat.update";
    public final static String MUTE_SETTINGS_STATUS_UPDATE = "com.contus.mute.settings.update";
    public final static String UN_FAVOURITE_ALL = "com.contus.unfavouriteall.messages";
    public final static String REVOKE_MEDIA_ACCESS = "com.contus.revokemediaaccess";
    public final static String UPDATE_UNARCHIVE = "com.contus.unarchive.chats";
    public static final String REVOKE_CONTACT_SYNC = "com.contus.revoke.contact.sync";
    public static final String GET_SERVER_TIME_CALLBACK = "com.contus.server.time.callback";
    /**
     * Private constructor, so the class is used only through its static fields.
     */
    private ConstantActions() {
    }
}
