/*
 * Builds and sends forwarded copies of stored messages, and offers jid, text, time, file and
 * roster helpers for chat code. forwardMessages and forwardMessagesWithMedia each turn their input
 * items into ForwardMessageParams. composeForwardMessage then reads the stored MessageDetail and
 * copies its media, location, contact, mention and meeting parts under a new message id. It hands
 * the new Message to FlyMessenger.sendForwardMessage. The static helpers stand alone: they parse
 * jids, turn HTML to plain text, make timestamps, reset recent-chat data once (keyed on a stored
 * preference) and add temporary roster entries for unknown users.
 */
package com.norroria.utils;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norroria.FlyExtensions;
import com.norroria.api.ChatEventsManager;
import com.norroria.api.ChatManager;
import com.norroria.api.FlyMessenger;
import com.norroria.flycommons.FeaturesList;
import com.norroria.flycommons.FlyUtils;
import com.norroria.flycommons.LogMessage;
import com.norroria.flycommons.Prefs;
import com.norroria.flycommons.SharedPreferenceManager;
import com.norroria.flycommons.models.ForwardMessage;
import com.norroria.flydatabase.FlyDatabaseManager;
import com.norroria.flydatabase.model.ContactMessage;
import com.norroria.flydatabase.model.LocationMessage;
import com.norroria.flydatabase.model.MediaDetail;
import com.norroria.flydatabase.model.MeetingMessage;
import com.norroria.flydatabase.model.Message;
import com.norroria.flydatabase.model.MessageDetail;
import com.norroria.models.ForwardMessageParams;
import com.norroria.service.UserOperations;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The type Chat utils.
 */
public final class ChatUtils {
    /**
     * Single shared instance; the constructor is private, so the instance methods such as
     * forwarding and copy are reached through this field.
     */
    public static final ChatUtils INSTANCE = new ChatUtils();

    private ChatUtils() {
    }

    /**
     * Composes the forward message
     *
     * @param forwardMessageParams the forwardMessageParams
     */
    private void composeForwardMessage(@NonNull final ForwardMessageParams forwardMessageParams) {
        // The source is looked up by id; when no detail is stored the method returns quietly and
        // nothing is sent.
        final MessageDetail messageDetail = FlyDatabaseManager.MESSAGE_DETAIL.getMessageDetail(forwardMessageParams.getMessageId());
        if (messageDetail != null) {
            Message newMessage = new Message();
            newMessage.setChatUser(forwardMessageParams.getToUser());
            newMessage.setMsgType(messageDetail.getMessageType());
            newMessage.setChatType(forwardMessageParams.getChatType());
            newMessage.setRecall(false);
            // An empty updated id means a fresh id is generated; forwardMessages always passes an
            // empty one, while any other value, such as one passed by forwardMessagesWithMedia,
            // becomes the new message id as is.
            String msgId = "".equals(forwardMessageParams.getUpdatedMessageId()) ? FlyMessenger.generateMessageId() :
                    forwardMessageParams.getUpdatedMessageId();
            newMessage.setMid(msgId);
            newMessage.setIsSender(true);
            newMessage.setReplyTo("");
            newMessage.setStatus("N");
            newMessage.setMsgTime(getCurrentTime());

            // Every child record (detail, media, location, contact, meet) is keyed by the new id
            // rather than the source id, so the forwarded copy is stored apart from the original.
            MessageDetail detail = new MessageDetail(newMessage.getMid());
            detail.setReplyTo("");
            detail.setMessageType(messageDetail.getMessageType());
            detail.setMessage(messageDetail.getMessage());

            newMessage.setMetaData(forwardMessageParams.getMessageMetaData());
            newMessage.setTopicId(forwardMessageParams.getTopicId());

            // Media fields are copied from the source except the file URL, which comes from the
            // params; forwardMessages passes an empty URL, so only forwardMessagesWithMedia
            // supplies one. Null strings are stored as empty strings.
            if (messageDetail.getMedia() != null) {
                Log.d(FlyExtensions.getTAG(this), forwardMessageParams.getUpdatedUrl());
                MediaDetail mediaDetail = new MediaDetail(newMessage.getMid());
                mediaDetail.setCaption(messageDetail.getMedia().getCaption());
                // The upload status set here is set again by setMessageBody for media message
                // types.
                mediaDetail.setMediaUploadStatus(2);
                mediaDetail.setFileName(Utils.returnEmptyStringIfNull(messageDetail.getMedia().getFileName()));
                mediaDetail.setFileUrl(Utils.returnEmptyStringIfNull(forwardMessageParams.getUpdatedUrl()));
                mediaDetail.setFileType(Utils.returnEmptyStringIfNull(messageDetail.getMedia().getFileType()));
                mediaDetail.setFileKey(Utils.returnEmptyStringIfNull(messageDetail.getMedia().getFileKey()));
                mediaDetail.setFileSize(messageDetail.getMedia().getFileSize());
                mediaDetail.setDuration(messageDetail.getMedia().getDuration());
                mediaDetail.setAudioType(messageDetail.getMedia().getAudioType());
                mediaDetail.setWebWidth(messageDetail.getMedia().getWebWidth());
                mediaDetail.setWebHeight(messageDetail.getMedia().getWebHeight());
                mediaDetail.setAndroidWidth(messageDetail.getMedia().getAndroidWidth());
                mediaDetail.setAndroidHeight(messageDetail.getMedia().getAndroidHeight());
                mediaDetail.setLocalPath(Utils.returnEmptyStringIfNull(messageDetail.getMedia().getLocalPath()));
                mediaDetail.setThumbImage(Utils.returnEmptyStringIfNull(messageDetail.getMedia().getThumbImage()));
                mediaDetail.setIsLargeFile(messageDetail.getMedia().getIsLargeFile());
                detail.setMedia(mediaDetail);
            }
            if (messageDetail.getLocation() != null) {
                LocationMessage locationMessage = new LocationMessage(newMessage.getMid());
                locationMessage.setLongitude(messageDetail.getLocation().getLongitude());
                locationMessage.setLatitude(messageDetail.getLocation().getLatitude());
                detail.setLocation(locationMessage);
            }
            if (messageDetail.getContact() != null) {
                ContactMessage contactMessage = new ContactMessage(newMessage.getMid());
                contactMessage.setActiveStatus(messageDetail.getContact().getActiveStatus());
                contactMessage.setPhoneNumber(messageDetail.getContact().getPhoneNumber());
                contactMessage.setName(messageDetail.getContact().getName());
                detail.setContact(contactMessage);
            }
            List<String> mentionUserIds;
            // A null mention list is replaced with an empty one, so the forwarded detail never
            // carries null mentions.
            if (messageDetail.getMentionedUsersIds() == null) {
                mentionUserIds = Collections.emptyList();
                detail.setMentionedUsersIds(mentionUserIds);
            } else {
                detail.setMentionedUsersIds(messageDetail.getMentionedUsersIds());
            }

            addMeetInMessageDetail(messageDetail, detail, newMessage.getMid());

            // setMessageBody returns the same detail object after adjusting it, so the message
            // body is the detail built above.
            newMessage.setMsgBody(setMessageBody(detail));
            newMessage.setIsCarbon(false);
            // Only group chats record the current user's jid as the group sender;
            // getMessageSenderJid reads that field back for group messages.
            if ("groupchat".equalsIgnoreCase(forwardMessageParams.getChatType())) {
                newMessage.setGroupChatSender(SharedPreferenceManager.instance.getCurrentUserJid());
            }

            FlyMessenger.sendForwardMessage(forwardMessageParams.getContext(), newMessage, forwardMessageParams.getChatType());
        }
    }

    /**
     * Returns its argument without making a new object; for media message types it sets the media
     * upload status on the existing media part.
     */
    private MessageDetail setMessageBody(MessageDetail messageDetail) {
        if (MediaChecker.isMediaType(messageDetail.getMessageType())) {
            MediaDetail mediaDetail=messageDetail.getMedia();
            mediaDetail.setMediaUploadStatus(2);
            messageDetail.setMedia(mediaDetail);
        }
        return messageDetail;
    }

    /**
     * Copies title, link and scheduled time into a new MeetingMessage keyed by msgId; does nothing
     * when the source has no meeting.
     */
    private void addMeetInMessageDetail(MessageDetail messageDetail, MessageDetail detail, String msgId) {
        if (messageDetail.getMeet() != null) {
            MeetingMessage meetingMessage = new MeetingMessage(msgId);
            meetingMessage.setMeetTitle(messageDetail.getMeet().getMeetTitle());
            meetingMessage.setMeetLink(messageDetail.getMeet().getMeetLink());
            meetingMessage.setMeetScheduledDateTime(messageDetail.getMeet().getMeetScheduledDateTime());

            detail.setMeet(meetingMessage);
        }
    }

    /**
     * Returns the user part of the jid
     *
     * @param jid the jid
     * @return the user from jid
     */
    @NonNull
    public static String getUserFromJid(@NonNull String jid) {
        // Everything before the first '@' is the user: "u123@host" gives "u123". A jid without '@'
        // gives an empty string, and so does "@host".
        int pos = jid.indexOf('@');
        String user = "";
        if (pos != -1) {
            user = jid.substring(0, pos);
        }
        return user;
    }

    /**
     * Used to copy a file
     * @param src the source file
     * @param dst the destination file
     */
    public void copy(File src, File dst) {
        // Both streams are closed by try-with-resources, the output first. One transferTo call
        // moves up to the source's size in bytes. Any exception, such as a missing source, is
        // logged and not rethrown, so the caller gets no sign of failure.
        try (FileInputStream inStream = new FileInputStream(src)) {
            FileChannel inChannel = inStream.getChannel();
            try (FileOutputStream outStream = new FileOutputStream(dst)) {
                FileChannel outChannel = outStream.getChannel();
                inChannel.transferTo(0, inChannel.size(), outChannel);
            }
        } catch (Exception e) {
            LogMessage.e(e);
        }
    }

    /**
     * Forwards the messages
     * @param messageIds      the newMessageIds
     * @param toUser          the toUser
     * @param chatType        the chatType
     * @param context         the context
     */
    public void forwardMessages(@NonNull List<? extends Message> messageIds, @NonNull String toUser, @NonNull String chatType, @NonNull final Context context) {
        // Each message is forwarded separately with an empty URL and empty updated id, so
        // composeForwardMessage generates a fresh id each time. Metadata and topic id come from
        // the passed Message.
        for (Message message : messageIds) {
            String messageId = message.getMid();
            String messageMetaData = message.getMetaData();
            String topicId = message.getTopicId();
            composeForwardMessage(new ForwardMessageParams(messageId,toUser,chatType,context,"","",messageMetaData,topicId));
        }
    }

    /**
     * Forwards the messages
     * @param forwardMessageModel the forwardMessageModel
     * @param context             the context
     */
    public void forwardMessagesWithMedia(@Nullable List<? extends ForwardMessage> forwardMessageModel, @NonNull final Context context) {
        // A null list is ignored. Items whose source message is not in the database are skipped.
        // Metadata and topic id are read from the stored message rather than the input item.
        if (forwardMessageModel != null) {
            for (ForwardMessage forwardMessage : forwardMessageModel) {
                String messageId = forwardMessage.getMessageId();
                String updatedFileUrl = FlyUtils.returnEmptyStringIfNull(forwardMessage.getUpdatedFileUrl());
                if (updatedFileUrl == null) {
                    updatedFileUrl = "";
                }
                String updatedMessageId = forwardMessage.getUpdatedMessageId();
                String toUser = forwardMessage.getToUser();
                String chatType = forwardMessage.getChatType();
                Message dbMessage = FlyDatabaseManager.MESSAGE.getMessage(messageId);
                if (dbMessage == null) {
                    continue;
                }
                String messageMetaData = dbMessage.getMetaData();
                String topicId = dbMessage.getTopicId();
                composeForwardMessage(new ForwardMessageParams(messageId,toUser,chatType,context,updatedFileUrl,updatedMessageId,messageMetaData,topicId));
            }
        }
    }

    /**
     * Returns the current time in microseconds
     *
     * @return the current time
     */
    @NonNull
    public static String getCurrentTime() {
        // Milliseconds times 1000 as a decimal string, so 1500 ms gives "1500000"; precision stays
        // at whole milliseconds.
        return String.valueOf(System.currentTimeMillis() * 1000);
    }

    /**
     * Returns the current date
     *
     * @return the current date
     */
    @NonNull
    public static String getCurrentDate() {
        Calendar calenderInstance = Calendar.getInstance();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return dateFormat.format(calenderInstance.getTime()).toString();
    }

    /**
     * Returns the spanned text to html text
     *
     * @param chatMessage the chatMessage
     * @return the spanned text
     */
    @NonNull
    public static String getSpannedText(@NonNull String chatMessage) {
        String chatMessageStr;
        CharSequence handledMessage;
        // HTML parsing collapses whitespace, so newlines become <br> and space pairs become
        // &nbsp;. "a  b" becomes "a&nbsp;&nbsp;b". Three spaces keep one plain space, which may
        // collapse.
        String replacedMessage = chatMessage.replace("\n", "<br>");
        chatMessageStr = replacedMessage.replace("  ", "&nbsp;&nbsp;");
        // The two-argument fromHtml exists from API 24; older releases use the single-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            handledMessage = Html.fromHtml(chatMessageStr, Html.FROM_HTML_MODE_LEGACY);
        } else {
            handledMessage = Html.fromHtml(chatMessageStr);
        }
        String messageSpanned;
        // If parsing yields empty text from non-empty input, the pre-parsed string with its <br>
        // and &nbsp; markup is returned instead of an empty result.
        if (handledMessage.length() == 0 && !chatMessageStr.equals("")) {
            messageSpanned = new SpannableStringBuilder(chatMessageStr).toString();
        } else {
            messageSpanned = handledMessage.toString();
        }
        return messageSpanned;
    }

    /**
     * Based on chat type returns the sender jid
     *
     * @param chatMessage the chatMessage
     * @return the message sender jid
     */
    @NonNull
    public static String getMessageSenderJid(@NonNull Message chatMessage) {
        String messageUser;
        // Only the exact lowercase "groupchat" selects the group sender; composeForwardMessage
        // matches the same word ignoring case.
        if ("groupchat".equals(chatMessage.getChatType())) {
            messageUser = chatMessage.getGroupChatSender();
        } else {
            messageUser = chatMessage.getChatUser();
        }
        return messageUser;
    }

    @NonNull
    public static String getSDKVersion(){
        // Returns a fixed string and logs it at error level; "0" would be returned only if the try
        // block threw.
        String SdkVersion = "0";
        try {
            SdkVersion = "7.13.15";
            LogMessage.e("SDKVersion", SdkVersion);
        } catch (Exception e) {
            LogMessage.e(FlyExtensions.getTAG(ChatEventsManager.INSTANCE), e.toString());
        }
        return SdkVersion;
    }

    /**
     * Does anything only when the chat-history feature is available and enabled; any exception is
     * logged and swallowed.
     */
    public static void sdkVersionChecking(){
        try {
            if (ChatManager.validateFeatureAvailability(FeaturesList.CHAT_HISTORY) && ChatManager.INSTANCE.chatHistoryEnabled()) {
                SharedPreferenceManager preferenceManager = SharedPreferenceManager.instance;
                // An empty stored "sdkVersion" acts as a first-run marker: the recent-chat fetch
                // timestamp is cleared, and recent chats and groups are deleted when a database
                // manager exists.
                if (preferenceManager.getString("sdkVersion").length() == 0) {
                    String sdkVersion = getSDKVersion();
                    Prefs.INSTANCE.save("recentChatLastFetchedTimeStamp", "");
                    FlyDatabaseManager manager = FlyDatabaseManager.Companion.getDatabaseManager();
                    if (manager != null) manager.deleteRecentChatAndGroup();
                    // Stored last, so if an earlier step throws, the marker stays empty and the
                    // reset runs again on the next call.
                    preferenceManager.storeString("sdkVersion", sdkVersion);
                }
            }
        } catch (Exception e){
            LogMessage.e(FlyExtensions.getTAG(INSTANCE), e.toString());
        }
    }

    /**
     * Empty ids are skipped; each other id becomes a jid and is inserted as a temporary "chat"
     * roster entry only when the roster does not have it yet.
     */
    public static void insertTempRoster(List<String> userIds) {

        for (String userId : userIds) {
            if (!userId.equals("") && userId.length() > 0) {
                String jid = FlyUtils.getJid(userId);
                if (!FlyDatabaseManager.ROSTER.isRosterAvailable(jid)) {
                    LogMessage.d(FlyExtensions.getTAG(ChatEventsManager.INSTANCE), "onCallMessageReceived: roster not available" + jid);
                    UserOperations.insertTempRoster(jid, "chat");
                }
            }
        }
    }
}
