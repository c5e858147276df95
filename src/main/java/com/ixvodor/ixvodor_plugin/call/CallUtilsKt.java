/*
 * Builds the pictures and status text a call screen shows, from a contact's profile and the shared
 * call state. loadProfileImage picks an image path (thumbnail first, then the full image) and a
 * placeholder from getProfileDrawable. That placeholder falls back through getChatTypeDrawable and
 * loadDrawable to fixed avatar resources, or to an initials avatar named by getDisplayName.
 * getCallStatusMessage is the entry point for status text: it checks whether the call is
 * connected, then its direction, and hands off to getCallStatusText, getOutgoingCallStatus or
 * getIncomingCallText. All call state is read through static CallManager methods, so the manager
 * argument is only null-checked and passed along.
 */
package com.ixvodor.ixvodor_plugin.call;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

import com.norroria.R;

import app.avatar.AvatarDrawableFactory;
import app.avatar.TextAvatarDrawable;

import kotlin.text.StringsKt;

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
     * Loads a contact's picture into the view, with a placeholder drawable that stays visible
     * until the load finishes or if it fails.
     */
    public static final void loadProfileImage(ImageView view, Context context, ProfileDetails userProfileDetails) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(userProfileDetails, "userProfileDetails");
        CharSequence thumbImage = userProfileDetails.getThumbImage();
        String imageUrl = "";
        String thumbImageUrl;
        // A null or empty thumbnail falls back to the full image, and a null full image becomes
        // "". For example, thumbnail "" and image "a.jpg" give thumbImageUrl "a.jpg".
        if (thumbImage != null && thumbImage.length() != 0) {
            thumbImageUrl = userProfileDetails.getThumbImage();
        } else {
            thumbImageUrl = userProfileDetails.getImage();
            if (thumbImageUrl == null) {
                thumbImageUrl = "";
            }
        }
        Drawable drawable;
        // For a profile that blocked the user or is admin-blocked, imageUrl stays "", so no
        // profile picture path is passed on.
        if (!userProfileDetails.isBlockedMe() && !userProfileDetails.isAdminBlocked()) {
            // Deleted contacts use the full image, not the thumbnail, as the load path.
            if (isDeletedContact(userProfileDetails)) {
                String image = userProfileDetails.getImage();
                if (image != null) {
                    imageUrl = image;
                }
                drawable = getProfileDrawable(new AvatarDrawableFactory(context), userProfileDetails);
            } else {
                if (!TextUtils.isEmpty(thumbImageUrl) && view.getDrawable() != null) {
                    drawable = getProfileDrawable(new AvatarDrawableFactory(context), userProfileDetails);
                } else {
                    drawable = getProfileDrawable(new AvatarDrawableFactory(context), userProfileDetails);
                }
                imageUrl = thumbImageUrl;
            }
        } else {
            drawable = getProfileDrawable(new AvatarDrawableFactory(context), userProfileDetails);
        }
        Intrinsics.checkNotNull(imageUrl);
        // A path under the device's emulated storage, such as "/storage/emulated/0/p.jpg", is
        // loaded as a local file. Anything else is treated as a URL.
        if (StringsKt.startsWith(imageUrl, "/storage/emulated/", false)) {
            GlideImageLoader.loader.loadFromFile(context, imageUrl, view, drawable);
        } else {
            GlideImageLoader.loader.loadFromUrl(context, imageUrl, view, drawable);
        }
    }

    /**
     * The checks run in order, so a group profile gets the group avatar even when it is also
     * blocked or deleted.
     */
    public static final Drawable getProfileDrawable(AvatarDrawableFactory factory, ProfileDetails profileDetails) {
        Intrinsics.checkNotNullParameter(factory, "<this>");
        Intrinsics.checkNotNullParameter(profileDetails, "profileDetails");
        if (profileDetails.isGroupProfile()) {
            return getChatTypeDrawable(factory.getContext(), "groupchat");
        }
        // A blocked, deleted or nickname-less profile gets a generic type avatar instead of
        // initials.
        if (profileDetails.isBlockedMe() || profileDetails.isAdminBlocked() || isDeletedContact(profileDetails) || profileDetails.getNickName() == null) {
            return getChatTypeDrawable(factory.getContext(), getChatType(profileDetails));
        }
        // A new factory is built with the profile itself, and the initials come from
        // getDisplayName.
        return new AvatarDrawableFactory(factory.getContext(), profileDetails).createInitialsDrawable(getDisplayName(profileDetails));
    }

    public static final Drawable getChatTypeDrawable(Context context, String chatType) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        Intrinsics.checkNotNullParameter(chatType, "chatType");
        // Any chat type other than "chat" or "groupchat" gets the default avatar.
        if (Intrinsics.areEqual(chatType, "chat")) {
            return loadDrawable(context, R.drawable.chat_avatar);
        }
        if (Intrinsics.areEqual(chatType, "groupchat")) {
            return loadDrawable(context, R.drawable.group_avatar);
        }
        return loadDrawable(context, R.drawable.default_avatar);
    }

    public static final Drawable loadDrawable(Context context, int resId) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        // If the resource cannot be resolved, the null check below throws instead of returning
        // null.
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        Intrinsics.checkNotNull(drawable);
        return drawable;
    }

    /**
     * A null profile gives "Guest User". A name that is null or blank is replaced by the user part
     * of the JID, taken from ChatUtils.getUserFromJid. For example, a name of "  " yields the
     * JID's user part.
     */
    public static final String getDisplayName(ProfileDetails profileDetails) {
        String str;
        if (profileDetails == null) {
            return "Guest User";
        }
        CharSequence name = profileDetails.getName();
        // The JID stands in here only so the blank check has a value. The return value re-reads
        // getName below.
        if (name == null) {
            name = (CharSequence) profileDetails.getJid();
        }
        Intrinsics.checkNotNull(name);
        if (!StringsKt.isBlank(name)) {
            str = profileDetails.getName();
            if (str == null) {
                String jid = profileDetails.getJid();
                Intrinsics.checkNotNullExpressionValue(jid, "getJid(...)");
                str = ChatUtils.getUserFromJid(jid);
            }
        } else {
            String jid = profileDetails.getJid();
            Intrinsics.checkNotNullExpressionValue(jid, "getJid(...)");
            str = ChatUtils.getUserFromJid(jid);
        }
        return str;
    }

    public static final String getChatType(ProfileDetails details) {
        Intrinsics.checkNotNullParameter(details, "<this>");
        return details.isGroupProfile() ? "groupchat" : "chat";
    }

    public static final boolean isDeletedContact(ProfileDetails details) {
        Intrinsics.checkNotNullParameter(details, "<this>");
        return Intrinsics.areEqual(details.getContactType(), "deleted_contact");
    }

    /**
     * A group call always reads "Connected". In a one-to-one call, the current user's own hold or
     * reconnecting state wins. Otherwise the status of the first call user is shown, but only if
     * it is Ringing, Call on hold or Calling..., and every other status gives "".
     */
    public static final String getCallStatusText(CallManager manager, Context context) {
        String statusText;
        Intrinsics.checkNotNullParameter(manager, "<this>");
        Intrinsics.checkNotNullParameter(context, "context");
        if (!CallManager.isOneToOneCall()) {
            return "Connected";
        }
        String callStatus = CallManager.getCallStatus(CallManager.getCurrentUserId());
        if (Intrinsics.areEqual(callStatus, "Call on hold")) {
            return "Call on hold";
        }
        if (Intrinsics.areEqual(callStatus, "Reconnecting")) {
            // Only the reconnecting text comes from string resources. The other results are
            // returned as the raw status strings.
            String string = context.getString(R.string.reconnecting);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            statusText = string;
        } else {
            callStatus = CallManager.getCallStatus(getEndCallerJid(manager));
            // The switch dispatches on the string's hash and then confirms with equals, so another
            // string with the same hash still falls through to "".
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

    /**
     * Picks one of four resource strings from call type and direction scope. Any call type other
     * than "audio" is treated as video.
     */
    public static final String getIncomingCallText(CallManager manager, Context context) {
        Intrinsics.checkNotNullParameter(manager, "<this>");
        Intrinsics.checkNotNullParameter(context, "context");
        if (isAudioCall(manager)) {
            if (CallManager.isOneToOneCall()) {
                String string = context.getString(R.string.incoming_audio_call);
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                return string;
            }
            String string = context.getString(R.string.incoming_group_audio_call);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            return string;
        } else if (CallManager.isOneToOneCall()) {
            String string = context.getString(R.string.incoming_video_call);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            return string;
        } else {
            String string = context.getString(R.string.incoming_group_video_call);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            return string;
        }
    }

    /**
     * The order matters. An empty status counts as disconnected before the other checks run.
     * "Connecting" and "Connected" are both shown as "Ringing". Any other status, such as
     * "Calling...", is returned unchanged.
     */
    public static final String getOutgoingCallStatus(CallManager manager, Context context) {
        Intrinsics.checkNotNullParameter(manager, "<this>");
        Intrinsics.checkNotNullParameter(context, "context");
        String status = CallManager.getCallStatus(CallManager.getCurrentUserId());
        if (isDisconnectedState(status)) {
            String string = context.getString(R.string.call_disconnected);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            return string;
        } else if (isCallTimeout(status)) {
            String string = context.getString(R.string.call_timeout);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            return string;
        } else if (!isConnectingState(status)) {
            return status;
        } else {
            return "Ringing";
        }
    }

    public static final boolean isAudioCall(CallManager manager) {
        Intrinsics.checkNotNullParameter(manager, "<this>");
        return Intrinsics.areEqual(CallManager.getCallType(), "audio");
    }

    public static final boolean isDisconnectedState(String callStatus) {
        Intrinsics.checkNotNullParameter(callStatus, "callStatus");
        // An empty status is treated the same as "Disconnected".
        return callStatus.length() == 0 || Intrinsics.areEqual(callStatus, "Disconnected");
    }

    public static final boolean isCallTimeout(String callStatus) {
        Intrinsics.checkNotNullParameter(callStatus, "callStatus");
        if (StringsKt.isBlank(callStatus)) {
            return false;
        }
        // This is an exact, case-sensitive match against the two timeout strings.
        return Intrinsics.areEqual(callStatus, "call timeout") || Intrinsics.areEqual(callStatus, "Outgoing call timeout");
    }

    public static final boolean isConnectingState(String callStatus) {
        Intrinsics.checkNotNullParameter(callStatus, "callStatus");
        return Intrinsics.areEqual(callStatus, "Connecting") || Intrinsics.areEqual(callStatus, "Connected");
    }

    public static final boolean isIncomingCall(CallManager manager) {
        Intrinsics.checkNotNullParameter(manager, "<this>");
        return Intrinsics.areEqual(CallManager.getCallDirection(), "incoming_call");
    }

    public static final boolean isVideoCall(CallManager manager) {
        Intrinsics.checkNotNullParameter(manager, "<this>");
        return Intrinsics.areEqual(CallManager.getCallType(), "video");
    }

    /**
     * Returns the first entry of the call users list. It returns "" when the list is empty or when
     * reading it throws, and a thrown exception is logged.
     */
    public static final String getEndCallerJid(CallManager manager) {
        Intrinsics.checkNotNullParameter(manager, "<this>");
        try {
            String response = "";
            if (!CallManager.getCallUsersList().isEmpty()) {
                response = (String) CollectionsKt.first(CallManager.getCallUsersList());
            }
            return response;
        } catch (Exception e) {
            LogMessage.e("getEndCallerJid", String.valueOf(e));
            return "";
        }
    }

    public static final String getCallStatusMessage(CallManager manager, Context context) {
        Intrinsics.checkNotNullParameter(manager, "<this>");
        Intrinsics.checkNotNullParameter(context, "context");
        // Connection is checked first, so a connected call never falls through to the
        // direction-based text.
        if (CallManager.isCallConnected()) {
            return getCallStatusText(manager, context);
        }
        if (isOutgoingCall(manager)) {
            return getOutgoingCallStatus(manager, context);
        }
        if (isIncomingCall(manager)) {
            return getIncomingCallText(manager, context);
        }
        // A call with neither an incoming nor an outgoing direction has no status text.
        return "";
    }

    public static final boolean isOutgoingCall(CallManager manager) {
        Intrinsics.checkNotNullParameter(manager, "<this>");
        return Intrinsics.areEqual(CallManager.getCallDirection(), "outgoing_call");
    }
}
