/*
 * Copies selected messages to the clipboard as plain text or shares their media files, and makes
 * random and time-based strings. copyOrShareMsg loads each message, picks its text through
 * getCopyText, resolves mention profiles through addMentionUserIds and appends the text to one
 * growing buffer. Text, auto_text, image, video and meet messages write the whole buffer so far to
 * the clipboard; other types start a share intent for the local file.
 */
package com.norroria.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.norroria.api.ChatManager;
import com.norroria.api.contacts.ContactManager;
import com.norroria.api.contacts.ProfileDetails;
import com.norroria.flycommons.FlyUtils;
import com.norroria.flycommons.LogMessage;
import com.norroria.flydatabase.FlyDatabaseManager;
import com.norroria.flydatabase.model.Message;
import com.norroria.flydatabase.model.MessageDetail;
import com.norroria.views.CustomToast;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The type Chat utils operations.
 */
@Keep
public class ChatUtilsOperations {

    /**
     * One SecureRandom per object, used only by generateRandomString.
     */
    private Random random = new SecureRandom();

    /**
     * Copies the selected text messages to the clipboard or shares the selected media message.
     *
     * @param mSelectedMessageIds the m selected message ids
     * @param context             the context
     * @return the profile details of the mentioned users
     */

    @NonNull
    public List<ProfileDetails> copyOrShareMsg(@NonNull List<String> mSelectedMessageIds, final Context context) {
        // One buffer collects every message's text, so each clipboard write holds all text
        // gathered so far and the last write wins.
        StringBuilder clipboardMsg = new StringBuilder();
        List<ProfileDetails> mentionDetails = Collections.emptyList();
        mentionDetails = Collections.emptyList();
        ArrayList<ProfileDetails> mentionUserDetails = new ArrayList<ProfileDetails>();
        MentionUtils mentionUtils = new MentionUtils();
        int copiedCount = 0;
        try {
            int size = mSelectedMessageIds.size();
            for (int i = 0; i < size; i++) {
                // Errors are caught per message, so a failure on one message is logged and the
                // remaining messages are still processed.
                try {
                Message message = FlyDatabaseManager.MESSAGE.getMessage(mSelectedMessageIds.get(i));
                MessageDetail messageDetail = message.getMsgBody();
                String chatMessage = getCopyText(message, messageDetail);
                List<String> mentionedUserIds = messageDetail.getMentionedUsersIds();
                if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
                    addMentionUserIds(mentionedUserIds,mentionUserDetails);
                    // The same list grows across messages, so later messages are formatted with
                    // earlier mentions too; it is what the method returns, or an empty list when
                    // no message had mentions.
                    mentionDetails = mentionUserDetails;
                    clipboardMsg.append(mentionUtils.getFormattedMentionText(ChatUtils.getSpannedText(chatMessage), mentionDetails));
                } else {
                    clipboardMsg.append(ChatUtils.getSpannedText(chatMessage));
                }
                LogMessage.d("Demo Chat", "#chat#group copy and paste" + Utils.getGSONInstance().toJson(clipboardMsg));
                // A newline separates entries; none follows the last index, even when that message
                // was shared rather than copied.
                if (i != size - 1) {
                    clipboardMsg.append("\n");
                }
                if ("text".equals(message.getMsgType())||"auto_text".equals(message.getMsgType())||"image".equals(message.getMsgType())||"video".equals(message.getMsgType())||"meet".equals(message.getMsgType())){
                    ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text", clipboardMsg);
                    clipboardManager.setPrimaryClip(clip);
                    LogMessage.d("Demo Chat", "#chat#group copy and paste" + Utils.getGSONInstance().toJson(clip));
                    // Text-like messages are counted for the toast shown after the loop.
                    copiedCount++;
                }else{
                    String mediaMessageType = message.getMsgType();
                    String mediaFilePath = messageDetail.getMedia().getLocalPath();
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    // Android 7 and later refuse file URIs in an intent, so the file goes through the provider.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, ChatManager.INSTANCE.getFileProviderAuthority(), new File(mediaFilePath)));
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.setType(mediaMessageType + "/*");
                    context.startActivity(shareIntent);
                }
                } catch (Exception e) {
                    LogMessage.e("Demo Chat", e);
                }
            }
            // Reports how many text-like messages were written, e.g. "2 Text copied successfully
            // to the clipboard".
            if (copiedCount > 0) {
                CustomToast.show(context, copiedCount + " Text copied successfully to the clipboard");
            }
        } catch (Exception e) {
            LogMessage.e("Demo Chat", e);
        }
        return mentionDetails;
    }

    /**
     * Generate random string
     */
    @NonNull
    public String generateRandomString() {
        // nextInt covers the full int range; dropping the minus sign maps -42 and 42 to the same
        // "42", so results have 1 to 10 digits.
        int i = random.nextInt();
        return String.valueOf(i).replace("-", "");
    }

    /**
     * Generate random timestamp string
     */
    @NonNull
    public String generateRandomTimestampString() {
        // A millisecond timestamp, not random: two calls in the same millisecond return the same
        // string.
        return String.valueOf(System.currentTimeMillis());
    }


    /**
     * Returns the text to copy for the message
     * @param message       the message
     * @param messageDetail the messageDetail
     * @return the text
     */
    @NonNull
    private String getCopyText(Message message, MessageDetail messageDetail) {
        String chatMessage;

        // Images and videos copy their caption, meet messages their link, and every other type its
        // message text; if the media or meet part is missing this throws, and copyOrShareMsg logs
        // it.
        if ("image".equals(message.getMsgType()) || "video".equals(message.getMsgType())) {
            chatMessage = messageDetail.getMedia().getCaption();
        }  else if("meet".equals(message.getMsgType())) {
            chatMessage = messageDetail.getMeet().getMeetLink();
        }else {
            chatMessage = messageDetail.getMessage();
        }
        return chatMessage;
    }

    private void addMentionUserIds(List<String> mentionedUserIds,ArrayList<ProfileDetails> mentionUserDetails) {
        for (String mentionUserId : mentionedUserIds) {
            // Null and empty ids are skipped and ids with no profile found are dropped, so the
            // list can grow by fewer entries than the input has.
            if (mentionUserId != null && !mentionUserId.isEmpty() && !(mentionUserId.equals(""))) {
                ProfileDetails profileDetails = ContactManager.getProfileDetails(FlyUtils.getJid(mentionUserId));
                if (profileDetails != null) {
                    mentionUserDetails.add(profileDetails);
                }
            }
        }
    }

}
