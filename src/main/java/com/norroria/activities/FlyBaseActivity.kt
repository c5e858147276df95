/*
 * Base activity that makes every subclass a listener for chat connection, message, profile, group,
 * login, typing and mute events, with default handlers that either do nothing or only log, so a
 * screen overrides just the callbacks it needs. The listeners are wired to the lifecycle: onCreate
 * adds the connection listener, applies the secure-window flag when the PIN lock is on and starts
 * observing network state. onResume attaches the event listeners and marks the app visible,
 * onPause marks it hidden, and onDestroy detaches listeners. A companion object adds keyboard
 * helpers, and a lazily created PermissionHelper serves permission requests.
 */
package com.norroria.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer

import com.norroria.AppUtils
import com.norroria.SdkLifecycleListener
import com.norroria.TAG
import com.norroria.api.ChatClearType
import com.norroria.api.ChatConnectionListener
import com.norroria.api.ChatConnectionManager
import com.norroria.api.ChatEventsManager
import com.norroria.api.ChatManager
import com.norroria.api.MessageDeleteType
import com.norroria.api.chat.ChatEvents
import com.norroria.api.chat.GroupEventsListener
import com.norroria.api.chat.LoginEventsListener
import com.norroria.api.chat.MessageEventsListener
import com.norroria.api.chat.MuteEventsListener
import com.norroria.api.chat.ProfileEventsListener
import com.norroria.api.chat.TypingEventListener
import com.norroria.api.contacts.ProfileDetails
import com.norroria.api.models.ChatMessage
import com.norroria.flycommons.LogMessage
import com.norroria.flycommons.SharedPreferenceManager
import com.norroria.flycommons.exception.FlyException
import com.norroria.helpers.PermissionHelper
import com.norroria.xmpp.chat.models.Profile

abstract class FlyBaseActivity : AppCompatActivity(), ChatEvents, GroupEventsListener, ProfileEventsListener,
    ChatConnectionListener, MessageEventsListener, LoginEventsListener, TypingEventListener, MuteEventsListener {

    /**
     * Set to this activity in onCreate, so reading it before onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var activity: Activity
    /**
     * Holds the application context rather than the activity, so keeping a reference to it does
     * not hold onto this screen after it is destroyed.
     */
    lateinit var context: Context
    /**
     * Created on the first permission request and then reused by later requests from this
     * activity.
     */
    private var permissionHelper: PermissionHelper? = null

    /**
     * Handler() with no arguments binds to the looper of the thread that builds the activity, so
     * onChange is delivered on that thread. Changes the observer reports as its own (selfChange
     * true) are dropped, and only outside changes reach onContactChange.
     */
    open val mObserver: ContentObserver = object : ContentObserver(Handler()) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            if (!selfChange) {
                onContactChange()
            }
        }

    }

    /**
     * Hook for subclasses, called from mObserver on outside content changes. The default does
     * nothing.
     */
    open fun onContactChange() {

    }

    private val offlineActionHandler by lazy { ChatManager.sdkComponent.offlineActionServiceHandler }

    /**
     * The order matters: super.onCreate must run before window flags or LiveData observation touch
     * the activity. The connection listener is added here once and removed only in onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        context = applicationContext
        ChatConnectionManager.addChatConnectionListener(this)

        // FLAG_SECURE keeps the window out of screenshots, screen recording and the recent-apps
        // thumbnail while the PIN lock is enabled. The flag is checked only at creation, so
        // turning the PIN on or off later does not change screens that already exist.
        if (SdkLifecycleListener.isPinEnabled()) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }

        activity = this

        // Passing the activity as LifecycleOwner makes LiveData stop delivering once the activity
        // is destroyed, so there is nothing to remove by hand.
        observeNetworkConnection()
        ChatManager.calculateAndStoreDeviceWidth()
    }

    private fun observeNetworkConnection() {
        // If getNetworkConnection returns null, no observer is registered and
        // updateNetworkStateChange is never called for this screen. Each emitted value is cast to
        // Boolean before it is passed on.
        ChatManager.getNetworkConnection()?.observe(this,
            Observer {
                val isNetwork = it as Boolean
                updateNetworkStateChange(isNetwork)
            })
    }

    /**
     * Hook for subclasses that gets every network state value from observeNetworkConnection. The
     * default does nothing.
     */
    open fun updateNetworkStateChange(connected: Boolean) {

    }

    /**
     * Undoes the profile, group, login and typing attachments made in onResume and removes the
     * connection listener added in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        ChatEventsManager.detachProfileEventsListener(this)
        ChatEventsManager.detachGroupEventsListener(this)
        ChatEventsManager.detachLoginEventsListener(this)
        ChatEventsManager.detachTypingEventListener(this)
        ChatConnectionManager.removeChatConnectionListener(this)
    }

    override fun onPause() {
        super.onPause()
        // Paired with the true set in onResume, so the visibility flag follows whichever activity
        // is in the foreground.
        AppUtils.setApplicationVisible(false)
    }


    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Listeners are attached on every resume, not once in onCreate, so the screen that returns to
     * the foreground becomes the receiver again. The stored is_logout flag is also reset to false
     * each time a screen resumes.
     */
    override fun onResume() {
        super.onResume()
        LogMessage.d("TAG", "onResume: #contact #forward $localClassName")
        ChatEventsManager.setupMessageEventListener(this)
        ChatEventsManager.attachProfileEventsListener(this)
        ChatEventsManager.attachGroupEventsListener(this)
        ChatEventsManager.attachLoginEventsListener(this)
        ChatEventsManager.attachTypingEventListener(this)
        ChatEventsManager.attachMuteEventsListener(this)
        AppUtils.setApplicationVisible(true)
        SharedPreferenceManager.instance.storeBoolean("is_logout", false)

    }

    /**
     * Tries to show or update the notification that the given user has sent a new message.
     *
     * @param jid                 - JID of the user that sent the message.
     * @param message             - The message to be set as notification.
     */
    override fun showOrUpdateOrCancelNotification(jid: String, message: ChatMessage?) {
        //need to override on necessary activity screen
    }

    /**
     * This method is invoked when SDK gets connected to the server.
     */
    override fun onConnected() {
        // The four connection callbacks only write verbose log lines. Subclasses that must react
        // to the connection state override them.
        LogMessage.v(TAG, "#chatServer SDK has connected to the server successfully.")
    }

    /**
     * This method will be called whenever a reconnection to the server was made.
     */
    override fun onReconnecting() {
        LogMessage.v(TAG, "#chatServer SDK has started reconnecting to the server.")
    }

    /**
     * This method will be called whenever SDK got disconnected from the server.
     */
    override fun onDisconnected() {
        LogMessage.v(
            TAG, "#chatServer SDK has disconnected and lost the session."
                    + " Reconnection was automatically called by the SDK."
        )
    }

    /**
     * This method will be called when SDK connection failed.
     *
     */
    override fun onConnectionFailed(e: FlyException) {
        LogMessage.v(TAG, "#chatServer SDK has failed to connect to the server")
    }

    /**
     * Open hook that no interface here requires. The default does nothing, and it is left to
     * subclasses and callers outside this class.
     */
    open fun restoreCompleted() {

    }

    override fun onChatCleared(toJid: String, chatClearType: ChatClearType) {

    }

    override fun onMessageEdited(editedMessage: ChatMessage) {

    }


    override fun onAllChatsCleared() {

    }

    override fun upstreamCheck(rate: Double, startTime: Long, endTime: Long) {

    }

    override fun updateArchiveUnArchiveChats(jid: String?, isArchived: Boolean) {

    }

    override fun updateArchivedSettings(isArchived: Boolean) {

    }

    override fun myProfileUpdated(isSuccess: Boolean) {
        // Profile, block and presence callbacks from here on only log the JID or result. No state
        // is changed until a subclass overrides them.
        LogMessage.v(TAG, "#singlechat myProfileUpdated isSuccess => $isSuccess")

    }

    override fun blockedThisUser(jid: String) {
        LogMessage.v(TAG, "#singlechat blockedThisUser userJid => $jid")

    }

    override fun unblockedThisUser(jid: String) {
        LogMessage.v(TAG, "#singlechat unblockedThisUser userJid => $jid")

    }

    override fun userBlockedMe(jid: String) {
        LogMessage.v(TAG, "#singlechat userBlockedMe userJid => $jid")

    }

    override fun userUnBlockedMe(jid: String) {
        LogMessage.v(TAG, "#singlechat userUnBlockedMe userJid => $jid")

    }

    override fun usersWhoBlockedMeListFetched(jidList: List<String>) {
        LogMessage.v(TAG, "#singlechat usersWhoBlockedMeListFetched jidList => $jidList")

    }

    override fun usersIBlockedListFetched(jidList: List<String>) {
        LogMessage.v(TAG, "#singlechat usersIBlockedListFetched jidList => $jidList")

    }

    override fun userCameOnline(jid: String) {
        LogMessage.v(TAG, "#singlechat userCameOnline userJid => $jid")

    }

    override fun userWentOffline(jid: String) {
        LogMessage.v(TAG, "#singlechat userWentOffline userJid => $jid")

    }

    override fun userProfileFetched(jid: String, profileDetails: ProfileDetails) {
        LogMessage.v(TAG, "#singlechat userProfileFetched userJid => $jid")

    }

    override fun userDeletedHisProfile(jid: String) {
        LogMessage.v(TAG, "#singlechat userDeletedHisProfile userJid => $jid")

    }

    override fun userUpdatedHisProfile(jid: String) {
        LogMessage.v(TAG, "#singlechat userUpdatedHisProfile userJid => $jid")

    }

    /**
     * Both overloads do nothing by default. A screen overrides the one it needs, with or without
     * the JID.
     */
    override fun onProfileUpdatedCallback() {
        //call override on each activity
    }

    override fun onProfileUpdatedCallback(jid: String) {
        //call override on each activity
    }

    override fun usersProfilesFetched() {
        LogMessage.v(TAG, "#singlechat usersProfilesFetched")

    }

    override fun onNewGroupCreated(groupJid: String) {
        // Group callbacks only log the group and member JIDs involved. The order of the parameters
        // follows the listener interface.
        LogMessage.v(TAG, "#group #callback newGroupCreated  groupJid => $groupJid")

    }

    override fun onGroupProfileUpdated(groupJid: String) {
        LogMessage.v(TAG, "#group #callback groupProfileUpdated groupJid =>  $groupJid")

    }

    override fun onGroupProfileFetched(groupJid: String) {
        LogMessage.v(TAG, "#group #callback groupProfileFetched  groupJid => $groupJid")

    }

    override fun onDeleteGroup(groupJid: String) {
        LogMessage.v(TAG, "#group #callback groupDeletedWeb groupJid => $groupJid")

    }

    override fun onGroupDeletedLocally(groupJid: String) {
        LogMessage.v(TAG, "#group #callback groupDeletedLocally groupJid => $groupJid")

    }

    override fun onLeftFromGroup(groupJid: String, leftUserJid: String) {
        LogMessage.v(
            TAG, "#group #callback leftFromGroup groupJid => $groupJid" +
                    " leftUserJid =>  $leftUserJid"
        )

    }

    override fun onFetchingGroupListCompleted(isSuccess: Int) {
        // The Int argument is logged as-is under the noOfGroups label.
        LogMessage.v(TAG, "#group #callback fetchingGroupListCompleted noOfGroups => $isSuccess")

    }

    override fun onFetchingGroupMembersCompleted(groupJid: String) {
        LogMessage.v(TAG, "#group #callback fetchingGroupMembersCompleted groupJid => $groupJid")

    }

    override fun onNewMemberAddedToGroup(
        groupJid: String,
        newMemberJid: String,
        addedByMemberJid: String
    ) {
        LogMessage.v(
            TAG, "#group #callback newMemberAddedToGroup groupJid =>  $groupJid" +
                    " newMemberJid => $newMemberJid addedByJid => $addedByMemberJid"
        )
    }

    override fun onMemberRemovedFromGroup(
        groupJid: String,
        removedMemberJid: String,
        removedByMemberJid: String
    ) {
        LogMessage.v(
            TAG, "#group #callback memberRemovedFromGroup groupJid =>  $groupJid" +
                    " removedMemberJid => $removedMemberJid removedByJid => $removedByMemberJid"
        )
    }

    override fun onMemberMadeAsAdmin(
        groupJid: String,
        newAdminMemberJid: String,
        madeByMemberJid: String
    ) {
        LogMessage.v(
            TAG, "#group #callback onMemberMadeAsAdmin groupJid => $groupJid" +
                    " newAdminMemberJid =>  $newAdminMemberJid madeByMemberJid => $madeByMemberJid"
        )
    }

    override fun onRevokedAdminAccess(
        groupJid: String,
        revokedAdminMemberJid: String,
        revokedByMemberJid: String
    ) {
        LogMessage.v(
            TAG, "#group #callback onRevokedAdminAccess groupJid => $groupJid" +
                    " revokedAdminMemberJid =>  $revokedAdminMemberJid revokedByMemberJid => $revokedByMemberJid"
        )

    }

    override fun onGroupNotificationMessage(message: ChatMessage) {
        LogMessage.v(TAG, "#group #callback onGroupNotificationMessage")

    }
    /**
     * Only logs. Any navigation or cleanup after logout belongs in a subclass override.
     */
    override fun onLoggedOut() {
        LogMessage.v(TAG, "#chat loggedOut")
    }
    /*ChatEvents*/
    override fun setTypingStatus(singleOrGroupJid: String, userId: String, composing: String) {
    }

    /**
     * The ChatEvents and message callbacks below are empty, so events arrive and are dropped
     * unless a subclass overrides them.
     */
    override fun setAvailability(timestamp: Long, avail: Boolean) {

    }

    override fun profileCallback(profile: Profile) {
    }

    override fun connectionSuccess() {
    }

    override fun connectionFailed(message: String) {
    }

    override fun reconnecting() {
    }

    override fun handleLoggedIn() {

    }

    override fun chatConnectionErrorResponse() {

    }

    override fun updateMuteSettings(status: Boolean, message: String, isUpdate: Boolean) {
        // Only logs. The status, message and isUpdate values are ignored.
        LogMessage.v(TAG, "#settings #mute update")
    }


    override fun onContactSyncComplete(isSuccess: Boolean) {

    }

    override fun onUploadDownloadProgressChanged(messageId: String, progress: Int) {

    }

    override fun onMediaStatusUpdated(message: ChatMessage) {

    }


    override fun onMessageReceived(message: ChatMessage) {
    }


    override fun onMessageStatusUpdated(messageId: String) {
    }

    override fun onMessageDeleted(
        toJid: String,
        messageIds: ArrayList<String>,
        messageDeleteType: MessageDeleteType
    ) {

    }

    override fun notifyShareUploadStatus(intent: Intent) {

    }

    override fun onUserBlockedOrUnblockedBySomeone(userJid: String, status: Boolean) {

    }

    override fun onAdminBlockedOtherUser(jid: String, type: String, status: Boolean) {
        // The two admin-block callbacks log the JID and status. The first also logs the type
        // string.
        LogMessage.v(TAG, "#adminBlocked other user = $jid type = $type status = $status")
    }

    override fun onAdminBlockedUser(jid: String, status: Boolean) {
        LogMessage.v(TAG, "#adminBlocked own user = $jid status = $status")
    }


    override fun onUpdateBusyStatus(status: Boolean, busyStatus: String?) {

    }

    override fun onWebChatPasswordChanged(isEnable: Boolean) {

    }

    override fun onMuteStatusUpdated(
        isSuccess: Boolean,
        message: String,
        jidList: List<String>,
        muteStatus: Boolean
    ) {
        // Logs a fixed message. The success flag, jidList and muteStatus are not used by default.
        LogMessage.v(TAG, "#chat Mute/Unmute users jidlist")
    }

    override fun onUpdateUnStarAllMessages() {

    }

    override fun onGroupUserRemoved(groupId: String) {

    }

    override fun onGroupUpdatedResponse(groupId: String) {

    }

    override fun onGetGroupParticipants(isSuccess: Boolean, groupId: String) {

    }

    override fun onGroupNewUserAdded(groupId: String, userJid: String) {

    }

    override fun onGroupParticipantsAdded(isSuccess: Boolean, message: String, groupId: String) {

    }

    override fun onMessagesClearedOrDeleted(messageIds: ArrayList<String>, jid: String) {

    }

    /**
     * Walks the view tree depth first. Every view that is not an EditText gets a touch listener
     * that hides the keyboard, so tapping outside a text field closes it while tapping a field
     * does not. For example, a LinearLayout holding a TextView and an EditText gives listeners to
     * the layout and the TextView only. setOnTouchListener replaces any touch listener those views
     * already had.
     */
    fun setupUI(view: View, context: Activity) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (view !is EditText) {
            // Listens for touch events on the view and hides the keyboard
            view.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    // call the method to hide keyboard
                    hideSoftKeyboard(context)
                    // Returning false leaves the event unconsumed, so the view's own touch
                    // handling, such as clicks and scrolling, still runs after the keyboard is
                    // hidden.
                    return false
                }
            })
        }
        //If it is an instance of viewGroup, it will get all elements of that viewGroup
        //traversing through a group of views
        if (view is ViewGroup) {
            // EditText is not a ViewGroup, so the walk stops at text fields. Views added after
            // setupUI returns are not covered unless it is called again.
            for (i in 0 until view.childCount) {
                val innerView = view.getChildAt(i)
                setupUI(innerView, context) // Call recursively
            }
        }
    }

    /**
     * Each call replaces the helper's permission map and callback and then starts checking. The
     * map is keyed by Int, and a later request on the same activity overwrites the earlier map and
     * callback.
     */
    fun requestPermissions(permissionModelMap: Map<Int,PermissionHelper.PermissionModel>, callback: PermissionHelper.PermissionCallback) {
        if (permissionHelper == null) {
            permissionHelper = PermissionHelper(this)
        }
        permissionHelper?.apply {
            permissionMap = permissionModelMap
            setCallback(callback)
            startCheckingPermission()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionHelper?.onRequestPermissionsResult(requestCode)
    }

    /**
     * Creates the shared helper if needed and replaces only its callback. The permission map is
     * left as it is, and checking is not started here.
     */
    fun locationPermissionRequest(callback: PermissionHelper.PermissionCallback) {
        if (permissionHelper == null) {
            permissionHelper = PermissionHelper(this)
        }
        permissionHelper?.apply {
            setCallback(callback)
        }

    }

    companion object {


        /**
         * Does nothing when no view has focus, because the window token is taken from the focused
         * view. currentFocus is read twice, and the null check covers the first read.
         */
        @JvmStatic
        fun hideSoftKeyboard(activity: Activity) {
            if (activity.currentFocus != null) {
                val inputMethodManager =
                    activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(activity.currentFocus!!.windowToken, 0)
            }
        }

        /**
         * toggleSoftInput flips the keyboard's state, so calling this while the keyboard is
         * already showing hides it instead of showing it.
         */
        @JvmStatic
        fun showSoftKeyboard(activity: Activity) {
            // Get the input method manager
            val imm =
                activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

            // Show the soft keyboard
            imm.toggleSoftInput(
                InputMethodManager.SHOW_FORCED,
                InputMethodManager.SHOW_IMPLICIT
            )
        }

        /**
         * The keyboard is requested only if the view accepts focus. A view that is hidden,
         * disabled or not focusable makes requestFocus return false, and nothing happens.
         */
        @JvmStatic
        fun showKeyboard(activity: Activity, view: View) {

            if (view.requestFocus()) {
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
            }
        }
    }
}
