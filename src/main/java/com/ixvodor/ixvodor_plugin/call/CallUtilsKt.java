package com.ixvodor.ixvodor_plugin.call;

import D7.n_2;

import O7.m_2;

import resources.Drawables;
import resources.Strings;

import app.avatar.AvatarDrawableFactory;
import app.avatar.TextAvatarDrawable;

import W7.h_2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.norroria.api.contacts.ProfileDetails;
import com.norroria.flycall.webrtc.api.CallManager;
import com.norroria.flycommons.LogMessage;
import com.norroria.utils.ChatUtils;

public abstract class CallUtilsKt {
    /**
     * Loads a profile picture with a placeholder drawable. For blocked profiles imageUrl stays
     * empty, so no profile image path is passed to the loader.
     */
    public static final void loadProfileImage(ImageView view, Context context, ProfileDetails userProfileDetails) {
        m_2.f(view, "<this>");
        m_2.f(context, "context");
        m_2.f(userProfileDetails, "userProfileDetails");
        CharSequence thumbImage = userProfileDetails.getThumbImage();
        String imageUrl = "";
        String thumbImageUrl;
        // An empty or missing thumbnail falls back to the full image. A null full image becomes
        // the empty string.
        if (thumbImage != null && thumbImage.length() != 0) {
            thumbImageUrl = userProfileDetails.getThumbImage();
        } else {
            thumbImageUrl = userProfileDetails.getImage();
            if (thumbImageUrl == null) {
                thumbImageUrl = "";
            }
        }
        Drawable drawable;
        // Kotlin default-argument constructor of the avatar factory
        if (!userProfileDetails.isBlockedMe() && !userProfileDetails.isAdminBlocked()) {
            // Deleted contacts use the full image and ignore the thumbnail.
            if (isDeletedContact(userProfileDetails)) {
                String image = userProfileDetails.getImage();
                if (image != null) {
                    imageUrl = image;
                }
                drawable = getProfileDrawable(new AvatarDrawableFactory(context, 0, 2, null), userProfileDetails);
            } else {
                if (!TextUtils.isEmpty(thumbImageUrl) && view.getDrawable() != null) {
                    drawable = getProfileDrawable(new AvatarDrawableFactory(context, 0, 2, null), userProfileDetails);
                } else {
                    drawable = getProfileDrawable(new AvatarDrawableFactory(context, 0, 2, null), userProfileDetails);
                }
                imageUrl = thumbImageUrl;
            }
        } else {
            drawable = getProfileDrawable(new AvatarDrawableFactory(context, 0, 2, null), userProfileDetails);
        }
        m_2.c(imageUrl);
        // Paths under /storage/emulated/ are loaded as local files. Anything else, including an
        // empty string, goes to the URL loader.
        if (h_2.E(imageUrl, "/storage/emulated/", false, 2, null)) {
            GlideImageLoader.loader.loadFromFile(context, imageUrl, view, drawable);
        } else {
            GlideImageLoader.loader.loadFromUrl(context, imageUrl, view, drawable);
        }
    }

    /**
     * The group check comes first, so a group keeps the group avatar even if it is blocked or
     * deleted. A missing nickname also falls back to the chat-type icon instead of initials.
     */
    public static final Drawable getProfileDrawable(AvatarDrawableFactory factory, ProfileDetails profileDetails) {
        m_2.f(factory, "<this>");
        m_2.f(profileDetails, "profileDetails");
        if (profileDetails.isGroupProfile()) {
            return getChatTypeDrawable(factory.getContext(), "groupchat");
        }
        if (profileDetails.isBlockedMe() || profileDetails.isAdminBlocked() || isDeletedContact(profileDetails) || profileDetails.getNickName() == null) {
            return getChatTypeDrawable(factory.getContext(), getChatType(profileDetails));
        }
        return new TextAvatarDrawable(factory.getContext(), profileDetails).createInitialsDrawable(getDisplayName(profileDetails));
    }

    /**
     * Any chat type other than "chat" or "groupchat" gets the default avatar.
     */
    public static final Drawable getChatTypeDrawable(Context context, String chatType) {
        m_2.f(context, "<this>");
        m_2.f(chatType, "chatType");
        if (m_2.a(chatType, "chat")) {
            return loadDrawable(context, Drawables.chatAvatar);
        }
        if (m_2.a(chatType, "groupchat")) {
            return loadDrawable(context, Drawables.groupAvatar);
        }
        return loadDrawable(context, Drawables.defaultAvatar);
    }

    /**
     * resId must resolve to a drawable for the given context.
     */
    public static final Drawable loadDrawable(Context context, int resId) {
        m_2.f(context, "<this>");
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        m_2.c(drawable);
        return drawable;
    }

    /**
     * A null profile yields "Guest User". Otherwise the name is used when it is present and passes
     * the check below. In every other case the result comes from the jid through
     * ChatUtils.getUserFromJid.
     */
    public static final String getDisplayName(ProfileDetails profileDetails) {
        String str;
        if (profileDetails == null) {
            return "Guest User";
        }
        CharSequence name = profileDetails.getName();
        if (name == null) {
            name = (CharSequence) profileDetails.getJid();
        }
        m_2.c(name);
        if (!h_2.V(name)) {
            str = profileDetails.getName();
            if (str == null) {
                String jid = profileDetails.getJid();
                m_2.e(jid, "getJid(...)");
                str = ChatUtils.getUserFromJid(jid);
            }
        } else {
            String jid = profileDetails.getJid();
            m_2.e(jid, "getJid(...)");
            str = ChatUtils.getUserFromJid(jid);
        }
        return str;
    }

    public static final String getChatType(ProfileDetails details) {
        m_2.f(details, "<this>");
        return details.isGroupProfile() ? "groupchat" : "chat";
    }

    public static final boolean isDeletedContact(ProfileDetails details) {
        m_2.f(details, "<this>");
        return m_2.a(details.getContactType(), "deleted_contact");
    }

    /**
     * Group calls always report "Connected". In a one-to-one call, the current user's own hold or
     * reconnecting state takes precedence over the other party's status.
     */
    public static final String getCallStatusText(CallManager manager, Context context) {
        String statusText;
        m_2.f(manager, "<this>");
        m_2.f(context, "context");
        if (!CallManager.isOneToOneCall()) {
            return "Connected";
        }
        String callStatus = CallManager.getCallStatus(CallManager.getCurrentUserId());
        if (m_2.a(callStatus, "Call on hold")) {
            return "Call on hold";
        }
        if (m_2.a(callStatus, "Reconnecting")) {
            // Only the reconnecting text is localized. Every other returned status is a literal.
            String string = context.getString(Strings.reconnecting);
            m_2.e(string, "getString(...)");
            statusText = string;
        } else {
            // Only "Ringing", "Call on hold" and "Calling..." from the other party are shown as
            // they are. Any other status yields an empty string.
            callStatus = CallManager.getCallStatus(getEndCallerJid(manager));
            switch (callStatus.hashCode()) {
                case -1423288430:
                    if (!callStatus.equals("Ringing")) {
                        return "";
                    }
                    break;
                case -1281173826:
                    if (!callStatus.equals("Call on hold")) {
                        return "";
                    }
                    break;
                case -89059510:
                    if (!callStatus.equals("Calling...")) {
                        return "";
                    }
                    break;
                default:
                    return "";
            }
            statusText = callStatus;
        }
        return statusText;
    }

    public static final String getIncomingCallText(CallManager manager, Context context) {
        m_2.f(manager, "<this>");
        m_2.f(context, "context");
        // Any call type other than "audio" gets the video texts.
        if (isAudioCall(manager)) {
            if (CallManager.isOneToOneCall()) {
                String string = context.getString(Strings.incomingAudioCall);
                m_2.e(string, "getString(...)");
                return string;
            }
            String string = context.getString(Strings.incomingGroupAudioCall);
            m_2.e(string, "getString(...)");
            return string;
        } else if (CallManager.isOneToOneCall()) {
            String string = context.getString(Strings.incomingVideoCall);
            m_2.e(string, "getString(...)");
            return string;
        } else {
            String string = context.getString(Strings.incomingGroupVideoCall);
            m_2.e(string, "getString(...)");
            return string;
        }
    }

    /**
     * An empty or "Disconnected" status maps to the disconnected text, and both timeout variants
     * map to the timeout text. "Connecting" and "Connected" are shown as "Ringing". Other statuses
     * are returned unchanged.
     */
    public static final String getOutgoingCallStatus(CallManager manager, Context context) {
        m_2.f(manager, "<this>");
        m_2.f(context, "context");
        String status = CallManager.getCallStatus(CallManager.getCurrentUserId());
        if (isDisconnectedState(status)) {
            String string = context.getString(Strings.callDisconnected);
            m_2.e(string, "getString(...)");
            return string;
        } else if (isCallTimeout(status)) {
            String string = context.getString(Strings.callTimeout);
            m_2.e(string, "getString(...)");
            return string;
        } else if (!isConnectingState(status)) {
            return status;
        } else {
            return "Ringing";
        }
    }

    public static final boolean isAudioCall(CallManager manager) {
        m_2.f(manager, "<this>");
        return m_2.a(CallManager.getCallType(), "audio");
    }

    /**
     * An empty status counts as disconnected.
     */
    public static final boolean isDisconnectedState(String callStatus) {
        m_2.f(callStatus, "callStatus");
        return callStatus.length() == 0 || m_2.a(callStatus, "Disconnected");
    }

    public static final boolean isCallTimeout(String callStatus) {
        m_2.f(callStatus, "callStatus");
        if (h_2.V(callStatus)) {
            return false;
        }
        return m_2.a(callStatus, "call timeout") || m_2.a(callStatus, "Outgoing call timeout");
    }

    public static final boolean isConnectingState(String callStatus) {
        m_2.f(callStatus, "callStatus");
        return m_2.a(callStatus, "Connecting") || m_2.a(callStatus, "Connected");
    }

    public static final boolean isIncomingCall(CallManager manager) {
        m_2.f(manager, "<this>");
        return m_2.a(CallManager.getCallDirection(), "incoming_call");
    }

    public static final boolean isVideoCall(CallManager manager) {
        m_2.f(manager, "<this>");
        return m_2.a(CallManager.getCallType(), "video");
    }

    /**
     * Never throws. An empty user list or any exception yields an empty string, and the exception
     * is logged.
     */
    public static final String getEndCallerJid(CallManager manager) {
        m_2.f(manager, "<this>");
        try {
            String response = "";
            if (!CallManager.getCallUsersList().isEmpty()) {
                response = (String) n_2.I(CallManager.getCallUsersList());
            }
            return response;
        } catch (Exception e) {
            LogMessage.e("getEndCallerJid", String.valueOf(e));
            return "";
        }
    }

    /**
     * A connected call is checked before the call direction, so a connected outgoing call shows
     * connected-call text. An unknown direction yields an empty string.
     */
    public static final String getCallStatusMessage(CallManager manager, Context context) {
        m_2.f(manager, "<this>");
        m_2.f(context, "context");
        if (CallManager.isCallConnected()) {
            return getCallStatusText(manager, context);
        }
        if (isOutgoingCall(manager)) {
            return getOutgoingCallStatus(manager, context);
        }
        if (isIncomingCall(manager)) {
            return getIncomingCallText(manager, context);
        }
        return "";
    }

    public static final boolean isOutgoingCall(CallManager manager) {
        m_2.f(manager, "<this>");
        return m_2.a(CallManager.getCallDirection(), "outgoing_call");
    }
}
