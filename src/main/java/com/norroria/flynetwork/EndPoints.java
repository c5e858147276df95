/*
 * Collects the relative paths that the service interfaces place in their HTTP annotations. None
 * begins with a slash, so Retrofit appends each one to the base URL's path; a leading "/" would
 * resolve from the host root instead. Each is a static final String literal, which makes it a
 * compile-time constant, as annotation values require; a value computed at run time would stop the
 * interfaces compiling.
 */
package com.norroria.flynetwork;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class EndPoints {

    //call
    public static final String CREATE_ROOM_FOR_MEET_ENDPOINT = "users/calls/createRoom";

    public static final String GET_ROOM_DETAILS_ENDPOINT = "users/calls/getRoomDetails";
    public static final String VALIDATE_CALLS_ENDPOINT = "users/calls/validateCall";

    /**
     * Used with PUT by sendGroupCallLogAsync.
     */
    public static final String MEDIA_CALLS_ENDPOINT = "users/calls/mediacall";

    //registration
    public static final String INFO_END_POINT = "register/info";
    public static final String SETTINGS_END_POINT = "users/config";
    public static final String LICENSE_DETAILS = "license/details";
    public static final String REGISTER_END_POINT = "register";
    public static final String VERIFY_TOKEN_END_POINT = "verifyuser";
    public static final String GET_OTP_END_POINT = "requestotp";
    /**
     * The auth-token refresh call posts to this path.
     */
    public static final String REFRESH_TOKEN_ENDPOINT = "login";
    public static final String LOGOUT_ENDPOINT = "logout";
    public static final String FETCH_MUTE_USER_DETAILS = "users/muted";
    public static final String UPDATE_MUTE_STATUS = "users/mute";


    //chat
    public static final String CHAT_MESSAGE_HISTORY = "chat/history";
    public static final String CREATE_TOPIC = "chat/topic/create";
    public static final String GET_TOPICS = "chat/topics";
    public static final String GET_META_DATA = "users/getMetaData";
    public static final String UPDATE_META_DATA = "users/updateMetaData";
    public static final String RECENT_CHAT_END_POINT = "chat/recent";
    public static final String FETCH_RECENT_CHAT_FILTER_BASED = "chat/enterprise/recent-segmented";
    public static final String MODERATION_REPORT = "moderation/report";

    //deleteMsg
    public static final String FILE_UPLOAD_ENDPOINT = "media/";

    public static final String CONTACT_SYNC_ENDPOINT = "contacts/";
    public static final String USER = "user/getpassword";
    public static final String USER_LIST = "contacts/userList";

    public static final String MESSAGE_DELIVERY_ENDPOINT = "users/delivered";
    public static final String FIREBASE_TOKEN_ENDPOINT = "users/device";
    public static final String FEEDBACK = "users/feedback";
    public static final String FEEDBACK_ENDPOINT = "moderation/feedback";

    public static final String TRIAL_USER_REGISTER_END_POINT = "sandbox/register";
    public static final String TRIAL_USER_CONTACT_SYNC_END_POINT = "contacts/sandbox/syncContacts";
    public static final String DELETE_ACCOUNT_ENDPOINT = "users/deleteMyAccount";
    /**
     * The call-log methods use this one path with GET, POST, PUT and DELETE, and only the verb and
     * the body tell their requests apart.
     */
    public static final String CALLS_ENDPOINT = "users/callLogs";
    public static final String SESSION_LOGOUT_ENDPOINT = "users/sessions";

    //fileUpload
    public static final String FILE_UPLOAD_COMMIT_S3 = "media/upload/commit";
    public static final String FILE_UPLOAD = "media/upload";
    public static final String FILE_DOWNLOAD_GET_PREAUTHENTICATION_URL = "media/generatePreAuthenticationUrlDownload";
    public static final String CONTACT_SYNC_ENDPOINT_FOR_EMAIL_LOGIN = "contacts/syncContacts";
    public static final String NEW_CONTACT_SYNC_ENDPOINT = "contacts/syncContactsNew";
    public static final String FETCH_CHAT_SUMMARY_ENDPOINT = "openai/chatSummary";
    public static final String CONTUS_EMAIL_CONTACTS = "contacts/mail";

    /**
     * Keeps a trailing slash like media/; upload posts here, while restore and details use sibling
     * paths.
     */
    public static final String BACKUP_UPLOAD = "backup/";
    public static final String BACKUP_DOWNLOAD = "backup/restore";
    public static final String BACKUP_CHECK = "backup/details";

    /**
     * The companion has no members; its public constructor that takes a DefaultConstructorMarker
     * only delegates to the private one, and this static field is built through it.
     */
    public static final Companion Companion = new Companion((DefaultConstructorMarker)null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
