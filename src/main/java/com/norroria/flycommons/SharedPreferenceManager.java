/*
 * Keeps the app's settings and session values in one EncryptedSharedPreferences store, reached
 * through the eager singleton instance. init must run first. It opens the encrypted file named
 * after the app title and recovers from a bad-tag or keystore failure by clearing the file or
 * replacing the master key. It then moves any entries from the older plain preferences file into
 * the store, once. After that, the store and get methods read and write typed values under the
 * string keys declared here, all through one shared editor, and clearAllPreference wipes the store
 * except for a few values it carries across the wipe.
 */
package com.norroria.flycommons;

import logging.ErrorLogger;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Keep;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.EncryptedSharedPreferences.PrefKeyEncryptionScheme;
import androidx.security.crypto.EncryptedSharedPreferences.PrefValueEncryptionScheme;
import androidx.security.crypto.MasterKey;
import androidx.security.crypto.MasterKey.KeyScheme;

import com.norroria.FlyExtensions;
import com.norroria.R;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.crypto.AEADBadTagException;

/**
 * Keeps the class from being removed or renamed by code shrinking, so the public key constants and
 * the singleton stay reachable by name.
 */
@Keep
public final class SharedPreferenceManager {

    /**
     * The only Companion instance, since Companion's constructor is private.
     */
    public static final Companion Companion = new Companion();

    /**
     * Created when the class loads, but its preference fields stay null until init(Context) is
     * called on it, so every store and get method depends on that call coming first.
     */
    public static final SharedPreferenceManager instance = new SharedPreferenceManager();

//For Storing the login process
    public static final String IS_LOGGED_IN = "is_logged_in";
    /**
     * Each constant is only a key name; the value's type depends on which store or get method the
     * caller uses, and reading a key with a different type than was stored makes SharedPreferences
     * throw ClassCastException.
     */
    public static final String IS_FIRST_LOGIN = "is_first_login";
//For app session tracking
    public static final String IS_FIRST = "is_first";
    public static final String APP_SESSION = "app_session";

    //for backpress
    public static final String BACKPRESS = "backpress";
    public static final String TIMESTAMP = "timestamp";
    public static final String CLOSE_DIALOG = "close_dialog";

    /**
     * The stored string, not the constant name, is what identifies the entry, so changing a string
     * here makes values saved under the old string unreachable.
     */
    public static final String LOGIN_MODE = "mailLogin";
    public static final String FIREBASE_TOKEN = "firebase_token_key";
    public static final String COMMON_API_DEVICE_ID = "common_api_device_Id";

    //    for biometric
    public static final String IS_SET_PIN = "isSetPin";
    public static final String ADMIN_BLOCKED = "adminBlocked";
    public static final String ADMIN_USER = "adminUser";
    public static final String ALERT_DATE = "alertDate";
    public static final String EXPIRY_DATE = "expiryDate";
    /**
     * BACK_PRESS ("back_press") and BACKPRESS ("backpress") are separate keys holding separate
     * values.
     */
    public static final String BACK_PRESS = "back_press";
    public static final String SET_PIN_BEFORE_BIOMETRIC = "setPinBeforeBiometric";
    public static final String PIN_TIMEOUT = "pinTimeOut";
    public static final String RECALL_TIME = "recallTime";
    public static final String PRIVATE_TIME = "privateTime";
    public static final String WRONG_CODE = "Wrong_password_count";
    public static final String RESET_PIN = "reset_pin";
    public static final String CHANGE_PIN_NEXT = "ChangePinNext";
    public static final String I_VECTOR = "i_vector";
    public static final String WEB_SECRET_KEY = "web_password";
    public static final String MY_PIN = "my_pin";
    public static final String IS_LIVE_STREAM_ENABLED = "isLiveStreamingEnabled";

    public static final String PIN_EXPIRE_DAYS = "pinExpireDays";
    public static final String PROFILE_SYNC_DATE = "profileSyncedDate";
    public static final String LIVE_STREAM_SIGNAL_SERVER = "liveStreamingSignalServer";

    public static final String DELETE_MEDIA_FROM_PHONE = "delete_media_from_phone";

    public static final String EMAIL_LOGIN_ENABLE = "email_login_enable";

    public static final String MESSAGE_CHAT_FETCHED_TOTAL_COUNT = "messageChatTotalCount";

    //For last launch date
    public static final String LAST_LAUNCH_DATE = "last_launch_date";

    //For Profile creation
    public static final String IS_PROFILE_LOGGED = "is_profile_logged";
    public static final String USER_PROFILE_IMAGE = "profile_image";
    public static final String USER_PROFILE_THUMB_IMAGE = "profile_thumb_image";
    public static final String USER_PROFILE_NAME = "profile_name";
    public static final String USER_STATUS = "user_status";
    public static final String USER_MOBILE_NUMBER = "mobile_number";
    public static final String TIME_OFFSET_REQUEST_START = "time_offset_request_start";
    public static final String USER_EMAIL = "email";
    public static final String USER_IMAGE_PRIVACY_FLAG = "image_privacy_flag";
    public static final String USER_LAST_SEEN_PRIVACY_FLAG = "last_seen_privacy_flag";
    public static final String USER_STATUS_PRIVACY_FLAG = "status_privacy_flag";
    public static final String USER_MOBILE_NUMBER_PRIVACY_FLAG = "mobile_number_privacy_flag";

    //For getRoster
    public static final String IS_GET_ROSTER_DONE = "is_get_roster_done";
    /**
     * A different entry from FIREBASE_TOKEN ("firebase_token_key"); only this one is carried
     * across the wipe in clearAllPreference.
     */
    public static final String FIRE_BASE_TOKEN = "firebase_token";
    //for WebChat
    public static final String IS_WEBCHAT_LOGGED_IN = "web_chat_login";
    public static final String GROUP_CREATING_ID = "group_creating";
    public static final String ENABLE_DEBUG_LOG = "enable_debug_log";
    public static final String QUICK_SHARE = "quick_share";

    public static final String USER_JID = "sender_user_jid";
    //for Contacts
    public static final String CONTACTS_COUNT = "contacts_count";
    public static final String GOOGLE_ACCOUNT = "google_account";
    public static final String DRIVE_EMAIL = "backup_drive_email";

    public static final String IS_LOGOUT = "is_logout";
    /**
     * The com.norroria. prefix is part of the stored key, so keys with and without it never
     * collide.
     */
    public static final String MUTE_NOTIFICATION = "com.norroria.mute_notification";
    public static final String KEY_CHANNEL_SINGLE_ID = "com.norroria.channel.id";
    public static final String NOTIFICATION_URI = "notification_uri";
    public static final String IS_NOTIFY = "is_notify";

   //For Notification Settings
    public static final String HIDE_LAST_SEEN = "com.norroria.hide_last_seen";
    public static final String NOTIFICATION_POPUP = "com.norroria.notification_popup";
    public static final String NOTIFICATION_SOUND = "com.norroria.notification_sound";
    public static final String VIBRATION = "com.norroria.vibration";

    //For Settings
    public static final String MEDIA_AUTO_DOWNLOAD = "com.norroria.media_auto_download";
    public static final String AUDIO_AUTO_DOWNLOAD_MOBILE_DATA = "com.norroria.audio_auto_download_mobile_data";
    public static final String AUDIO_AUTO_DOWNLOAD_WIFI_DATA = "com.norroria.audio_auto_download_wifi_data";
    public static final String CONNECTION_TYPE_MOBILE = "com.norroria.connection_type_mobile";
    public static final String CONNECTION_TYPE_WIFI = "com.norroria.connection_type_wifi";
    public static final String DOCUMENT_AUTO_DOWNLOAD_MOBILE_DATA = "com.norroria.document_auto_download_mobile_data";
    public static final String DOCUMENT_AUTO_DOWNLOAD_WIFI_DATA = "com.norroria.document_auto_download_wifi_data";
    public static final String PHOTO_AUTO_DOWNLOAD_MOBILE_DATA = "com.norroria.photo_auto_download_mobile_data";
    public static final String PHOTO_AUTO_DOWNLOAD_WIFI_DATA = "com.norroria.photo_auto_download_wifi_data";
    public static final String VIDEO_AUTO_DOWNLOAD_MOBILE_DATA = "com.norroria.video_auto_download_mobile_data";
    public static final String VIDEO_AUTO_DOWNLOAD_WIFI_DATA = "com.norroria.video_auto_download_wifi_data";
    public static final String OFFLINE_MESSAGE_ID = "com.norroria.offline_message_id";
    public static final String CALL_DISCONNECTION_RECEIVER = "call_disconnection_receiver";
    public static final String CALL_SDK_INITIALIZED = "call_sdk_initialized";
    public static final String IS_FCM_TOKEN_SYNC_NEEDED = "is_fcm_token_sync_needed";

    public static final String MISSED_CALL_COUNT= "missed_call_count";
    public static final String CALL_JID = "CALL_JID";

    public static final String BIOMETRIC = "Biometric";

    public static final String SAVE_MEDIA_TO_GALLERY = "save_media";
    public static final String NOT_A_NEW_USER = "not_a_new_user";

    public static final String DIAL_CODE = "dialCode";
    public static final String COUNTRY_CODE = "countryCode";

    public static final String IS_MESSAGE_MIGRATION_DONE = "is_message_detail_migration_done";

    public static final String MUTE_ALL_CONVERSATION = "mute_all";
    public static final String LIVE_STREAM_ID = "livestreamid";
    public static final String LIVE_STREAM_ID_LIMIT = "livestreamidlimit";
    public static final String GOOGLE_TRANSLATE_KEY = "google_translate";
    public static final String CONVERSATION_SOUND = "conv_sound";
    public static final String CALL_RECONNECTION_TIMEOUT = "callReconnectionTimeOut";
    public static final String RECENT_CHAT_LAST_FETCHED_TIMESTAMP = "recentChatLastFetchedTimeStamp";
    public static final String TOPIC_ID_RECENT_CHAT_LAST_FETCHED_TIMESTAMP = "topicIdRecentChatLastFetchedTimeStamp";
    public static final String SIGNAL_SERVER_DOMAIN = "signalServerDomain";

    public static final String PROFILE_I_VECTOR = "profile_i_vector";
    public static final String SHOW_PIN = "show_pin";
    public static final String SHOW_LABEL = "label";
    public static final String IS_CALL_NOTIFICATION_MUTED = "IS_CALL_NOTIFICATION_MUTED";
    public static final String CALL_LOG_TOTAL_PAGE_SIZE = "call_log_total_page_size";

    public static final String CALL_LOG_LAST_PAGE_FETCHED = "call_log_last_page_fetched";
    public static final String SHOULD_SHOW_RESTORE = "should_show_restore";

    public static final String IS_DIALOG_SHOWING = "is_dialog_showing";

    public static final String MUTE_STATUS_API_GETTING_SUCCESS = "mute_status_api_success";

    public static final String WIFI_BACKUP_ONLY = "wifi_backup_only";
    public static final String AUTO_BACKUP = "auto_backup";

    public static final String BACKUP_TYPE = "backup_type";
    public static final String BACKUP_FREQUENCY = "backup_frequency";
    public static final String IS_TIME_OFFEST_SET = "time_offset_set";
    public static final String TIME_OFFEST = "time_offset";
    public static final String TIME_OFFSET_VALUE = "time_offset_value";

    public static final String BACKUP_INFO = "backup_info";
    public static final String USER_NOTIFICATION_MUTE_SETTINGS = "user_notification_mute_settings";

    public static final String NEXT_ARCHIVED_RECENT_DATA_AVAILABLE = "nextArchivedRecentDataAvailable";
    public static final String NEXT_RECENT_DATA_AVAILABLE = "nextRecentDataAvailable";
    public static final String NEXT_SINGLE_RECENT_DATA_AVAILABLE = "nextSingleRecentDataAvailable";
    public static final String NEXT_GROUP_RECENT_DATA_AVAILABLE = "nextGroupRecentDataAvailable";


    public static final String NEXT_BACKUP_TIME = "next_backup_time";
    public static final String VIDEO_LIMIT = "videoLimit";
    public static final String AUDIO_LIMIT = "audioLimit";

    public static final String VIBRATION_TYPE = "vibration_type";

    public static final String STUNS = "stuns";
    public static final String TURNS = "turns";

    public static final String XMPP_HOST = "xmppHost";
    public static final String XMPP_PORT = "xmppPort";
    public static final String XMPP_DOMAIN = "xmppDomain";
    public static final String XMPP_RESOURCE = "resource";
    public static final String XMPP_RESOURCE_OLD = "resource_old";

    public static final String CHAT_SUMMARY_AI_INTERVAL = "chatSummaryAiInterval";

    public static final String CALL_LOG_EXPORT_ENABLE = "call_log_export_enable";

    public static final String CHAT_HISTORY_ENABLE = "chat_history_enable";

    public static final String DEVICE_WIDTH = "DEVICE_WIDTH";
    public static final String IMAGE_TAKEN_FROM_CAMERA = "imagefromcamera";

    //For Google Translate
    public static final String GOOGLE_LANGUAGE_NAME = "LanguageName";
    public static final String GOOGLE_TRANSLATION_LANGUAGE_CODE = "LanguageCode";
    public static final String GOOGLE_TRANSLATION_CHECKED = "TranslateLanguageChecked";
    public static final String GOOGLE_TRANSLATION_CHECKED_IN_FIRST_TIME = "TranslatedLanguageCheckedInFirstTime";

    public static final String USERNAME = "username";
    public static final String UPTIME = "Uptime";
    /**
     * Private, so outside callers cannot name it; clearAllPreference saves and restores the value
     * under this key.
     */
    private static final String APP_VERSION = "app_version";
    public static final String SDK_VERSION = "sdkVersion";
    public static final String SECRET_KEY = "password";
    public static final String AUTH_TOKEN = "authToken";
    public static final String KEY_CHANGE_FLAG = "com.norroria.change.flag";

    /**
     * This field and the others down to isProfileName only hold values during clearAllPreference's
     * save-and-restore; no other method in this class reads them.
     */
    private String baseURL;
    private String token;
    private String versionName;

    public static final String CALL_ROUTING_SERVER = "callRoutingServer";

    /**
     * Set by init or by one of its recovery helpers, and null until then.
     */
    private SharedPreferences mPreferences;
    /**
     * One editor created in init and shared by all store methods; each store call puts a single
     * value and applies it immediately, so no edits stay pending between calls.
     */
    private SharedPreferences.Editor mEditor;

    private String licenseKey;
    private boolean isTrialLicense;

    private String folderName;
    private boolean isProfileName;

    private static final String PACKAGE_NAME = "com.norroria.";

    /**
     * @param key is used to store the boolean value in corresponding key
     */
    public void storeBoolean(String key, boolean value) {
        // apply updates the in-memory map at once and writes to disk in the background, so a
        // getBoolean right after this already sees the new value.
        mEditor.putBoolean(key, value);
        mEditor.apply();
    }

    /**
     * @param key is used to store the String value in corresponding key
     */
    public void storeString(String key, String value) {
        // Reading this key back through getString turns a missing or null entry into "".
        mEditor.putString(key, value);
        mEditor.apply();
    }

    /**
     * @param key is used to store the Integer value in corresponding key
     */
    public void storeInt(String key, int value) {
        // A key never stored reads back as 0 through getInt, the same as a stored 0.
        mEditor.putInt(key, value);
        mEditor.apply();
    }

    /**
     * @param key is used to get the String value from corresponding key
     * @return Returns the String value for corresponding key
     * <p>
     * getString() will return the value stored in the key, or an empty string.
     */
    public String getString(String key) {
        // The default covers a missing key, and the null check turns any null result into "", so
        // callers never receive null; a key that holds a non-string value throws
        // ClassCastException here.
        String value = mPreferences.getString(key, "");
        return value != null ? value : "";
    }

    /**
     * @param key is used to get the Boolean value from corresponding key
     * @return Returns the Boolean value for corresponding key
     * <p>
     * getBoolean() will return the value stored in the key.
     */
    public boolean getBoolean(String key) {
        // A missing key reads as false; getBooleanAsDefaultTrueValue is the variant for settings
        // that start enabled.
        return mPreferences.getBoolean(key, false);
    }

    /**
     * @param key is used to get the Boolean value from corresponding key
     * @return Returns the Boolean value for corresponding key
     * <p>
     * getBoolean() will return the value stored in the key.
     */
    public boolean getBooleanAsDefaultTrueValue(String key) {
        // Same lookup as getBoolean, but a key never written reads as true, e.g. a setting stays
        // reported as on until storeBoolean(key, false) is called.
        return mPreferences.getBoolean(key, true);
    }


    /**
     * @param key is used to get the Int value from corresponding key
     * @return Returns the Int value for corresponding key
     * <p>
     * getInt() will return the value stored in the key.
     */
    public int getInt(String key) {
        // Returns 0 for a missing key, so callers cannot tell an absent entry from a stored 0.
        return mPreferences.getInt(key, 0);
    }

    /**
     * Opens the encrypted store, choosing a recovery helper by failure type, then migrates old
     * data and creates the shared editor; throws IllegalStateException when no store could be
     * opened.
     */
    public void init(Context context) {
        String titleName = context.getString(R.string.title_app_name);
        // For a title "Chat", the plain file is "Chat" and the encrypted file is "Chat Encrypted",
        // so migration reads and writes two different files.
        String appKey = titleName + " Encrypted";
        // The old, unencrypted preferences are migrated once into the encrypted ones.
        SharedPreferences nonEncryptedPreferences = context.getSharedPreferences(titleName, Context.MODE_PRIVATE);
        MasterKey masterKey;
        try {
            // The master key lives in the Android keystore; a failure to build it is not retried
            // and ends init with IllegalStateException.
            masterKey = new MasterKey.Builder(context)
                    .setKeyScheme(KeyScheme.AES256_GCM)
                    .build();
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException(e);
        }
        try {
            // Key names are encrypted deterministically with AES256_SIV, so the same key name
            // always finds the same stored entry, while values use AES256_GCM.
            mPreferences = EncryptedSharedPreferences.create(
                    context,
                    appKey,
                    masterKey,
                    PrefKeyEncryptionScheme.AES256_SIV,
                    PrefValueEncryptionScheme.AES256_GCM);
        } catch (AEADBadTagException e) {
            LogMessage.e(FlyExtensions.getTAG(this),
                    "#preference init exception " + e);
            // AEADBadTagException means stored data no longer verifies under the current key; the
            // file is opened as plain preferences under the same name and cleared, which drops
            // every encrypted entry, before one retry.
            context.getSharedPreferences(appKey, Context.MODE_PRIVATE).edit().clear().apply();
            initPreferenceException(context, appKey);
        } catch (KeyStoreException e) {
            LogMessage.e(FlyExtensions.getTAG(this),
                    "#preference #KeyStoreException: " + e + " - attempting to recreate master key");
            // A keystore failure takes another path: the master key is deleted and rebuilt, and
            // the file is reopened under the new key.
            recreateMasterKeyAndPreferences(context, appKey);
        } catch (Exception e) {
            // Any other failure is only logged, leaving mPreferences null so the check below
            // throws.
            ErrorLogger.logError("#preference #Exception: ", e, FlyExtensions.getTAG(this));
        }
        // Also reached when a recovery helper failed, because both helpers only log their errors.
        if (mPreferences == null) {
            throw new IllegalStateException("Encrypted preferences could not be opened");
        }

        // Copy all preference from nonEncryptedPreferences into mPreferences

        if (!nonEncryptedPreferences.getAll().isEmpty() && mPreferences.getAll().isEmpty()) {
            // Runs only when the plain file has entries and the encrypted one is empty; if both
            // hold data, the plain entries are left in place and not merged.
            SharedPreferenceManagerKt.copyAllPreferences(nonEncryptedPreferences, mPreferences);
            // Emptying the plain file after the copy keeps the condition above false on later
            // launches, so the migration happens once.
            SharedPreferenceManagerKt.clearSharedPreferences(nonEncryptedPreferences);
        }

        // Created once mPreferences is settled for this call; every store method reuses this
        // editor.
        mEditor = mPreferences.edit();

        mEditor.apply();
    }

    /**
     * Second attempt after the file was cleared: builds a master key that needs no user
     * authentication and reopens the store. Errors are only logged, so on failure mPreferences
     * keeps its previous value and init's null check decides the outcome.
     */
    private void initPreferenceException(Context context, String appKey) {
        try {
            MasterKey masterKey = new MasterKey.Builder(context).setKeyScheme(KeyScheme.AES256_GCM)
                    .setUserAuthenticationRequired(false).build();
            mPreferences = EncryptedSharedPreferences.create(
                    context,
                    appKey,
                    masterKey,
                    PrefKeyEncryptionScheme.AES256_SIV,
                    PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (AEADBadTagException e) {
            LogMessage.e(FlyExtensions.getTAG(this),
                    "#preference #initPreferenceException AEADBadTagException: " + e);
        } catch (Exception e) {
            ErrorLogger.logError("#preference #initPreferenceException exception: ", e, FlyExtensions.getTAG(this));
        }
    }

    /**
     * Deletes the master key and creates a new one before reopening the file. Data written under
     * the old key may not verify under the new one; that case goes to the AEADBadTagException
     * branch, which clears the file and retries through initPreferenceException.
     */
    private void recreateMasterKeyAndPreferences(Context context, String appKey) {
        try {
            deleteMasterKey();
            MasterKey localKey = new MasterKey.Builder(context).setKeyScheme(KeyScheme.AES256_GCM).build();
            mPreferences = EncryptedSharedPreferences.create(
                    context,
                    appKey,
                    localKey,
                    PrefKeyEncryptionScheme.AES256_SIV,
                    PrefValueEncryptionScheme.AES256_GCM);
        } catch (AEADBadTagException aeadBadTagException) {
            LogMessage.e(FlyExtensions.getTAG(this),
                    "#preference init exception " + aeadBadTagException);
            context.getSharedPreferences(appKey, Context.MODE_PRIVATE).edit().clear().apply();
            initPreferenceException(context, appKey);
        } catch (Exception e) {
            ErrorLogger.logError("#preference #recreateMasterKeyAndPreferences failed: ", e, FlyExtensions.getTAG(this));
        }
    }

    /**
     * load(null) must run before the AndroidKeyStore provider can be used. The alias is the
     * default one that MasterKey.Builder uses when no alias is set, and none of the builders in
     * this class set one.
     */
    private void deleteMasterKey() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        String ANDROID_KEY_STORE = "AndroidKeyStore";
        String _androidx_security_master_key_ = "_androidx_security_master_key_";
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
        keyStore.load(null);
        keyStore.deleteEntry(_androidx_security_master_key_);
    }


    /**
     * Saves seven values, wipes the store and writes the seven back. commit is synchronous, so the
     * clear finishes before the restores are applied. Entries that were missing come back as real
     * stored values: an absent licenseKey returns as "" and an absent use_profile_name as false.
     */
    public void clearAllPreference() {
        versionName = getString(APP_VERSION);
        token = getString(FIRE_BASE_TOKEN);
        baseURL = getString("com.norroria.base_url");
        this.folderName = getString("folder_name");
        licenseKey = getString("licenseKey");
        isProfileName = getBoolean("use_profile_name");
        isTrialLicense = getBoolean("is_trial_licence_key");
        mEditor.clear().commit();
        LogMessage.d("SharedPreferenceManager",baseURL);
        storeString(APP_VERSION, versionName);
        storeString(FIRE_BASE_TOKEN, token);
        storeString("com.norroria.base_url", baseURL);
        storeString("folder_name", folderName);
        storeString("licenseKey", licenseKey);
        storeBoolean("use_profile_name", isProfileName);
        storeBoolean("is_trial_licence_key", isTrialLicense);

    }

    /**
     * Returns the stored username, or "" when none is stored.
     */
    public String getCurrentUserId() {
        return getString(SharedPreferenceManager.USERNAME);
    }

    public String getCurrentUserJid() {
        // For username "u42" the result is "u42@" followed by Constants.getDomain(); with no
        // stored username the result starts with "@".
        return getString(SharedPreferenceManager.USERNAME) + "@" + Constants.getDomain();
    }

    /**
     * Has no fields or methods; its only instance is the Companion field above.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
