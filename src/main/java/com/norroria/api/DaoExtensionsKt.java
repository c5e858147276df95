/*
 * Derives display text and type flags from stored chat records (messages, reply parents, roster
 * entries, media details), and builds MediaData from file-send parameters. Most methods compare
 * one string field with a fixed literal. A few are built from others: isMediaMessage combines four
 * type checks and is reused by the upload and download checks, getSenderName calls getSenderJid,
 * and getImage is gated by isUnknownContact and isBlockedMe. Outside state is read only through
 * Prefs (the admin JID), GroupUtils (participant names) and MediaChecker (file presence).
 */
package com.norroria.api;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import android.content.Context;

import com.norroria.R;
import com.norroria.api.chat.FileMessageParams;
import com.norroria.flycommons.Prefs;
import com.norroria.flycommons.models.MediaData;
import com.norroria.flydatabase.model.MediaDetail;
import com.norroria.flydatabase.model.Message;
import com.norroria.flydatabase.model.MessageDetail;
import com.norroria.flydatabase.model.ReplyParentMessage;
import com.norroria.flydatabase.model.Roster;
import com.norroria.flydatabase.model.Vcard;
import com.norroria.utils.GroupUtils;
import com.norroria.utils.MediaChecker;

public final class DaoExtensionsKt {
   /**
    * Returns the media caption unless it is empty, in which case it returns a localized title
    * instead. A null caption is not treated as empty: the null check on the next lines throws
    * first, so callers must ensure media and caption are non-null.
    */
   public static final String caption(MessageDetail messageDetail, Context context) {
      Intrinsics.checkNotNullParameter(messageDetail, "messageDetail");
      Intrinsics.checkNotNullParameter(context, "context");
      String mediaCaption = messageDetail.getMedia().getCaption();
      Intrinsics.checkNotNullExpressionValue(mediaCaption, "media.caption");
      CharSequence captionText = (CharSequence)mediaCaption;
      boolean isEmpty;
      if (captionText.length() == 0) {
         isEmpty = true;
      } else {
         isEmpty = false;
      }

      if (isEmpty) {
         String title;
         // Only the exact type "image" picks the image title; every other type, including audio or
         // file, falls through to the video title.
         if (Intrinsics.areEqual(messageDetail.getMessageType(), "image")) {
            title = context.getString(R.string.fly_message_title_image);
         } else {
            title = context.getString(R.string.fly_message_title_video);
         }

         Intrinsics.checkNotNullExpressionValue(title, "if (messageType == Const\u2026.fly_message_title_video)");
         return title;
      } else {
         mediaCaption = messageDetail.getMedia().getCaption();
         Intrinsics.checkNotNullExpressionValue(mediaCaption, "media.caption");
         return mediaCaption;
      }
   }

   /**
    * Keeps the caller's colorCode only for the literal name "You", which is the name getSenderName
    * gives outgoing messages; any other name takes the roster's stored colour. For example,
    * ("You", 7) returns 7, while any other name with 7 returns the roster colour.
    */
   public static final int getColorCode(Roster roster, String username, int colorCode) {
      Intrinsics.checkNotNullParameter(roster, "roster");
      Intrinsics.checkNotNullParameter(username, "username");
      if (!Intrinsics.areEqual(username, "You")) {
         Integer colourCode = roster.getColourCode();
         // A null roster colour throws here rather than falling back to the colorCode argument.
         Intrinsics.checkNotNullExpressionValue(colourCode, "colourCode");
         colorCode = colourCode;
      }

      return colorCode;
   }

   /**
    * Never returns null: unknown contacts, contacts that blocked the user, a missing vcard and a
    * null vcard image all yield "". The two gates run before the vcard is read, so a blocked
    * contact's image is hidden even when one is stored.
    */
   public static final String getImage(Roster roster) {
      Intrinsics.checkNotNullParameter(roster, "roster");
      Vcard vcard = null;
      String image;
      if (!isUnknownContact(roster) && !isBlockedMe(roster)) {
         Vcard rosterVcard = roster.getVcard();
         if (rosterVcard != null) {
            vcard = rosterVcard;
         }

         if (vcard != null) {
            image = vcard.getImage();
            if (image != null) {
               return image;
            }
         }

         image = "";
      } else {
         image = "";
      }

      return image;
   }

   /**
    * Copies the file parameters into a fresh MediaData, turning each null string into "" and each
    * null Long into 0.
    */
   public static final MediaData getMediaData(FileMessageParams params, String caption) {
      Intrinsics.checkNotNullParameter(params, "params");
      MediaData mediaData = new MediaData();
      String value = params.getFileName();
      // This empty string is the shared fallback for name, URL and local path; the thumbnail step
      // later overwrites it, so the thumbnail must stay the last field to use it.
      String defaultValue = "";
      if (value == null) {
         value = "";
      }

      mediaData.setFileName(value);
      long longValue;
      Long boxedValue = params.getFileSize();
      if (boxedValue == null) {
         longValue = 0L;
      } else {
         longValue = boxedValue;
      }

      mediaData.setFileSize(longValue);
      value = params.getFileUrl();
      if (value == null) {
         value = defaultValue;
      }

      mediaData.setFileUrl(value);
      value = params.getLocalFilePath();
      if (value == null) {
         value = defaultValue;
      }

      mediaData.setFileLocalPath(value);
      value = params.getThumbImage();
      if (value != null) {
         defaultValue = value;
      }

      mediaData.setBase64Thumbnail(defaultValue);
      // A non-null caption argument takes precedence over the one in params. The params caption is
      // passed through unchanged, so the result can still carry a null caption.
      if (caption == null) {
         caption = params.getCaption();
      }

      mediaData.setCaption(caption);
      boxedValue = params.getDuration();
      if (boxedValue == null) {
         longValue = 0L;
      } else {
         longValue = boxedValue;
      }

      mediaData.setDuration(longValue);
      return mediaData;
   }

   /**
    * Used by isMediaDownloaded and isMediaUploaded to reach the media details of a message.
    */
   public static final MessageDetail getMessageDetail(Message message) {
      Intrinsics.checkNotNullParameter(message, "message");
      return message.getMsgBody();
   }

   public static final MessageDetail getMessageDetail(ReplyParentMessage replyParentMessage) {
      Intrinsics.checkNotNullParameter(replyParentMessage, "replyParentMessage");
      return replyParentMessage.getParentMessageMsgBody();
   }

   /**
    * In a group reply the group sender JID identifies the author; when that field is null or
    * empty, the parent chat's user is used instead. A null value on the chosen branch throws.
    */
   public static final String getSenderJid(ReplyParentMessage replyParentMessage) {
      Intrinsics.checkNotNullParameter(replyParentMessage, "replyParentMessage");
      CharSequence groupChatSender = (CharSequence)replyParentMessage.getParentMessageGroupChatSender();
      String senderJid;
      if (groupChatSender != null && groupChatSender.length() != 0) {
         senderJid = replyParentMessage.getParentMessageGroupChatSender();
         Intrinsics.checkNotNullExpressionValue(senderJid, "parentMessageGroupChatSender");
      } else {
         senderJid = replyParentMessage.getParentMessageChatUser();
         Intrinsics.checkNotNullExpressionValue(senderJid, "parentMessageChatUser");
      }

      return senderJid;
   }

   /**
    * Same rule as the reply overload: a non-empty group sender JID wins, otherwise chatUser. A
    * one-to-one message therefore reports its chat partner even when the user sent it.
    */
   public static final String getSenderJid(Message message) {
      Intrinsics.checkNotNullParameter(message, "message");
      CharSequence groupChatSender = (CharSequence)message.getGroupChatSender();
      String senderJid;
      if (groupChatSender != null && groupChatSender.length() != 0) {
         senderJid = message.getGroupChatSender();
         Intrinsics.checkNotNullExpressionValue(senderJid, "groupChatSender");
      } else {
         senderJid = message.getChatUser();
         Intrinsics.checkNotNullExpressionValue(senderJid, "chatUser");
      }

      return senderJid;
   }

   /**
    * Outgoing messages are always labelled "You" without a lookup. Incoming ones resolve the
    * sender JID through GroupUtils, and a null name throws.
    */
   public static final String getSenderName(Message message) {
      Intrinsics.checkNotNullParameter(message, "message");
      String senderName;
      if (message.getIsSender()) {
         senderName = "You";
      } else {
         GroupUtils groupUtils = new GroupUtils();
         String senderJid = getSenderJid(message);
         senderName = groupUtils.getGroupOrParticipantName(senderJid);
         Intrinsics.checkNotNullExpressionValue(senderName, "GroupUtils().getGroupOrP\u2026ipantName(getSenderJid())");
      }

      return senderName;
   }

   public static final boolean isAdmin(Roster roster) {
      Intrinsics.checkNotNullParameter(roster, "roster");
      boolean result;
      // An exact string comparison with no normalisation, unlike isAdminUser, which passes both
      // sides through StringsKt.trim first.
      if (Intrinsics.areEqual(roster.getJid(), Prefs.getAdminUserJID())) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public static final boolean isAdminBlocked(Roster roster) {
      Intrinsics.checkNotNullParameter(roster, "roster");
      return roster.getIsAdminBlocked();
   }

   public static final boolean isAdminUser(String jid) {
      Intrinsics.checkNotNullParameter(jid, "jid");
      boolean result;
      // Both the given JID and the stored admin JID go through the same StringsKt.trim call and toString
      // before comparison, so they are matched in identical form.
      if (Intrinsics.areEqual(StringsKt.trim(jid).toString(), StringsKt.trim(Prefs.getAdminUserJID()).toString())) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public static final boolean isAudioMessage(Message message) {
      Intrinsics.checkNotNullParameter(message, "message");
      boolean result;
      if (Intrinsics.areEqual(message.getMsgType(), "audio")) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public static final boolean isAudioRecorded(MediaDetail mediaDetail) {
      Intrinsics.checkNotNullParameter(mediaDetail, "mediaDetail");
      boolean result;
      // A null audio type gives false; only the exact value "recording" gives true.
      if (mediaDetail.getAudioType() != null && Intrinsics.areEqual(mediaDetail.getAudioType(), "recording")) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public static final boolean isAutoMessage(Message message) {
      Intrinsics.checkNotNullParameter(message, "message");
      boolean result;
      // Checks the message type "auto_text"; this is separate from isAutoTextMessage, which does
      // not look at the type at all.
      if (Intrinsics.areEqual(message.getMsgType(), "auto_text")) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public static final boolean isAutoTextMessage(Message message) {
      Intrinsics.checkNotNullParameter(message, "message");
      boolean result;
      // Returns true when the message is recalled, deleted, or both, whatever its type. It returns
      // false only when both flags are clear.
      if (!message.getRecall() && !message.getIsDeleted()) {
         result = false;
      } else {
         result = true;
      }

      return result;
   }

   public static final boolean isBlocked(Roster roster) {
      Intrinsics.checkNotNullParameter(roster, "roster");
      return roster.getIsBlock();
   }

   public static final boolean isBlockedMe(Roster roster) {
      Intrinsics.checkNotNullParameter(roster, "roster");
      return roster.getBlockedMe();
   }

   public static final boolean isBroadcast(Message message) {
      Intrinsics.checkNotNullParameter(message, "message");
      boolean result;
      // Messages are classified by chat type, while the roster overload below reads the roster
      // type; the literal "broadcast" is the same for both.
      if (Intrinsics.areEqual(message.getChatType(), "broadcast")) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public static final boolean isBroadcast(Roster roster) {
      Intrinsics.checkNotNullParameter(roster, "roster");
      boolean result;
      if (Intrinsics.areEqual(roster.getRosterType(), "broadcast")) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public static final boolean isContactMessage(Message message) {
      Intrinsics.checkNotNullParameter(message, "message");
      boolean result;
      if (Intrinsics.areEqual(message.getMsgType(), "contact")) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public static final boolean isFileMessage(Message message) {
      Intrinsics.checkNotNullParameter(message, "message");
      boolean result;
      if (Intrinsics.areEqual(message.getMsgType(), "file")) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   /**
    * Matches the roster type "groupchat"; isSingleChat matches "chat", so a roster can never
    * satisfy both.
    */
   public static final boolean isGroupChat(Roster roster) {
      Intrinsics.checkNotNullParameter(roster, "roster");
      boolean result;
      if (Intrinsics.areEqual(roster.getRosterType(), "groupchat")) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public static final boolean isGroupMessage(Message message) {
      Intrinsics.checkNotNullParameter(message, "message");
      boolean result;
      if (Intrinsics.areEqual(message.getChatType(), "groupchat")) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public static final boolean isImageMessage(Message message) {
      Intrinsics.checkNotNullParameter(message, "message");
      boolean result;
      if (Intrinsics.areEqual(message.getMsgType(), "image")) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   /**
    * Gives the same result as isLiveContact: entries marked "local_contact" or "unknown_contact"
    * are not counted as saved.
    */
   public static final boolean isItSavedContact(Roster roster) {
      Intrinsics.checkNotNullParameter(roster, "roster");
      return isLiveContact(roster);
   }

   public static final boolean isLiveContact(Roster roster) {
      Intrinsics.checkNotNullParameter(roster, "roster");
      boolean result;
      // The active type is a single string, so live, local and unknown are mutually exclusive, and
      // a null type makes all three checks false.
      if (roster.getIsActiveType() != null && Intrinsics.areEqual(roster.getIsActiveType(), "live_contact")) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public static final boolean isLocalContact(Roster roster) {
      Intrinsics.checkNotNullParameter(roster, "roster");
      boolean result;
      if (roster.getIsActiveType() != null && Intrinsics.areEqual(roster.getIsActiveType(), "local_contact")) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public static final boolean isLocationMessage(Message message) {
      Intrinsics.checkNotNullParameter(message, "message");
      boolean result;
      if (Intrinsics.areEqual(message.getMsgType(), "location")) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   /**
    * A media message counts as downloaded when its status equals 4. Missing media details fall
    * back to that same value, so a media-type message without details also reports true. A
    * non-media message is always false, whatever its status.
    */
   public static final boolean isMediaDownloaded(Message message) {
      Intrinsics.checkNotNullParameter(message, "message");
      MessageDetail msgDetail = getMessageDetail(message);
      Intrinsics.checkNotNullExpressionValue(msgDetail, "msgDetail");
      MediaDetail media = msgDetail.getMedia();
      int downloadStatus;
      if (media != null) {
         downloadStatus = media.getMediaDownloadStatus();
      } else {
         downloadStatus = 4;
      }

      boolean result;
      if (isMediaMessage(message) && downloadStatus == 4) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public static final boolean isMediaFileExistsInStorage(Message message) {
      Intrinsics.checkNotNullParameter(message, "message");
      // Checks the file on storage through MediaChecker rather than the stored status, so it can
      // disagree with isMediaDownloaded.
      return MediaChecker.checkIfMediaFileExists(message);
   }

   public static final boolean isMediaMessage(Message message) {
      Intrinsics.checkNotNullParameter(message, "message");
      boolean result;
      // Audio, video, image and file are the only media types; location, contact, text and the
      // other types return false.
      if (!isAudioMessage(message) && !isVideoMessage(message) && !isImageMessage(message) && !isFileMessage(message)) {
         result = false;
      } else {
         result = true;
      }

      return result;
   }

   /**
    * Mirrors isMediaDownloaded with upload status 2. Absent media details default to 2, so a
    * media-type message without details reads as uploaded.
    */
   public static final boolean isMediaUploaded(Message message) {
      Intrinsics.checkNotNullParameter(message, "message");
      MessageDetail msgDetail = getMessageDetail(message);
      Intrinsics.checkNotNullExpressionValue(msgDetail, "msgDetail");
      MediaDetail media = msgDetail.getMedia();
      int uploadStatus;
      if (media != null) {
         uploadStatus = media.getMediaUploadStatus();
      } else {
         uploadStatus = 2;
      }

      boolean result;
      if (isMediaMessage(message) && uploadStatus == 2) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public static final boolean isMeetMessage(Message message) {
      Intrinsics.checkNotNullParameter(message, "message");
      boolean result;
      if (Intrinsics.areEqual(message.getMsgType(), "meet")) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public static final boolean isNotificationMessage(Message message) {
      Intrinsics.checkNotNullParameter(message, "message");
      boolean result;
      if (Intrinsics.areEqual(message.getMsgType(), "notification")) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   /**
    * Reads the recall flag directly; isAutoTextMessage also returns true for deleted messages.
    */
   public static final boolean isRecalled(Message message) {
      Intrinsics.checkNotNullParameter(message, "message");
      return message.getRecall();
   }

   public static final boolean isRecalled(ReplyParentMessage replyParentMessage) {
      Intrinsics.checkNotNullParameter(replyParentMessage, "replyParentMessage");
      return replyParentMessage.getParentMessageRecall();
   }

   public static final boolean isSingleChat(Roster roster) {
      Intrinsics.checkNotNullParameter(roster, "roster");
      boolean result;
      if (Intrinsics.areEqual(roster.getRosterType(), "chat")) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public static final boolean isSingleChatMessage(Message message) {
      Intrinsics.checkNotNullParameter(message, "message");
      boolean result;
      // Matches the message's chat type against "chat"; the roster overload above reads the roster
      // type instead.
      if (Intrinsics.areEqual(message.getChatType(), "chat")) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public static final boolean isStarred(Message message) {
      Intrinsics.checkNotNullParameter(message, "message");
      // Starred status is stored as the favourite flag; the reply overload reads the parent
      // message's copy of that flag.
      return message.getFavourite();
   }

   public static final boolean isStarred(ReplyParentMessage replyParentMessage) {
      Intrinsics.checkNotNullParameter(replyParentMessage, "replyParentMessage");
      return replyParentMessage.getParentMessageFavourite();
   }

   public static final boolean isTextMessage(Message message) {
      Intrinsics.checkNotNullParameter(message, "message");
      boolean result;
      if (Intrinsics.areEqual(message.getMsgType(), "text")) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   /**
    * Gates getImage: an unknown contact's image is never exposed.
    */
   public static final boolean isUnknownContact(Roster roster) {
      Intrinsics.checkNotNullParameter(roster, "roster");
      boolean result;
      if (roster.getIsActiveType() != null && Intrinsics.areEqual(roster.getIsActiveType(), "unknown_contact")) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public static final boolean isVideoMessage(Message message) {
      Intrinsics.checkNotNullParameter(message, "message");
      boolean result;
      if (Intrinsics.areEqual(message.getMsgType(), "video")) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }
}
