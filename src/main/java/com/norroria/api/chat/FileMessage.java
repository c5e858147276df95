/*
 * Mutable description of a non-text message. It holds a recipient id, a message type and three
 * payload holders, one each for a file, a contact and a location, plus mention ids, a reply
 * target, metadata and a topic id. The constructor sets toId and topicId to empty strings and
 * fills metaData from CollectionsKt.emptyList(); every other field starts null. Nothing here ties messageType to the
 * payload that is set, so a caller can fill several payloads or none, and no check rejects that.
 */
package com.norroria.api.chat;

import kotlin.collections.CollectionsKt;

import com.norroria.flycommons.models.MessageMetaData;
import com.norroria.flycommons.models.MessageType;

import java.util.List;

public final class FileMessage {
   private ContactMessageParams contactMessage;
   private FileMessageParams fileMessage;
   private LocationMessageParams locationMessage;
   private List mentionedUsersIds;
   private MessageType messageType;
   private List<MessageMetaData> metaData;
   private String replyMessageId;
   private String toId;
   private String topicId;

   /**
    * Empty strings rather than null for toId and topicId let a reader use them without a null
    * check, until a setter replaces them with null.
    */
   public FileMessage() {
      this.toId = "";
      this.metaData = CollectionsKt.emptyList();
      this.topicId = "";
   }

   public final ContactMessageParams getContactMessage() {
      return this.contactMessage;
   }

   public final FileMessageParams getFileMessage() {
      return this.fileMessage;
   }

   public final LocationMessageParams getLocationMessage() {
      return this.locationMessage;
   }

   public final List<String> getMentionedUsersIds() {
      return this.mentionedUsersIds;
   }

   public final MessageType getMessageType() {
      return this.messageType;
   }

   public final List<MessageMetaData> getMetaData() {
      return this.metaData;
   }

   public final String getReplyMessageId() {
      return this.replyMessageId;
   }

   public final String getToId() {
      return this.toId;
   }

   public final String getTopicId() {
      return this.topicId;
   }

   public final void setContactMessage(ContactMessageParams contactMessage) {
      this.contactMessage = contactMessage;
   }

   public final void setFileMessage(FileMessageParams fileMessage) {
      this.fileMessage = fileMessage;
   }

   public final void setLocationMessage(LocationMessageParams locationMessage) {
      this.locationMessage = locationMessage;
   }

   public final void setMentionedUsersIds(List<String> mentionedUsersIds) {
      this.mentionedUsersIds = mentionedUsersIds;
   }

   public final void setMessageType(MessageType messageType) {
      this.messageType = messageType;
   }

   public final void setMetaData(List<MessageMetaData> metaData) {
      this.metaData = metaData;
   }

   public final void setReplyMessageId(String replyMessageId) {
      this.replyMessageId = replyMessageId;
   }

   public final void setToId(String toId) {
      this.toId = toId;
   }

   public final void setTopicId(String topicId) {
      this.topicId = topicId;
   }
}
