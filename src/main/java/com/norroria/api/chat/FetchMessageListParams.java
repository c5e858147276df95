/*
 * Mutable query settings for fetching a page of a chat's messages: the chat jid and topic id, an
 * optional message id and message time, a page size, a sort-direction flag and an inclusive flag.
 * The string fields default to empty strings rather than null, and ascendingOrder and inclusive
 * default to false.
 */
package com.norroria.api.chat;

import androidx.annotation.Keep;

/**
 * Keep tells Android code shrinking to leave this class and its members in place, so their names
 * stay as written.
 */
@Keep
public final class FetchMessageListParams {
   private boolean ascendingOrder;
   private String chatJid = "";
   private boolean inclusive;
   /**
    * Defaults to 50; setLimit accepts any int, including zero or a negative value, without
    * checking it.
    */
   private int limit = 50;
   private String messageId = "";
   private String messageTime = "";
   private String topicId = "";

   public final boolean getAscendingOrder() {
      return this.ascendingOrder;
   }

   public final String getChatJid() {
      return this.chatJid;
   }

   public final boolean getInclusive() {
      return this.inclusive;
   }

   public final int getLimit() {
      return this.limit;
   }

   public final String getMessageId() {
      return this.messageId;
   }

   public final String getMessageTime() {
      return this.messageTime;
   }

   public final String getTopicId() {
      return this.topicId;
   }

   public final void setAscendingOrder(boolean ascendingOrder) {
      this.ascendingOrder = ascendingOrder;
   }

   public final void setChatJid(String chatJid) {
      this.chatJid = chatJid;
   }

   public final void setInclusive(boolean inclusive) {
      this.inclusive = inclusive;
   }

   public final void setLimit(int limit) {
      this.limit = limit;
   }

   public final void setMessageId(String messageId) {
      this.messageId = messageId;
   }

   public final void setMessageTime(String messageTime) {
      this.messageTime = messageTime;
   }

   public final void setTopicId(String topicId) {
      this.topicId = topicId;
   }
}
