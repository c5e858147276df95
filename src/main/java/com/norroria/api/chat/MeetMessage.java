/*
 * Mutable description of a meeting-link message: recipient and topic ids, reply target, mentions
 * and metadata, plus the link, its title and a scheduled time. Construction sets toId and topicId
 * to empty strings and metaData from CollectionsKt.emptyList(); the rest start null. toString writes every field on
 * one line.
 */
package com.norroria.api.chat;

import kotlin.collections.CollectionsKt;

import com.norroria.flycommons.models.MessageMetaData;

import java.util.List;

public final class MeetMessage {
   private String link;
   private List mentionedUsersIds;
   private List<MessageMetaData> metaData;
   private String replyMessageId;
   /**
    * Boxed Long, so null means no schedule was given; this class fixes no unit for the value.
    */
   private Long scheduledDateTime;
   private String title;
   private String toId;
   private String topicId;

   public MeetMessage() {
      this.toId = "";
      this.metaData = CollectionsKt.emptyList();
      this.topicId = "";
   }

   public final String getLink() {
      return this.link;
   }

   public final List<String> getMentionedUsersIds() {
      return this.mentionedUsersIds;
   }

   public final List<MessageMetaData> getMetaData() {
      return this.metaData;
   }

   public final String getReplyMessageId() {
      return this.replyMessageId;
   }

   public final Long getScheduledDateTime() {
      return this.scheduledDateTime;
   }

   public final String getTitle() {
      return this.title;
   }

   public final String getToId() {
      return this.toId;
   }

   public final String getTopicId() {
      return this.topicId;
   }

   public final void setLink(String link) {
      this.link = link;
   }

   public final void setMentionedUsersIds(List<String> mentionedUsersIds) {
      this.mentionedUsersIds = mentionedUsersIds;
   }

   public final void setMetaData(List<MessageMetaData> metaData) {
      this.metaData = metaData;
   }

   public final void setReplyMessageId(String replyMessageId) {
      this.replyMessageId = replyMessageId;
   }

   public final void setScheduledDateTime(Long scheduledDateTime) {
      this.scheduledDateTime = scheduledDateTime;
   }

   public final void setTitle(String title) {
      this.title = title;
   }

   public final void setToId(String toId) {
      this.toId = toId;
   }

   public final void setTopicId(String topicId) {
      this.topicId = topicId;
   }

   /**
    * Only toId and topicId are wrapped in single quotes; the other fields are appended bare, and
    * any null field prints as null. With toId set to u1 and title set to Sync, and nothing else
    * set, the output begins MeetMessage(toId='u1', replyMessageId=null, mentionedUsersIds=null,
    * metaData= and ends with topicId='', title=Sync, scheduledDateTime=null, link=null).
    */
   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder("MeetMessage(toId='")
              .append(this.toId).append("', replyMessageId=")
              .append(this.replyMessageId)
              .append(", mentionedUsersIds=")
              .append(this.mentionedUsersIds)
              .append(", metaData=")
              .append(this.metaData)
              .append(", topicId='")
              .append(this.topicId)
              .append("', title=")
              .append(this.title)
              .append(", scheduledDateTime=")
              .append(this.scheduledDateTime)
              .append(", link=")
              .append(this.link)
              .append(')');
      return sb.toString();
   }
}
